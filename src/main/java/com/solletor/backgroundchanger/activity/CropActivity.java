/*
 * Lets the user erase parts of a cropped photo with a soft round brush, then saves the result and
 * moves on to the editing screen. At start it sends the URI held by StartingActivity to the
 * cropper with a 4:5 aspect ratio. The cropped file is decoded, scaled to the drawing width and
 * painted onto bitmapCanvas, the canvas behind MyView's bitmap. Each touch clears a circle on that
 * canvas offsetSize pixels above the finger, and each lift adds a snapshot of the view to
 * bitmapArrayList, which undo and redo step through with bitmapIndex. Done snapshots the view and
 * writes it as a PNG in a background task, then opens Activity_Editingimage and shows an
 * interstitial ad if one has loaded.
 */
package com.solletor.backgroundchanger.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solletor.backgroundchanger.R;
import com.solletor.backgroundchanger.SplashExit.Extra.StartingActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CropActivity extends AppCompatActivity {
    FrameLayout layoutMain;
    LinearLayout layoutEdit;
    LinearLayout layoutSelectPhoto;
    ProgressDialog progressStatus;

    /**
     * Request code for the gallery pick, checked in onActivityResult. REQUEST_EXTERNAL_STORAGE is
     * also 1, but that code comes back through onRequestPermissionsResult, so the two never meet.
     */
    private static final int SELECT_PICTURE = 1;	// số để phân biệt các lần mở bộ thư viện
    /**
     * Set in onCreate from the display, with height being the display height less 220. MyView's
     * field initializer and constructor read both, so they must be set before MyView is built.
     */
    static int width, height;
    private Button buttonSelectPhoto, buttonUndo, buttonRedo, buttonDone, buttonBrush;
    private FrameLayout frameLayoutSave;
    private SeekBar seekBarOffset, seekBarEaser, seekBarHardness;
    private TextView textViewOffset, textViewEaser, textViewHardness;
    MyView drawImg;
    /**
     * Created by MyView's constructor and null until then. Loading a photo, undo, redo and erasing
     * all draw through it onto MyView.bitmap.
     */
    Canvas bitmapCanvas;
    /**
     * Undo history of whole-view snapshots. onTouch drops the oldest entry once five or more are
     * held, before the new snapshot is added.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    ProgressDialog savingProcessing;
    /**
     * Index in bitmapArrayList of the snapshot now shown. Undo keeps it at 0 or above, and redo
     * keeps it at size-1 or below.
     */
    private int bitmapIndex = 0;
    /**
     * Replaced by the decoded and scaled crop in onActivityResult.
     */
    private Bitmap bitmapSR = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);
    /**
     * Brush radius in pixels. It stays 40 until the Brush slider moves, because that slider's
     * start value of 30 is set before its listener is attached.
     */
    private int easerSize = 40;
    private boolean isEaser = false;
    /**
     * Path returned by the last save, or "" if it failed. onPostExecute reads it to choose between
     * sharing and opening the editor.
     */
    private String linkSave = "";
    /**
     * Pixel size of the decoded crop, used to scale it without changing its aspect ratio.
     */
    private int w, h;
    /**
     * Vertical gap in pixels between the finger and the brush centre. The Distance slider sets it
     * in the range 0 to 600.
     */
    private int offsetSize = 250;
    private String selectedImagePath;
    private ImageView crop_image_back;

    InterstitialAd mInterstitialAdMob;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // These values are computed here, before MyView is constructed below, because its
        // constructor reads them.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight()-220;
        Log.d("w x h", width + " x " + height);

        setContentView(R.layout.activity_main);

        // The ad starts loading here so it has time to be ready by the time a save finishes.
        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();

        crop_image_back = findViewById(R.id.crop_image_back);

        verifyStoragePermissions(this);

        layoutMain = findViewById(R.id.ln1);
        drawImg = new MyView(this);
        // The drawing view is 4:5. On a 1080 px wide screen it is 972 x 1215, and wider screens
        // use half the width, so 1440 gives 720 x 900.
        if (width<=1080) {
            drawImg.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.9), (int) (width * 0.9 *5/4)));
        }else{
            drawImg.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.5), (int) (width * 0.5 *5/4)));
        }
        // Draws the first red and green cursor circles so the brush is visible before any touch.
        drawImg.onOffset(this.offsetSize, easerSize);

        layoutEdit = new LinearLayout(this);
        layoutEdit.setBackgroundColor(Color.parseColor("#ffffff"));
        // White panel behind the sliders. It is a third of the height tall and starts at 71% of
        // the height.
        layoutEdit.setLayoutParams(new LinearLayout.LayoutParams(width, height/3));
        layoutEdit.setY((int)(height*0.71));

        layoutSelectPhoto = new LinearLayout(this);
        layoutSelectPhoto.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Covers the whole area with the Select button. Because it is added last, it sits over the
        // editor until a crop result hides it.
        layoutSelectPhoto.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        layoutSelectPhoto.setY(0);

        frameLayoutSave = new FrameLayout(this);
        frameLayoutSave.setBackgroundColor(Color.parseColor("#12c2e3"));
        if (width<=1080) {
            frameLayoutSave.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.9),  (int) (width * 0.9 *5/4)));
            // Centres the frame. For a 1080 px screen the offset is (1080 - 972) / 2 = 54.
            frameLayoutSave.setX((int)((width - (width*0.9))/2));
        }else{
            frameLayoutSave.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.5),  (int) (width * 0.5 *5/4)));
            frameLayoutSave.setX((int)((width - (width*0.5))/2));
        }

        buttonBrush = new Button(this);
        // The four bottom buttons are a quarter of the width wide and, with integer division,
        // 1080/4*4/6 = 180 tall. Their y uses 4/7 instead, so on that screen they start 154 px
        // above height.
        buttonBrush.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*4/6));
        buttonBrush.setBackgroundResource(R.drawable.button_brush);
        buttonBrush.setX(0);
        buttonBrush.setY(height-width/4*4/7);

        buttonUndo = new Button(this);
        buttonUndo.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*4/6));
        buttonUndo.setBackgroundResource(R.drawable.button_undo);
        buttonUndo.setX(width/4);
        buttonUndo.setY(height-width/4*4/7);
        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back one snapshot but never below 0. It then clears the canvas and redraws
                // the chosen snapshot, so the image fully matches that point in history.
                if (bitmapIndex >= 1) {
                    bitmapIndex--;
                }
                if (bitmapIndex >= 0) {
                    bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    bitmapCanvas.drawBitmap(bitmapArrayList.get(bitmapIndex), 0, 0, null);
                }
                Log.d("bitmapIndex", "" + bitmapIndex);
            }
        });

        buttonRedo = new Button(this);
        buttonRedo.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*4/6));
        buttonRedo.setBackgroundResource(R.drawable.button_redo);
        buttonRedo.setX(width/2);
        buttonRedo.setY(height-width/4*4/7);
        buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps forward but never past the newest snapshot, then repaints from it as undo
                // does.
                if (bitmapIndex < bitmapArrayList.size() - 1) {
                    bitmapIndex++;
                }
                if (bitmapIndex < bitmapArrayList.size()) {
                    bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    bitmapCanvas.drawBitmap(bitmapArrayList.get(bitmapIndex), 0, 0, null);
                }
                Log.d("bitmapIndex", "" + bitmapIndex);
                Log.d("Bitmap siza", "" + bitmapArrayList.size());
            }
        });

        buttonDone = new Button(this);
        buttonDone.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*4/6));
        buttonDone.setBackgroundResource(R.drawable.button_done);
        buttonDone.setX(width*3/4);
        buttonDone.setY(height-width/4*4/7);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the UI thread after pending work. Both cursor paths are cleared first
                // because getBitmapFromView calls onDraw directly, so the red and green circles
                // stay out of the saved image.
                drawImg.post(new Runnable() {
                    @Override
                    public void run() {
                        drawImg.circlePath.reset();
                        drawImg.fingerPath.reset();
                        (new SaveThread(CropActivity.getBitmapFromView(drawImg), false)).execute();
                    }
                });
            }
        });

        buttonSelectPhoto = new Button(this);
        buttonSelectPhoto.setText("Select");
        buttonSelectPhoto.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*4/6));
        buttonSelectPhoto.setX((width-width/3)/2);
        buttonSelectPhoto.setY((height-width/3*4/7)/2);
        buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();	// chuyển đến activity mở bộ thư viện
            }
        });


        seekBarOffset = new SeekBar(this);
        // The 0 to 600 range and start value of 250 match offsetSize's default.
        seekBarOffset.setMax(600);
        seekBarOffset.setProgress(250);
        seekBarOffset.setY((int)(height*0.85));
        seekBarOffset.setX(width/8);
        seekBarOffset.setLayoutParams(new LinearLayout.LayoutParams(width*9/10, height/20));
        seekBarOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // This only moves the cursor preview. The next touch erases at the new distance.
                offsetSize = progress;
                drawImg.onOffset(offsetSize, easerSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {

            }
        });

        seekBarEaser = new SeekBar(this);
        // Brush radius slider, from 0 to 150 px.
        seekBarEaser.setMax(150);
        seekBarEaser.setProgress(30);
        seekBarEaser.setY((int)(height*0.79));
        seekBarEaser.setX(width/8);
        seekBarEaser.setLayoutParams(new LinearLayout.LayoutParams(width*9/10, height/20));
        seekBarEaser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                easerSize = progress;
                drawImg.onOffset(offsetSize, easerSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {

            }
        });

        seekBarHardness = new SeekBar(this);
        // Hardness slider from 0 to 100. The label switches from its starting text to the "N%
        // Hardness" form on the first change.
        seekBarHardness.setMax(100);
        seekBarHardness.setProgress(25);
        seekBarHardness.setY((int)(height*0.73));
        seekBarHardness.setX(width/8);
        seekBarHardness.setLayoutParams(new LinearLayout.LayoutParams(width*9/10, height/20));
        seekBarHardness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                textViewHardness.setText(progress+"% Hardness");
                if (progress != 100){
                    // Hardness is the reverse of blur: 25% hardness gives a 75 px blur radius. At
                    // 100 the filter is removed rather than set to radius 0, since
                    // BlurMaskFilter needs a radius above zero.
                    drawImg.eraserPaint.setMaskFilter(new BlurMaskFilter(100-progress,BlurMaskFilter.Blur.NORMAL));
                } else {
                    drawImg.eraserPaint.setMaskFilter(null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {

            }
        });

        textViewOffset = new TextView(this);
        textViewOffset.setText("Distance");
        textViewOffset.setY((int)(height*0.85));
        textViewOffset.setX(0);
        textViewOffset.setTextColor(Color.DKGRAY);
        textViewOffset.setGravity(Gravity.CENTER);
        // Text size follows the width, so 1080/80 gives 13 in the default scaled-pixel unit.
        textViewOffset.setTextSize(width/80);
        textViewOffset.setLayoutParams(new LinearLayout.LayoutParams(width/7, height/20));

        textViewEaser = new TextView(this);
        textViewEaser.setText("Brush");
        textViewEaser.setY((int)(height*0.79));
        textViewEaser.setX(0);
        textViewEaser.setTextColor(Color.DKGRAY);
        textViewEaser.setGravity(Gravity.CENTER);
        textViewEaser.setTextSize(width/80);
        textViewEaser.setLayoutParams(new LinearLayout.LayoutParams(width/7, height/20));

        textViewHardness = new TextView(this);
        textViewHardness.setText("Hardness 75%");
        textViewHardness.setY((int)(height*0.73));
        textViewHardness.setX(0);
        textViewHardness.setTextColor(Color.DKGRAY);
        textViewHardness.setGravity(Gravity.CENTER);
        textViewHardness.setTextSize(width/80);
        textViewHardness.setLayoutParams(new LinearLayout.LayoutParams(width/7, height/20));

        // thêm view
        frameLayoutSave.addView(drawImg);
        // Children of layoutMain are drawn in the order they are added, so later views draw over
        // earlier ones.
        layoutMain.addView(frameLayoutSave);
        layoutMain.addView(layoutEdit);
        layoutMain.addView(buttonBrush);
        layoutMain.addView(buttonUndo);
        layoutMain.addView(buttonRedo);
        layoutMain.addView(buttonDone);
        layoutMain.addView(seekBarOffset);
        layoutMain.addView(seekBarEaser);
        layoutMain.addView(seekBarHardness);
        layoutMain.addView(textViewOffset);
        layoutMain.addView(textViewEaser);
        layoutMain.addView(textViewHardness);
        layoutMain.addView(layoutSelectPhoto);
        layoutSelectPhoto.addView(buttonSelectPhoto);

        // The editing buttons stay hidden until a crop result arrives.
        buttonBrush.setVisibility(View.GONE);
        buttonUndo.setVisibility(View.GONE);
        buttonRedo.setVisibility(View.GONE);
        buttonDone.setVisibility(View.GONE);

        // Starts cropping straight away. The result comes back to onActivityResult with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(StartingActivity.selectedImageUri)
                .setAspectRatio(4, 5)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(CropActivity.this);

        crop_image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen and reports RESULT_OK to the caller.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Writes the bitmap as PNG to one fixed file in external storage, so each save overwrites the
     * last one. It returns the path on success and "" if opening, compressing or writing fails.
     */
    public String savePhotoTextCollage(Bitmap bitmap) {
        // A fixed name under the external storage root, so every save overwrites the previous
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");

        try {
            FileOutputStream fos = new FileOutputStream(file);

            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

                // The scan is requested only after the stream is closed, so the indexed file is
                // complete.
                scanPhoto(file.toString());

                return file.toString();
            } catch (Exception error) {
                error.printStackTrace();
                // The stream is closed before returning "" so a failed compress does not leave it
                // open.
                fos.close();
                return "";
            }

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The view must already have a non-zero size, because Bitmap.createBitmap rejects zero
     * dimensions and that call sits outside the try. MyView's transparent background counts as a
     * non-null drawable, so erased areas stay transparent instead of being filled white. An
     * exception while drawing is swallowed, and the bitmap is returned as far as it was drawn.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
        }

        return returnedBitmap;
    }

    /**
     * Looks up the file path in the MediaStore DATA column. If the provider returns no cursor, it
     * falls back to the URI's own path.
     */
    public String getPath(Uri contentUri) {
        @SuppressWarnings("deprecation")
        Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null,
                null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(columnIndex);
            cursor.close();
            return path;
        }
    }

    public void loadImage()	// chuyển đến activity mở bộ thư viện
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chooser's result comes back to onActivityResult with SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop result: decode the cropped file, fit it to the drawing width and make it the
        // starting point of the undo history.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                selectedImagePath = getPath(result.getUri());
                bitmapSR = BitmapFactory.decodeFile(selectedImagePath);
                w = bitmapSR.getWidth();
                h = bitmapSR.getHeight();
                // The scale keeps the aspect ratio. An 800 x 1000 crop on a 1080 px screen becomes
                // 972 x 1215, because 972*1000/800 = 1215.
                if (width<=1080){
                    bitmapSR = Bitmap.createScaledBitmap(bitmapSR, (int) (width*0.9), (int) (width*0.9*h/w), false);
                }else{
                    bitmapSR = Bitmap.createScaledBitmap(bitmapSR, (int) (width*0.5), (int) (width*0.5*h/w), false);
                }
                // The canvas is cleared first so nothing from an earlier photo or earlier erasing
                // stays under the new image.
                bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawBitmap(bitmapSR, 0, 0, null);

                // Posted so the view has drawn the new image before it is captured. This snapshot
                // becomes the base of the undo history, and bitmapIndex is left unchanged here.
                drawImg.post(new Runnable() {
                    public void run() {
                        drawImg.circlePath.reset();
                        drawImg.fingerPath.reset();
                        bitmapArrayList.add(CropActivity.getBitmapFromView(drawImg));
                        drawImg.onOffset(offsetSize, easerSize);
                    }
                });

                // Hides the select panel and shows the editing buttons now that there is an image
                // to work on.
                layoutSelectPhoto.setVisibility(View.GONE);
                buttonBrush.setVisibility(View.VISIBLE);
                buttonUndo.setVisibility(View.VISIBLE);
                buttonRedo.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Unable to crop this image: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // A gallery pick is sent on to the cropper. Its output returns through the crop branch
        // above on a later call.
        if (resultCode == RESULT_OK && requestCode==SELECT_PICTURE){

            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            CropImage.activity(selectedImageUri)
                    .setAspectRatio(4, 5)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ham tao view ve
    public class MyView extends View implements View.OnTouchListener {

        /**
         * Backing pixels that erasing changes. They are sized from width and height rather than
         * from the view's own size and drawn at the view's top-left corner, so only the part
         * inside the view shows.
         */
        Bitmap bitmap; // bitmap là ảnh sẽ tạo trước khi vẽ lên màn hình
        // paint : dùng để vẽ hình ảnh lên màn hình
        private final Paint paint = new Paint();
        // eraserPaint: dùng để tẩy ảnh sau đó vẽ bitmap lại mới mới nhất của nó lên màn hình
        private final Paint eraserPaint = new Paint();
        // circlePaint: dùng để vẽ ra vòng tròn trỏ
        Paint circlePaint;
        // fingerPaint: dùng để vẽ ngón tay chấm tròn màu xanh lục, không ảnh hưởng đến bitmap
        Paint fingerPaint;
        // circlePath: lưu vị trí vòng tròn trỏ
        Path circlePath;
        // fingerPath: lưu vị trí ngón tay trên màn hình
        Path fingerPath;
        /**
         * Start position of the cursor: 900, 900 on a 1080 px screen. The constructor moves it for
         * wider screens.
         */
        private int x = width * 5 / 6, y = width * 5 / 6;

        public MyView(Context c) {
            super(c);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnTouchListener(this);
            // This background also makes getBitmapFromView draw a transparent background instead
            // of white.
            setBackgroundColor(Color.TRANSPARENT); // màu trong suốt

            // khởi tạo bitmap sẽ vẽ lên, chưa save ảnh
            if (width<=1080) {
                bitmap = Bitmap.createBitmap((int) (width * 0.9), (int) (height * 0.9), Bitmap.Config.ARGB_8888);
            }else{
                bitmap = Bitmap.createBitmap((int) (width * 0.5), (int) (height * 0.5), Bitmap.Config.ARGB_8888);
            }
            // Assigns the activity's shared canvas. Anything drawn through bitmapCanvas lands in
            // this view's bitmap.
            bitmapCanvas = new Canvas();
            bitmapCanvas.setBitmap(bitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT);

            circlePath = new Path();
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.RED);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setStrokeJoin(Paint.Join.MITER);

            // CLEAR mode makes painted pixels fully transparent whatever the paint colour, and the
            // blur mask softens the edge of each circle.
            eraserPaint.setAlpha(0x00);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setAntiAlias(true);
            eraserPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

            fingerPath = new Path();
            fingerPaint = new Paint();
            fingerPaint.setAntiAlias(true);
            fingerPaint.setColor(Color.GREEN);
            fingerPaint.setStyle(Paint.Style.FILL);
            fingerPaint.setStrokeJoin(Paint.Join.MITER);
            fingerPaint.setStrokeWidth(4f);

            // On wide screens the start point is scaled to the half-width view, so 1440 gives 600,
            // 600.
            if (width>1080){
                x = (int)(width * 0.5 * 5/6);
                y = (int)(width * 0.5 * 5/6);
            }
        }

        // ham duoc goi khi goi ve
        @Override
        public void onDraw(Canvas canvas) {

            // The image is drawn first, then the red brush circle and the green finger dot. The
            // two circles exist only on screen and never enter bitmap.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawPath(circlePath, circlePaint);
            canvas.drawPath(fingerPath, fingerPaint);

        }

        // ham dung de nhan su kien thay doi duong kinh vong tron tuy chinh
        public void onOffset(int offsetSize, int easerSize) {
            // Called by the sliders and after a photo loads. It moves the cursor preview only and
            // erases nothing.
            circlePath.reset();	// xóa đường dẫn của đường tròn trỏ
            circlePath.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);	// vẽ lại đường tròn trỏ với tâm mới
            fingerPath.reset();	// xóa đường dẫn của đường tròn nằm dưới lưỡi tẩy
            fingerPath.addCircle(x, y, 30, Path.Direction.CW);	// vẽ lại đường tròn màu xanh
            invalidate();	// gọi vẽ lại màn hình và giữ nguyên vị trí eraser
        }

        // khi tay cham vao man hinh
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Down, move and up events each erase one circle at the point offset above the finger.
            // Events are not joined by a stroke, so a fast drag leaves separate circles.
            x = (int) event.getX();
            y = (int) event.getY();

            // ve hinh tron trong suot den ban anh, tam nam tren ngon tay mot khoang offsetSize
            bitmapCanvas.drawCircle(x, y - offsetSize, easerSize, eraserPaint);
            // The red circle shows where the brush just erased, and the green dot marks the
            // finger.
            circlePath.reset();
            circlePath.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);
            fingerPath.reset();
            fingerPath.addCircle(x, y, 30, Path.Direction.CW);

            // On lift, a snapshot is queued for after the next redraw, and the index moves to it
            // once it is added. The trimming below runs before that snapshot is added.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // drawImg is this same view. The task clears the cursor paths before capturing, so
                // the snapshot holds only the image.
                drawImg.post(new Runnable() {
                    public void run() {
                        circlePath.reset();
                        fingerPath.reset();
                        bitmapArrayList.add(CropActivity.getBitmapFromView(drawImg));
                        bitmapIndex = bitmapArrayList.size() - 1;
                    }
                });

                // These keep the cursor visible on the redraw below, until the posted task clears
                // the paths.
                circlePath.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);
                fingerPath.addCircle(x, y, 30, Path.Direction.CW);
                // With five snapshots held, the oldest is removed now and the posted task then
                // adds one, so the list goes back to five. bitmapIndex is not shifted here; the
                // task points it at the newest entry.
                if (bitmapArrayList.size() >= 5) {
                    bitmapArrayList.remove(0);
                }
                Log.d("Bitmap siza", "" + bitmapArrayList.size());
                Log.d("Bitmap index", "" + bitmapIndex);
            }
            invalidate();
            return true;
        }

    }

    /**
     * Asks the media scanner to index the saved file. The scan is requested once connected, and
     * the connection closes when the scan completes.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(CropActivity.this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
                Log.i("msClient obj", "scan completed");
            }

        });
        msConn.connect();
    }

    /**
     * Shared by both scanner callbacks. Each call to scanPhoto replaces it.
     */
    MediaScannerConnection msConn;

    /**
     * The constructor runs on the calling thread and shows a progress dialog. doInBackground
     * writes the PNG off the UI thread, and onPostExecute closes the dialog and acts on the
     * result.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        private boolean share;

        public SaveThread(Bitmap bitmap, boolean share) {
            this.bitmap = bitmap;
            this.share = share;
            savingProcessing = new ProgressDialog(CropActivity.this);
            savingProcessing.setMessage("Please wait...");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This is the only step that runs off the UI thread. Its result is handed to
            // onPostExecute through linkSave.
            linkSave = savePhotoTextCollage(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProcessing.dismiss();
            // Sharing needs both a successful save and share set to true. Otherwise, including
            // when the save returned "", the editor screen opens.
            if (!linkSave.equals("") && share) {
                Intent s = new Intent(Intent.ACTION_SEND);
                s.setType("image/*");
                s.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                s.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                // A file URI pointing at the saved PNG is attached as the shared stream.
                Uri uri = Uri.fromFile(new File(linkSave));
                s.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(s, "Share via"));
            } else {
                // No branch in onActivityResult matches 1111, so that result only reaches the
                // superclass. The ad is shown only if one has already loaded.
                startActivityForResult(new Intent(CropActivity.this, Activity_Editingimage.class), 1111);
                ShowGoogleInterstitial();
            }
        }

    }

    /**
     * Requests both storage permissions when write access is not yet granted. The answer arrives
     * in onRequestPermissionsResult.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // of PERMISSIONS_STORAGE. When it is granted, nothing more happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // When the platform says a rationale should be shown, the user is asked again
                    // or leaves the screen. Otherwise, usually after the user chose not to be
                    // asked again, the dialog offers app settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You won't be able to create Cut Out without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(
                                        CropActivity.this,
                                        PERMISSIONS_STORAGE,
                                        REQUEST_EXTERNAL_STORAGE
                                );
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        AlertDialog alert = builder.create();
                        // The dialog cannot be dismissed without an answer, so the user must
                        // either grant access or leave.
                        alert.setCancelable(false);
                        alert.show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You can always change your permissions by going to Setting / Apps / Photo Background Changer / Permission")
                                .setTitle("Need access to storage");
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI with this app's name opens this app's own details
                                // page in settings.
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                                finish();
                            }
                        });
                        builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Creates the interstitial with the ad unit id from resources. It reloads after each close so
     * a later save can show a fresh ad.
     */
    private InterstitialAd buildAdmobFullAd(){
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobAd();
            }
        });

        return  interstitialAd;
    }

    private void loadAdmobAd(){
        // Needs mInterstitialAdMob to be set already, which onCreate does just before calling
        // this.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only if it has finished loading. Otherwise it returns without waiting.
     */
    private void ShowGoogleInterstitial(){
        if (mInterstitialAdMob != null){
            if (mInterstitialAdMob.isLoaded()){
                mInterstitialAdMob.show();
            }
        }
    }
}
