/*
 * Drives StartFakeCallActivity through Robolectric and checks three things: first-launch seeding
 * of callers, when the rating dialog appears, and the promotion dialog fetched over HTTP. Promo
 * replies come from a PromoServer on loopback, reached by setting JVM proxy properties so the
 * app's URL stays the same. Dialog timing is observed by advancing the main looper by fixed
 * amounts. State stored through GamePreferences carries over between launches within one test.
 */
package com.ralverex.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class StartFakeCallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PromoServer server;

    @After
    public void stopServer() {
        // The server stays null in tests that never call promo, such as the rating test.
        if (server != null) {
            server.stop();
        }
    }

    /** Points the app's HTTP at a promo stand-in on this machine, the URL unchanged. */
    private void promo(String result, String appPackage) throws IOException {
        // Port 0 lets the system pick a free port, which port() then reports for the proxy
        // setting.
        server = new PromoServer(0, result, appPackage, "Try our other app");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    private static StartFakeCallActivity launch() {
        // setup() takes the activity through creation and resume, so the work done on launch has
        // run before the test looks.
        return Robolectric.buildActivity(StartFakeCallActivity.class).setup().get();
    }

    private static int dialogsShownAfter(long millis) {
        // Shown dialogs are not cleared between calls, so the returned count is a running total
        // for the whole test.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void firstLaunchSeedsCallersAndStartOpensOptions() throws Exception {
        promo("false", "com.example.other");
        StartFakeCallActivity activity = launch();

        List<CallItem> callers = new MySQLiteHelper(app).getAllCallItems();
        assertEquals(10, callers.size());
        assertEquals("President of US", callers.get(0).getName());
        assertEquals("img_o", callers.get(0).getImage());
        assertEquals(1, callers.get(0).getType());
        assertEquals("Andy", callers.get(9).getName());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.layAdMob)).getChildCount());
        // A single launch leaves the stored launch count at 2.
        assertEquals(2, GamePreferences.restoreNumGameLaunch(app));

        // Tapping Start opens the option screen and finishes this one.
        Ui.click(activity, "Start");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseOptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second launch must not seed again, so the caller count stays at 10.
        launch();
        assertEquals(10, new MySQLiteHelper(app).getAllCallItems().size());
    }

    @Test
    public void rateDialogOnChosenLaunchesUntilFiveStars() {
        // Stamping the last ad time as now keeps the promo wait in force, so only rating dialogs
        // are counted.
        GamePreferences.saveLastDateAdShown(app);
        launch();
        assertEquals(0, dialogsShownAfter(2000));

        launch();
        // On the second launch nothing is shown by 900 ms but one dialog is by 1100 ms, so the
        // dialog is posted with a delay between those bounds.
        assertEquals(0, dialogsShownAfter(900));
        assertEquals(1, dialogsShownAfter(200));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // A rating below five shows a thanks toast, dismisses the dialog and opens no screen.
        assertEquals("Thanks for rating your rating", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        launch();
        launch();
        // The third and fourth launches add nothing, so the total is still 1; the fifth launch
        // brings it to 2.
        assertEquals(1, dialogsShownAfter(2000));
        launch();
        assertEquals(2, dialogsShownAfter(1100));
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("market://details?id=com.fake.smscall.byfay",
                shadowOf(app).getNextStartedActivity().getDataString());

        // A five-star rating stops the prompt, so the total stays at 2 however many more launches
        // follow.
        while (GamePreferences.restoreNumGameLaunch(app) <= 13) {
            launch();
        }
        assertEquals(2, dialogsShownAfter(2000));
    }

    @Test
    public void promoDialogOpensStoreAndWaitsThreeDays() throws Exception {
        // The five-star flag keeps the rating dialog away, leaving the promo dialog as the only
        // one.
        GamePreferences.saveIsFiveStarRating(app, true);
        promo("true", "com.example.other");
        StartFakeCallActivity activity = launch();
        // The promo fetch runs on a real thread, so waitFor sleeps and idles the looper until the
        // dialog appears.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try our other app", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.other",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Accepting the promo opens the store page for the package in the reply and stamps the ad
        // time as now.
        assertTrue(System.currentTimeMillis() - GamePreferences.restoreLastDateAdShown(app).getTime() < 60000);

        launch();
        Ui.idle(1000);
        // The launch right after the ad was shown makes no second request.
        assertEquals(1, server.requests());
    }

    @Test
    public void noPromoDialogUnlessTrueAndNotInstalled() throws Exception {
        GamePreferences.saveIsFiveStarRating(app, true);
        promo("false", "com.example.other");
        launch();
        Ui.waitFor(() -> server.requests() == 1);
        // After the request, one more second gives a late dialog time to show.
        Ui.idle(1000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // promo replaces the field, and @After stops only the latest server, so the first one is
        // stopped here.
        server.stop();

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // The reply says true, but the promoted package is installed, so no dialog may appear.
        shadowOf(app.getPackageManager()).installPackage(installed);
        promo("true", "com.example.installed");
        launch();
        Ui.waitFor(() -> server.requests() == 1);
        Ui.idle(1000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
