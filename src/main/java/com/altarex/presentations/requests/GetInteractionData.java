/*
 * Builds JSON request bodies for comment, message, staff, document and compliance calls, and
 * parses whichever of several response shapes comes back into a note, an email, staff, documents,
 * a warning or flagged players. A caller picks one builder method, which stores its JSON string in
 * mParameters and reports whether one is set; execute() then hands that string to the base class,
 * and DownloadJsonData calls processResult() when a non-null result arrives. processResult()
 * checks two chains of keys in turn, so one response can fill one field from each chain, after
 * which the getters expose the results. Each builder overwrites mParameters, so only the last one
 * before execute() counts.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.Document;
import com.altarex.presentations.models.Email;
import com.altarex.presentations.models.EmailTrackingEntry;
import com.altarex.presentations.models.Note;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.StaffMember;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInteractionData extends RequestService
{
  private String LOG_TAG = GetInteractionData.class.getSimpleName();

  /**
   * Kept separately for the Toast raised when a response carries only a Message.
   */
  private Context mActivityContext;
  /**
   * Shared by every builder method; each one overwrites it, and it stays null until one succeeds.
   */
  private String mParameters;
  private String mURL;
  /**
   * Created in the constructor, so getDocuments() never returns null; DocumentList results append
   * to it.
   */
  private ArrayList<Document> mDocuments;
  private Note mNote;
  private Email mEmail;
  /**
   * This field and mPlayersWithViolation stay null until a matching response is parsed, and each
   * such response replaces them with a fresh list.
   */
  private ArrayList<StaffMember> mStaffMembers;
  /**
   * Null until a WarningMessageList response arrives; an empty WarningMessageList sets it to null.
   */
  private String mWarningMessage;
  private ArrayList<Player> mPlayersWithViolation;

  public GetInteractionData(Context applicationContext, Context activityContext, String URL)
  {
    super(null, applicationContext, activityContext);
    mActivityContext = activityContext;
    mURL = URL;
    mDocuments = new ArrayList<>();
  }

  /**
   * Builds the request parameters for the details of a comment
   */
  public boolean GetCommentDetails(String commentID, String playerID, String playerType)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("commentID", commentID);
      Obj.put("playerID", playerID);
      Obj.put("playerType", playerType);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    // Lets the caller confirm a body is ready before calling execute().
    return mParameters != null;
  }

  public boolean GetStaffMembers(String sportID)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("sportID", sportID);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean GetLastCommentDate(String playerID, String playerType, String commentType)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      // JSON keys are case-sensitive and each builder sends its own spelling as written, e.g.
      // playerId here versus playerID in GetCommentDetails.
      Obj.put("playerId", playerID);
      Obj.put("playerType", playerType);
      Obj.put("commentType", commentType);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean SaveComment(String sportID, String startDate, String endDate, String commentType, String message, String numberCalled, String numberFrom, String createdBy, JSONArray recipients)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("sportId", sportID);
      Obj.put("startDate", startDate);
      Obj.put("endDate", endDate);
      Obj.put("commentType", commentType);
      Obj.put("message", message);
      Obj.put("numberCalled", numberCalled);
      Obj.put("numberFrom", numberFrom);
      Obj.put("createdBy", createdBy);
      // The recipients are embedded as an array value inside the body rather than as a separate
      // string.
      Obj.put("SelectedRecipients", recipients);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean UpdateComment(String sportID, String commentID, String startDate, String endDate, String commentType, String message, String numberCalled, String numberFrom, String createdBy, JSONArray recipients)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("sportId", sportID);
      // Same fields as SaveComment with commentId added.
      Obj.put("commentId", commentID);
      Obj.put("startDate", startDate);
      Obj.put("endDate", endDate);
      Obj.put("commentType", commentType);
      Obj.put("message", message);
      Obj.put("numberCalled", numberCalled);
      Obj.put("numberFrom", numberFrom);
      Obj.put("createdBy", createdBy);
      Obj.put("SelectedRecipients", recipients);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean DeleteCommentReceiver(String commentID, String playerID, String playerType)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("commentId", commentID);
      Obj.put("playerId", playerID);
      Obj.put("playerType", playerType);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }


  public boolean GetComplianceRulesByOnePlayer(String contactType, String playerType, String playerID)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("contactType", contactType);
      Obj.put("playerType", playerType);
      Obj.put("playerID", playerID);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean GetComplianceRulesByPlayers(String contactType, String sportID, JSONArray selectedRecipients)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("contactType", contactType);
      Obj.put("sportID", sportID);
      Obj.put("SelectedRecipients", selectedRecipients);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean GetDocuments(String sportID)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("sportId", sportID);
      // Fixed values: an empty documentName, and rows starting at index 0 up to
      // Constants.LARGE_FETCH, so one call asks for a single page of that size.
      Obj.put("documentName", "");
      Obj.put("startIndex", 0);
      Obj.put("maxRows", Constants.LARGE_FETCH);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean SaveMessage(String sportID, String subject, String message, String coachName, JSONArray commentJSONArray, JSONArray emailSelectedDocuments)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("sportId", sportID);
      Obj.put("subject", subject);
      Obj.put("message", message);
      Obj.put("coachName", coachName);
      Obj.put("SelectedRecipients", commentJSONArray);
      Obj.put("SelectedDocuments", emailSelectedDocuments);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean GetMessageTrackingDetails(String playerID, String playerType, String messageID, String sportID)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("playerId", playerID);
      Obj.put("playerType", playerType);
      Obj.put("messageId", messageID);
      Obj.put("sportId", sportID);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public boolean DeleteMessageReceiver(String messageID, String playerID, String playerType)
  {
    try
    {
      JSONObject Obj = new JSONObject();
      Obj.put("MessageID", messageID);
      Obj.put("playerID", playerID);
      Obj.put("playerType", playerType);

      mParameters = Obj.toString();
    }
    catch (JSONException e)
    {
      Log.e(LOG_TAG, "JSON Exception: " + e);
    }

    return mParameters != null;
  }

  public Note getNote()
  {
    return mNote;
  }

  public Email getEmail()
  {
    return mEmail;
  }

  public ArrayList<Document> getDocuments()
  {
    return mDocuments;
  }

  public ArrayList<StaffMember> getStaffMembers()
  {
    return mStaffMembers;
  }

  public String getWarningMessage()
  {
    return mWarningMessage;
  }

  public ArrayList<Player> getPlayersWithViolation()
  {
    return mPlayersWithViolation;
  }

  public void execute()
  {
    // Hands the last built body to the base class; without a prior builder call, null is passed.
    super.setParameters(mParameters);
  }

  public void processResult()
  {
    try
    {
      // A failed request is only logged; no field changes, so the getters keep their earlier
      // values.
      if (getRequestStatus() != RequestStatus.SUCCESS)
      {
        Log.e(LOG_TAG, "Request was unsuccessful");
      }
      else
      {
        JSONObject jsonData = getData();

        // First chain: only the first key found among CommentList, StaffList, WarningMessageList
        // and PlayerIdsList is parsed.
        if (jsonData.has("CommentList"))
        {
          JSONArray items = jsonData.getJSONArray("CommentList");
          // Only the first comment is read; an empty list makes getJSONObject(0) throw, which is
          // logged and leaves mNote as before.
          JSONObject jsonObject = items.getJSONObject(0);

          String coachName = jsonObject.getString("CoachName");
          String coachOrStaffID = jsonObject.getString("CoachORStaffID");
          String comment = jsonObject.getString("Comment");
          String commentID = jsonObject.getString("CommentID");
          String phoneNumberCalled = jsonObject.getString("PhoneNumberCalled");
          String phoneNumberFrom = jsonObject.getString("PhoneNumberFrom");
          String commentType = jsonObject.getString("commentType");
          String endDate = jsonObject.getString("endDate");
          String startDate = jsonObject.getString("startDate");

          // Violation
          String violation = "";
          // isNull is true for a missing key as well as a JSON null, so either, like an empty list,
          // leaves violation empty; only the first violation message is used.
          if (!jsonData.isNull("ViolationMessageList") && jsonData.getJSONArray("ViolationMessageList").length() > 0)
          {
            JSONArray violationList = jsonData.getJSONArray("ViolationMessageList");
            JSONObject violationMessage = violationList.getJSONObject(0);
            violation = violationMessage.getString("ViolationMessage");
          }

          // Create the note
          mNote = new Note(commentID, commentType, coachName, coachOrStaffID, phoneNumberCalled, phoneNumberFrom, startDate, endDate, comment, violation);
        }
        else if (jsonData.has("StaffList"))
        {
          // Replaced on every StaffList response, so earlier staff are dropped; a missing key in
          // one entry stops the loop with the earlier entries kept.
          mStaffMembers = new ArrayList<>();
          JSONArray staffList = jsonData.getJSONArray("StaffList");

          for (int i = 0; i < staffList.length(); i++)
          {
            JSONObject jsonStaffMember = staffList.getJSONObject(i);
            String cellNumber = jsonStaffMember.getString("CellNumber");
            String staffID = jsonStaffMember.getString("CoachORStaffID");
            String contactNumber = jsonStaffMember.getString("ContactNumber");
            String emailAddress = jsonStaffMember.getString("EmailAddress");
            String name = jsonStaffMember.getString("UserName");

            // Create the staff member
            StaffMember staffMember = new StaffMember(cellNumber, staffID, contactNumber, emailAddress, name);
            mStaffMembers.add(staffMember);
          }
        }
        else if (jsonData.has("WarningMessageList"))
        {
          // This parsing is to accommodate multiple players who have an existing
          // warning. All strings are then joined into one with commas
          // for display in the form
          String warningMessage = null;
          ArrayList<String> playersWithWarning = new ArrayList<>();
          JSONArray itemsArray = jsonData.getJSONArray("WarningMessageList");

          for (int i = 0; i < itemsArray.length(); i++)
          {
            JSONObject jsonTextMessageRecipient = itemsArray.getJSONObject(i);
            warningMessage = jsonTextMessageRecipient.getString("WarningMessage");

            playersWithWarning.add(warningMessage);
          }

          if (playersWithWarning.size() == 1)
          {
            // Only 1 player has a problem. Tell it like it is
            warningMessage = playersWithWarning.get(0);
          }
          else if (playersWithWarning.size() > 1)
          {
            // Connect the multiple strings with commas
            warningMessage = TextUtils.join(", ", playersWithWarning);
          }

          // For entries "A" and "B" this is "A, B"; for an empty list the loop never runs and the
          // value stays null.
          mWarningMessage = warningMessage;
        }
        else if (jsonData.has("PlayerIdsList"))
        {
          mPlayersWithViolation = new ArrayList<>();
          JSONArray violationPlayers = jsonData.getJSONArray("PlayerIdsList");

          for (int i = 0; i < violationPlayers.length(); i++)
          {
            // Split off the part before "|", then split it on "-"
            String[] tempArray = violationPlayers.getJSONObject(i).getString("playerId").split("\\|")[0].split("-");

            // For "123-X|extra": splitting on "|" gives "123-X", splitting that on "-" gives
            // ["123", "X"], so Player receives "X" then "123"; an id without "-" throws
            // ArrayIndexOutOfBoundsException, which the JSONException handler below does not
            // catch.
            Player player = new Player(tempArray[1], tempArray[0]);

            mPlayersWithViolation.add(player);
          }
        }

        // MESSAGE
        if (jsonData.has("MessageList"))
        {
          // Second chain, checked whatever the first one matched; the tracking entries built here
          // are shared by each Email created below.
          List<EmailTrackingEntry> emailTrackingEntries = new ArrayList<>();
          // MessageTrackingList must be present whenever MessageList is, or getJSONArray throws
          // and mEmail keeps its earlier value.
          JSONArray messageTrackingList = jsonData.getJSONArray("MessageTrackingList");

          for (int i = 0; i < messageTrackingList.length(); i++)
          {
            JSONObject jsonObject = messageTrackingList.getJSONObject(i);
            String actionPerformed = jsonObject.getString("ActionPerformed");
            String viewDate = jsonObject.getString("ViewDate");

            emailTrackingEntries.add(new EmailTrackingEntry(actionPerformed, viewDate));
          }

          JSONArray messageList = jsonData.getJSONArray("MessageList");

          // mEmail is overwritten for each message, so with several messages only the last is
          // kept; an empty MessageList leaves it unchanged.
          for (int i = 0; i < messageList.length(); i++)
          {
            JSONObject jsonObject = messageList.getJSONObject(i);
            String coachName = jsonObject.getString("CoachName");
            String message = jsonObject.getString("Message");
            String messageDate = jsonObject.getString("MessageDate");
            String messageType = jsonObject.getString("MessageType");
            String subject = jsonObject.getString("Subject");

            // Violation
            String violation = "";
            // The violation is read from the whole response, not from the message, so every
            // message gets the same first entry.
            if (!jsonData.isNull("ViolationMessageList") && jsonData.getJSONArray("ViolationMessageList").length() > 0)
            {
              JSONArray violationList = jsonData.getJSONArray("ViolationMessageList");
              JSONObject violationMessage = violationList.getJSONObject(0);
              violation = violationMessage.getString("ViolationMessage");
            }
            // Create the email
            mEmail = new Email(coachName, message, messageDate, messageType, subject, emailTrackingEntries, violation);
          }
        }
        else if (jsonData.has("DocumentList"))
        {
          // Parse the document list
          JSONArray items = jsonData.getJSONArray("DocumentList");

          // Appended to mDocuments, which is never cleared here, so repeated DocumentList
          // responses accumulate.
          for (int i = 0; i < items.length(); i++)
          {
            // Parsing
            JSONObject jsonObject = items.getJSONObject(i);
            String documentDescription = jsonObject.getString("DocumentDescription");
            String documentID = jsonObject.getString("DocumentID");
            String documentName = jsonObject.getString("DocumentName");
            String documentTypeName = jsonObject.getString("DocumentTypeName");
            String row = jsonObject.getString("Row");
            String documentURL = jsonObject.getString("DocumentURL");
            String uploadedBy = jsonObject.getString("UploadedBy");
            String uploadedDate = jsonObject.getString("UploadedDate");

            // Create the document
            Document document = new Document(documentID, documentDescription, documentName, documentTypeName, documentURL, row, uploadedBy, uploadedDate);

            //Add to list of Documents
            mDocuments.add(document);
          }
        }
        else if (jsonData.has("Message"))
        {
          // Reached only when neither MessageList nor DocumentList is present; shows the server's
          // text briefly on the activity context.
          Toast.makeText(mActivityContext, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
        }
      }
    }
    catch(JSONException e)
    {
      // Any JSONException in either chain stops parsing at that point; fields already set in this
      // call keep their new values.
      Log.e("Error with JSON", "exception here: " + e);
    }
  }

  public class DownloadJsonData extends RequestService.PostRequest
  {
    @Override
    protected void onPostExecute(JSONObject webData)
    {
      super.onPostExecute(webData);

      // processResult() runs only for a non-null result, and only after the base class has handled
      // it.
      if (webData != null)
      {
        processResult();
      }
    }

    @Override
    protected JSONObject doInBackground(String... params)
    {
      // Ignores the task's arguments and always fetches the URL passed to the constructor.
      return super.doInBackground(mURL);
    }
  }
}
