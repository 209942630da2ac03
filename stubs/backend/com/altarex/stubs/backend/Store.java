/*
 * Part of the replacement of the app's backend web service for this project (see BackendServer):
 * the in-memory store, seeded from stubs/backend/seed.json, and the lookups the endpoints share.
 */
package com.altarex.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Records are the seed's JSON objects, changed in place. Players keep their template answers by
 * FieldID in display form ("QB, WR", 6'2", "School;A1;A2;A3;City;State;ZIP;Country;CEEB;");
 * the player's name, email, phones and so on are read from the fields with the matching
 * GeneralID. Stored dates are MM/dd/yyyy HH:mm:ss, duty dates yyyy-MM-dd HH:mm:ss.
 */
class Store {

    static final String SEC = "MM/dd/yyyy HH:mm:ss", RAW = "yyyy-MM-dd HH:mm:ss", DAY = "MM/dd/yyyy",
            MERIDIAN = "MM/dd/yyyy hh:mm a";

    static class Session {
        final String coachId;
        boolean active = true;

        Session(String coachId) {
            this.coachId = coachId;
        }
    }

    final JSONObject seed;
    final JSONArray sports, staff, templates, schools, players, groups, searches, documents, rules,
            comments, messages, sms, media, duties;
    final Map<String, Session> sessions = new HashMap<>();
    Session playerSession;
    /** "http://127.0.0.1:port", for the URLs of stored media. */
    String host = "";
    private int lastId = 10000;

    Store(String path) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        sports = seed.getJSONArray("sports");
        staff = seed.getJSONArray("staff");
        templates = seed.getJSONArray("templates");
        schools = seed.getJSONArray("schools");
        players = seed.getJSONArray("players");
        groups = seed.getJSONArray("groups");
        searches = seed.getJSONArray("searches");
        documents = seed.getJSONArray("documents");
        rules = seed.getJSONArray("rules");
        comments = seed.getJSONArray("comments");
        messages = seed.getJSONArray("messages");
        sms = seed.getJSONArray("sms");
        media = seed.getJSONArray("media");
        duties = seed.getJSONArray("duties");
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    String open(String coachId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(coachId));
        return token;
    }

    // ---------------------------------------------------------------- JSON and text helpers

    /** Key, value, key, value...; a null value is written as JSON null. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items)
            a.put(item);
        return a;
    }

    /** The app's log-out shaped reply value: [{"result":"..."}]. */
    static JSONArray result(Object value) throws JSONException {
        return arr(obj("result", String.valueOf(value)));
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optJSONObject(i) != null)
                out.add(a.optJSONObject(i));
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            out.add(a.optString(i));
        return out;
    }

    static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : list(a))
            if (value != null && value.equals(o.optString(key)))
                return o;
        return null;
    }

    static boolean remove(JSONArray a, JSONObject item) {
        for (int i = 0; i < a.length(); i++)
            if (a.opt(i) == item) {
                a.remove(i);
                return true;
            }
        return false;
    }

    /** The value as text, or null when missing or JSON null. */
    static String s(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key);
    }

    /** Absent as the app counts it: null, blank or the text "null". */
    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    static List<String> split(String s, String regex) {
        List<String> out = new ArrayList<>();
        if (!empty(s))
            for (String part : s.split(regex))
                if (!part.trim().isEmpty())
                    out.add(part.trim());
        return out;
    }

    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static Double decimal(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Date parse(String s, String format) {
        if (empty(s))
            return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setLenient(false);
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date d, String format) {
        return d == null ? null : new SimpleDateFormat(format, Locale.US).format(d);
    }

    /** A date sent by the app in any of its formats, as MM/dd/yyyy HH:mm:ss, or null. */
    static String sec(String s) {
        for (String f : new String[]{SEC, MERIDIAN, RAW, DAY}) {
            Date d = parse(s, f);
            if (d != null)
                return format(d, SEC);
        }
        return null;
    }

    static String now() {
        return format(new Date(), SEC);
    }

    /** Newest first. */
    static int newestFirst(String a, String b) {
        Date da = parse(a, SEC), db = parse(b, SEC);
        return Long.compare(db == null ? 0 : db.getTime(), da == null ? 0 : da.getTime());
    }

    /** Newest first by a date key; within the same second the later (higher) ID first. */
    static int newestFirst(JSONObject a, JSONObject b, String dateKey, String idKey) {
        int byDate = newestFirst(s(a, dateKey), s(b, dateKey));
        return byDate != 0 ? byDate : Integer.compare(num(b.optString(idKey), 0), num(a.optString(idKey), 0));
    }

    String url(String value) {
        return value != null && value.startsWith("media/") ? mediaUrl(value.substring(6)) : value;
    }

    String mediaUrl(String mediaId) {
        JSONObject m = find(media, "MediaID", mediaId);
        String mime = m == null ? "" : m.optString("MimeType");
        return host + "/MobileApi/Media/" + mediaId + (mime.contains("/") ? "." + mime.substring(mime.indexOf('/') + 1) : "");
    }

    // ---------------------------------------------------------------- sports and staff

    JSONObject sport(String id) {
        return find(sports, "SportID", id);
    }

    JSONObject staffMember(String id) {
        return find(staff, "CoachORStaffID", id);
    }

    String staffName(String id) {
        JSONObject c = staffMember(id);
        return c == null ? null : c.optString("FirstName") + " " + c.optString("LastName");
    }

    List<JSONObject> staffOf(String sportId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(staff))
            if (strings(c.optJSONArray("Sports")).contains(sportId))
                out.add(c);
        return out;
    }

    // ---------------------------------------------------------------- templates and answers

    JSONObject template(String type) {
        for (JSONObject t : list(templates))
            if (strings(t.optJSONArray("PlayerTypes")).contains(type))
                return t;
        return null;
    }

    static boolean inSport(JSONObject field, String sportId) {
        JSONArray only = field.optJSONArray("Sports");
        return only == null || strings(only).contains(sportId);
    }

    List<JSONObject> fields(String sportId, String type) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject t = template(type);
        if (t != null)
            for (JSONObject section : list(t.optJSONArray("Sections")))
                for (JSONObject f : list(section.optJSONArray("Fields")))
                    if (inSport(f, sportId))
                        out.add(f);
        return out;
    }

    JSONObject field(JSONObject p, String fieldId) {
        for (JSONObject f : fields(p.optString("SportID"), p.optString("PlayerType")))
            if (f.optString("FieldID").equals(fieldId))
                return f;
        return null;
    }

    /** The template as the parsers read it, with the player's answers (all null without one). */
    JSONArray templateJson(String sportId, String type, JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject t = template(type);
        for (JSONObject section : list(t == null ? null : t.optJSONArray("Sections"))) {
            JSONArray fields = new JSONArray();
            for (JSONObject f : list(section.optJSONArray("Fields")))
                if (inSport(f, sportId))
                    fields.put(obj("Answer", p == null ? null : answer(p, f), "FieldID", f.optString("FieldID"),
                            "FieldName", f.optString("FieldName"), "FieldType", f.optString("FieldType"),
                            "GeneralID", f.optString("GeneralID", "0"), "IsRequired", f.optString("IsRequired", "false"),
                            "IsUnEditable", f.optString("IsUnEditable", "false"), "SearchType", f.optString("SearchType", "C"),
                            "Validation", f.optString("Validation", ""), "MultiFieldValue", multiFieldValue(f, sportId)));
            out.put(obj("TemplateName", section.optString("TemplateName"), "PlayerFields", fields));
        }
        return out;
    }

    /** The choices of a field as {id, name}: the sport's positions or staff, the states, the countries or its own list. */
    List<String[]> options(JSONObject f, String sportId) {
        List<String[]> out = new ArrayList<>();
        Object o = f.opt("Options");
        if ("positions".equals(o)) {
            JSONObject sport = sport(sportId);
            for (JSONObject pos : list(sport == null ? null : sport.optJSONArray("Positions")))
                out.add(new String[]{pos.optString("PositionID"), pos.optString("PositionName")});
        } else if ("staff".equals(o)) {
            for (JSONObject c : staffOf(sportId))
                out.add(new String[]{c.optString("CoachORStaffID"), staffName(c.optString("CoachORStaffID"))});
        } else {
            List<String> names = strings(o instanceof JSONArray ? (JSONArray) o : seed.optJSONArray(String.valueOf(o)));
            for (int i = 0; i < names.size(); i++)
                out.add(new String[]{o instanceof JSONArray ? String.valueOf(i + 1) : names.get(i), names.get(i)});
        }
        return out;
    }

    Object multiFieldValue(JSONObject f, String sportId) throws JSONException {
        if (!"CRQKD".contains(f.optString("FieldType", "T")))
            return null;
        Object o = f.opt("Options");
        JSONArray list = new JSONArray();
        for (String[] option : options(f, sportId))
            list.put("positions".equals(o) ? obj("PositionID", option[0], "PositionName", option[1])
                    : "staff".equals(o) ? obj("CoachORStaffID", option[0], "UserName", option[1],
                    "EmailAddress", s(staffMember(option[0]), "EmailAddress"))
                    : obj("FieldValueID", option[0], "FieldValueName", option[1]));
        return obj("fields", obj("CoachOrStaff", "staff".equals(o) ? list : null,
                "FieldValue", "positions".equals(o) || "staff".equals(o) ? null : list,
                "SportPosition", "positions".equals(o) ? list : null));
    }

    /** A player's answer to a field in display form, computed for the record-keeping fields. */
    String answer(JSONObject p, JSONObject f) {
        String computed = s(f, "Computed");
        if ("createdBy".equals(computed))
            return staffName(s(p, "CreatedBy"));
        if ("registrationDate".equals(computed))
            return format(parse(s(p, "RegistrationDate"), SEC), DAY);
        if ("lastContact".equals(computed))
            return format(lastContact(p), DAY);
        if ("lastEmail".equals(computed))
            return lastEmailStatus(p);
        String a = s(p.optJSONObject("Answers"), f.optString("FieldID"));
        if (empty(a))
            return null;
        return "I".equals(f.optString("FieldType")) ? url(a) : a;
    }

    String general(JSONObject p, String generalId) {
        for (JSONObject f : fields(p.optString("SportID"), p.optString("PlayerType")))
            if (f.optString("GeneralID", "0").equals(generalId))
                return answer(p, f);
        return null;
    }

    /** An answer as the app sends it (option IDs, 6.2, nine ';' parts) in display form, or null. */
    String normalize(JSONObject f, String sportId, String a) {
        if (empty(a))
            return null;
        a = a.trim();
        String type = f.optString("FieldType");
        if (type.equals("H") && a.matches("\\d+\\.\\d+")) {
            String[] parts = a.split("\\.");
            return num(parts[0], 0) == 0 && num(parts[1], 0) == 0 ? null : num(parts[0], 0) + "'" + num(parts[1], 0) + "\"";
        }
        if (type.equals("Z")) {
            String[] parts = Arrays.copyOf(a.split(";", -1), 9);
            StringBuilder joined = new StringBuilder();
            boolean any = false;
            for (String part : parts) {
                String clean = part == null || part.equals("null") ? "" : part.trim();
                any |= !clean.isEmpty();
                joined.append(clean).append(';');
            }
            return any ? joined.toString() : null;
        }
        if (type.equals("C") || type.equals("R")) {
            StringBuilder names = new StringBuilder();
            for (String part : split(a, ",")) {
                String name = part;
                for (String[] option : options(f, sportId))
                    if (option[0].equals(part))
                        name = option[1];
                names.append(names.length() > 0 ? ", " : "").append(name);
            }
            return names.toString();
        }
        return a;
    }

    /** Stores each {Answer, FieldID} of the player's template; record-keeping fields are ignored. */
    void setAnswers(JSONObject p, JSONArray dynamicFields) throws JSONException {
        JSONObject answers = p.getJSONObject("Answers");
        for (JSONObject item : list(dynamicFields)) {
            JSONObject f = field(p, item.optString("FieldID"));
            if (f == null || s(f, "Computed") != null)
                continue;
            String value = normalize(f, p.optString("SportID"), s(item, "Answer"));
            if (value == null)
                answers.remove(f.optString("FieldID"));
            else
                answers.put(f.optString("FieldID"), value);
        }
    }

    // ---------------------------------------------------------------- players

    JSONObject player(String id) {
        return find(players, "PlayerID", id);
    }

    static boolean isContact(JSONObject p) {
        return "C".equals(p.optString("PlayerType"));
    }

    String firstName(JSONObject p) {
        return general(p, "-1");
    }

    String lastName(JSONObject p) {
        return general(p, "-2");
    }

    /** "Last, First", as the adapters split it. */
    String name(JSONObject p) {
        String first = firstName(p), last = lastName(p);
        return empty(first) ? String.valueOf(last) : empty(last) ? first : last + ", " + first;
    }

    String fullName(JSONObject p) {
        String first = firstName(p), last = lastName(p);
        return ((empty(first) ? "" : first) + " " + (empty(last) ? "" : last)).trim();
    }

    String email(JSONObject p) {
        return general(p, "-3");
    }

    String cell(JSONObject p) {
        return general(p, isContact(p) ? "-7" : "-10");
    }

    String contactNumber(JSONObject p) {
        return general(p, isContact(p) ? "-6" : "-9");
    }

    String gradYear(JSONObject p) {
        return isContact(p) ? null : general(p, "-12");
    }

    String position(JSONObject p) {
        return general(p, isContact(p) ? "-15" : "-13");
    }

    String photo(JSONObject p) {
        return general(p, "-14");
    }

    /** The high school's name for athletes, the organization for contacts. */
    String organization(JSONObject p) {
        if (isContact(p))
            return general(p, "-5");
        for (JSONObject f : fields(p.optString("SportID"), p.optString("PlayerType")))
            if (f.optString("FieldType").equals("Z")) {
                String school = answer(p, f);
                return empty(school) ? null : school.split(";", -1)[0];
            }
        return null;
    }

    /** Home address parts for the merge tokens: address 1, address 2, city, state, ZIP. */
    String[] address(JSONObject p) {
        String[] ids = isContact(p) ? new String[]{"-9", "", "-11", "-12", "-13"} : new String[]{"-4", "-5", "-6", "-7", "-8"};
        String[] out = new String[5];
        for (int i = 0; i < 5; i++)
            out[i] = ids[i].isEmpty() ? null : general(p, ids[i]);
        return out;
    }

    static boolean validCell(String cell) {
        return cell != null && cell.replaceAll("[^0-9]", "").length() == 10;
    }

    JSONObject playerRow(JSONObject p) throws JSONException {
        return obj("CellPhoneNumber", cell(p), "GradutionYear", gradYear(p), "Name", name(p),
                "Organization", organization(p), "EmailAddress", email(p), "Position", position(p),
                "ProfileImage", photo(p), "Rank", s(p, "Rank"), "ReceiverID", p.optString("PlayerID"),
                "ReceiverType", p.optString("PlayerType"));
    }

    JSONObject playerDetails(JSONObject p) throws JSONException {
        return obj("CellPhoneNumber", cell(p), "ContactNo", contactNumber(p), "EmailAddress", email(p),
                "FirstName", firstName(p), "LastName", lastName(p), "PlayerID", p.optString("PlayerID"),
                "ProfileImage", photo(p), "Organization", organization(p), "GradYear", gradYear(p),
                "Position", position(p), "CPOverall", cpOverall(p), "LastInteraction", format(lastContact(p), DAY),
                "Videos", String.valueOf(p.optJSONArray("Videos") == null ? 0 : p.optJSONArray("Videos").length()));
    }

    /** The mean of all coaches' ratings of a recruit, one decimal, or null. */
    String cpOverall(JSONObject p) {
        double sum = 0;
        int count = 0;
        for (JSONObject byCoach : list(p.optJSONArray("Ratings")))
            for (JSONObject rating : list(byCoach.optJSONArray("Items"))) {
                sum += num(rating.optString("iRatingValue"), 0);
                count++;
            }
        return count == 0 || !"R".equals(p.optString("PlayerType")) ? null : String.format(Locale.US, "%.1f", sum / count);
    }

    /** Players of a sport and type ("ALL" or "" for any), archived ones left out, by name. */
    List<JSONObject> playersOf(String sportId, String type) {
        List<JSONObject> out = new ArrayList<>();
        boolean any = empty(type) || type.equalsIgnoreCase("ALL");
        for (JSONObject p : list(players))
            if (p.optString("SportID").equals(sportId) && (any || p.optString("PlayerType").equals(type))
                    && !p.optBoolean("Archived"))
                out.add(p);
        java.util.Collections.sort(out, (a, b) -> lower(name(a)).compareTo(lower(name(b))));
        return out;
    }

    boolean quick(JSONObject p, String query) {
        if (empty(query))
            return true;
        String q = lower(query.trim());
        for (String text : new String[]{name(p), fullName(p), email(p), organization(p)})
            if (lower(text).contains(q))
                return true;
        return false;
    }

    /** A list ID of "0-" (or none) means every player; "201-Name" or "201" the group's members. */
    boolean inGroup(JSONObject p, String listId) {
        String id = empty(listId) ? "0" : listId.split("-")[0].trim();
        if (id.isEmpty() || id.equals("0"))
            return true;
        JSONObject g = find(groups, "ListID", id);
        return g != null && strings(g.optJSONArray("Members")).contains(p.optString("PlayerID"));
    }

    // ---------------------------------------------------------------- search

    /** Every {FieldID, ComparisonSign, Answer} must match; a field outside the player's template never does. */
    boolean matchesAll(JSONObject p, JSONArray conditions) {
        for (JSONObject c : list(conditions))
            if (!matches(p, c))
                return false;
        return true;
    }

    boolean matches(JSONObject p, JSONObject condition) {
        String want = s(condition, "Answer"), sign = condition.optString("ComparisonSign", "");
        if (empty(want))
            return true;
        JSONObject f = field(p, condition.optString("FieldID"));
        if (f == null)
            return false;
        String have = answer(p, f), type = f.optString("FieldType");
        if (have == null)
            return false;
        switch (type) {
            case "Z": {
                String[] wanted = want.split(";", -1), had = have.split(";", -1);
                for (int i = 0; i < wanted.length; i++)
                    if (!wanted[i].trim().isEmpty() && (i >= had.length || !lower(had[i]).contains(lower(wanted[i].trim()))))
                        return false;
                return true;
            }
            case "C":
            case "R":
            case "D": {
                List<String> hadNames = new ArrayList<>();
                for (String name : split(have, ","))
                    hadNames.add(lower(name));
                for (String id : split(want, ","))
                    for (String[] option : options(f, p.optString("SportID")))
                        if ((option[0].equals(id) || option[1].equalsIgnoreCase(id)) && hadNames.contains(lower(option[1])))
                            return true;
                return false;
            }
            case "Q":
            case "K":
                return have.equalsIgnoreCase(want.trim());
            case "X":
            case "A": {
                String[] range = want.split("-", -1);
                Date date = parse(have, DAY), from = parse(range[0], DAY), to = range.length > 1 ? parse(range[1], DAY) : null;
                return date != null && (from == null || !date.before(from)) && (to == null || !date.after(to));
            }
            case "H":
                return compare(inches(have), inches(want), sign);
            default:
                Double a = decimal(have), b = decimal(want);
                if (a != null && b != null && !sign.isEmpty())
                    return compare(a, b, sign);
                return lower(have).contains(lower(want.trim()));
        }
    }

    /** 6'2" or 6.2 as inches; null when neither. */
    static Double inches(String height) {
        String[] parts = height.replace("\"", "").split("[.']");
        if (parts.length == 0 || decimal(parts[0]) == null)
            return null;
        return decimal(parts[0]) * 12 + (parts.length > 1 && decimal(parts[1]) != null ? decimal(parts[1]) : 0);
    }

    static boolean compare(Double have, Double want, String sign) {
        if (have == null || want == null)
            return false;
        if (sign.equals(">"))
            return have > want;
        if (sign.equals("<"))
            return have < want;
        return Math.abs(have - want) < 1e-9;
    }

    /** A saved search's DynamicExpression, "FieldID|sign|value" clauses joined by " AND ", as conditions. */
    static JSONArray expression(String dynamicExpression) throws JSONException {
        JSONArray out = new JSONArray();
        for (String clause : split(dynamicExpression, " AND ")) {
            String[] parts = clause.split("\\|", 3);
            if (parts.length == 3)
                out.put(obj("FieldID", parts[0].trim(), "ComparisonSign", parts[1].trim(), "Answer", parts[2].trim()));
        }
        return out;
    }

    /** True when no position IDs are asked for or the player plays one of them. */
    boolean playsPosition(JSONObject p, List<String> positionIds) throws JSONException {
        if (positionIds.isEmpty())
            return true;
        for (JSONObject f : fields(p.optString("SportID"), p.optString("PlayerType")))
            if (f.optString("GeneralID").equals("-13"))
                return matches(p, obj("FieldID", f.optString("FieldID"), "Answer", String.join(",", positionIds)));
        return false;
    }

    // ---------------------------------------------------------------- compliance

    /** The rule that keeps this kind of contact from this player, or null. */
    JSONObject rule(JSONObject p, String contactType) {
        for (JSONObject r : list(rules)) {
            JSONArray sportIds = r.optJSONArray("SportIDs");
            String year = gradYear(p);
            if ((sportIds == null || strings(sportIds).contains(p.optString("SportID")))
                    && r.optString("PlayerType").equals(p.optString("PlayerType"))
                    && strings(r.optJSONArray("ContactTypes")).contains(contactType)
                    && year != null && num(year, 0) >= num(r.optString("GradYearFrom"), Integer.MAX_VALUE))
                return r;
        }
        return null;
    }

    String ruleMessage(JSONObject p, String contactType) {
        JSONObject r = p == null ? null : rule(p, contactType);
        return r == null ? null : fullName(p) + " (class of " + gradYear(p) + "): " + r.optString("Message");
    }

    Object violationList(JSONObject p, String contactType) throws JSONException {
        String message = ruleMessage(p, contactType);
        return message == null ? null : arr(obj("ViolationMessage", message));
    }

    // ---------------------------------------------------------------- interactions

    static boolean receives(JSONObject comment, String type, String id) {
        for (JSONObject r : list(comment.optJSONArray("Receivers")))
            if (r.optString("ReceiverID").equals(id) && (empty(type) || r.optString("Type").equals(type)))
                return true;
        return false;
    }

    static boolean about(JSONObject record, JSONObject p) {
        return record.optString("PlayerID", record.optString("ReceiverID")).equals(p.optString("PlayerID"))
                && !record.optBoolean("Deleted");
    }

    /** The date of the latest note, email or text with the player. */
    Date lastContact(JSONObject p) {
        Date last = null;
        List<Date> dates = new ArrayList<>();
        for (JSONObject c : list(comments))
            if (receives(c, p.optString("PlayerType"), p.optString("PlayerID")))
                dates.add(parse(s(c, "StartDate"), SEC));
        for (JSONObject m : list(messages))
            if (about(m, p))
                dates.add(parse(s(m, "MessageDate"), SEC));
        for (JSONObject t : list(sms))
            if (about(t, p))
                dates.add(parse(s(t, "CreateDate"), SEC));
        for (Date d : dates)
            if (d != null && (last == null || d.after(last)))
                last = d;
        return last;
    }

    /** The latest email's state as the profile shows it: 0 bounced, 5 unsubscribed, 1 opened, 2 not opened. */
    String lastEmailStatus(JSONObject p) {
        JSONObject latest = null;
        for (JSONObject m : list(messages))
            if (about(m, p) && (latest == null || newestFirst(m, latest, "MessageDate", "MessageID") < 0))
                latest = m;
        if (latest == null)
            return null;
        if (latest.optInt("Bounced") > 0)
            return "0";
        if (latest.optInt("Unsubscribed") > 0)
            return "5";
        return opens(latest) > 0 ? "1" : "2";
    }

    static int opens(JSONObject message) {
        int count = 0;
        for (JSONObject t : list(message.optJSONArray("Tracking")))
            if (t.optString("ActionPerformed").trim().equals("O"))
                count++;
        return count;
    }

    /** Replies to an outgoing text. */
    List<JSONObject> replies(JSONObject text) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list(sms))
            if (t.optBoolean("Incoming") && !t.optBoolean("Deleted") && t.optString("ReplyTo").equals(text.optString("ID")))
                out.add(t);
        return out;
    }

    /** Notes, emails, texts and duties with the player, newest first, in the PlayerDiscussion form (no Row). */
    List<JSONObject> interactions(JSONObject p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String type = p.optString("PlayerType"), id = p.optString("PlayerID");
        for (JSONObject c : list(comments))
            if (receives(c, type, id))
                out.add(interaction(c.optString("CommentID"), c.optString("CommentType"), s(c, "Message"), s(c, "StartDate"),
                        s(c, "CoachORStaffID"), null, null, ruleMessage(p, c.optString("CommentType")), null, null, null, null));
        for (JSONObject m : list(messages))
            if (about(m, p)) {
                JSONObject item = interaction(m.optString("MessageID"), "L", s(m, "Subject"), s(m, "MessageDate"),
                        s(m, "CoachORStaffID"), String.valueOf(opens(m)), m.optString("MessageType", "H"), ruleMessage(p, "L"), null, null,
                        String.valueOf(m.optJSONArray("Documents") == null ? 0 : m.optJSONArray("Documents").length()), null);
                item.put("Bounced", String.valueOf(m.optInt("Bounced")));
                item.put("Unsubscribed", String.valueOf(m.optInt("Unsubscribed")));
                out.add(item);
            }
        for (JSONObject t : list(sms))
            if (about(t, p) && !t.optBoolean("Incoming")) {
                List<JSONObject> replies = replies(t);
                int batch = 0;
                for (JSONObject other : list(sms))
                    if (other.optString("BatchID").equals(t.optString("BatchID")) && !other.optBoolean("Incoming"))
                        batch++;
                out.add(interaction(t.optString("ID"), "S", s(t, "Message"), s(t, "CreateDate"), s(t, "CoachORStaffID"), null, null,
                        ruleMessage(p, "S"), (t.optString("Error").equals("1") ? "-1" : "1") + "!" + replies.size(),
                        replies.isEmpty() ? null : s(replies.get(replies.size() - 1), "Message"),
                        String.valueOf(t.optJSONArray("Media") == null ? 0 : t.optJSONArray("Media").length()), String.valueOf(batch)));
            }
        for (JSONObject d : list(duties))
            for (JSONObject tagged : list(d.optJSONArray("Players")))
                if (tagged.optString("PlayerID").equals(id)) {
                    JSONObject item = interaction(d.optString("DutyID"), "D", s(d, "Subject"),
                            format(parse(s(d, "DutyStartDate"), RAW), SEC), s(d, "CreatedBy"), null, null, null, null, null, null, null);
                    item.put("Status", dutyStatus(d, null));
                    out.add(item);
                }
        java.util.Collections.sort(out, (a, b) -> newestFirst(a, b, "CreateDate", "ID"));
        return out;
    }

    private JSONObject interaction(String id, String commentType, String comment, String date, String coachId, String opened,
                                   String messageType, String rules, String totalReplies, String reply, String attachments,
                                   String bulkCount) throws JSONException {
        return obj("AttachmentCount", attachments, "Bounced", "0", "BulkTextCount", bulkCount, "CoachName", staffName(coachId),
                "CoachID", coachId, "Comment", comment, "CommentType", commentType, "CreateDate", date, "ID", id,
                "MessageType", messageType, "Opened", opened, "ReplyMessage", reply, "RulesMessage", rules, "Status", null,
                "Unsubscribed", "0", "totalReplies", totalReplies);
    }

    // ---------------------------------------------------------------- duties

    /** The coach's own assignment status, or "C" once every assignee is done ("P" before). */
    static String dutyStatus(JSONObject d, String coachId) {
        boolean allDone = true;
        for (JSONObject a : list(d.optJSONArray("Assignments"))) {
            if (a.optString("CoachORStaffID").equals(coachId))
                return a.optString("dutyStatus");
            allDone &= a.optString("dutyStatus").equals("C");
        }
        return allDone ? "C" : "P";
    }
}
