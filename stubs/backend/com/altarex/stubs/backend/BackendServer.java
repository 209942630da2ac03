/*
 * A replacement of the app's backend web service for this project. It answers every endpoint the
 * app calls (../shared/backend.md) with the keys and formats the app's request builders send and
 * its parsers read, doing the work on an in-memory store seeded from stubs/backend/seed.json.
 * Start: java -cp <classes>:<android-all jar> com.altarex.stubs.backend.BackendServer [port]
 */
package com.altarex.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.altarex.stubs.backend.Store.*;

/**
 * Every call is a POST to baseUrl() + endpoint with a JSON body (or none) and, after log-in, the
 * FrAuthenticationToken header. An unknown token is answered {"Message":"Invalid User"}, a
 * logged-out one {"Message":"Session Expired"}; a request without one is the last player log-in's. Requests are handled one at a time.
 */
public class BackendServer {

    private static final String SERVICE = "/MobileApi/MobileService.svc/", MEDIA = "/MobileApi/Media/";

    private final HttpServer server;
    private Store store;
    private Session session;

    private BackendServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Serves on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendServer backend = new BackendServer(http, null);
        backend.reset();
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    /** Puts the store back to the seed file's content. */
    public synchronized void reset() throws IOException {
        try {
            store = new Store("stubs/backend/seed.json");
        } catch (JSONException e) {
            throw new IOException("Bad seed file", e);
        }
        store.host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return store.host + SERVICE;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(MEDIA)) {
                serveMedia(exchange, path.substring(MEDIA.length()));
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String name = path.startsWith(SERVICE) ? path.substring(SERVICE.length()) : path;
            JSONObject reply = answer(name, request, exchange.getRequestHeaders().getFirst("FrAuthenticationToken"));
            send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    (reply == null ? obj("Message", "Unknown endpoint " + name) : reply).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            String message = "{\"Message\":" + JSONObject.quote("Bad request: " + e) + "}";
            send(exchange, 400, "application/json; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveMedia(HttpExchange exchange, String file) throws IOException {
        JSONObject m = find(store.media, "MediaID", file.split("\\.")[0]);
        if (m == null)
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 200, m.optString("MimeType"), Base64.getMimeDecoder().decode(m.optString("Data")));
    }

    private JSONObject answer(String name, JSONObject r, String token) throws JSONException {
        if (name.equals("AuthenticateUser"))
            return authenticate(r);
        session = token == null ? store.playerSession : store.sessions.get(token);
        if (session == null)
            return obj("Message", "Invalid User");
        if (!session.active)
            return obj("Message", "Session Expired");
        switch (name) {
            case "LogOutUser": session.active = false; return obj("Result", result("1"));
            case "GetSportsForCoaches": return sports();
            case "GetPlayers": return getPlayers(r);
            case "GetPlayersWithSearchCriteria": return getPlayersWithSearchCriteria(r);
            case "GetSearchCriteria": return getSearchCriteria(r);
            case "GetWarboardList": return getWarboardList(r);
            case "GetSportTemplateFields": return obj("Template", store.templateJson(r.optString("sportID"), r.optString("playerType"), null));
            case "SavePlayer": return savePlayer(r);
            case "GetSchool": return getSchool(r);
            case "UpdatePlayer": return updatePlayer(r);
            case "ArchivePlayers": return archiveOrDelete(r, false);
            case "DeletePlayers": return archiveOrDelete(r, true);
            case "GetPlayerDetails": return getPlayerDetails(r);
            case "GetPlayerProfileDetails": return getPlayerProfileDetails(r);
            case "GetDiscussionsList": return getDiscussionsList(r);
            case "GetAddToGroupList": return getAddToGroupList(r);
            case "AddPlayerAddToGroup": return addPlayerAddToGroup(r);
            case "GetPlayerRatings": return getPlayerRatings(r);
            case "GetPlayerVideos": return getPlayerVideos(r);
            case "GetStaffMembers": return getStaffMembers(r);
            case "GetComplianceRulesByPlayer": return getComplianceRulesByPlayer(r);
            case "GetComplianceRulesByPlayers": return getComplianceRulesByPlayers(r);
            case "GetLastCommentDate": return getLastCommentDate(r);
            case "SaveComment": return saveComment(r, null);
            case "UpdateComment": return saveComment(r, find(store.comments, "CommentID", r.optString("commentId")));
            case "GetCommentDetails": return getCommentDetails(r);
            case "DeleteCommentReceiver": return deleteCommentReceiver(r);
            case "GetDocuments": return getDocuments(r);
            case "SaveMessage": return saveMessage(r);
            case "GetMessageTrackingDetails": return getMessageTrackingDetails(r);
            case "DeleteMessageReceiver": return deleteMessageReceiver(r);
            case "GetSmsBalance": return getSmsBalance(r);
            case "GetPlayerswithLatestSMS": return getPlayersWithLatestSms(r);
            case "MarkSmsAsRead": return markSmsAsRead(r);
            case "GetDiscussionsListSMS": return getDiscussionsListSms(r);
            case "SaveSms": return saveSms(r, null);
            case "SaveMMS": return saveMms(r);
            case "ResendSms": return resendSms(r);
            case "DeleteSms": return deleteSms(r);
            case "GetAllPlayersForSMS": return getAllPlayersForSms(r);
            case "GetDutyListing": return getDutyListing(r);
            case "GetDutyDetails": return getDutyDetails(r);
            case "UpdateDutyStatus": return updateDutyStatus(r);
            case "DeleteDuty": return deleteDuty(r);
            case "SaveDuty": return saveDuty(r);
            case "UpdateDuty": return updateDuty(r);
            default: return null;
        }
    }

    private String coachId() {
        return session.coachId;
    }

    private static JSONObject message(String text) throws JSONException {
        return obj("Message", text);
    }

    /** Rows start..start+max of a list; startRowIndex and maximumRows that are no numbers read as 0 and all. */
    private static <T> List<T> page(List<T> all, String start, String max) {
        int from = Math.max(0, num(start, 0)), count = num(max, Integer.MAX_VALUE);
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, (int) Math.min(all.size(), (long) from + Math.max(0, count)));
    }

    // ---------------------------------------------------------------- log-in and sports

    private JSONObject authenticate(JSONObject r) throws JSONException {
        String user = r.optString("username"), password = r.optString("password");
        for (JSONObject c : list(store.staff))
            if (c.optString("UserName").equalsIgnoreCase(user) && c.optString("Password").equals(password)) {
                String id = c.optString("CoachORStaffID");
                return obj("CoachList", arr(obj("CellNumber", s(c, "CellNumber"), "CoachName", store.staffName(id),
                        "CoachOrStaffID", id, "ContactNumber", s(c, "ContactNumber"), "EmailAddress", s(c, "EmailAddress"),
                        "Token", store.open(id), "UniversityID", store.seed.optString("UniversityID"), "stype", c.optString("Type"))));
            }
        for (JSONObject p : list(store.players)) {
            JSONObject login = p.optJSONObject("Login");
            if (login != null && login.optString("UserName").equalsIgnoreCase(user) && login.optString("Password").equals(password)) {
                // The app keeps no token for a player, so its later requests come without one.
                store.playerSession = store.sessions.get(store.open(p.optString("PlayerID")));
                return obj("PlayerDetails", arr(store.playerDetails(p)));
            }
        }
        return message("Incorrect user name or password");
    }

    private JSONObject sports() throws JSONException {
        JSONArray out = new JSONArray();
        List<String> mine = strings(store.staffMember(coachId()).optJSONArray("Sports"));
        for (JSONObject s : list(store.sports))
            if (mine.contains(s.optString("SportID")))
                out.put(obj("SportID", s.optString("SportID"), "SportName", s.optString("SportName")));
        return obj("SportList", out);
    }

    // ---------------------------------------------------------------- player lists

    private JSONObject playerList(String key, List<JSONObject> found, JSONObject r, boolean withRow) throws JSONException {
        JSONArray out = new JSONArray();
        int row = Math.max(0, num(r.optString("startRowIndex"), 0));
        for (JSONObject p : page(found, r.optString("startRowIndex"), r.optString("maximumRows"))) {
            JSONObject item = store.playerRow(p);
            if (withRow)
                item.put("Row", String.valueOf(++row));
            out.put(item);
        }
        return obj(key, out, "Result", result(found.size()));
    }

    private JSONObject getPlayers(JSONObject r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : store.playersOf(r.optString("sportID"), r.optString("playerType")))
            if (store.quick(p, r.optString("quickSearch")) && store.inGroup(p, r.optString("listID"))
                    && store.matchesAll(p, r.optJSONArray("dynamicFields")))
                found.add(p);
        return playerList("PlayerList", found, r, false);
    }

    private JSONObject getPlayersWithSearchCriteria(JSONObject r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray conditions = expression(r.optString("dynamicExpression"));
        for (JSONObject p : store.playersOf(r.optString("sportID"), r.optString("playerType")))
            if (store.quick(p, r.optString("searchExpression")) && store.matchesAll(p, conditions)
                    && store.playsPosition(p, split(r.optString("positionExpression"), ",")))
                found.add(p);
        return playerList("PlayerList", found, r, false);
    }

    private JSONObject getAllPlayersForSms(JSONObject r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : store.playersOf(r.optString("sportID"), r.optString("playerType")))
            if (!empty(store.cell(p)) && store.quick(p, r.optString("quickSearch")) && store.inGroup(p, r.optString("listID")))
                found.add(p);
        return playerList("PlayerList", found, r, true);
    }

    private JSONObject getSearchCriteria(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : list(store.searches))
            if (s.optString("SportID").equals(r.optString("sportID")) && s.optString("Category").equals(r.optString("playerType"))
                    && s.optString("CoachORStaffID").equals(coachId()))
                out.put(obj("SearchExpression", s.optString("SearchExpression"), "PositionExpression", s.optString("PositionExpression"),
                        "ModifiedDate", s.optString("ModifiedDate"), "KeywordDisplay", s.optString("KeywordDisplay"),
                        "Category", s.optString("Category"), "SportID", s.optString("SportID"),
                        "DynamicExpression", s.optString("DynamicExpression"), "SearchCriteriaID", s.optString("SearchCriteriaID"),
                        "DynamicCount", String.valueOf(expression(s.optString("DynamicExpression")).length())));
        return obj("SearchCriteriaList", out);
    }

    private List<JSONObject> groupsOf(String sportId, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : list(store.groups))
            if (g.optString("SportID").equals(sportId) && (empty(type) || type.equalsIgnoreCase("ALL") || g.optString("PlayerType").equals(type)))
                out.add(g);
        return out;
    }

    private JSONObject getWarboardList(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : groupsOf(r.optString("sportID"), r.optString("playerType")))
            out.put(obj("Added", "0", "ListID", g.optString("ListID"), "ListName", g.optString("ListName")));
        return obj("PlayerAddToGroups", out);
    }

    // ---------------------------------------------------------------- players

    private JSONObject savePlayer(JSONObject r) throws JSONException {
        String sportId = r.optString("sportID"), type = r.optString("playerType");
        if (store.sport(sportId) == null || store.template(type) == null)
            return message("Unknown sport or player type");
        JSONObject p = obj("PlayerID", store.nextId(), "PlayerType", type, "SportID", sportId, "CreatedBy", coachId(),
                "RegistrationDate", now(), "Answers", new JSONObject());
        store.setAnswers(p, r.optJSONArray("dynamicFields"));
        if (empty(store.firstName(p)) || empty(store.lastName(p)))
            return message("Please set a first and last name");
        store.players.put(p);
        return obj("Result", result(p.optString("PlayerID")));
    }

    private JSONObject updatePlayer(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        if (p == null)
            return message("Player not found");
        store.setAnswers(p, r.optJSONArray("dynamicFields"));
        return obj("Result", result("1"));
    }

    private JSONObject archiveOrDelete(JSONObject r, boolean delete) throws JSONException {
        int count = 0;
        for (String id : split(r.optString("playerID"), ",")) {
            JSONObject p = store.player(id);
            if (p == null)
                continue;
            count++;
            if (delete) {
                remove(store.players, p);
                for (JSONObject g : list(store.groups))
                    g.put("Members", removeString(g.optJSONArray("Members"), id));
            } else
                p.put("Archived", true);
        }
        return count == 0 ? message("Player not found") : obj("Result", result(count));
    }

    private static JSONArray removeString(JSONArray a, String value) {
        JSONArray out = new JSONArray();
        for (String item : strings(a))
            if (!item.equals(value))
                out.put(item);
        return out;
    }

    private JSONObject getSchool(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        String q = lower(r.optString("schoolName").trim());
        for (JSONObject s : list(store.schools))
            if (lower(s.optString("SchoolName")).contains(q) || lower(s.optString("City")).contains(q))
                out.put(s);
        return obj("SchoolList", out);
    }

    private JSONObject getPlayerDetails(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        return p == null ? message("Player not found") : obj("PlayerDetails", arr(store.playerDetails(p)));
    }

    private JSONObject getPlayerProfileDetails(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        return p == null ? message("Player not found") : obj("Template", store.templateJson(p.optString("SportID"), p.optString("PlayerType"), p));
    }

    private JSONObject getDiscussionsList(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        if (p == null)
            return message("Player not found");
        JSONArray out = new JSONArray();
        int row = Math.max(0, num(r.optString("startRowIndex"), 0));
        for (JSONObject item : page(store.interactions(p), r.optString("startRowIndex"), r.optString("maximumRows")))
            out.put(item.put("Row", String.valueOf(++row)));
        return obj("PlayerDiscussion", out);
    }

    private JSONObject getAddToGroupList(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        if (p == null)
            return message("Player not found");
        JSONArray out = new JSONArray();
        for (JSONObject g : groupsOf(p.optString("SportID"), p.optString("PlayerType")))
            out.put(obj("Added", strings(g.optJSONArray("Members")).contains(p.optString("PlayerID")) ? "1" : "0",
                    "ListID", g.optString("ListID"), "ListName", g.optString("ListName")));
        return obj("PlayerAddToGroups", out);
    }

    /** listIDs is "ListID-added" ("201-1" adds, "201-0" removes), several joined by commas. */
    private JSONObject addPlayerAddToGroup(JSONObject r) throws JSONException {
        String playerId = r.optString("playerID");
        if (store.player(playerId) == null)
            return obj("Result", result("0"));
        for (String item : split(r.optString("listIDs"), ",")) {
            String[] parts = item.split("-");
            JSONObject g = find(store.groups, "ListID", parts[0].trim());
            if (g == null)
                continue;
            JSONArray members = removeString(g.optJSONArray("Members"), playerId);
            if (parts.length > 1 && parts[1].trim().equals("1"))
                members.put(playerId);
            g.put("Members", members);
        }
        return obj("Result", result("1"));
    }

    private JSONObject getPlayerRatings(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        JSONArray out = new JSONArray();
        for (JSONObject byCoach : list(p == null ? null : p.optJSONArray("Ratings"))) {
            JSONArray ratings = new JSONArray();
            for (JSONObject item : list(byCoach.optJSONArray("Items")))
                ratings.put(obj("OrderOf", item.optString("OrderOf"), "sRatingName", item.optString("sRatingName"),
                        "iRatingValue", item.optString("iRatingValue"), "CoachID", byCoach.optString("CoachID")));
            out.put(obj("Name", store.staffName(byCoach.optString("CoachID")), "PlayerRatingsDetails", ratings));
        }
        return obj("StaffMember", out);
    }

    private JSONObject getPlayerVideos(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        JSONArray out = new JSONArray();
        for (JSONObject v : list(p == null ? null : p.optJSONArray("Videos")))
            out.put(obj("TimeOf", v.optString("TimeOf"), "VideoLink", v.optString("VideoLink"), "VideoLocation", s(v, "VideoLocation"),
                    "VideoSource", v.optString("VideoSource"), "VideoTitle", v.optString("VideoTitle")));
        return obj("PlayerVideoDetails", out);
    }

    private JSONObject getStaffMembers(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.staffOf(r.optString("sportID")))
            out.put(obj("CellNumber", s(c, "CellNumber"), "CoachORStaffID", c.optString("CoachORStaffID"),
                    "ContactNumber", s(c, "ContactNumber"), "EmailAddress", s(c, "EmailAddress"),
                    "UserName", store.staffName(c.optString("CoachORStaffID"))));
        return obj("StaffList", out);
    }

    // ---------------------------------------------------------------- compliance

    private JSONObject getComplianceRulesByPlayer(JSONObject r) throws JSONException {
        String warning = store.ruleMessage(store.player(r.optString("playerID")), r.optString("contactType"));
        return obj("WarningMessageList", warning == null ? new JSONArray() : arr(obj("WarningMessage", warning)));
    }

    private JSONObject getComplianceRulesByPlayers(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject recipient : list(r.optJSONArray("SelectedRecipients"))) {
            JSONObject p = store.player(recipient.optString("ReceiverID"));
            if (p != null && store.rule(p, r.optString("contactType")) != null)
                out.put(obj("playerId", p.optString("PlayerType") + "-" + p.optString("PlayerID") + "|" + store.name(p)));
        }
        return obj("PlayerIdsList", out);
    }

    // ---------------------------------------------------------------- notes

    private JSONObject getLastCommentDate(JSONObject r) throws JSONException {
        String last = null;
        for (JSONObject c : list(store.comments))
            if (c.optString("CommentType").equals(r.optString("commentType")) && receives(c, r.optString("playerType"), r.optString("playerId"))
                    && (last == null || newestFirst(s(c, "StartDate"), last) < 0))
                last = s(c, "StartDate");
        return obj("Result", result(last == null ? "" : format(parse(last, SEC), MERIDIAN)));
    }

    /** SaveComment when comment is null, else UpdateComment of it; the recipients given are added. */
    private JSONObject saveComment(JSONObject r, JSONObject comment) throws JSONException {
        boolean update = r.has("commentId");
        if (update && comment == null)
            return message("Note not found");
        JSONArray receivers = comment == null ? new JSONArray() : comment.getJSONArray("Receivers");
        for (JSONObject recipient : list(r.optJSONArray("SelectedRecipients"))) {
            JSONObject p = store.player(recipient.optString("ReceiverID"));
            if (p != null && !receives(comment == null ? obj("Receivers", receivers) : comment, p.optString("PlayerType"), p.optString("PlayerID")))
                receivers.put(obj("Type", p.optString("PlayerType"), "ReceiverID", p.optString("PlayerID")));
        }
        if (receivers.length() == 0)
            return message("Please choose at least one player");
        if (comment == null) {
            comment = obj("CommentID", store.nextId(), "Receivers", receivers);
            store.comments.put(comment);
        }
        String start = sec(r.optString("startDate"));
        comment.put("SportID", r.optString("sportId"));
        comment.put("CommentType", r.optString("commentType", "Y"));
        comment.put("CoachORStaffID", empty(r.optString("createdBy")) ? coachId() : r.optString("createdBy"));
        comment.put("Message", r.optString("message"));
        comment.put("StartDate", start == null ? now() : start);
        comment.put("EndDate", sec(r.optString("endDate")) == null ? JSONObject.NULL : sec(r.optString("endDate")));
        comment.put("NumberCalled", empty(r.optString("numberCalled")) ? JSONObject.NULL : r.optString("numberCalled"));
        comment.put("NumberFrom", empty(r.optString("numberFrom")) ? JSONObject.NULL : r.optString("numberFrom"));
        return obj("Result", result("1"));
    }

    private JSONObject getCommentDetails(JSONObject r) throws JSONException {
        JSONObject c = find(store.comments, "CommentID", r.optString("commentID"));
        if (c == null)
            return message("Note not found");
        JSONObject p = store.player(r.optString("playerID"));
        return obj("CommentList", arr(obj("CoachName", store.staffName(s(c, "CoachORStaffID")), "CoachORStaffID", s(c, "CoachORStaffID"),
                "Comment", s(c, "Message"), "CommentID", c.optString("CommentID"), "PhoneNumberCalled", s(c, "NumberCalled"),
                "PhoneNumberFrom", s(c, "NumberFrom"), "commentType", s(c, "CommentType"), "endDate", s(c, "EndDate"),
                "startDate", s(c, "StartDate"))), "ViolationMessageList", p == null ? null : store.violationList(p, c.optString("CommentType")));
    }

    private JSONObject deleteCommentReceiver(JSONObject r) throws JSONException {
        JSONObject c = find(store.comments, "CommentID", r.optString("commentId"));
        if (c == null)
            return message("Note not found");
        JSONArray kept = new JSONArray();
        for (JSONObject receiver : list(c.optJSONArray("Receivers")))
            if (!receiver.optString("ReceiverID").equals(r.optString("playerId")))
                kept.put(receiver);
        c.put("Receivers", kept);
        if (kept.length() == 0)
            remove(store.comments, c);
        return obj("Result", result("1"));
    }

    // ---------------------------------------------------------------- emails

    private JSONObject getDocuments(JSONObject r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : list(store.documents))
            if (d.optString("SportID").equals(r.optString("sportId")) && lower(d.optString("DocumentName")).contains(lower(r.optString("documentName"))))
                found.add(d);
        JSONArray out = new JSONArray();
        int row = Math.max(0, num(r.optString("startIndex"), 0));
        for (JSONObject d : page(found, r.optString("startIndex"), r.optString("maxRows")))
            out.put(obj("DocumentDescription", s(d, "DocumentDescription"), "DocumentID", d.optString("DocumentID"),
                    "DocumentName", d.optString("DocumentName"), "DocumentTypeName", d.optString("DocumentTypeName"),
                    "Row", String.valueOf(++row), "DocumentURL", d.optString("DocumentURL"),
                    "UploadedBy", store.staffName(d.optString("UploadedBy")), "UploadedDate", d.optString("UploadedDate")));
        return obj("DocumentList", out);
    }

    /** Fills the merge tokens that EmailActivity inserts with the recipient's data. */
    private String merge(String text, JSONObject p, String sender) {
        String[] address = store.address(p);
        String[][] tokens = {{"FIRSTNAME", store.firstName(p)}, {"LASTNAME", store.lastName(p)}, {"NAME", store.fullName(p)},
                {"EMAIL", store.email(p)}, {"CONTACTNUMBER", store.contactNumber(p)}, {"CELLPHONENUMBER", store.cell(p)},
                {"GRADUATIONYEAR", store.gradYear(p)}, {"HOMEADDRESS1", address[0]}, {"HOMEADDRESS2", address[1]},
                {"CITY", address[2]}, {"STATE", address[3]}, {"ZIP", address[4]}, {"POSITION", store.position(p)},
                {"SENDERNAME", sender}};
        for (String[] token : tokens)
            text = text.replace("[[" + token[0] + "]]", empty(token[1]) ? "" : token[1]);
        return text;
    }

    private JSONObject saveMessage(JSONObject r) throws JSONException {
        String sender = empty(r.optString("coachName")) ? store.staffName(coachId()) : r.optString("coachName");
        JSONArray documents = new JSONArray();
        for (JSONObject d : list(r.optJSONArray("SelectedDocuments")))
            documents.put(d.optString("DocID"));
        String lastId = null;
        for (JSONObject recipient : list(r.optJSONArray("SelectedRecipients"))) {
            JSONObject p = store.player(recipient.optString("ReceiverID"));
            if (p == null || empty(store.email(p)))
                continue;
            lastId = store.nextId();
            store.messages.put(obj("MessageID", lastId, "SportID", r.optString("sportId"), "CoachORStaffID", coachId(),
                    "CoachName", sender, "Subject", merge(r.optString("subject"), p, sender), "Message", merge(r.optString("message"), p, sender),
                    "MessageDate", now(), "MessageType", "H", "ReceiverType", p.optString("PlayerType"),
                    "ReceiverID", p.optString("PlayerID"), "Documents", documents, "Bounced", 0, "Unsubscribed", 0,
                    "Tracking", new JSONArray()));
        }
        return lastId == null ? message("None of the recipients has an email address") : obj("Result", result(lastId));
    }

    private JSONObject getMessageTrackingDetails(JSONObject r) throws JSONException {
        JSONObject m = find(store.messages, "MessageID", r.optString("messageId"));
        if (m == null || m.optBoolean("Deleted"))
            return message("Email not found");
        JSONArray tracking = new JSONArray();
        for (JSONObject t : list(m.optJSONArray("Tracking")))
            tracking.put(obj("ActionPerformed", t.optString("ActionPerformed"), "ViewDate", t.optString("ViewDate")));
        String sender = empty(s(m, "CoachName")) ? store.staffName(s(m, "CoachORStaffID")) : s(m, "CoachName");
        return obj("MessageList", arr(obj("CoachName", sender, "Message", m.optString("Message"), "MessageDate", m.optString("MessageDate"),
                "MessageType", m.optString("MessageType", "H"), "Subject", m.optString("Subject"))),
                "MessageTrackingList", tracking, "ViolationMessageList", store.violationList(store.player(m.optString("ReceiverID")), "L"));
    }

    private JSONObject deleteMessageReceiver(JSONObject r) throws JSONException {
        JSONObject m = find(store.messages, "MessageID", r.optString("MessageID"));
        if (m == null)
            return message("Email not found");
        m.put("Deleted", true);
        return obj("Result", result("1"));
    }

    // ---------------------------------------------------------------- texts

    private JSONObject getSmsBalance(JSONObject r) throws JSONException {
        JSONObject sport = store.sport(r.optString("sportID"));
        if (sport == null)
            return message("Unknown sport");
        return obj("SmsBalanceList", arr(obj("SmsLeft", sport.optInt("SmsLeft"), "SmsPurchasedThisMonth", sport.optInt("SmsPurchasedThisMonth"))));
    }

    /** The texts with a player, newest first, with one coach when coachId is given. */
    private List<JSONObject> conversation(JSONObject p, String coachId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list(store.sms))
            if (about(t, p) && (empty(coachId) || t.optString("CoachORStaffID").equals(coachId)))
                out.add(t);
        Collections.sort(out, (a, b) -> newestFirst(a, b, "CreateDate", "ID"));
        return out;
    }

    private JSONObject getPlayersWithLatestSms(JSONObject r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : store.playersOf(r.optString("sportID"), r.optString("playerType")))
            if (!conversation(p, r.optString("coachID")).isEmpty() && store.quick(p, r.optString("quickSearch"))
                    && store.inGroup(p, r.optString("listID")) && store.matchesAll(p, r.optJSONArray("dynamicFields")))
                found.add(p);
        Collections.sort(found, (a, b) -> newestFirst(conversation(a, r.optString("coachID")).get(0).optString("CreateDate"),
                conversation(b, r.optString("coachID")).get(0).optString("CreateDate")));
        JSONArray out = new JSONArray();
        int row = Math.max(0, num(r.optString("startRowIndex"), 0));
        for (JSONObject p : page(found, r.optString("startRowIndex"), r.optString("maximumRows"))) {
            List<JSONObject> texts = conversation(p, r.optString("coachID"));
            JSONObject last = texts.get(0), lastSent = null;
            boolean unread = false;
            for (JSONObject t : texts) {
                unread |= t.optBoolean("Incoming") && t.optString("Read").equals("No");
                if (lastSent == null && !t.optBoolean("Incoming"))
                    lastSent = t;
            }
            out.put(obj("CellPhoneNumber", store.cell(p), "ComplianceWarning", store.rule(p, "S") == null ? "No" : "Yes",
                    "EmailAddress", store.email(p), "ErrorOccured", lastSent != null && lastSent.optString("Error").equals("1") ? "Yes" : "No",
                    "LastSMSComment", last.optString("Message"), "LastSMSCreateDate", last.optString("CreateDate"),
                    "LastSMSType", last.optBoolean("Incoming") ? "received" : "sent", "Name", store.name(p),
                    "ProfileImage", store.photo(p), "Read", unread ? "No" : "Yes", "ReceiverID", p.optString("PlayerID"),
                    "ReceiverType", p.optString("PlayerType"), "Row", String.valueOf(++row)));
        }
        return obj("PlayerListSMS", out, "Result", result(found.size()));
    }

    /** IDs given as text or numbers, or as objects whose first value is the ID. */
    private static List<String> ids(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            Object item = a.opt(i);
            if (item instanceof JSONObject && ((JSONObject) item).keys().hasNext())
                item = ((JSONObject) item).opt(((JSONObject) item).keys().next());
            out.add(String.valueOf(item));
        }
        return out;
    }

    private JSONObject markSmsAsRead(JSONObject r) throws JSONException {
        int count = 0;
        for (String id : ids(r.optJSONArray("incomingSmsIds"))) {
            JSONObject t = find(store.sms, "ID", id);
            if (t != null && t.optBoolean("Incoming")) {
                t.put("Read", "Yes");
                count++;
            }
        }
        return obj("Result", result(count));
    }

    private JSONObject getDiscussionsListSms(JSONObject r) throws JSONException {
        JSONObject p = store.player(r.optString("playerID"));
        if (p == null)
            return message("Player not found");
        List<JSONObject> texts = conversation(p, r.optString("coachID"));
        JSONArray out = new JSONArray();
        int row = Math.max(0, num(r.optString("startRowIndex"), 0));
        for (JSONObject t : page(texts, r.optString("startRowIndex"), r.optString("maximumRows"))) {
            boolean incoming = t.optBoolean("Incoming");
            JSONObject repliedTo = incoming ? find(store.sms, "ID", t.optString("ReplyTo")) : null;
            JSONArray mediaUrls = new JSONArray();
            for (String id : strings(t.optJSONArray("Media"))) {
                JSONObject m = find(store.media, "MediaID", id);
                mediaUrls.put(obj("Url", store.mediaUrl(id), "MimeType", m == null ? "" : m.optString("MimeType")));
            }
            out.put(obj("Row", String.valueOf(++row), "ID", t.optString("ID"), "IncomingSMSID", incoming ? t.optString("ID") : null,
                    "Comment", incoming ? s(repliedTo, "Message") : s(t, "Message"), "ReplyMessage", incoming ? s(t, "Message") : null,
                    "CreateDate", t.optString("CreateDate"), "ReplyDate", incoming ? t.optString("CreateDate") : null,
                    "CoachName", store.staffName(s(t, "CoachORStaffID")), "Read", t.optString("Read", "Yes"),
                    "MediaUrlList", mediaUrls.length() == 0 ? null : mediaUrls, "RulesMessage", incoming ? null : store.ruleMessage(p, "S"),
                    "Error", t.optString("Error", "0")));
        }
        return obj("PlayerDiscussionMediaUrlAsDictionary", out, "Result", result(texts.size()));
    }

    private JSONObject saveMms(JSONObject r) throws JSONException {
        String data = r.optString("base64stringMedia");
        if (empty(data))
            return message("No media to send");
        String mediaId = store.nextId();
        store.media.put(obj("MediaID", mediaId, "MimeType", r.optString("mimeType", "image/jpeg"), "Data", data));
        return saveSms(r, mediaId);
    }

    /**
     * The text goes to each recipient with a cell number and costs one credit; a number that is
     * not ten digits fails (Error "1") and costs none.
     */
    private JSONObject saveSms(JSONObject r, String mediaId) throws JSONException {
        JSONArray media = mediaId == null ? new JSONArray() : arr(mediaId);
        JSONObject sport = store.sport(r.optString("sportId"));
        List<JSONObject> recipients = new ArrayList<>();
        for (JSONObject recipient : list(r.optJSONArray("SelectedRecipients"))) {
            JSONObject p = store.player(recipient.optString("ReceiverID"));
            if (p != null && !empty(store.cell(p)))
                recipients.add(p);
        }
        if (sport == null || recipients.isEmpty())
            return message("None of the recipients has a cell phone number");
        int credits = sport.optInt("SmsLeft") + sport.optInt("SmsPurchasedThisMonth");
        if (credits < recipients.size())
            return message("Not enough text message credits: " + credits + " left");
        String batch = null;
        int sent = 0;
        for (JSONObject p : recipients) {
            boolean ok = validCell(store.cell(p));
            String id = store.nextId();
            batch = batch == null ? id : batch;
            store.sms.put(obj("ID", id, "SportID", sport.optString("SportID"), "CoachORStaffID", coachId(),
                    "PlayerType", p.optString("PlayerType"), "PlayerID", p.optString("PlayerID"), "Incoming", false,
                    "Message", r.optString("message"), "CreateDate", now(), "Read", "Yes", "Error", ok ? "0" : "1",
                    "Media", media, "BatchID", batch));
            if (ok) {
                useCredit(sport);
                sent++;
            }
        }
        return obj("Result", result(sent));
    }

    private static void useCredit(JSONObject sport) throws JSONException {
        if (sport.optInt("SmsLeft") > 0)
            sport.put("SmsLeft", sport.optInt("SmsLeft") - 1);
        else
            sport.put("SmsPurchasedThisMonth", sport.optInt("SmsPurchasedThisMonth") - 1);
    }

    private JSONObject resendSms(JSONObject r) throws JSONException {
        JSONObject t = find(store.sms, "ID", r.optString("SmsId"));
        if (t == null || t.optBoolean("Incoming") || t.optBoolean("Deleted"))
            return message("Text not found");
        JSONObject p = store.player(t.optString("PlayerID")), sport = store.sport(t.optString("SportID"));
        if (p == null || !validCell(store.cell(p)))
            return message("This number cannot receive text messages");
        if (sport.optInt("SmsLeft") + sport.optInt("SmsPurchasedThisMonth") < 1)
            return message("Not enough text message credits: 0 left");
        useCredit(sport);
        t.put("Error", "0");
        t.put("CreateDate", now());
        return obj("Result", result("1"));
    }

    private JSONObject deleteSms(JSONObject r) throws JSONException {
        int count = 0;
        for (String id : ids(r.optJSONArray("smsSpecified"))) {
            JSONObject t = find(store.sms, "ID", id);
            if (t != null && !t.optBoolean("Deleted")) {
                t.put("Deleted", true);
                count++;
            }
        }
        return obj("Result", result(count));
    }

    // ---------------------------------------------------------------- duties

    private JSONObject dutyJson(JSONObject d) throws JSONException {
        StringBuilder ids = new StringBuilder();
        JSONArray cstb = new JSONArray();
        for (JSONObject a : list(d.optJSONArray("Assignments"))) {
            ids.append(ids.length() > 0 ? "," : "").append(a.optString("CoachORStaffID"));
            cstb.put(obj("Name", store.staffName(a.optString("CoachORStaffID")), "dutyStatus", a.optString("dutyStatus")));
        }
        JSONArray players = new JSONArray();
        for (JSONObject tagged : list(d.optJSONArray("Players"))) {
            JSONObject p = store.player(tagged.optString("PlayerID"));
            if (p != null)
                players.put(obj("PlayerID", p.optString("PlayerID"), "PlayerName", store.fullName(p), "PlayerType", p.optString("PlayerType")));
        }
        String start = d.optString("DutyStartDate"), end = d.optString("DutyEndDate");
        boolean multiDay = !format(parse(start, RAW), DAY).equals(format(parse(end, RAW), DAY));
        return obj("CoachORStaffRecieverID", ids.toString(), "DutyAssignment", obj("AssignedTo", obj("cstb", cstb)),
                "DutyEndDate", end, "DutyID", d.optString("DutyID"), "DutyStartDate", start, "DutyType", d.optString("DutyType", "-1"),
                "Message", empty(s(d, "Message")) ? null : s(d, "Message"), "MessageID", d.optString("MessageID", "0"),
                "MultiDay", multiDay ? "1" : null, "PlayerID", players.length() == 0 ? null : players.getJSONObject(0).optString("PlayerID"),
                "Players", players.length() == 0 ? null : players, "Repeat", d.optString("Repeat", "-1"), "Subject", d.optString("Subject"),
                "Until", s(d, "Until"), "Urgency", d.optString("Urgency", "V"), "dutyStatus", dutyStatus(d, coachId()));
    }

    /** "da" the duties on the day, "mn" in its month, "al" all of the sport; by start. */
    private JSONObject getDutyListing(JSONObject r) throws JSONException {
        Calendar from = Calendar.getInstance();
        Date day = parse(r.optString("dutyDate"), DAY);
        from.setTime(day == null ? new Date() : day);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        String filter = r.optString("filter");
        if (filter.equals("mn"))
            from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) from.clone();
        to.add(filter.equals("mn") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : list(store.duties)) {
            Date start = parse(d.optString("DutyStartDate"), RAW), end = parse(d.optString("DutyEndDate"), RAW);
            if (d.optString("SportID").equals(r.optString("sportID")) && start != null && (!(filter.equals("da") || filter.equals("mn"))
                    || (start.before(to.getTime()) && !(end == null ? start : end).before(from.getTime()))))
                found.add(d);
        }
        Collections.sort(found, (a, b) -> parse(a.optString("DutyStartDate"), RAW).compareTo(parse(b.optString("DutyStartDate"), RAW)));
        JSONArray out = new JSONArray();
        for (JSONObject d : found)
            out.put(dutyJson(d));
        return obj("DocumentElement", obj("DutyList", out));
    }

    private JSONObject getDutyDetails(JSONObject r) throws JSONException {
        JSONObject d = find(store.duties, "DutyID", r.optString("dutyId"));
        return d == null ? message("Duty not found") : obj("DocumentElement", obj("DutyList", arr(dutyJson(d))));
    }

    /** Sets the coach's own assignment, or every assignment when the coach is not assigned. */
    private JSONObject updateDutyStatus(JSONObject r) throws JSONException {
        JSONObject d = find(store.duties, "DutyID", r.optString("dutyId"));
        if (d == null)
            return message("Duty not found");
        boolean assigned = false;
        for (JSONObject a : list(d.optJSONArray("Assignments")))
            assigned |= a.optString("CoachORStaffID").equals(coachId());
        for (JSONObject a : list(d.optJSONArray("Assignments")))
            if (!assigned || a.optString("CoachORStaffID").equals(coachId()))
                a.put("dutyStatus", r.optString("dutyStatus", "C"));
        return obj("Result", result("1"));
    }

    private JSONObject deleteDuty(JSONObject r) throws JSONException {
        JSONObject d = find(store.duties, "DutyID", r.optString("dutyId"));
        if (d == null)
            return message("Duty not found");
        remove(store.duties, d);
        return obj("Result", result("1"));
    }

    /** The fields SaveDuty and UpdateDuty share; dates arrive as MM/dd/yyyy hh:mm a. */
    private JSONObject fillDuty(JSONObject d, JSONObject r, Date start, Date end) throws JSONException {
        JSONArray assignments = new JSONArray();
        List<String> coaches = split(r.optString("coaches"), ",");
        if (coaches.isEmpty())
            coaches.add(coachId());
        for (String id : coaches) {
            String status = "P";
            for (JSONObject a : list(d.optJSONArray("Assignments")))
                if (a.optString("CoachORStaffID").equals(id))
                    status = a.optString("dutyStatus");
            // An update's isComplete is the caller's own status, as the duty's dutyStatus gave it
            // (1 done, 0 not), like UpdateDutyStatus; the other assignees keep theirs.
            if (id.equals(coachId()) && r.has("isComplete"))
                status = r.optInt("isComplete") == 1 ? "C" : "P";
            assignments.put(obj("CoachORStaffID", id, "dutyStatus", status));
        }
        JSONArray players = new JSONArray();
        String[] tagged = r.optString("playerId").split("-");
        if (tagged.length == 2 && store.player(tagged[1]) != null)
            players.put(obj("PlayerID", tagged[1], "PlayerType", tagged[0]));
        d.put("SportID", r.optString("sportID"));
        d.put("Subject", r.optString("subject"));
        d.put("Message", r.optString("message"));
        d.put("DutyStartDate", format(start, RAW));
        d.put("DutyEndDate", format(end, RAW));
        d.put("Urgency", r.optString("urgency", "V"));
        d.put("DutyType", String.valueOf(r.optInt("dutyType", -1)));
        // The edit form offers no reminder switch and sends sendMail 0: an update keeps the reminder.
        d.put("MessageID", r.optInt("sendMail") == 1 ? (d.optString("MessageID", "0").equals("0") ? store.nextId() : d.optString("MessageID")) : d.optString("MessageID", "0"));
        d.put("Assignments", assignments);
        d.put("Players", players);
        return d;
    }

    /** A repeating duty (repeat 0 daily ... 6 yearly) is stored once per day it falls on, up to untilDate. */
    private JSONObject saveDuty(JSONObject r) throws JSONException {
        Date start = parse(r.optString("fromDate"), MERIDIAN), end = parse(r.optString("toDate"), MERIDIAN),
                until = parse(r.optString("untilDate"), MERIDIAN);
        if (start == null || end == null)
            return obj("Result", result("0"));
        int repeat = r.optInt("repeat", -1);
        String series = null;
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        for (int i = 0; i < 400 && (i == 0 || (repeat >= 0 && until != null && !day.getTime().after(until))); i++) {
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            boolean falls = i == 0 || repeat == 0 || repeat >= 4
                    || (repeat == 1 && weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY)
                    || (repeat == 2 && (weekday == Calendar.MONDAY || weekday == Calendar.WEDNESDAY || weekday == Calendar.FRIDAY))
                    || (repeat == 3 && (weekday == Calendar.TUESDAY || weekday == Calendar.THURSDAY));
            if (falls) {
                String id = store.nextId();
                series = series == null ? id : series;
                JSONObject d = fillDuty(obj("DutyID", id, "CreatedBy", coachId(), "SeriesID", series,
                        "Repeat", String.valueOf(repeat < 0 ? -1 : repeat), "Until", repeat < 0 || until == null ? null : format(until, RAW)),
                        r, day.getTime(), new Date(day.getTimeInMillis() + end.getTime() - start.getTime()));
                store.duties.put(d);
            }
            day.add(repeat == 4 ? Calendar.WEEK_OF_YEAR : repeat == 5 ? Calendar.MONTH : repeat == 6 ? Calendar.YEAR : Calendar.DAY_OF_MONTH, 1);
        }
        return obj("Result", result(series));
    }

    private JSONObject updateDuty(JSONObject r) throws JSONException {
        JSONObject d = find(store.duties, "DutyID", r.optString("dutyID"));
        Date start = parse(r.optString("fromDate"), MERIDIAN), end = parse(r.optString("toDate"), MERIDIAN);
        if (d == null)
            return message("Duty not found");
        if (start == null || end == null)
            return obj("Result", result("0"));
        fillDuty(d, r, start, end);
        return obj("Result", result("1"));
    }
}
