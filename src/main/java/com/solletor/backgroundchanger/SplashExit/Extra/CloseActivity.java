/*
 * Shows an exit screen with three image buttons and a four-column grid of other apps fetched over
 * the network. onCreate builds the interstitial ad and starts loading it, then wires the buttons.
 * The exit button shows that ad if it is ready and opens a rating dialog. The more-apps request
 * runs asynchronously through Ion, and its callback refills the shared Apis.apps_list and binds a
 * CloseAdapter. mInterstitialAdMob is shared by the build, load and show helpers and is reloaded
 * after each close, so it must exist before loadAdmobAd runs.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solletor.backgroundchanger.R;
import com.solletor.backgroundchanger.SplashExit.moreapps.Apis;
import com.solletor.backgroundchanger.SplashExit.moreapps.CloseAdapter;
import com.solletor.backgroundchanger.SplashExit.moreapps.MoreHolder;
import com.solletor.backgroundchanger.SplashExit.moreapps.SCItemClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseActivity extends AppCompatActivity implements SCItemClickListener {
    /**
     * Assigned from the dialog's views each time ExitDialog runs and null before that; the
     * dialog's click handlers use the local noButton and yesButton instead.
     */
    ImageView btn_no, btn_yes;
    /**
     * Star images of the rating row, looked up again on every ExitDialog call so the star handlers
     * always change the current dialog's views.
     */
    ImageView smile_1, smile_2, smile_3, smile_4, smile_5;
    private ImageView txt_exit;
    private ImageView txt_no;
    private ImageView txt_rate;
    RecyclerView rvFinishApplist;
    /**
     * Created in onCreate and used by loadAdmobAd and ShowGoogleInterstitial; onAdClosed loads it
     * again so it can be shown more than once.
     */
    InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView and throws
        // otherwise, so this call has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_close);
        // The field has to be assigned before loadAdmobAd, which dereferences it; loading starts
        // this early so an ad may be ready by the time exit is tapped.
        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();

        this.txt_exit = findViewById(R.id.txt_exit);
        this.txt_no = findViewById(R.id.txt_no);
        this.txt_rate = findViewById(R.id.txt_rate);
        this.rvFinishApplist = findViewById(R.id.rvFinishApplist);
        // The request does not block; the grid stays empty until the callback binds an adapter,
        // and it stays empty if the request or the parsing fails.
        getMoreApps();

        this.txt_exit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shows the ad only if it has already loaded, and the dialog is opened either way.
                ShowGoogleInterstitial();
                ExitDialog();
            }

        });
        this.txt_rate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens Apis.MORE_APPS in whichever app handles ACTION_VIEW; the catch only covers
                // the case where no such app exists.
                Uri uri = Uri.parse(Apis.MORE_APPS);
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(in);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CloseActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }

        });

        this.txt_no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // This starts a new StartingActivity and finishes this screen, so the back stack
                // does not grow.
                Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
                startActivity(intent);
                finish();

            }

        });
    }

    void ExitDialog() {
        // A new Dialog is built on every exit tap; the transparent window background lets the
        // layout's own shape show through.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.ad_dialog_exit);
        // Back and outside taps cannot close it, so it leaves the screen only through the no
        // button.
        dialog.setCancelable(false);
        ImageView noButton = dialog.findViewById(R.id.btn_no);
        ImageView yesButton = dialog.findViewById(R.id.btn_yes);

        dialog.show();

        smile_1 = dialog.findViewById(R.id.smile_1);
        smile_2 = dialog.findViewById(R.id.smile_2);
        smile_3 = dialog.findViewById(R.id.smile_3);
        smile_4 = dialog.findViewById(R.id.smile_4);
        smile_5 = dialog.findViewById(R.id.smile_5);
        btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_no = dialog.findViewById(R.id.btn_no);

        // Tapping star n gives stars 1 to n their filled drawables (star1 to starN) and resets the
        // rest to the plain star. For example, smile_3 gives star1, star2, star3, star, star. Only
        // this first star leaves the store untouched.
        smile_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.star1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.star));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.star));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.star));
            }
        });

        smile_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.star1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.star));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.star));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.star));

                // Every rating of two stars or more sends the user to this app's store page.
                callPlayStoreRating();
            }
        });


        smile_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.star1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.star3));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.star));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.star));

                callPlayStoreRating();
            }
        });

        smile_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.star1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.star3));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.star4));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.star));

                callPlayStoreRating();
            }
        });

        smile_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.star1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.star3));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.star4));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.star5));

                callPlayStoreRating();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ad_ThankyouActivity; the dialog is not dismissed and this activity is not
                // finished here.
                Intent intent = new Intent(CloseActivity.this, ad_ThankyouActivity.class);
                startActivity(intent);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    public void callPlayStoreRating() {
        try {
            // The market scheme is handled by the Play Store app; if no app handles it,
            // ActivityNotFoundException leads to the toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // To disable the device 'back' button
    }


    /**
     * Only creates and configures the ad; showing happens in ShowGoogleInterstitial.
     */
    private InterstitialAd buildAdmobFullAd() {
        InterstitialAd admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // Only onAdClosed acts: it requests a fresh ad so the same InterstitialAd object can be
        // shown again later.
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
        // Loading is asynchronous, so isLoaded stays false until the request completes, and it
        // also stays false if the request fails.
        mInterstitialAdMob.loadAd(interstitialRequest);
    }

    private void ShowGoogleInterstitial() {
        // Does nothing when the ad has not finished loading; it never waits for a load.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private void getMoreApps() {
        try {
            // Ion runs the GET off the main thread and delivers the callback on the main thread,
            // and the RecyclerView calls inside the callback depend on that.
            Ion.with(this).load("GET", Apis.Host + "destiny_dream_world_exit_2/" + Apis.GLOB_ID)
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                        try {
                            Log.d("app", result);
                            // Expects an object with a "data" array whose entries carry
                            // application_name, application_link and icon. A missing key throws,
                            // which is caught below, and the list is then left partly filled.
                            JSONArray jArr = new JSONObject(result).getJSONArray("data");

                            // Cleared before refilling so that opening this screen again does not
                            // duplicate entries in the shared list.
                            Apis.apps_list.clear();
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject obj = jArr.getJSONObject(i);
                                String name = obj.getString("application_name");
                                String app_link = obj.getString("application_link");
                                String app_icon = obj.getString("icon");
                                // The icon value is a file name that is appended to a fixed image
                                // base path to form the full icon URL.
                                Apis.apps_list.add(new MoreHolder(name, app_link, "http://moreapps.example/diversity/images/" + app_icon));
                            }
                            CloseAdapter adapter = new CloseAdapter(CloseActivity.this, Apis.apps_list);
                            // Four columns per row; the layout manager is set together with the
                            // adapter, only once data has arrived.
                            rvFinishApplist.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
                            rvFinishApplist.setAdapter(adapter);
                        } catch (Exception er) {
                        }
                    }
                }
            });
        } catch (Exception je) {
        }
    }

    private void launchMarket() {
        // Builds the same store URI as callPlayStoreRating and handles the missing-store case with
        // its own toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSCItemClick(String link) {
        // The link comes from a more-apps item; if no installed app can view it,
        // ActivityNotFoundException produces the toast.
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse(link));
        try {
            startActivity(browse);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to open this link", Toast.LENGTH_LONG).show();
        }
    }
}
