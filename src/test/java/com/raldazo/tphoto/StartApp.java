/*
 * Walks the app's screen chain under Robolectric for inspection rather than assertion, with all
 * output going to standard output. The chain follows only the intent that the current screen
 * started, so it stops at the first screen that starts nothing.
 */
package com.raldazo.tphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, with Robolectric as the host: opens the launcher activity and prints the texts on
 * screen. Given -Dphoto=FILE, the gallery answers the photo request with that file, and each screen
 * that the app asks for is started and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Without the property, only the launcher screen's texts are printed.
        if (System.getProperty("photo") == null) {
            return;
        }
        screen.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Answers the pick request as a gallery would, with a file URI as the result data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));
        // Each started screen becomes the current one. AddBackgroundActivity starts
        // ShareImageActivity before finishing, so the chain continues past it.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = start(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // getShortClassName drops the package prefix, giving for example ".MainActivity".
        System.out.println("Started " + intent.getComponent().getShortClassName());
        // The class is loaded by name, which makes the cast unchecked; an unknown component class
        // throws ClassNotFoundException.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        printTexts(screen.getWindow().getDecorView());
        return screen;
    }

    private static void printTexts(View view) {
        // isShown also requires every ancestor to be visible, so texts inside GONE panels are
        // skipped. The recursion still descends into hidden groups but prints nothing there.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
