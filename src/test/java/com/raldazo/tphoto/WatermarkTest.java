/*
 * Robolectric tests of the remove-watermark offer on ShareImageActivity. Each test starts from a
 * picture saved by AddBackgroundActivity in @Before, and reopens ShareImageActivity with the very
 * intent that activity started. The tests drive the offer dialog, a store purchase answered
 * through InAppBillingService.answer, the rewarded-video path and the no-network alert. They check
 * the stored isAdsDisabled flag and whether the saved file now equals withoutwatermark_bitmap.
 */
package com.raldazo.tphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences in which MyBilling stores "price" and "isAdsDisabled".
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Replaced before every test by saveAPicture.
     */
    private Intent share;

    @Before
    public void saveAPicture() throws Exception {
        share = StartTest.saveWithWatermark(Uri.fromFile(ShareImageActivityTest.writePng("photo.png", Color.BLUE)));
    }

    private ActivityController<ShareImageActivity> open() {
        // Each call builds a new activity from the same intent, so a second open sees whatever the
        // first one stored.
        return Robolectric.buildActivity(ShareImageActivity.class, share).setup();
    }

    private boolean savedWithoutWatermark() {
        return BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("uri")).getPath())
                .sameAs(AddBackgroundActivity.withoutwatermark_bitmap);
    }

    private static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returning the latest dialog lets clicks chain; a click that opens no new dialog returns
        // the previous latest one.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Goes premium on the offer and lets the store's purchase screen answer. */
    private void buy(ShareImageActivity activity) {
        // In the offer dialog, the watch_ad button starts the purchase request that is read next.
        click(click(activity, R.id.removewatermark), R.id.watch_ad);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // answer reports RESULT_OK only if payNextPurchase was called since the last answer;
        // otherwise it reports a cancel, which IabHelper passes on as not paid.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, InAppBillingService.answer(request));
        // Runs main-looper work posted while the result was handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOfferShowsTheStoredPriceOrTheDefault() {
        ShareImageActivity activity = open().get();
        // $1.99 is the price queried and stored under "price" at start. With the key removed, the
        // offer must fall back to $0.99.
        assertTrue(text(click(activity, R.id.removewatermark), R.id.remove_watermark_msg).contains("$1.99"));

        preferences.edit().remove("price").commit();
        assertTrue(text(click(activity, R.id.removewatermark), R.id.remove_watermark_msg).contains("$0.99"));
    }

    @Test
    public void onlyAPaidPurchaseRemovesTheWatermark() throws Exception {
        ShareImageActivity activity = open().get();
        buy(activity);
        // The first purchase is answered as cancelled, so the flag stays false.
        assertFalse(preferences.getBoolean("isAdsDisabled", false));

        // The next answer consumes this, so only the second purchase is paid.
        InAppBillingService.payNextPurchase();
        buy(activity);
        assertTrue(preferences.getBoolean("isAdsDisabled", false));
        // The file is compared only after the progress dialog has closed.
        ShareImageActivityTest.awaitDismiss(ShadowDialog.getLatestDialog());
        assertTrue(savedWithoutWatermark());
        assertEquals(View.GONE, activity.findViewById(R.id.water_mark_lay).getVisibility());

        // A freshly opened activity also hides the watermark row once the flag is stored.
        assertEquals(View.GONE, open().get().findViewById(R.id.water_mark_lay).getVisibility());
    }

    @Test
    public void decliningLeadsToTheVideoWhoseRewardRemovesTheWatermark() throws Exception {
        ShareImageActivity activity = open().get();
        // no_thanks in the offer dialog leads to the video dialog, and that dialog's own no_thanks
        // closes it.
        Dialog video = click(click(activity, R.id.removewatermark), R.id.no_thanks);
        assertEquals(app.getString(R.string.watch_msg), text(video, R.id.headertext));
        click(video, R.id.no_thanks);
        assertFalse(video.isShowing());

        video = click(click(activity, R.id.removewatermark), R.id.no_thanks);
        // watch_ad in the video dialog grants the reward, after which the saved file must equal
        // the unmarked bitmap.
        ShareImageActivityTest.awaitDismiss(click(video, R.id.watch_ad));
        assertTrue(savedWithoutWatermark());
    }

    @Test
    public void aRewardWithoutThePictureKeepsTheSavedFile() throws Exception {
        // With no unmarked bitmap held, the reward must leave the saved file decodable.
        AddBackgroundActivity.withoutwatermark_bitmap = null;
        ShareImageActivityTest.awaitDismiss(click(click(click(open().get(), R.id.removewatermark), R.id.no_thanks), R.id.watch_ad));

        assertNotNull(BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("uri")).getPath()));
    }

    @Test
    public void watchingWithoutANetworkSaysNoInternet() {
        // With no active network, the watch button shows the no_internet alert instead of a video;
        // its no button closes the alert and the file stays watermarked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShareImageActivity activity = open().get();
        Dialog alert = click(click(click(activity, R.id.removewatermark), R.id.no_thanks), R.id.watch_ad);

        assertEquals(app.getString(R.string.no_internet), text(alert, R.id.header_text));
        click(alert, R.id.no);
        assertFalse(alert.isShowing());
        assertFalse(savedWithoutWatermark());
    }

    @Test
    public void destroyWhileAPurchaseWaitsStillUnregistersTheReceiver() {
        ActivityController<ShareImageActivity> controller = open();
        // The purchase is left waiting when the activity is destroyed. IabHelper.dispose throws in
        // that state, yet the test expects no receiver for Remove_Watermark to remain.
        click(click(controller.get(), R.id.removewatermark), R.id.watch_ad);
        controller.pause().stop().destroy();

        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("Remove_Watermark")).isEmpty());
    }
}
