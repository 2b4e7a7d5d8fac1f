/*
 * Robolectric tests of the app's start: the launcher resolves to MainActivity, and a picked photo
 * flows through AddBackgroundActivity to ShareImageActivity with a watermarked file. An unreadable
 * file ends instead with the picUpImg toast. NATIVE graphics mode makes decoding, drawing and
 * compressing do real pixel work, which the sameAs comparisons depend on.
 */
package com.raldazo.tphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs AddBackgroundActivity on a photo and returns the intent that it starts. */
    static Intent saveWithWatermark(Uri photo) {
        // AddBackgroundActivity reads only the intent data, so an ACTION_VIEW intent is enough.
        // setup runs its whole onCreate, which ends by finishing it.
        AddBackgroundActivity adding = Robolectric.buildActivity(AddBackgroundActivity.class,
                new Intent(Intent.ACTION_VIEW, photo)).setup().get();
        assertTrue(adding.isFinishing());
        // Returns null when nothing was started, as on the failure path.
        return shadowOf(adding).getNextStartedActivity();
    }

    @Test
    public void theLauncherOpensHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(home.findViewById(R.id.btn_pick).isShown());
    }

    @Test
    public void aPickedPhotoIsSavedWithTheWatermarkAndShared() throws Exception {
        // A solid blue 64 x 48 PNG, whose watermark text size comes out as max(12, 64 / 10) = 12.
        File photo = ShareImageActivityTest.writePng("photo.png", Color.BLUE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        // A cancelled pick must start nothing.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Passes on the URI that MainActivity forwarded.
        Intent share = saveWithWatermark(shadowOf(home).getNextStartedActivity().getData());

        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("AddBackground", share.getStringExtra("activity"));
        Bitmap original = BitmapFactory.decodeFile(photo.getPath());
        // The static bitmap matches the source file pixel for pixel, while the saved file differs
        // because the name was drawn onto it.
        assertTrue(original.sameAs(AddBackgroundActivity.withoutwatermark_bitmap));
        assertFalse(original.sameAs(BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("uri")).getPath())));
    }

    @Test
    public void anUnreadablePhotoGivesPicUpImg() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // These bytes decode to no bitmap, so decodeStream returns null and the IOException
            // path runs.
            out.write("not a picture".getBytes());
        }

        assertNull(saveWithWatermark(Uri.fromFile(broken)));
        assertEquals(app.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
    }
}
