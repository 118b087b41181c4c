/*
 * Shows a splash screen with a loading animation for six seconds while an interstitial ad loads.
 * DelayedStart then opens StartingActivity, shows the ad if it is ready, and finishes the splash.
 * The ad is built and loaded in the same way as on the close screen, and onAdClosed requests
 * another one.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.solletor.backgroundchanger.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tuyenmonkey.mkloader.MKLoader;

public class SplashActivity extends AppCompatActivity {
    MKLoader dotsProgressBar;
    InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_splash);
        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();

        // The 6000 ms delay gives the ad six seconds to load; the Handler is bound to the main
        // looper, so DelayedStart runs on the UI thread.
        new Handler().postDelayed(new DelayedStart(), 6000);
        dotsProgressBar = findViewById(R.id.dotsProgressBar);


    }

    class DelayedStart implements Runnable {

        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, StartingActivity.class);
            // The next screen starts first, so a loaded ad appears over it; this splash then
            // finishes, so back does not return to it.
            startActivity(intent);
            // The ad is shown only if loading finished within those six seconds; otherwise the
            // user goes straight to StartingActivity.
            ShowGoogleInterstitial();
            finish();

        }
    }


    private InterstitialAd buildAdmobFullAd() {
        InterstitialAd admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                //Load the next interstitial.
                loadAdmobAd();
            }
        });

        return admobInterstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // The field must already be assigned, which onCreate ensures by calling buildAdmobFullAd
        // first.
        mInterstitialAdMob.loadAd(interstitialRequest);
    }

    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
