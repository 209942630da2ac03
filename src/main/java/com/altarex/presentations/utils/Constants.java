/*
 * Gathers app-wide static values and small helpers. These are service endpoint URLs built from one
 * base address, and one-letter codes for player types, comment types, colours and form controls.
 * There is two-way conversion between comment codes and their labels, and a circular default
 * avatar for each player type. The rest are a check for null-like strings, a density scaling
 * helper, shared US-locale date formatters and a day-of-month suffix table. Nothing here holds
 * instance state, and the URL constants are fixed once, when the class is first loaded.
 */
package com.altarex.presentations.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.altarex.presentations.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Constants {

    /**
     * This is read once at class initialisation, so every URL below is fixed at that point, and
     * setting the altarex.baseUrl system property later changes none of them. Endpoint names are
     * appended with no separator, so a supplied base must end in a slash, as the default does.
     */
    public static final String BASE_URL = System.getProperty("altarex.baseUrl", "https://api.example/MobileApi/MobileService.svc/");

    public static final String AUTHENTICATE_USER_URL                   = BASE_URL + "AuthenticateUser";
    public static final String LOG_OUT_USER_URL                        = BASE_URL + "LogOutUser";

    public static final String GET_SPORTS_FOR_COACHES_URL              = BASE_URL + "GetSportsForCoaches";
    public static final String GET_SPORT_TEMPLATE_FIELDS_URL           = BASE_URL + "GetSportTemplateFields";
    public static final String GET_SCHOOL_URL                          = BASE_URL + "GetSchool";
    public static final String GET_STAFF_MEMBERS_URL                   = BASE_URL + "GetStaffMembers";
    public static final String GET_PLAYER_DETAILS_URL                  = BASE_URL + "GetPlayerDetails";
    public static final String GET_LAST_COMMENT_DATE_URL               = BASE_URL + "GetLastCommentDate";
    public static final String GET_SEARCH_CRITERIA_URL                 = BASE_URL + "GetSearchCriteria";
    public static final String GET_PLAYERS_URL                         = BASE_URL + "GetPlayers";
    public static final String GET_WARBOARD_LIST_URL                   = BASE_URL + "GetWarboardList";
    public static final String GET_SMS_BALANCE_URL                     = BASE_URL + "GetSmsBalance";
    public static final String GET_COMMENT_DETAILS_URL                 = BASE_URL + "GetCommentDetails";
    public static final String GET_MESSAGE_TRACKING_DETAILS_URL        = BASE_URL + "GetMessageTrackingDetails";
    public static final String GET_DUTY_LISTING_URL                    = BASE_URL + "GetDutyListing";
    public static final String GET_PLAYER_PROFILE_DETAILS_URL          = BASE_URL + "GetPlayerProfileDetails";
    public static final String GET_DOCUMENTS_URL                       = BASE_URL + "GetDocuments";
    public static final String GET_PLAYERS_WITH_LATEST_SMS_URL         = BASE_URL + "GetPlayerswithLatestSMS";
    public static final String GET_SMS_DETAILS_URL                     = BASE_URL + "GetSmsDetails";
    public static final String GET_ALL_PLAYERS_FOR_SMS                = BASE_URL + "GetAllPlayersForSMS";
    public static final String GET_DISCUSSION_LIST_URL                 = BASE_URL + "GetDiscussionsList";
    public static final String GET_DISCUSSIONS_LIST_SMS_URL            = BASE_URL + "GetDiscussionsListSMS";
    public static final String GET_COMPLIANCE_RULES_BY_PLAYERS_URL     = BASE_URL + "GetComplianceRulesByPlayers";
    public static final String GET_COMPLIANCE_RULES_BY_PLAYER_URL      = BASE_URL + "GetComplianceRulesByPlayer";
    public static final String GET_DUTY_DETAILS_URL                    = BASE_URL + "GetDutyDetails";
    public static final String GET_PLAYERS_WITH_SEARCH_CRITERIA_URL    = BASE_URL + "GetPlayersWithSearchCriteria";
    public static final String GET_PLAYER_INDEX_URL                    = BASE_URL + "GetPlayerIndex";
    public static final String GET_PLAYER_VIDEOS                       = BASE_URL + "GetPlayerVideos";
    public static final String GET_PLAYER_RATINGS                      = BASE_URL + "GetPlayerRatings";
    public static final String GET_ADD_TO_GROUP_LISTURL                = BASE_URL + "GetAddToGroupList";

    public static final String RESEND_SMS_URL                          = BASE_URL + "ResendSms";
    public static final String DELETE_DUTY_URL                         = BASE_URL + "DeleteDuty";
    public static final String SAVE_COMMENT_URL                        = BASE_URL + "SaveComment";
    public static final String DELETE_PLAYERS_URL                      = BASE_URL + "DeletePlayers";
    public static final String ARCHIVE_PLAYERS_URL                     = BASE_URL + "ArchivePlayers";
    public static final String ADD_NEW_GROUP_URL                       = BASE_URL + "AddNewGroup";
    public static final String ADD_PLAYER_TO_GROUP_URL                 = BASE_URL + "AddPlayerAddToGroup";
    public static final String UPDATE_COMMENT_URL                      = BASE_URL + "UpdateComment";
    public static final String SAVE_DUTY_URL                           = BASE_URL + "SaveDuty";
    public static final String SAVE_MMS_URL                            = BASE_URL + "SaveMMS";
    public static final String SAVE_SMS_URL                            = BASE_URL + "SaveSms";
    public static final String UPDATE_DUTY_URL                         = BASE_URL + "UpdateDuty";
    public static final String UPDATE_DUTY_STATUS_URL                  = BASE_URL + "UpdateDutyStatus";
    public static final String DELETE_COMMENT_RECEIVER_URL             = BASE_URL + "DeleteCommentReceiver";
    public static final String DELETE_MESSAGE_RECEIVER_URL             = BASE_URL + "DeleteMessageReceiver";
    public static final String MARK_SMS_AS_READ_URL                    = BASE_URL + "MarkSmsAsRead";
    public static final String DELETE_SMS                              = BASE_URL + "DeleteSms";
    public static final String SAVE_PLAYER_URL                         = BASE_URL + "SavePlayer";
    public static final String UPDATE_PLAYER_URL                       = BASE_URL + "UpdatePlayer";
    public static final String SAVE_MESSAGE_URL                        = BASE_URL + "SaveMessage";

    public static final String LARGE_FETCH = "1000";
    public static final String SMALL_FETCH = "50";

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass, and the raw type lets
     * contains() accept any object. Matching is exact and case-sensitive, so "JPG" is not found,
     * and the generic word "image" sits alongside the file extensions.
     */
    public static final ArrayList IMAGE_TYPES = new ArrayList<String>(){{
        add("jpg");
        add("gif");
        add("png");
        add("jpeg");
        add("bmp");
        add("image");
    }};
    /**
     * This list mixes file extensions with the plain words "quicktime" and "video". As with
     * IMAGE_TYPES, lookups are case-sensitive.
     */
    public static final ArrayList VIDEO_TYPES = new ArrayList<String>(){{
        add("3gp");
        add("mp4");
        add("m4v");
        add("mov");
        add("3g2");
        add("m2v");
        add("quicktime");
        add("3gpp");
        add("video");
    }};

    /**
     * These are player type codes, and defaultProfileImage switches on exactly these four. Letters
     * repeat across the code groups in this class: "C" is also OUTGOING_CALL and CHECKBOX_LIST,
     * and "O" is also OUTGOING_EMAIL. A code's meaning therefore depends on which group it is
     * compared against.
     */
    public static final String PLAYER_ROSTER = "O";
    public static final String PLAYER_CONTACT = "C";
    public static final String PLAYER_RECRUIT = "R";
    public static final String PLAYER_ALUMNI = "A";

    /**
     * These display labels pair with the codes above by name only; nothing in this class maps
     * between the two.
     */
    public static final String PLAYER_ROSTER_STRING = "Roster";
    public static final String PLAYER_CONTACT_STRING = "Contact";
    public static final String PLAYER_RECRUIT_STRING = "Recruit";
    public static final String PLAYER_ALUMNI_STRING = "Alumni";

    /**
     * Comment type codes: getFullCommentType turns them into labels and getCommentAbbreviation
     * turns labels back into codes. Every letter within this group is distinct, which the switch
     * statements need in order to compile.
     */
    public static final String GENERAL = "Y";
    public static final String INCOMING_CALL = "I";
    public static final String OUTGOING_CALL = "C";
    public static final String VOICEMAIL = "T";
    public static final String INCOMING_EMAIL = "E";
    public static final String OUTGOING_EMAIL = "O";
    public static final String OUTGOING_EMAIL2 = "L";
    public static final String POSTAL_MAIL = "M";
    public static final String OFFICIAL_VISIT = "N";
    public static final String UNOFFICIAL_VISIT = "U";
    public static final String OFF_CAMPUS  = "F";
    public static final String EVALUATION = "V";
    public static final String SMS = "Q";
    public static final String DUTY = "D";

    /**
     * Colour codes. RED shares "V" with EVALUATION, and WHITE shares "S" with SPEED_CONTROL.
     */
    public static final String BLACK = "L";
    public static final String RED = "V";
    public static final String WHITE = "S";
    public static final String BLUE = "N";

    /**
     * Form control codes, all distinct within this group. Several reuse comment-type letters, for
     * example "D" for both DROP_DOWN and DUTY.
     */
    public static final String TEXT_BOX = "T";
    public static final String LABEL = "B";
    public static final String CHECKBOX_LIST = "C";
    public static final String COLLEGE_CONTROL = "G";
    public static final String DATE_CONTROL = "X";
    public static final String HEIGHT_CONTROL = "H";
    public static final String SPEED_CONTROL = "S";
    public static final String DISTANCE_CONTROL = "E";
    public static final String HIGH_SCHOOL_CONTROL = "Z";
    public static final String COUNTRY_CONTROL = "K";
    public static final String STATE_CONTROL = "Q";
    public static final String DROP_DOWN = "D";
    public static final String RADIO_BUTTON_LIST = "R";
    public static final String LINK_WEB_ADDRESS = "L";
    public static final String DATE_FIELD_CONTROL = "A";
    public static final String DATE_RANGE_CONTROL = "Y";
    public static final String FILE_UPLOAD = "U";
    public static final String IMAGE = "I";

    /**
     * Returns a circle-cropped default avatar for a player type code, with a blue ring when unread
     * is true.
     */
    public static Drawable defaultProfileImage(String type, Context context, boolean unread) {

        // A type outside the four player codes matches no case and leaves this at 0.
        int imageDrawable = 0;
        // As an ARGB colour int, 0 is fully transparent.
        int noBorderColor = 0;

        // A switch on a String calls its hashCode, so a null type throws NullPointerException
        // here.
        switch (type) {
            case PLAYER_ROSTER:
                imageDrawable = R.drawable.default_roster;
                break;
            case PLAYER_CONTACT:
                imageDrawable = R.drawable.default_contact;
                break;
            case PLAYER_RECRUIT:
                imageDrawable = R.drawable.default_recruit;
                break;
            case PLAYER_ALUMNI:
                imageDrawable = R.drawable.default_alumni;
                break;
        }

        // Unread players get a blue ring; otherwise no border color
        CircleTransformation circleTransformation = new CircleTransformation(unread ? context.getResources().getColor(R.color.blue) : noBorderColor);
        // The bitmap is decoded from resources on every call; nothing here caches it.
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), imageDrawable);
        Bitmap transformed = circleTransformation.transform(originalBitmap);

        // Passing the Resources lets the drawable take the display density into account.
        return new BitmapDrawable(context.getResources(), transformed);
    }

    /**
     * Maps a comment code to its label. OUTGOING_EMAIL and OUTGOING_EMAIL2 both give "Outgoing
     * Email". An unknown code gives an empty string, and a null code throws NullPointerException.
     */
    public static String getFullCommentType(String type) {

        switch (type) {
            case GENERAL:
                return "General";
            case INCOMING_CALL:
                return "Incoming Call";
            case OUTGOING_CALL:
                return "Outgoing Call";
            case VOICEMAIL:
                return "Voicemail";
            case INCOMING_EMAIL:
                return "Incoming Email";
            case OUTGOING_EMAIL:
                return "Outgoing Email";
            case OUTGOING_EMAIL2:
                return "Outgoing Email";
            case POSTAL_MAIL:
                return "Postal Mail";
            case OFFICIAL_VISIT:
                return "Official On-Campus Visit";
            case UNOFFICIAL_VISIT:
                return "Unofficial On-Campus Visit";
            case OFF_CAMPUS:
                return "Off-Campus Contact";
            case EVALUATION:
                return "Evaluation";
            case SMS:
                return "SMS";
            case DUTY:
                return "Duty";
            default:
                return "";
        }

    }

    /**
     * Reverses getFullCommentType, matching labels exactly and case-sensitively. "Outgoing Email"
     * maps only to OUTGOING_EMAIL, so "L" turns into "Outgoing Email" and then back into "O". "L"
     * only comes back from the label "Outgoing Email2", and unknown labels give an empty string.
     */
    public static String getCommentAbbreviation(String type) {

        switch (type) {
            case "General":
                return GENERAL;
            case "Incoming Call":
                return INCOMING_CALL;
            case "Outgoing Call":
                return OUTGOING_CALL;
            case "Voicemail":
                return VOICEMAIL;
            case "Incoming Email":
                return INCOMING_EMAIL;
            case "Outgoing Email":
                return OUTGOING_EMAIL;
            case "Outgoing Email2":
                return OUTGOING_EMAIL2;
            case "Postal Mail":
                return POSTAL_MAIL;
            case "Official On-Campus Visit":
                return OFFICIAL_VISIT;
            case "Unofficial On-Campus Visit":
                return UNOFFICIAL_VISIT;
            case "Off-Campus Contact":
                return OFF_CAMPUS;
            case "Evaluation":
                return EVALUATION;
            case "SMS":
                return SMS;
            case "Duty":
                return DUTY;
            default:
                return "";
        }

    }

    /**
     * Treats null, the empty string and the literal texts "<null>", "(null)" and "null" as
     * missing. The null test comes first so that equals is never called on null. Matching is
     * case-sensitive and nothing is trimmed, so "NULL" and " " both count as present.
     */
    public static boolean isNull(String value) {

        return value == null || value.equals("<null>") || value.equals("(null)") || value.equals("null") || value.length() == 0;

    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds half up for
     * non-negative results. For example, 5 at density 1.5 gives (int)(7.5 + 0.5) = 8, and 5 at
     * density 2.0 gives (int)(10.5) = 10. A null context falls back to density 1.0, so 5 returns
     * 5.
     */
    public static int pixelsToDensityPixels(Context context, int pixels) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1.0f;
        return (int) (pixels * density + 0.5f);
    }

    /**
     * Every formatter uses Locale.US, so month names, weekday names and AM/PM stay in English
     * whatever the device language is. Each one keeps the default time zone in force when the
     * class loaded. SimpleDateFormat is not synchronized, so using one shared instance from
     * several threads at once needs outside locking.
     */
    public static final SimpleDateFormat rawDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat monthDateYearFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static final SimpleDateFormat monthDateShortYearFormatter = new SimpleDateFormat("MM/dd/yy", Locale.US);

    /**
     * The single h gives an unpadded 12-hour hour, as in "5:48 PM", while hh on the next line pads
     * it to "05:48 PM".
     */
    public static final SimpleDateFormat shortTimeFormatter = new SimpleDateFormat("h:mm a", Locale.US);
    public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final SimpleDateFormat timeWithSecondsFormatter = new SimpleDateFormat("hh:mm:ss a", Locale.US);

    public static final SimpleDateFormat monthYearFormatter = new SimpleDateFormat("MMMM yyyy", Locale.US);

    public static final SimpleDateFormat weekdayFormatter = new SimpleDateFormat("EEEE", Locale.US); // "Friday", ie
    public static final SimpleDateFormat weekdayTimeFormatter = new SimpleDateFormat("EEEE, h:mm a", Locale.US); // "Friday, 5:48 PM", ie
    public static final SimpleDateFormat weekdayDateFormatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
    public static final SimpleDateFormat sectionDateFormatter = new SimpleDateFormat("EEEE, MMM d", Locale.US); // Wednesday, June 1, ie

    public static final SimpleDateFormat dutyDetailFormatter = new SimpleDateFormat("MM/dd/yyyy, hh:mm a", Locale.US);

    public static final SimpleDateFormat dutyAddEditFormatter = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.US);

    public static final SimpleDateFormat monthDateYearMeridian = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    /**
     * HH is the 24-hour field, unlike the hh formatters above, so 5:48 PM renders as 17:48:00.
     */
    public static final SimpleDateFormat monthDateYearSecondsFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    /**
     * Emits two spaces on each side of the colon and before the meridian, so the time part reads
     * "05  :  48  PM".
     */
    public static final SimpleDateFormat calendarFragmentFormatter = new SimpleDateFormat("MM/dd/yyyy hh  :  mm  a", Locale.US);

    public static final SimpleDateFormat weekdayDateTimeFormatter = new SimpleDateFormat("EEE, MMM dd, h:mm a", Locale.US); // "Mon, May 21, 10:29 PM", ie

    public static final SimpleDateFormat dateYearTimeFormatter = new SimpleDateFormat("MMM dd, yyyy, h:mm a", Locale.US); // "May 21, 2017, 10:29 PM", ie

    public static final SimpleDateFormat monthDateTimeFormatter = new SimpleDateFormat("MMM dd, h:mm a", Locale.US); // "May 21, 10:29 PM", ie

    /**
     * Indexed directly by day of month, so index 0 is filler and the 32 entries cover days 1 to
     * 31. Day 1 gives "st", day 12 gives "th" and day 22 gives "nd". An index of 32 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] dateSuffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th","th", "th", "th", "th", "th", "th", "th", "th", "th", "th","th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th","th","st"
    };

}
