/*
 * Robolectric tests of ShareImageActivity. Each test opens the activity on a freshly written 64 x
 * 48 PNG with a chosen "activity" source tag, then checks what it shows and starts. The tests
 * cover the image and watermark row, sharing through a chooser with a content URI, back and home
 * navigation with slide transitions, the store link, the three rating faces, and the feedback
 * flow. The static helpers writePng and awaitDismiss are reused by StartTest and WatermarkTest.
 */
package com.raldazo.tphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A 64 x 48 PNG of one colour in the app's pictures folder. */
    static File writePng(String name, int color) throws IOException {
        // Uses the same external pictures folder that AddBackgroundActivity writes to; mkdirs
        // creates it, because it may be absent in a fresh test sandbox.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for a dialog that a worker thread dismisses through the main looper. */
    static void awaitDismiss(Dialog dialog) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, which is about five seconds. Each pass runs queued
        // main-looper tasks so the worker's posted dismissal can execute. The assert then fails if
        // the dialog is still open.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    private ShareImageActivity open(String from) throws IOException {
        // Every call overwrites saved.png, the name that the share test expects inside the content
        // URI.
        Intent intent = new Intent(app, ShareImageActivity.class).putExtra("activity", from)
                .putExtra("uri", Uri.fromFile(writePng("saved.png", 0xff2040c0)).toString());
        // setup() drives the activity through create, start and resume, so its views exist when
        // the test reads them.
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheSavedPictureWithTheWatermarkOption() throws IOException {
        // The paused executor holds the activity's AsyncTask work until runAll; idling the main
        // looper then delivers the results to the UI.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ShareImageActivity activity = open("AddBackground");
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // A source width of 64 shows that the view loaded the file written by writePng.
        assertEquals(64, ((SubsamplingScaleImageView) activity.findViewById(R.id.image)).getSWidth());
        assertEquals(View.VISIBLE, visibility(activity, R.id.water_mark_lay));
    }

    @Test
    public void openedFromTheGalleryHidesTheWatermarkOption() throws IOException {
        // With the "Gallery" source tag, both the watermark row and the indicator row are expected
        // to be hidden.
        ShareImageActivity activity = open("Gallery");

        assertEquals(View.GONE, visibility(activity, R.id.water_mark_lay));
        assertEquals(View.GONE, visibility(activity, R.id.indicator_lay));
    }

    @Test
    public void shareHandsTheFileToTheChooserAsContentUri() throws Exception {
        ShareImageActivity activity = open("AddBackground");
        activity.findViewById(R.id.btn_share).performClick();
        // The latest dialog is the progress dialog opened by the share click, and its message must
        // be plzwait.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.plzwait), shadowOf(wait).getMessage().toString());
        awaitDismiss(wait);

        // The chooser is read only after the dialog has closed.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file's path under the pictures folder is expected as pictures/saved.png behind the
        // app's provider authority.
        assertEquals("content://com.raldazo.tphoto.provider/pictures/saved.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.raldazo.tphoto"));
    }

    @Test
    public void backAndHomeLeaveWithTheSlide() throws IOException {
        // Each case uses a fresh activity because every action here finishes the one it acts on.
        ShareImageActivity back = open("AddBackground");
        back.findViewById(R.id.txt_back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(R.anim.trans_right_in, shadowOf(back).getPendingTransitionEnterAnimationResourceId());

        ShareImageActivity backKey = open("AddBackground");
        backKey.onBackPressed();
        assertTrue(backKey.isFinishing());
        assertEquals(R.anim.trans_right_out, shadowOf(backKey).getPendingTransitionExitAnimationResourceId());

        ShareImageActivity home = open("AddBackground");
        home.findViewById(R.id.btn_home).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exact equality means no flags beyond CLEAR_TOP and SINGLE_TOP may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        assertTrue(home.isFinishing());
    }

    @Test
    public void moreAppsOpensTheStorePage() throws IOException {
        ShareImageActivity activity = open("AddBackground");
        activity.findViewById(R.id.btn_more).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moreapps", intent.getDataString());
    }

    @Test
    public void aRatingSelectsItsFaceLabelAndPanelOnly() throws IOException {
        ShareImageActivity activity = open("AddBackground");
        // Parallel arrays indexed 0 bad, 1 good, 2 excellent. For each face, art[i][1] is its
        // selected drawable and art[i][0] its plain one.
        int[] faces = {R.id.lay_bad, R.id.lay_good_Hide, R.id.lay_excellent};
        int[][] art = {{R.drawable.bad, R.drawable.bad_2}, {R.drawable.good, R.drawable.good_2},
                {R.drawable.excellent, R.drawable.excellent_2}};
        int[] images = {R.id.img_b, R.id.img_g, R.id.img_e};
        int[] labels = {R.id.txt_b, R.id.txt_g, R.id.txt_e};
        int[] panels = {R.id.lay_UseBad, R.id.lay_UseGood, R.id.lay_UseExcellent};

        // Clicking the faces in turn checks that the selection moves rather than piles up. For
        // example, after chosen = 1, face 0 must be back to its plain drawable, white label and
        // hidden panel.
        for (int chosen = 0; chosen < 3; chosen++) {
            activity.findViewById(faces[chosen]).performClick();
            for (int i = 0; i < 3; i++) {
                boolean selected = i == chosen;
                assertEquals(art[i][selected ? 1 : 0],
                        shadowOf(activity.findViewById(images[i]).getBackground()).getCreatedFromResId());
                assertEquals(ContextCompat.getColor(app, selected ? R.color.green1 : R.color.colorWhite),
                        ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
                assertEquals(selected ? View.VISIBLE : View.GONE, visibility(activity, panels[i]));
            }
        }
        // The instructions stay hidden once a face has been chosen.
        assertEquals(View.GONE, visibility(activity, R.id.lay_instructions));
    }

    @Test
    public void feedbackIsSavedAndOpensMailOrStoreThenShowsMoreApps() throws IOException {
        ShareImageActivity activity = open("AddBackground");
        // The more-apps area is hidden until feedback has been given.
        assertEquals(View.GONE, visibility(activity, R.id.moreAppAd_rel));

        for (int tab : new int[]{R.id.lay_TabBad, R.id.lay_TabGood}) {
            // Clearing the preferences before each tab ensures the feedBack flag read next was set
            // by this click.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            activity.findViewById(tab).performClick();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedBack", false));
            assertEquals("mailto", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        }
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.raldazo.tphoto", store.getDataString());

        // Returning from the store hides the feedback block and shows more apps, and a freshly
        // opened activity also starts with the feedback block hidden.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, null);
        assertEquals(View.GONE, visibility(activity, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppAd_rel));
        assertEquals(View.GONE, visibility(open("AddBackground"), R.id.lay_helpFeedback));
    }

    @Test
    public void feedbackWithoutAMailAppShowsEmailError() throws IOException {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The mailto intent has no handler here, so the email_error toast is expected.
        shadowOf(app).checkActivities(true);
        open("AddBackground").findViewById(R.id.lay_TabGood).performClick();

        assertEquals(app.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
    }
}
