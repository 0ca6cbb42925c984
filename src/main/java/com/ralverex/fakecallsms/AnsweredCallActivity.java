/*
 * Shows the in-call screen after a fake call is answered, with the caller's name, number and
 * picture and a running mm:ss timer. onCreate picks one of three layouts from the "theme" extra
 * and then binds its views. The "isBitmap" flag works as in the incoming-call path and decides how
 * "image" is read. A background thread ticks once a second and hands each update to the UI thread,
 * and onDestroy stops it. Analytics records the screen view plus the activity start and stop.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnsweredCallActivity extends Activity {
    TextView txtCallTimer;
    ImageView imgIncommingCall;
    /**
     * Stays 1 only when the intent carries no extras; otherwise it is overwritten by the "theme"
     * value.
     */
    int currentThemeId = 1;
    Thread timerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentThemeId = extras.getInt("theme");
            // Themes 1, 2 and 3 select the default, Lollipop-style and LG-style layouts; each must
            // define the view ids looked up below.
            switch (currentThemeId) {
                case 1:
                    setContentView(R.layout.activity_answered_calll);
                    break;
                case 2:
                    setContentView(R.layout.activity_answered_call_lollipop);
                    break;
                case 3:
                    setContentView(R.layout.activity_answered_call_lg);
                    break;
                default:
                    break;
            }

            txtCallTimer = (TextView) findViewById(R.id.txtCallTimer);
            imgIncommingCall = (ImageView) findViewById(R.id.imgIncommingCall);
            TextView txtCallerName = (TextView) findViewById(R.id.txtCallerName);
            TextView txtCallerPhone = (TextView) findViewById(R.id.txtCallerPhone);

            Boolean isBitmap = extras.getBoolean("isBitmap");
            // A true flag means "image" holds a Bitmap parcelable; false means it holds a drawable
            // resource id.
            if (isBitmap) {
                Bitmap bmp = extras.getParcelable("image");
                // A missing bitmap falls back to the blank image, so the view is never left
                // showing the layout's placeholder.
                if (bmp == null) {
                    imgIncommingCall.setImageResource(R.drawable.img_blank);
                } else {
                    imgIncommingCall.setImageBitmap(bmp);
                }
            } else {
                imgIncommingCall.setImageResource(extras.getInt("image"));
            }

            txtCallerName.setText(extras.getString("name"));
            // Only the LG-style layout shows a "Mobile " label before the number.
            if (currentThemeId == 3) {
                txtCallerPhone.setText("Mobile " + extras.getString("phone"));
            } else {
                txtCallerPhone.setText(extras.getString("phone"));
            }

        }


        // The thread only sleeps and posts; counting and text updates run on the UI thread, so the
        // views and counters are touched from one thread only.
        timerThread = new Thread() {

            // These counters belong to the anonymous thread object but are changed only inside the
            // posted runnables.
            int sec = 0, min = 0;

            @Override
            public void run() {
                try {
                    // An interrupt that arrives during sleep throws InterruptedException, which is
                    // caught below and ends run, so the loop stops either way.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                sec++;
                                // Minute rollover: after 00:59 the next tick makes sec 60, which
                                // turns into min 1 and sec 0 and shows "01:00".
                                if (sec == 60) {
                                    min++;
                                    sec = 0;
                                }
                                // Each part below 10 gets a leading zero, for example min 3 and
                                // sec 7 give "03:07" and min 12 and sec 5 give "12:05"; from 100
                                // minutes on the minutes take three digits.
                                if (sec < 10 && min < 10) {
                                    txtCallTimer.setText("0"
                                            + Integer.toString(min) + ":0"
                                            + Integer.toString(sec));
                                } else if (sec < 10 && min >= 10) {
                                    txtCallTimer.setText(Integer.toString(min)
                                            + ":0" + Integer.toString(sec));
                                } else if (sec >= 10 && min < 10) {
                                    txtCallTimer.setText("0"
                                            + Integer.toString(min) + ":"
                                            + Integer.toString(sec));
                                } else {
                                    txtCallTimer.setText(Integer.toString(min)
                                            + ":" + Integer.toString(sec));
                                }

                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        // onDestroy interrupts the thread, which ends the count.
        timerThread.start();

        // Google Analytics
        Tracker tr = ((FakeCallSMSApplication) getApplication())
                .getTracker(
                        FakeCallSMSApplication.TrackerName.APP_TRACKER);
        // The screen name is set before the hit is sent so the view is recorded under "Answered
        // Call".
        tr.setScreenName("Answered Call");

        tr.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Ends the fake call by bringing up the home screen and then finishing, so this screen is not
     * left in the back stack.
     */
    public void OnEndCallClick(View v) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // reportActivityStart and reportActivityStop are paired in onStart and onStop so analytics
        // can measure time on this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerThread.interrupt();
    }
}
