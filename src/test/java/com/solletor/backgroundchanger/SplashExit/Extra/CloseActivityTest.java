/*
 * Drives the exit screen against a local HTTP server that serves files from a directory, so each
 * test controls the more-apps answer the screen downloads. Each test opens the screen through
 * open(), which waits until the answer has been logged and then drains the main looper, so the
 * grid and dialogs are built before any assertion. The tests then check the grid and its taps,
 * answers that fail to parse, the plain buttons, the star rating in the exit dialog, and the timed
 * thank-you screen.
 */
package com.solletor.backgroundchanger.SplashExit.Extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solletor.backgroundchanger.R;
import com.solletor.backgroundchanger.SplashExit.moreapps.Apis;
import com.solletor.backgroundchanger.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The more-apps server is the stand-in of stubs/moreapps, served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CloseActivityTest {
    /**
     * Relative path under the served root that the exit screen is expected to request; the
     * parse-failure test writes its bodies here.
     */
    private static final String ANSWER = "destiny_dream_world_exit_2/1";
    private HttpServer server;
    /**
     * Not final: the parse-failure test points it at a fresh temporary directory, and the handler
     * reads this field on every request, so the switch works without a server restart.
     */
    private Path root = Paths.get("stubs/moreapps");

    @Before
    public void serveMoreApps() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash so the request path resolves relative to root, e.g. /a/1
            // becomes root/a/1.
            byte[] body = Files.readAllBytes(root.resolve(exchange.getRequestURI().getPath().substring(1)));
            // A positive length sends a fixed Content-Length; an empty file gives 0, which
            // HttpServer treats as chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Apis.Host is static and mutable, so setting it here sends the screen's more-apps
        // requests built from it to this test's server.
        Apis.Host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the server at once for the next test.
        server.stop(0);
    }

    private CloseActivity open() throws Exception {
        // Cleared first so the wait below sees only this opening's log, not one left by an earlier
        // open in the same test.
        ShadowLog.clear();
        CloseActivity activity = Robolectric.setupActivity(CloseActivity.class);
        // The answer is logged under "app" as it arrives.
        Wait.until(() -> !ShadowLog.getLogsForTag("app").isEmpty());
        // Runs whatever the arrival posted to the main looper, so views reflect the answer before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void gridShowsMoreAppsInFourColumnsAndTapOpensLink() throws Exception {
        CloseActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvFinishApplist);
        // Three items and the second entry's name and link come from the file served from the
        // default root.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        assertEquals("Sticker Maker", ((TextView) second.itemView.findViewById(R.id.tv_name)).getText().toString());
        // The tap goes through CloseAdapter to the activity as SCItemClickListener, which must
        // start an ACTION_VIEW intent on that entry's link.
        second.itemView.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.stickers"), browse.getData());
    }

    @Test
    public void answerNotJsonOrAppMissingFieldLeavesGridEmpty() throws Exception {
        // Two bad answers in turn: a body that is not JSON, and JSON whose only entry has just a
        // name and a link.
        for (String answer : new String[]{"<html>down</html>",
                "{\"data\":[{\"application_name\":\"A\",\"application_link\":\"https://a.example\"}]}"}) {
            // A temporary root keeps the files under stubs/moreapps untouched for the other tests.
            root = Files.createTempDirectory("moreapps");
            // The answer path has a subdirectory, which must exist before Files.write.
            Files.createDirectories(root.resolve(ANSWER).getParent());
            Files.write(root.resolve(ANSWER), answer.getBytes("UTF-8"));
            CloseActivity activity = open();
            // No adapter at all, not an empty one: the screen must skip the grid when parsing
            // fails, and must stay open.
            assertNull(((RecyclerView) activity.findViewById(R.id.rvFinishApplist)).getAdapter());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void rateOpensMoreAppsNoOpensStartScreenBackStays() throws Exception {
        CloseActivity activity = open();
        activity.findViewById(R.id.txt_rate).performClick();
        assertEquals(Uri.parse(Apis.MORE_APPS), shadowOf(activity).getNextStartedActivity().getData());

        // Back on the exit screen must do nothing: no finish and no new activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // activity resolves, which the screen must turn into the connection toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.txt_rate).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.txt_no).performClick();
        assertEquals(StartingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Gives the drawable resource id the star's image was created from, to compare with R.drawable
     * ids.
     */
    private static int star(Dialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starsFillUpToTheTappedOneAndTwoToFiveOpenStore() throws Exception {
        CloseActivity activity = open();
        activity.findViewById(R.id.txt_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Tapping the third star fills stars one to three with their numbered images and leaves
        // four and five empty; a rating of three also opens the app's store page.
        dialog.findViewById(R.id.smile_3).performClick();
        assertEquals(R.drawable.star1, star(dialog, R.id.smile_1));
        assertEquals(R.drawable.star2, star(dialog, R.id.smile_2));
        assertEquals(R.drawable.star3, star(dialog, R.id.smile_3));
        assertEquals(R.drawable.star, star(dialog, R.id.smile_4));
        assertEquals(R.drawable.star, star(dialog, R.id.smile_5));
        assertEquals(Uri.parse("market://details?id=com.solletor.backgroundchanger"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Lowering to one empties the rest, and a rating of one starts nothing.
        dialog.findViewById(R.id.smile_1).performClick();
        assertEquals(R.drawable.star1, star(dialog, R.id.smile_1));
        assertEquals(R.drawable.star, star(dialog, R.id.smile_2));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With unresolvable intents rejected, five stars still fill but show the store-missing
        // toast instead of opening the store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.smile_5).performClick();
        assertEquals(R.drawable.star5, star(dialog, R.id.smile_5));
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogNoClosesAndYesThanksThenEndsApp() throws Exception {
        CloseActivity activity = open();
        activity.findViewById(R.id.txt_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());

        // Reopened because no closed the first dialog; getLatestDialog then returns the new one.
        activity.findViewById(R.id.txt_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent thanks = shadowOf(activity).getNextStartedActivity();
        assertEquals(ad_ThankyouActivity.class.getName(), thanks.getComponent().getClassName());

        // The thank-you screen is built from the very intent the exit screen started, as the
        // system would.
        Activity thankYou = Robolectric.buildActivity(ad_ThankyouActivity.class, thanks).setup().get();
        assertFalse(thankYou.isFinishing());
        // Moves the main looper's clock by exactly the 2000 ms delay, which runs the posted
        // finishAffinity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(thankYou.isFinishing());
    }
}
