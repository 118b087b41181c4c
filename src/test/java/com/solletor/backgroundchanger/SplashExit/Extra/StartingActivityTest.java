/*
 * Follows the start screen's two exits: the gallery pick carried into CropActivity, which must
 * open the cropper on the same URI, and back into the exit screen. The pick is simulated with a
 * generated 400 by 300 PNG in the cache directory, and the cropper is then run on its intent and
 * its saved output decoded.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solletor.backgroundchanger.R;
import com.solletor.backgroundchanger.activity.CropActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    @Test
    public void pickedImageOpensEditorWhichCropsItAtFourToFive() throws Exception {
        StartingActivity start = Robolectric.setupActivity(StartingActivity.class);
        start.findViewById(R.id.btn_gallery).performClick();
        IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        // The started intent is the chooser; the pick intent sits inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK,
                ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File photo = new File(start.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the answer to the pending request, so onActivityResult sees RESULT_OK and the
        // photo's URI as a gallery would send them.
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), editor.getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, editor).setup().get();
        IntentForResult cropper = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropper.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropper.requestCode);
        // The URI reaches CropActivity only through StartingActivity's static field, yet must
        // arrive unchanged.
        assertEquals(Uri.fromFile(photo), cropper.intent.getData());

        Activity cropping = Robolectric.buildActivity(CropImageActivity.class, cropper.intent).setup().get();
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(cropping).getResultIntent().getData().getPath());
        // A fixed four-to-five ratio on a 400 by 300 image keeps the full height of 300 and gives
        // a width of 300 × 4/5 = 240.
        assertEquals(240, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void backOpensExitScreen() {
        StartingActivity start = Robolectric.setupActivity(StartingActivity.class);
        start.onBackPressed();
        assertEquals(CloseActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
