package com.altarex.presentations;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarex.stubs.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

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
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "AuthenticateUser").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"username\":\"coach\",\"password\":\"password\"}".getBytes("UTF-8"));
        Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        JSONObject coach = new JSONObject(reply.next()).getJSONArray("CoachList").getJSONObject(0);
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
