package com.altarex.presentations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.stubs.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement in-process on a free port, with the app's
 * setting pointed at it, and a device that reads as an emulator (the app's Play Services check
 * lets an emulator through).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            // Replies go out at once, not after the client's delayed ACK (about 40 ms a request)
            System.setProperty("sun.net.httpserver.nodelay", "true");
            backend = BackendServer.start(0);
            System.setProperty("altarex.baseUrl", backend.baseUrl());
        }
    }

    @Before
    public void onEmulatorWithSeedData() throws IOException {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/AE3A.240806.005/1:user/release-keys");
        backend.reset();
    }

    /**
     * Saves what the login and sport screens save for coach "coach" (Dana Whitfield, 101) with
     * Football (sport 1), so that a test can start at any screen behind them.
     */
    public static void logInAsCoach() throws Exception {
        JSONObject coach = post("AuthenticateUser", "{\"username\":\"coach\",\"password\":\"password\"}")
                .getJSONArray("CoachList").getJSONObject(0);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("token", coach.getString("Token"))
                .putString("coachID", coach.getString("CoachOrStaffID"))
                .putString("coachName", coach.getString("CoachName"))
                .putString("cellNumber", coach.getString("CellNumber"))
                .putString("contactNumber", coach.getString("ContactNumber"))
                .putString("sportID", "1")
                .putString("sportName", "Football")
                .commit();
    }

    /** Posts to the backend with the saved token, for data that a test sets up. */
    public static JSONObject post(String endpoint, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("FrAuthenticationToken", savedPreference("token"));
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Idles the main looper until the condition holds, as the app's replies arrive on other threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting for the app");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String savedPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, "");
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that the given one started last. */
    public static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Lays the screen out as a frame would and returns its visible text. */
    public static String screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return visibleText(root);
    }

    /** The profile of a recruit, opened as the players list opens it, once its profile tab shows. */
    public static ProfileActivity profileOf(String id) {
        ProfileActivity profile = start(ProfileActivity.class, new Intent(context(), ProfileActivity.class)
                .putExtra("ID", id).putExtra("TYPE", "R"));
        waitUntil(() -> profile.getFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return profile;
    }

    /** A finger's tap on a list row. */
    public static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Every row of the list is as wide as the list on a screen 1080 px wide. */
    public static void assertRowsFillTheList(Activity activity, int listId) {
        screen(activity);
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(list.getWidth(), list.getChildAt(i).getWidth());
        }
    }

    /** The text of every shown TextView (EditText hints where empty) under the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
