// Stands in for the Pix image picker (com.fxn:pix, not served by Maven Central): a screen started
// for a result that answers the picked files' paths under IMAGE_RESULTS. It has no gallery or
// camera; it answers the paths given to it in its own intent under IMAGE_RESULTS, else cancels.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class Pix extends Activity {

    public static final String IMAGE_RESULTS = "image_results";

    public static void start(Activity context, Options options) {
        context.startActivityForResult(new Intent(context, Pix.class), options.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(IMAGE_RESULTS);
        if (paths != null && !paths.isEmpty()) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
