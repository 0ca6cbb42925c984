/*
 * Drives the call screens end to end under Robolectric: a call is created on the create screen or
 * built as an intent, its alarm is fired, and the incoming screen is checked for theme, caller and
 * ringing. Further tests answer or decline by tap, swipe and back, watch the answered screen's
 * timer and its end-call step, and feed in proximity readings. The helpers start, alarms and
 * create come from CreateFakeCallTest. IncomingCallActivity.ringtone is a static field read
 * between screens, so a test keeps its own reference before starting another screen.
 */
package com.ralverex.fakecallsms;

import static com.ralverex.fakecallsms.CreateFakeCallTest.alarms;
import static com.ralverex.fakecallsms.CreateFakeCallTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's default ringtone. */
    @Before
    public void phoneHasRingtone() {
        // Registers the default ringtone URI with ShadowMediaPlayer as 30 seconds long with no
        // preparation delay, so a Ringtone on it can play, and gives the ring stream a nonzero
        // volume.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /**
     * Builds the extras an incoming call screen reads: caller name and phone, a theme from 1 to 3,
     * and a drawable resource id as the image because isBitmap is false.
     */
    private Intent call(int theme) {
        return new Intent(app, IncomingCallActivity.class).putExtra("name", "Kim").putExtra("phone", "+3 555")
                .putExtra("theme", theme).putExtra("isBitmap", false).putExtra("image", R.drawable.img_k);
    }

    /**
     * Reads the color of the layout root under android.R.id.content; the cast fails if that
     * background is not a plain color.
     */
    private static int background(Activity activity) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ColorDrawable) root.getBackground()).getColor();
    }

    /**
     * Sends down, a move to the midpoint and up along the answer row at y = 40, each 50 ms apart;
     * going from 20 to 300, the move lands at 160. In the tests below, rightward swipes answer and
     * leftward ones decline.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        View row = activity.findViewById(R.id.layAnswerButtons);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    @Test
    public void alarmOpensIncomingCallInTheSavedTheme() throws Exception {
        new MySQLiteHelper(app).addCallItem(new CallItem("Boss", "+2 555", "img_boss", 1));
        // Expected root colors, indexed by theme minus one.
        int[] backgrounds = {0xFF212121, 0xFF00897B, 0xFFE8EAF6};
        for (int theme = 1; theme <= 3; theme++) {
            GamePreferences.saveCurrentTheme(app, theme);
            // Theme 1 opens the stored Boss item as suggested item 0; themes 2 and 3 make a custom
            // caller with no picture.
            CreateFakeCallActivity create = start(CreateFakeCallActivity.class,
                    theme == 1 ? new Intent().putExtra("selected", 0) : null);
            CreateFakeCallTest.create(create, theme == 1 ? "Boss" : "Ann", theme == 1 ? "+2 555" : "+1 555");
            // Sends the scheduled PendingIntent now instead of waiting for its time; the incoming
            // screen must be started from that broadcast.
            alarms().getNextScheduledAlarm().operation.send();
            Intent ring = Ui.nextStarted();
            assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());

            IncomingCallActivity incoming = start(IncomingCallActivity.class, ring);
            assertEquals(backgrounds[theme - 1], background(incoming));
            ImageView picture = incoming.findViewById(R.id.imgIncommingCall);
            if (theme == 1) {
                assertEquals("Boss", Ui.text(incoming, R.id.txtCallerName));
                assertEquals("+2 555", Ui.text(incoming, R.id.txtCallerPhone));
                // A suggested caller's image name resolves to its drawable resource.
                assertEquals(R.drawable.img_boss, shadowOf(picture.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals("Ann", Ui.text(incoming, R.id.txtCallerName));
                // Only theme 3 puts Mobile before the phone, and a custom caller without a picture
                // still gets a 250-pixel-wide bitmap.
                assertEquals(theme == 3 ? "Mobile +1 555" : "+1 555", Ui.text(incoming, R.id.txtCallerPhone));
                assertEquals(250, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
            }
            assertTrue(IncomingCallActivity.ringtone.isPlaying());
        }
    }

    @Test
    public void answerOrDeclineBySwipeOrButtonAndBackOpensSuggested() {
        // Scheduled as CreateFakeCallActivity does, in a process where that screen never ran.
        ((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 5000, PendingIntent.getBroadcast(app, 0,
                        new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
        IncomingCallActivity incoming = start(IncomingCallActivity.class, call(3));
        // Kept because each later start replaces the static ringtone.
        Ringtone ringtone = IncomingCallActivity.ringtone;
        Ui.click(incoming, "Answer");
        Intent answered = Ui.nextStarted();
        assertEquals(AnsweredCallActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals("Kim", answered.getStringExtra("name"));
        assertEquals("+3 555", answered.getStringExtra("phone"));
        assertEquals(3, answered.getIntExtra("theme", 0));
        assertEquals(R.drawable.img_k, answered.getIntExtra("image", 0));
        assertFalse(ringtone.isPlaying());
        assertTrue(incoming.isFinishing());
        // Answering also cancels the pending alarm, which it finds again through an equal
        // PendingIntent, since this test scheduled the alarm itself.
        assertNull(alarms().getNextScheduledAlarm());

        incoming = start(IncomingCallActivity.class, call(3));
        // Decline closes the screen and silences it without opening another one.
        Ui.click(incoming, "Decline");
        assertTrue(incoming.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertNull(Ui.nextStarted());

        incoming = start(IncomingCallActivity.class, call(1));
        // A rightward swipe answers, passing theme 1 on to the answered screen.
        swipe(incoming, 20, 300);
        assertEquals(1, Ui.nextStarted().getIntExtra("theme", 0));
        assertTrue(incoming.isFinishing());

        incoming = start(IncomingCallActivity.class, call(2));
        // A leftward swipe declines: the screen finishes and nothing else starts.
        swipe(incoming, 300, 20);
        assertTrue(incoming.isFinishing());
        assertNull(Ui.nextStarted());

        incoming = start(IncomingCallActivity.class, call(1));
        // Back leaves the call for the suggested list and stops the ringing.
        incoming.onBackPressed();
        assertEquals(ChooseSuggestedPrankActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
    }

    @Test
    public void answeredCallTicksAndEndCallGoesHome() throws Exception {
        ActivityController<AnsweredCallActivity> screen = Robolectric.buildActivity(AnsweredCallActivity.class, call(2)).setup();
        AnsweredCallActivity answered = screen.get();
        assertEquals("Kim", Ui.text(answered, R.id.txtCallerName));
        assertEquals("+3 555", Ui.text(answered, R.id.txtCallerPhone));
        TextView timer = answered.findViewById(R.id.txtCallTimer);
        // Waiting for the text to change shows that the timer ticks once a second in mm:ss form:
        // 00:00, 00:01, 00:02.
        Ui.waitFor(() -> !timer.getText().toString().equals("00:00"));
        assertEquals("00:01", timer.getText().toString());
        Ui.waitFor(() -> !timer.getText().toString().equals("00:01"));
        assertEquals("00:02", timer.getText().toString());

        Ui.click(answered, "End call");
        // End call sends the user to the home screen through an ACTION_MAIN intent with
        // CATEGORY_HOME.
        Intent home = Ui.nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(answered.isFinishing());
        screen.pause().stop().destroy();
        Ui.idle(0);
        // After destroy, the displayed time stays fixed over another 1.5 s, so the tick must stop
        // when the screen ends.
        String ended = timer.getText().toString();
        Ui.idle(1500);
        assertEquals(ended, timer.getText().toString());
    }

    @Test
    public void proximityAtMaximumRangeShowsCallOverLockScreen() {
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Creates a proximity sensor whose maximum range is 5; a reading of 0 counts as near, and
        // one equal to the range counts as far.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<IncomingCallActivity> screen = Robolectric.buildActivity(IncomingCallActivity.class, call(1)).setup();
        IncomingCallActivity incoming = screen.get();
        // Events go through the SensorManager the activity itself obtained, where its listener is
        // registered.
        SensorManager callSensors = (SensorManager) incoming.getSystemService(Application.SENSOR_SERVICE);
        int lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        shadowOf(callSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        // When near, none of the show-when-locked, dismiss-keyguard and turn-screen-on flags is
        // set; when far, all three are.
        assertEquals(0, incoming.getWindow().getAttributes().flags & lockFlags);
        shadowOf(callSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertEquals(lockFlags, incoming.getWindow().getAttributes().flags & lockFlags);

        swipe(incoming, 300, 20);
        // Declining and then destroying the screen must unregister its sensor listener.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(callSensors).hasListener(incoming));
    }
}
