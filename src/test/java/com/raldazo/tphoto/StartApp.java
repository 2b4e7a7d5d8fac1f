package com.raldazo.tphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the host: opens the launcher activity, prints the texts on
 * screen and writes target/home.png. Given -Dphoto=FILE, the gallery answers the photo request with
 * that file, each screen that the app asks for is started, and the last is written as target/share.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final PausedExecutorService executor = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show(screen, "home");
        if (System.getProperty("photo") == null) {
            return;
        }
        screen.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = start(next);
        }
        show(screen, "share");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("Started " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    private void show(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The zoomable view loads its picture in the background, and its tiles once it has a size.
        for (int i = 0; i < 3; i++) {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            root.draw(new Canvas(shot));
        }
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
