package com.altarex.presentations;

import android.content.Intent;
import android.widget.EditText;

import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginAndHomeTest extends AppTestBase {

    @Test
    public void coachLogsInAndTheNavigationScreenOpens() {
        final MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_text_field)).setText("coach");
        ((EditText) login.findViewById(R.id.password_text_field)).setText("password");
        login.findViewById(R.id.login_button).performClick();

        waitUntil(() -> savedPreference("token").length() > 0);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", savedPreference("coachID"));
    }
}
