/*
 * Shows, full screen, the PNG that the crop screen wrote to the root of external storage, decoding
 * it again from that fixed file name on each creation.
 */
package com.solletor.backgroundchanger.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.solletor.backgroundchanger.R;

import java.io.File;

/**
 * Editing screen: shows the cut-out that CropActivity.savePhotoTextCollage saved.
 */
public class Activity_Editingimage extends AppCompatActivity {
    private ImageView editing_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editingimage);

        this.editing_image = findViewById(R.id.editing_image);
        // File joins the child under the storage root despite the leading slash, giving the same
        // path CropActivityTest decodes.
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty
        // instead of throwing.
        this.editing_image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }
}
