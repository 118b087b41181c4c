/*
 * Shows a full-screen thank-you layout and, two seconds after creation, finishes this activity
 * together with every activity below it in the same task affinity.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.solletor.backgroundchanger.R;

/**
 * Thank-you screen after the exit dialog's yes; it ends the app after two seconds.
 */
public class ad_ThankyouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_thankyou);

        // The no-argument Handler binds to the main looper here, so tests run the delay by moving
        // that looper's clock 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAffinity();
            }
        }, 2000);
    }
}
