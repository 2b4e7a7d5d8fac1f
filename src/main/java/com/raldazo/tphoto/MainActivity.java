/*
 * Shows the home layout, asks any image picker for a photo with a request code, and forwards a
 * returned URI as the data of an AddBackgroundActivity intent. The tests reach pickPhoto by
 * clicking btn_pick.
 */
package com.raldazo.tphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen: asks the gallery for a photo and hands the one that comes back to
 * AddBackgroundActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The request code that onActivityResult matches, so results from other requests are ignored.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void pickPhoto(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code, or a result without a URI starts nothing. StartTest
        // checks that RESULT_CANCELED starts no activity.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, AddBackgroundActivity.class).setData(data.getData()));
        }
    }
}
