/*
 * Shows a finished photo, passed in as a file URI, in a zoomable view, and lets the user share it,
 * rate the app and remove a watermark. Removal goes either through a purchase, which reaches this
 * screen as a "Remove_Watermark" broadcast, or through a rewarded video whose reward callback
 * fires. Both routes end in saveImage_withoutWatermark, which overwrites the photo file with a
 * watermark-free bitmap read from AddBackgroundActivity and reloads the view. The "isAdsDisabled"
 * preference is shared state: onCreate reads it to decide whether ad objects exist, and the
 * receiver, onResume, onPause and the share dialog check it again. A "feedBack" preference,
 * written by the rating tabs, decides whether the feedback panel or the more-apps panel is shown.
 */
package com.raldazo.tphoto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basepro.manager.BannerAdManager;
import com.basepro.manager.InsideAdManager;
import com.basepro.manager.NativeAdManager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.raldazo.tphoto.util.IabHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {

    /**
     * Request code for both the store page and the email intent; onActivityResult hides the
     * feedback panel when either returns, whatever the result code.
     */
    private static final int OPEN_HELP_ACTIVITY = 2299;
    /**
     * Set in initUI from the "uri" extra; only its path is used, and that file is displayed,
     * shared and overwritten by the watermark-free save.
     */
    private Uri photoUri = null;
    AdView mAdView;
    private SubsamplingScaleImageView imageView;
    /**
     * Created in onCreate only when ads are enabled at that moment, and null otherwise.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Created under the same condition as the rewarded video object; the share dialog shows it
     * only once isLoaded reports true.
     */
    InterstitialAd mInterstitialAd;
    SharedPreferences preferences;
    /**
     * Its onCreate, onActivityResult and onDestroy are called from the matching lifecycle methods
     * of this activity.
     */
    MyBilling myBilling;
    /**
     * These three arrays are parallel: index 0 is bad, 1 is good and 2 is excellent, filled in
     * onCreate in that order.
     */
    View[] ImageArr = new View[3];
    RelativeLayout[] LayArr = new RelativeLayout[3];
    TextView[] TextArr = new TextView[3];
    TextView removewatermark;
    RelativeLayout watermark_lay, indicator_lay;
    ImageView indicator;
    Animation shake;
    String activityintent;
    /**
     * Reference taken from AddBackgroundActivity's static field in initUI; it is the picture
     * written out when the watermark is removed.
     */
    Bitmap withoutwatermark;
    LinearLayout lay_helpFeedback, lay_instructions;


    /**
     * Registered in onCreate and unregistered in onDestroy. It acts only if "isAdsDisabled" is
     * already true when the broadcast arrives, so the sender has to store the flag before
     * broadcasting.
     */
    private BroadcastReceiver myBroadcast_update = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (preferences.getBoolean("isAdsDisabled", false)) {
                saveImage_withoutWatermark();
                RelativeLayout water_mark_lay = findViewById(R.id.water_mark_lay);
                water_mark_lay.setVisibility(View.GONE);
                RelativeLayout indicator_lay = findViewById(R.id.indicator_lay);
                indicator_lay.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Rewrites the file behind photoUri with the unwatermarked bitmap on a background thread,
     * then reloads the view.
     */
    private void saveImage_withoutWatermark() {

        // Shown before the worker starts and made non-cancelable, so the user cannot leave while
        // the file is being rewritten.
        final ProgressDialog ringProgressDialog = new ProgressDialog(ShareImageActivity.this);
        ringProgressDialog.show();
        ringProgressDialog.setCancelable(false);
        // One-element array so the anonymous worker can record success and the dismiss listener
        // can read it later. A plain local would have to be final and could not be changed.
        final boolean[] saved = {false};

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Only the path part of photoUri is used, so the URI has to point at a file on
                    // local storage.
                    File photoFile = new File(photoUri.getPath());
                    try {
                        if (!photoFile.exists()) {
                            photoFile.createNewFile();
                        }

                        // Checked before the stream empties the file.
                        if (withoutwatermark == null) {
                            throw new IllegalStateException("No picture to save");
                        }
                        FileOutputStream ostream = new FileOutputStream(photoFile);
                        try {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 10
                            // here.
                            withoutwatermark.compress(Bitmap.CompressFormat.PNG, 10, ostream);
                            ostream.flush();
                        } finally {
                            ostream.close();
                        }
                        // Reached only after the stream has been written and closed without an
                        // exception; any failure leaves it false.
                        saved[0] = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps the progress dialog up for at least a second. An interrupt lands in
                    // the outer catch, which still lets the dismiss below run.
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                // Dismissing fires the listener set below, which reloads the view and reports the
                // result.
                ringProgressDialog.dismiss();
            }
        });

        thread.start();
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                try {
                    // Reloads from the same path so the view shows the rewritten file. An
                    // OutOfMemoryError while loading closes the activity after a toast.
                    final Uri uri2 = Uri.fromFile(new File(photoUri.getPath()));
                    imageView.setImage(ImageSource.uri(uri2));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
                    finish();
                }

                // On success only the arrow hint is hidden. On failure a toast is shown and the
                // view keeps whatever file is on disk.
                if (saved[0]) {
                    indicator_lay.setVisibility(View.GONE);
                } else {
                    Toast.makeText(ShareImageActivity.this, R.string.watermark_not_removed, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d("acac", "onRewardedVideoAdFailedToLoad" + errorCode);

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("acac", "onRewardedVideoAdLoadedonRewardedVideoAdLoadedonRewardedVideoAdLoaded");

    }

    /**
     * Adds a full-width container over the content view and hands it to BannerAdManager to fill.
     */
    private void initBanner() {
        RelativeLayout mBannerContainer = new RelativeLayout(this);
        mBannerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addContentView(mBannerContainer, adLp);
        BannerAdManager.loadBannerAd(this, mBannerContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        NativeAdManager.showNativeAd(findViewById(com.basepro.R.id.rl_ad_native), 2);

        // Loaded first because the receiver, the ad branch below and the feedback check all read
        // it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        myBilling = new MyBilling(this);
        myBilling.onCreate();
        // Registered before any purchase can finish, so the success broadcast reaches this
        // activity while it exists.
        registerReceiver(myBroadcast_update, new IntentFilter("Remove_Watermark"));
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));
        mAdView = findViewById(R.id.adView);
        // With ads enabled, the interstitial and rewarded video objects are built and loading
        // starts. With ads disabled, the watermark and indicator panels are hidden, as the
        // receiver does after a purchase.
        if (!preferences.getBoolean("isAdsDisabled", false)) {

            new AdRequest.Builder().build();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        } else {
            RelativeLayout water_mark_lay = findViewById(R.id.water_mark_lay);
            water_mark_lay.setVisibility(View.GONE);
            RelativeLayout indicator_lay = findViewById(R.id.indicator_lay);
            indicator_lay.setVisibility(View.GONE);
        }
        // initUI sets photoUri, withoutwatermark and indicator_lay, which
        // saveImage_withoutWatermark reads later.
        initUI();

        // Each rating row and its _Hide counterpart go to the same case in onClick.
        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);
        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

        ImageArr[0] = findViewById(R.id.img_b);
        ImageArr[1] = findViewById(R.id.img_g);
        ImageArr[2] = findViewById(R.id.img_e);

        TextArr[0] = findViewById(R.id.txt_b);
        TextArr[1] = findViewById(R.id.txt_g);
        TextArr[2] = findViewById(R.id.txt_e);

        LayArr[0] = findViewById(R.id.lay_UseBad);
        LayArr[1] = findViewById(R.id.lay_UseGood);
        LayArr[2] = findViewById(R.id.lay_UseExcellent);

        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        lay_helpFeedback = findViewById(R.id.lay_helpFeedback);
        lay_instructions = findViewById(R.id.lay_instructions);

        // Once any rating tab has written "feedBack", later launches show the more-apps panel in
        // place of the feedback panel.
        if (preferences.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }
        InsideAdManager.showInterstitialAd(this);
    }

    private void initUI() {
        imageView = findViewById(R.id.image);

        photoUri = Uri.parse(getIntent().getStringExtra("uri"));
        try {
            final Uri uri2 = Uri.fromFile(new File(photoUri.getPath()));
            // The view loads from a file: URI built from the path. Only OutOfMemoryError is
            // caught, and it ends the activity.
            imageView.setImage(ImageSource.uri(uri2));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
            finish();
        }
        activityintent = getIntent().getStringExtra("activity");
        // Read once here. A removal later writes this bitmap, so it has to still hold the
        // unwatermarked picture at that point.
        withoutwatermark = AddBackgroundActivity.withoutwatermark_bitmap;

        removewatermark = findViewById(R.id.removewatermark);
        watermark_lay = findViewById(R.id.water_mark_lay);
        indicator_lay = findViewById(R.id.indicator_lay);
        indicator = findViewById(R.id.indicator_arrow);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake_indicator);
        indicator.startAnimation(shake);

        // The match is exact and case-sensitive. Images opened from the gallery get no watermark
        // panels, although the shake animation above has already started.
        if (activityintent.equals("Gallery")) {
            RelativeLayout water_mark_lay = findViewById(R.id.water_mark_lay);
            water_mark_lay.setVisibility(View.GONE);
            RelativeLayout indicator_lay = findViewById(R.id.indicator_lay);
            indicator_lay.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity, so the slide-right
        // transition replaces the default one.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.txt_back:
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                break;
            case R.id.btn_home:
            case R.id.txt_home:
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity and
                // removes the activities above it, instead of stacking a new one.
                final Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                break;
            case R.id.btn_more:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.moreapps"));
                startActivity(intent);
                break;

            case R.id.btn_share:

                // An interstitial is requested through InsideAdManager, then a non-cancelable
                // progress dialog covers the time the worker thread needs to build the share
                // intent.
                InsideAdManager.showInterstitialAd(this);
                String plzWait = getString(R.string.plzwait);
                final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareImageActivity.this, "", plzWait, true);
                ringProgressDialog.setCancelable(false);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            File fileUri = new File(photoUri.getPath());

                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(R.string.app_name));
                            // The text is sharetext, a space, the app name, a period, sharetext1
                            // and a blank line, followed by this app's store link.
                            String strShareContent = getResources().getString(R.string.sharetext)
                                    + " "
                                    + getResources().getString(R.string.app_name)
                                    + ". "
                                    + getResources().getString(
                                    R.string.sharetext1)
                                    + "\n\n";
                            shareIntent.putExtra(Intent.EXTRA_TEXT, strShareContent
                                    + "https://play.google.com/store/apps/details?id="
                                    + getPackageName());

                            // The authority "<package>.provider" has to match the FileProvider
                            // declared for the app. A file outside its configured paths makes
                            // getUriForFile throw, and the catch below turns that into a toast.
                            Uri u1 = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".provider",
                                    fileUri);

                            PackageManager packageManager = getPackageManager();
                            // Read and write permission is granted to every app that can take the
                            // send intent, because the user's pick in the chooser is not known
                            // ahead of time.
                            List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, u1, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            shareIntent.putExtra(Intent.EXTRA_STREAM, u1);
                            startActivity(Intent
                                    .createChooser(shareIntent, getString(R.string.shareusing)));

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The toast is posted to the UI thread because this catch runs on the
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShareImageActivity.this, R.string.share_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Dismissed on success and on failure alike, so the listener below runs in
                        // both cases.
                        ringProgressDialog.dismiss();
                    }
                });
                thread.start();
                ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The flag is checked again at this point; if ads were disabled in
                        // onCreate, this branch is skipped and the null interstitial is never
                        // touched.
                        if (!preferences.getBoolean("isAdsDisabled", false)) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                    }
                });

                break;
            // The rating cases share one pattern: the instructions are hidden, the chosen icon
            // gets its _2 drawable and the others their plain one, and the matching label and
            // usage layout are highlighted. For example, lay_good sets good_2, turns txt_g green
            // and shows only lay_UseGood.
            case R.id.lay_bad_Hide:
            case R.id.lay_bad:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);
                break;
            case R.id.lay_good_Hide:
            case R.id.lay_good:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);
                break;
            case R.id.lay_excellent_Hide:
            case R.id.lay_excellent:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent_2);
                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;
            // All three tabs write "feedBack" with commit, which writes synchronously, before
            // leaving the app. Bad and good open email, and excellent opens this app's store page.
            case R.id.lay_TabBad:
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;
            case R.id.lay_TabGood:
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putBoolean("feedBack", true);
                editor2.commit();
                sendEmail();
                break;
            case R.id.lay_TabExcelent:
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putBoolean("feedBack", true);
                editor1.commit();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivityForResult(i, OPEN_HELP_ACTIVITY);
                break;

            case R.id.removewatermark:
                remove_watermark_inapp_dialog();
                break;
        }
    }

    private void sendEmail() {
        // Uri.encode percent-encodes the subject and body, so spaces or ampersands in those
        // strings cannot break the mailto query.
        String uriText = "mailto:feedback@app.example" + "?cc=" + "&subject="
                + Uri.encode(getResources().getString(R.string.app_name)) + "&body="
                + Uri.encode(getResources().getString(R.string.email_msg));
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        Uri mailUri = Uri.parse(uriText);
        emailIntent.setData(mailUri);
        try {
            // SENDTO with a mailto URI offers only email apps. If none is installed, a toast
            // appears, but "feedBack" has already been saved by the caller.
            startActivityForResult(emailIntent, OPEN_HELP_ACTIVITY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    getResources().getString(R.string.email_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the label whose id matches green and every other label white; an id that matches none
     * leaves all of them white.
     */
    public void setTextSelected(int view) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == view) {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            } else {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
        }
    }

    /**
     * Shows the layout whose id matches and hides the others; an id that matches none hides all
     * three.
     */
    public void setLayoutSelected(int view) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == view) {
                LayArr[i].setVisibility(View.VISIBLE);
            } else {
                LayArr[i].setVisibility(View.GONE);
            }
        }
    }

    private void requestNewInterstitial() {
        new AdRequest.Builder().build();
    }

    /**
     * Returns true only when there is an active network and it reports being connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The rewarded video offer, reached when the user declines the purchase. With a loaded ad it
     * plays the video and onRewarded does the removal; otherwise it shows an alert telling the
     * user to check the connection.
     */
    public void remove_watermark_dialog() {
        final Dialog dialog = new Dialog(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_vidadv_dialog);

        Button no_thanks = dialog.findViewById(R.id.no_thanks);
        no_thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button watch_ad = dialog.findViewById(R.id.watch_ad);
        watch_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    final Dialog alert = new Dialog(ShareImageActivity.this,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                    alert.setContentView(R.layout.exitalert_dialog);
                    alert.setCancelable(true);
                    TextView headerText = alert.findViewById(R.id.header_text);
                    TextView msg = alert.findViewById(R.id.msg);
                    TextView yes = alert.findViewById(R.id.yes);
                    TextView no = alert.findViewById(R.id.no);
                    Resources res = getResources();

                    headerText.setText(res.getString(R.string.no_internet));
                    msg.setText(getResources().getString(R.string.check_internet));
                    no.setText(res.getString(R.string.ok));
                    // The exit alert layout is reused: the yes button is hidden and no is
                    // relabeled OK, so closing is the only action.
                    yes.setVisibility(View.GONE);
                    no.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });

        dialog.show();
    }

    /**
     * The purchase offer. Its message is premium_msg1, the stored "price" (a default string when
     * none is saved) and premium_msg2. Declining opens the rewarded video offer before this dialog
     * closes.
     */
    public void remove_watermark_inapp_dialog() {
        final Dialog dialog = new Dialog(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_inapp_dialog);

        TextView remove_watermarkmsg = dialog.findViewById(R.id.remove_watermark_msg);
        remove_watermarkmsg
                .setText(getResources().getString(R.string.premium_msg1) + " " + preferences.getString("price", "$0.99") + " " + getResources().getString(R.string.premium_msg2));

        Button no_thanks = dialog.findViewById(R.id.no_thanks);
        no_thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remove_watermark_dialog();
                dialog.dismiss();
            }
        });
        Button watch_ad = dialog.findViewById(R.id.watch_ad);
        watch_ad.setText(getResources().getString(R.string.go_premium));
        watch_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The outcome comes back through myBilling and, on success, through the
                // "Remove_Watermark" broadcast handled above.
                myBilling.purchaseRemoveAds();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed to billing first, for every request code, so purchase results are handled before
        // the help check.
        myBilling.onActivityResult(requestCode, resultCode, data);
        // Both the email and the store page use this code, so returning from either hides the
        // feedback panel whether or not the user sent anything.
        if (requestCode == OPEN_HELP_ACTIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Null when ads were disabled in onCreate; a purchase since then leaves it to destroy.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(this);
            }
            myBilling.onDestroy();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBroadcast_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded by the current flag, the same way as onPause, so the video ad is not resumed or
        // paused when ads are off.
        if (!preferences.getBoolean("isAdsDisabled", false)) {
            mRewardedVideoAd.resume(this);
        }
    }

    @Override
    public void onPause() {
        if (!preferences.getBoolean("isAdsDisabled", false)) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onRewarded(RewardItem reward) {

        // Called by the ad SDK once the user has earned the reward; it starts the same save that a
        // purchase triggers.
        saveImage_withoutWatermark();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads a fresh video after each close, so a later offer has an ad ready.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }
    private void loadRewardedVideoAd() {
        // Uses the ad unit id from resources and a default AdRequest, and reports back through the
        // listener callbacks in this class.
        mRewardedVideoAd.loadAd(getResources().getString(R.string.video_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

}
