/*
 * Turns each incoming GCM message into a system notification that opens MainActivity. The data
 * bundle supplies the sender name, receiver id and type, message text, profile image URL and an
 * "isMultiSport" flag. A flag of "1" makes the intent ask MainActivity to clear the sport and
 * shows the sport as sub text; otherwise a TextMessageListingRecipient built from the bundle is
 * attached to the intent. The large icon is the profile image, downloaded through Picasso and
 * cropped by CircleTransformation.
 */
package com.altarex.presentations.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;

public class AltaRexGcmListenerService extends GcmListenerService {

    private final String LOG_TAG = AltaRexGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // The sender id is not used, and only the data bundle drives the notification.
        sendNotification(data);
    }

    private void sendNotification(Bundle data) {

        if (data != null) {

            String playerName = data.getString("player");
            String playerID = data.getString("receiverID");
            String playerType = data.getString("receiverType");
            String message = data.getString("message");
            // This is true only when the key is present and its value is the string "1". "true",
            // "0", an absent key or a null value all give false.
            boolean isMultiSport = (data.containsKey("isMultiSport")) ?
                    ((data.getString("isMultiSport") != null &&
                    data.getString("isMultiSport").equals("1"))) : false;

            // For single-sport messages, sport is null, so both the summary text and the sub text
            // are left empty.
            String sport = (isMultiSport) ? data.getString("sport") : null;

            String profileImageURL = data.getString("profileImageURL");
            // The current time in milliseconds, narrowed to int, serves as both the notification
            // id and the PendingIntent request code. Messages arriving at different times
            // therefore get separate notifications and separate pending intents instead of
            // replacing one another.
            int notificationID = (int) Calendar.getInstance().getTimeInMillis();

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (isMultiSport) {
                // No recipient is attached in this branch. MainActivity receives only the
                // clearSport flag.
                intent.putExtra("clearSport", true);
            } else {
                TextMessageListingRecipient recipient =
                        new TextMessageListingRecipient(
                                playerType, playerID, playerName, profileImageURL);

                intent.putExtra("recipient", recipient);
            }

            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification.Builder notificationBuilder = new Notification.Builder(this);

            // accent color on Lollipop and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setColor exists only from API 21, hence the version check.
                notificationBuilder.setColor(
                        ContextCompat.
                                getColor(AltaRexGcmListenerService.this, R.color.blue));
            }

            // The big text style shows the full message when the notification is expanded, with
            // the player name as its title.
            Notification.BigTextStyle style =
                    new Notification.BigTextStyle(notificationBuilder).bigText(message)
                    .setBigContentTitle(playerName)
                    .setSummaryText(sport);

            notificationBuilder
                    .setStyle(style)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(playerName)
                    .setContentText(message)
                    .setSubText(sport)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLargeIcon(getProfileImageAsBitmap(profileImageURL))
                    .setSmallIcon(R.drawable.fr_notification_logo);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(notificationID, notificationBuilder.build());
        }
    }

    /**
     * Picasso's get() blocks until the image is loaded. An IOException is logged and null is
     * returned.
     */
    public Bitmap getProfileImageAsBitmap(String url){

        Bitmap profilePicture = null;

        try {
            // download bitmap from server url
            profilePicture =
                    Picasso.with(getApplicationContext())
                            .load(url)
                            .transform(new CircleTransformation())
                            .get();
        } catch (IOException e) {
            Log.d(LOG_TAG, "IO Exception: " + e);
        }

        // return bitmap
        return profilePicture;
    }

}
