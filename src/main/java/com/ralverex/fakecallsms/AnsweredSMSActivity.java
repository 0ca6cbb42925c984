/*
 * Runs a scripted SMS conversation screen opened from the fake-SMS notification. The sender's
 * name, number, three incoming texts and an optional picture come from the launching intent. The
 * first text is shown at once. Each non-empty reply appears in the next slot and, for the first
 * two replies, schedules the next scripted text ten seconds later. numMessages is the shared state
 * that gates which slot the send button fills.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnsweredSMSActivity extends Activity {
    LinearLayout layMsg1, layMsg2, layMsg3, layMsg4, layMsg5, layMsg6;
    TextView txtName, txtPhone;
    EditText editText;
    TextView txtMsg1, txtMsg2, txtMsg3, txtMsg4, txtMsg5, txtMsg6;
    ImageView imgMsg1, imgMsg3, imgMsg5;
    /**
     * msg1, msg2 and msg3 fill the incoming slots layMsg1, layMsg3 and layMsg5; the user's replies
     * fill layMsg2, layMsg4 and layMsg6.
     */
    String name, phone, msg1, msg2, msg3;
    Bitmap bitmap;
    /**
     * Tracks the conversation step: 1 awaits the first reply, 3 and 5 the later ones, 2 and 4 wait
     * for the delayed fake replies, which advance it.
     */
    int numMessages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answered_sms);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            phone = extras.getString("phone");
            msg1 = extras.getString("msg1");
            msg2 = extras.getString("msg2");
            msg3 = extras.getString("msg3");
            // The picture is optional and is the same bitmap for every incoming bubble.
            bitmap = extras.getParcelable("bitmap");
        }

        layMsg1 = (LinearLayout) findViewById(R.id.layMsg1);
        layMsg2 = (LinearLayout) findViewById(R.id.layMsg2);
        layMsg3 = (LinearLayout) findViewById(R.id.layMsg3);
        layMsg4 = (LinearLayout) findViewById(R.id.layMsg4);
        layMsg5 = (LinearLayout) findViewById(R.id.layMsg5);
        layMsg6 = (LinearLayout) findViewById(R.id.layMsg6);
        txtName = (TextView) findViewById(R.id.txtName);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtMsg1 = (TextView) findViewById(R.id.txtMsg1);
        txtMsg2 = (TextView) findViewById(R.id.txtMsg2);
        txtMsg3 = (TextView) findViewById(R.id.txtMsg3);
        txtMsg4 = (TextView) findViewById(R.id.txtMsg4);
        txtMsg5 = (TextView) findViewById(R.id.txtMsg5);
        txtMsg6 = (TextView) findViewById(R.id.txtMsg6);
        imgMsg1 = (ImageView) findViewById(R.id.imgMsg1);
        imgMsg3 = (ImageView) findViewById(R.id.imgMsg3);
        imgMsg5 = (ImageView) findViewById(R.id.imgMsg5);
        editText = (EditText) findViewById(R.id.editText);

        txtName.setText(name);
        txtPhone.setText(phone);
        txtMsg1.setText(msg1);
        // Without a bitmap the message images keep whatever the layout defines.
        if (bitmap != null) {
            imgMsg1.setImageBitmap(bitmap);
        }


        // Google Analytics
        Tracker tr = ((FakeCallSMSApplication) getApplication())
                .getTracker(
                        FakeCallSMSApplication.TrackerName.APP_TRACKER);
        tr.setScreenName("Answered SMS");

        tr.send(new HitBuilders.AppViewBuilder().build());
    }

    // Shows the typed reply and schedules the next fake incoming message
    public void onSendMessageClick(View v) {
        // Steps 2 and 4 fall to the default case, so sends during the 10-second wait do nothing.
        switch (numMessages) {
            case 1:
                // Only an exactly empty field is rejected, so a reply of spaces still counts as a
                // message.
                if (!editText.getText().toString().equals("")) {
                    layMsg2.setVisibility(View.VISIBLE);
                    txtMsg2.setText(editText.getText().toString());
                    editText.setText("");
                    hideSoftKeyboard();

                    // The Handler is created on the UI thread, so the delayed runnable also runs
                    // there and can update views directly.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            layMsg3.setVisibility(View.VISIBLE);
                            txtMsg3.setText(msg2);
                            if (bitmap != null) {
                                imgMsg3.setImageBitmap(bitmap);
                            }
                            numMessages = 3;
                        }
                    }, 10000);
                    // Setting step 2 right after posting blocks further sends until the runnable
                    // sets step 3 ten seconds later; the full path is 1, send, 2, wait, 3, send,
                    // 4, wait, 5, send, 6.
                    numMessages = 2;
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Message is empty", Toast.LENGTH_LONG).show();
                }
                break;

            case 3:
                if (!editText.getText().toString().equals("")) {
                    layMsg4.setVisibility(View.VISIBLE);
                    txtMsg4.setText(editText.getText().toString());
                    editText.setText("");
                    hideSoftKeyboard();

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            layMsg5.setVisibility(View.VISIBLE);
                            txtMsg5.setText(msg3);
                            if (bitmap != null) {
                                imgMsg5.setImageBitmap(bitmap);
                            }
                            numMessages = 5;
                        }
                    }, 10000);
                    numMessages = 4;
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Message is empty", Toast.LENGTH_LONG).show();
                }
                break;

            // The last reply schedules nothing more; incrementing to 6 makes every later send fall
            // to the default case.
            case 5:
                if (!editText.getText().toString().equals("")) {
                    layMsg6.setVisibility(View.VISIBLE);
                    txtMsg6.setText(editText.getText().toString());
                    editText.setText("");
                    hideSoftKeyboard();
                    numMessages++;
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Message is empty", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus, which
     * after a send is normally the text field.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);

    }


    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
