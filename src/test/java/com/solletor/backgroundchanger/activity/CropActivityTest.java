/*
 * Exercises the background-eraser editor on a 400 by 600 all-red PNG. Each test starts from a
 * CropActivity opened on it, runs the cropper it launches through crop(), then inspects the eraser
 * view's bitmap and the activity's private controls. Touches are single down-up strokes, pixel
 * alpha tells erased from kept, and private buttons, bars and the snapshot list are read by
 * reflection through field(). Further tests cover saving the cut-out, refusing storage, picking
 * again after a failed crop, and the back control.
 */
package com.solletor.backgroundchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solletor.backgroundchanger.R;
import com.solletor.backgroundchanger.SplashExit.Extra.StartingActivity;
import com.solletor.backgroundchanger.Wait;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * Full alpha as Color.alpha reports it; 0 means fully erased.
     */
    private static final int OPAQUE = 255;
    private CropActivity activity;

    /** A red picture as the one picked on the start screen; the editor opens its cropper on it. */
    @Before
    public void openEditor() throws Exception {
        // A fixed cache path, which the pick-again test reuses as its valid photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before setup, since the editor opens its cropper on this static field during
        // creation.
        StartingActivity.selectedImageUri = Uri.fromFile(photo);
        // setupActivity runs the activity through onResume, during which the editor asks for
        // storage and starts the cropper.
        activity = Robolectric.setupActivity(CropActivity.class);
    }

    /** Runs the cropper that the editor started and hands its answer back. */
    private void crop() {
        IntentForResult cropper = shadowOf(activity).getNextStartedActivityForResult();
        // Runs the real cropper on the editor's intent; its result, read after setup, goes back to
        // the editor unchanged.
        ShadowActivity cropping = shadowOf(Robolectric.buildActivity(CropImageActivity.class, cropper.intent).setup().get());
        shadowOf(activity).receiveResult(cropper.intent, cropping.getResultCode(), cropping.getResultIntent());
        // Drains anything the result handling posted, so views are final before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stroke(int x, int y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point with one timestamp make a stroke with no move events.
        activity.drawImg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.drawImg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idle so any redraw or snapshot work posted by the touch is done before pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int alpha(int x, int y) {
        // Reads the eraser view's own bitmap, so coordinates are bitmap pixels, not screen pixels.
        return Color.alpha(activity.drawImg.bitmap.getPixel(x, y));
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // getDeclaredField finds only fields declared in CropActivity itself; a renamed field
        // fails with NoSuchFieldException.
        Field f = CropActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    @Test
    public void croppedImageIsDrawnIntoEraserAndToolsShow() throws Exception {
        // Done stays hidden until a cropped image arrives; afterwards the select layout hides and
        // all four tools show.
        assertEquals(View.GONE, this.<Button>field("buttonDone").getVisibility());
        crop();
        // A red pixel inside the image shows that the crop was drawn into the eraser view.
        assertEquals(Color.RED, activity.drawImg.bitmap.getPixel(100, 100));
        assertEquals(View.GONE, activity.layoutSelectPhoto.getVisibility());
        for (String button : new String[]{"buttonBrush", "buttonUndo", "buttonRedo", "buttonDone"}) {
            assertEquals(View.VISIBLE, this.<Button>field(button).getVisibility());
        }
    }

    @Test
    public void touchClearsSoftCircleAboveFingerAndKeepsFiveSnapshots() throws Exception {
        crop();
        // The default distance puts the cleared circle above the finger: a touch at y 300 fully
        // clears (100, 50), leaves (125, 50) partly see-through, and keeps (100, 150) opaque.
        stroke(100, 300);
        assertEquals(0, alpha(100, 50));
        assertTrue(alpha(125, 50) > 0 && alpha(125, 50) < OPAQUE);
        assertEquals(OPAQUE, alpha(100, 150));
        List<Bitmap> snapshots = field("bitmapArrayList");
        // One stroke leaves two snapshots; after five more strokes the list still holds five.
        assertEquals(2, snapshots.size());
        for (int i = 0; i < 5; i++) {
            stroke(20 + 40 * i, 400);
        }
        assertEquals(5, snapshots.size());
    }

    @Test
    public void undoAndRedoStepThroughSnapshots() throws Exception {
        crop();
        stroke(60, 300);
        stroke(220, 300);
        Button undo = field("buttonUndo");
        Button redo = field("buttonRedo");
        // The first undo brings back the stroke at x 220 but keeps the one at 60, the second undo
        // brings back 60 too, and each redo applies them again in order.
        undo.performClick();
        assertEquals(0, alpha(60, 50));
        assertEquals(OPAQUE, alpha(220, 50));
        undo.performClick();
        assertEquals(OPAQUE, alpha(60, 50));
        redo.performClick();
        assertEquals(0, alpha(60, 50));
        assertEquals(OPAQUE, alpha(220, 50));
        redo.performClick();
        assertEquals(0, alpha(220, 50));
    }

    @Test
    public void barsSetDistanceBrushAndHardness() throws Exception {
        crop();
        // Distance 100 puts the circle 100 pixels above the touch, so a touch at (150, 200) clears
        // (150, 100); at size 10 the edge lies between 7 and 13 pixels right, clearing 157 and
        // keeping 163 opaque.
        this.<SeekBar>field("seekBarOffset").setProgress(100);
        this.<SeekBar>field("seekBarEaser").setProgress(10);
        this.<SeekBar>field("seekBarHardness").setProgress(99);
        assertEquals("99% Hardness", this.<TextView>field("textViewHardness").getText().toString());
        stroke(150, 200);
        assertEquals(0, alpha(150, 100));
        assertEquals(0, alpha(157, 100));
        assertEquals(OPAQUE, alpha(163, 100));
    }

    @Test
    public void doneSavesCutOutAsPngAndOpensEditingScreen() throws Exception {
        crop();
        stroke(100, 300);
        // Clears earlier starts so the wait below can only be met by what Done starts.
        shadowOf(activity).clearNextStartedActivities();
        this.<Button>field("buttonDone").performClick();
        // Saving finishes asynchronously, so the test polls until the editing screen is started
        // for result.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult editing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity_Editingimage.class.getName(), editing.intent.getComponent().getClassName());
        assertEquals(1111, editing.requestCode);

        Bitmap saved = BitmapFactory.decodeFile(
                new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png").getPath());
        // The saved PNG keeps transparency: erased (100, 50) has alpha 0 while (100, 150) is still
        // pure red.
        assertEquals(0, Color.alpha(saved.getPixel(100, 50)));
        assertEquals(Color.RED, saved.getPixel(100, 150));
        Activity screen = Robolectric.buildActivity(Activity_Editingimage.class, editing.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.editing_image)).getDrawable()).getBitmap();
        // sameAs compares size, config and pixels, so the editing screen must show exactly the
        // saved file.
        assertTrue(shown.sameAs(saved));
    }

    /** Refuses storage as the system would, and gives the dialog that the editor shows then. */
    private AlertDialog refuseStorage(boolean rationale) {
        // Set before the result arrives, because the rationale flag decides which refusal dialog
        // the editor shows.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // -1 equals PackageManager.PERMISSION_DENIED, passed in both entries of the grant array.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idle so the button's effect, such as a new request or finishing, happens before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedStorageWithRationaleAsksAgainOrCloses() throws Exception {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With rationale, positive asks again, seen as a new request object, and keeps the editor
        // open; negative then finishes it.
        click(refuseStorage(true), AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        click(refuseStorage(true), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStorageForGoodOffersSettingsOrCloses() throws Exception {
        // Without rationale, positive opens this app's details page in settings and closes the
        // editor; negative only closes it.
        click(refuseStorage(false), AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.solletor.backgroundchanger"), settings.getData());
        assertTrue(activity.isFinishing());

        // A fresh editor, since the first is finishing; clearing drops what it started on
        // creation, so the null check below sees only the dialog's effect.
        openEditor();
        shadowOf(activity).clearNextStartedActivities();
        click(refuseStorage(false), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedOrCancelledCropLeavesSelectButtonThatPicksAgain() throws Exception {
        // A path with no file makes the crop fail, which must leave the select layout visible.
        StartingActivity.selectedImageUri = Uri.fromFile(new File("/no/such/photo.png"));
        activity = Robolectric.setupActivity(CropActivity.class);
        crop();
        assertEquals(View.VISIBLE, activity.layoutSelectPhoto.getVisibility());

        Button select = field("buttonSelectPhoto");
        // The select button sits inside layoutSelectPhoto, so it shows and hides with it.
        assertEquals(activity.layoutSelectPhoto, select.getParent());
        assertEquals("Select", select.getText().toString());
        select.performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A cancelled pick leaves the select layout up.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.layoutSelectPhoto.getVisibility());

        select.performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // Sets both the result data and the static field to the valid photo, so the next crop
        // succeeds.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
                StartingActivity.selectedImageUri = Uri.fromFile(new File(activity.getCacheDir(), "photo.png"))));
        crop();
        assertEquals(View.GONE, activity.layoutSelectPhoto.getVisibility());
    }

    @Test
    public void backClosesEditorWithOk() {
        // Back must return RESULT_OK to whatever started the editor and then finish it.
        activity.findViewById(R.id.crop_image_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
