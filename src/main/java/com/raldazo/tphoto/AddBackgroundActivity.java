/*
 * Decodes the image whose URI arrives as the intent data and keeps that bitmap in the static
 * withoutwatermark_bitmap. It then draws the app name into the bottom-right corner of a mutable
 * copy, writes the copy as a timestamped PNG under the app's external pictures folder, and starts
 * ShareImageActivity with the file URI and the "AddBackground" source tag. Any failure shows the
 * picUpImg toast instead. On both paths the activity finishes inside onCreate and sets no layout
 * of its own.
 */
package com.raldazo.tphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves the picked photo with the app's watermark into the app's pictures folder, keeps it without
 * the watermark in withoutwatermark_bitmap, and opens ShareImageActivity on the saved file.
 */
public class AddBackgroundActivity extends AppCompatActivity {

    /**
     * Static, so later screens can read the last decoded picture. It is assigned before the null
     * check, so an unreadable picture leaves it null. It keeps its value after this activity
     * finishes.
     */
    public static Bitmap withoutwatermark_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            withoutwatermark_bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data that is not an image; throwing sends that case
            // down the same toast path as an I/O failure.
            if (withoutwatermark_bitmap == null) {
                throw new IOException("Not a picture: " + getIntent().getData());
            }

            // Decoded bitmaps may be immutable and a Canvas needs a mutable one; drawing on the
            // copy also leaves withoutwatermark_bitmap unmarked.
            Bitmap watermarked = withoutwatermark_bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The text size is a tenth of the width with a floor of 12 px. A 64 px wide image
            // gives 6, which is raised to 12; a 1080 px image gives 108.
            paint.setTextSize(Math.max(12, watermarked.getWidth() / 10));
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
            // With RIGHT alignment, x is the text's right end, so width - 4 ends it 4 px from the
            // right edge; y is the baseline, 4 px above the bottom.
            paint.setTextAlign(Paint.Align.RIGHT);
            new Canvas(watermarked).drawText(getString(R.string.app_name),
                    watermarked.getWidth() - 4, watermarked.getHeight() - 4, paint);

            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The millisecond timestamp keeps the names of successive saves apart.
            File file = new File(dir, "tphoto_" + System.currentTimeMillis() + ".png");
            FileOutputStream ostream = new FileOutputStream(file);
            watermarked.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();

            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.putExtra("uri", Uri.fromFile(file).toString());
            intent.putExtra("activity", "AddBackground");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
        }
        // Finishing on both paths means the activity never stays on the back stack.
        finish();
    }
}
