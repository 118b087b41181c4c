/*
 * Starts the gallery picker from a button and waits for its answer under request code
 * SELECT_PICTURE. A successful answer's URI goes into a static field rather than into the intent,
 * so it must be written before CropActivity is started. Back moves to the exit screen and finishes
 * this one.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.solletor.backgroundchanger.R;
import com.solletor.backgroundchanger.activity.CropActivity;

/**
 * Start screen: its one button opens the gallery, and the picked image goes to the editor, which
 * reads it from selectedImageUri. The device back opens the exit screen in place of this one.
 */
public class StartingActivity extends AppCompatActivity {
    private static final int SELECT_PICTURE = 1;
    /**
     * Static and shared across screens: the tests set it directly before opening CropActivity, and
     * it holds the last picked image until the next pick overwrites it.
     */
    public static Uri selectedImageUri;
    private ImageView btn_gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_starting);

        this.btn_gallery = findViewById(R.id.btn_gallery);
        this.btn_gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chooser wraps the pick intent, but the answer still comes back here under
                // SELECT_PICTURE.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick fails the RESULT_OK check and is ignored, so data is only read when a
        // result exists.
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
            // Written before the next line so CropActivity finds the URI when it opens.
            selectedImageUri = data.getData();
            startActivity(new Intent(this, CropActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CloseActivity.class));
        // Finishing removes this screen, so back from the exit screen does not land here; the exit
        // screen's no button starts a new one instead.
        finish();
    }
}
