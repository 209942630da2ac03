package com.altarex.presentations.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dial pad that formats the number as typed, places the call, and on return opens or updates a
 * note with the dialed number.
 */
public class DialerActivity extends BaseActivity {

    private final String LOG_TAG = DialerActivity.class.getSimpleName();

    TextView phoneNumberTextView;
    /**
     * callInProgress is set when the call starts and read in onResume to detect the return from
     * the call; fromFragment chooses returning a result over starting a new activity;
     * callPermitted holds a call granted from the permission dialog until the next onResume.
     */
    boolean callInProgress, fromFragment, callPermitted;
    private final int REQUEST_CODE_ASK_CALL = 1;

    /**
     * On create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        // Only the key's presence matters, not its value; the launching intent must carry extras
        // or getExtras() is null.
        fromFragment = getIntent().getExtras().containsKey("fromFragment");

        phoneNumberTextView = (TextView) findViewById(R.id.phone_number_text_view);
    }



    /**
     * on resume start note activity (in case coming back from from call and was not on add note page)
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fromFragment && callInProgress) {
            updateNoteActivity();
        } else if (callInProgress) {
            startNoteActivity();
        }
        // Cleared on every resume so the note step runs once per call.
        callInProgress = false;

        // Placed after the resume that follows the permission dialog, so that resume does not
        // open the note before the call.
        if (callPermitted) {
            callPermitted = false;
            placeCall();
        }

    }



    private void updateNoteActivity() {
        // finish this activity and pass data to add edit note fragment
        Intent resultIntent = new Intent();
        resultIntent.putExtra("numberDialed", phoneNumberTextView.getText().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        // Back press finishes this activity and delivers the result to the caller.
        onBackPressed();
    }

    /**
     * start add edit note activity with the dialed number
     */
    private void startNoteActivity() {
        // Reuses the incoming extras so the note keeps the same arguments plus the dialed number.
        Bundle arguments = getIntent().getExtras();
        arguments.putString("numberDialed", phoneNumberTextView.getText().toString());
        arguments.putBoolean("setEndDate", true);
        startActivity(new Intent(this, AddEditNoteActivity.class).putExtras(arguments));

    }



    /**
     * On number clicked
     */
    public void numberClicked(View view) {

        int buttonNumber = view.getId();
        // Strips display formatting so digits can be edited and reformatted, e.g. "(303) 555-1"
        // becomes "3035551".
        String phoneNumber = phoneNumberTextView.getText().toString().replaceAll("[) (-]", "");

        switch (buttonNumber) {
            case R.id.delete_button:
                if (phoneNumber.length() > 0) {
                    phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
                }
                break;
            case R.id.button_2:
                phoneNumber += "2";
                break;
            case R.id.button_1:
                phoneNumber += "1";
                break;
            case R.id.button_3:
                phoneNumber += "3";
                break;
            case R.id.button_5:
                phoneNumber += "5";
                break;
            case R.id.button_4:
                phoneNumber += "4";
                break;
            case R.id.button_6:
                phoneNumber += "6";
                break;
            case R.id.button_8:
                phoneNumber += "8";
                break;
            case R.id.button_7:
                phoneNumber += "7";
                break;
            case R.id.button_9:
                phoneNumber += "9";
                break;
            case R.id.button_0:
                phoneNumber += "0";
                break;
            case R.id.button_asterisk:
                phoneNumber += "*";
                break;
            case R.id.button_pound:
                phoneNumber += "#";
                break;
            default:
                break;
        }

        boolean hasSpecialChars = phoneNumber.contains("#") || phoneNumber.contains("*");


        // format number as entered
        if (phoneNumber.length() >= 10) {
            // Ten or more characters: first ten grouped, the rest appended as typed, even with *
            // or #, e.g. "3035551234#" becomes "(303) 555-1234#".
            phoneNumberTextView.setText(String.format(
                "(%s) %s-%s%s",
                phoneNumber.substring(0, 3),
                phoneNumber.substring(3, 6),
                phoneNumber.substring(6, 10),
                phoneNumber.substring(10, phoneNumber.length())
            ));

        } else if (phoneNumber.length() >= 6 && !hasSpecialChars) {
            // Six to nine digits, e.g. "3035551" becomes "(303) 555-1".
            phoneNumberTextView.setText(String.format(
                "(%s) %s-%s",
                phoneNumber.substring(0, 3),
                phoneNumber.substring(3, 6),
                phoneNumber.substring(6, phoneNumber.length())
            ));

        } else if (phoneNumber.length() >= 3 && !hasSpecialChars) {
            // Three to five digits, e.g. "3035" becomes "(303) 5".
            phoneNumberTextView.setText(String.format(
                "(%s) %s",
                phoneNumber.substring(0, 3),
                phoneNumber.substring(3, phoneNumber.length())
            ));


        } else {
            // Under three characters, or under ten with * or #, stays unformatted.
            phoneNumberTextView.setText(phoneNumber);
        }
    }


    /**
     * Backpress
     */
    public void goBack(View view) {
        onBackPressed();
    }

    public void callNumber(View view) {
        // Dials now only if already permitted; otherwise the call is placed on the resume after
        // the permission dialog.
        checkOutgoingCallPermission();

    }

    /**
     * place a call to the entered number
     */
    private void placeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        String phoneNumber = phoneNumberTextView.getText().toString();

        if (!Constants.isNull(phoneNumber)) {
            // fromParts encodes the number, so a # stays part of it and is not read as a fragment.
            callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
            // Set before startActivity so the next onResume opens or updates the note.
            callInProgress = true;

            try {
                startActivity(callIntent);
            } catch (SecurityException sec) {
                Log.d(LOG_TAG, "Security Exception: " + sec);
                // No call was placed, so the next onResume opens no note.
                callInProgress = false;
            }
        }

    }




    /**
     * check permissions to make a phone call
     */
    private void checkOutgoingCallPermission() {

        List<String> permissionsNeeded = new ArrayList<>();

        // Check for phone permission
        addPermission(permissionsNeeded, Manifest.permission.CALL_PHONE);
        addPermission(permissionsNeeded, Manifest.permission.READ_PHONE_STATE);

        // Requests only the permissions still missing; placeCall runs now only if both are already
        // granted.
        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_ASK_CALL);
        } else {
            placeCall();
        }
    }




    /**
     * Add permission to list
      */
    private boolean addPermission(List<String> permissionsList, String permission) {

        // Adds the permission only when it is not yet granted.
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            permissionsList.add(permission);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }




    /**
     * On permission result call phone
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResult) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL:

                // Both start as currently held, so a permission absent from the results, because
                // it was granted earlier, still passes the check, and an interrupted request (empty
                // results) places no call.
                Map<String, Integer> perms = new HashMap<>();

                // Initial
                perms.put(Manifest.permission.CALL_PHONE, ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE));
                perms.put(Manifest.permission.READ_PHONE_STATE, ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE));

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Results are index-aligned with the permissions array.
                    perms.put(permissions[i], grantResult[i]);
                }

                // Check that both phone permissions are granted
                if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                 ) {
                    callPermitted = true;
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        }
    }
}
