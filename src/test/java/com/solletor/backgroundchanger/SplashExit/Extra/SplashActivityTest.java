/*
 * Checks the launch path: the manifest's launcher activity must be SplashActivity, it must show an
 * MKLoader spinner, and it must start StartingActivity six seconds after creation and not a
 * millisecond earlier.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.solletor.backgroundchanger.R;
import com.tuyenmonkey.mkloader.MKLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher does: from the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsSpinnerThenStartScreenAfterSixSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest rather than by naming the class, so the test fails if the
        // launcher entry moves to another activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(SplashActivity.class, launcher);

        // Read before setup, so the six seconds count from just before onCreate.
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(splash.findViewById(R.id.dotsProgressBar) instanceof MKLoader);

        // Drawing the spinner moves the looper's clock on: count the six seconds from onCreate.
        ShadowLooper.idleMainLooper(created + 5999 - SystemClock.uptimeMillis(), MILLISECONDS);
        // The idle above subtracts time already spent, e.g. if drawing moved the clock 16 ms it
        // idles 5983 ms, leaving the clock at creation plus 5999 ms with nothing started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches 6000 ms, when the delayed start is due.
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(StartingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
