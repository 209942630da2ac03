/*
 * Starts the backend stub and sets the app's base URL and an emulator fingerprint before any
 * activity is built, so the launch sees them. It takes the launcher class from the manifest,
 * builds the activity, drains the main looper, then reads the decor view's text and renders it to
 * a PNG.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.altarex.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the backend replacement on this machine (port from -Dport, 8080
 * by default), then the manifest's launcher activity on an emulator device in Robolectric, the
 * app's host here. It prints the screen's visible text and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the "port" system property, and a missing or non-numeric value
        // falls back to 8080.
        BackendServer backend = BackendServer.start(Integer.getInteger("port", 8080));
        System.setProperty("altarex.baseUrl", backend.baseUrl());
        // This is the same fingerprint that AppTestBase sets.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/AE3A.240806.005/1:user/release-keys");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name, so the run follows whatever the manifest declares as
        // launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted during startup, so its effects show before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Backend: " + backend.baseUrl());
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + AppTestBase.visibleText(screen));

        // The decor view's laid-out size is used, and a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The server is stopped only after the image has been written.
        backend.stop();
    }
}
