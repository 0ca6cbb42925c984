/*
 * Shows a simulated incoming call built from the launching intent's extras, plays the device's
 * default ringtone and waits for the user to answer or decline. A horizontal fling on the
 * answer-button row, or the two click handlers used by theme 3, leads to answerCall or rejectCall.
 * answerCall forwards the same extras to AnsweredCallActivity and cancels the pending
 * AlarmReceiver alarm. The static ringtone is started in onCreate and stopped by answerCall,
 * rejectCall and onBackPressed. A proximity-sensor listener, registered in onCreate and removed in
 * onDestroy, adds window flags so the screen can appear over the lock screen.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class IncomingCallActivity extends Activity implements SensorEventListener{
	
	TextView txtCallerName;
	TextView txtCallerPhone;
	ImageView imgIncommingCall;

	String name = "";
	String phoneNumber = "";
	Bitmap bitmapFromGallery;
    Integer imageResId;
    Boolean isBitmap;
    
    LinearLayout layAnswerButtons;
    
    View.OnTouchListener gestureListener;
    /**
     * Fling limits are in pixels, and velocity is in pixels per second. A swipe needs more than 50
     * px of horizontal travel and more than 200 px/s of horizontal speed, and it is ignored if it
     * drifts more than 250 px vertically.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureDetector;
	
    /**
     * Picks the layout in onCreate. Values 1, 2 and 3 each select a layout; any other value,
     * including the 0 that getInt returns when the extra is absent, leaves the content view unset.
     */
    int currentThemeId = 1;
    
    /**
     * Static, so it can be reached without this instance. answerCall, rejectCall and onBackPressed
     * stop it, and each onCreate replaces it.
     */
    public static Ringtone ringtone;

    private SensorManager mSensorManager;
    private Sensor proximitySensor;
    
    
    /**
     * Set in onStart and cleared in onStop, so instance() returns null while no call screen is
     * started.
     */
    private static IncomingCallActivity inst;

    public static IncomingCallActivity instance() {
        return inst;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy; getDefaultSensor may return null on devices
		// without a proximity sensor.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			
			currentThemeId = extras.getInt("theme");
			
			switch (currentThemeId) {
			case 1:
				setContentView(R.layout.activity_incoming_call);
				break;
			case 2:
				setContentView(R.layout.activity_incoming_lollipop);
				break;
			case 3:
				setContentView(R.layout.activity_incoming_call_lg);
				break;

			default:
				break;
			}
			
			

			layAnswerButtons = (LinearLayout)findViewById(R.id.layAnswerButtons);
			imgIncommingCall = (ImageView)findViewById(R.id.imgIncommingCall);
			txtCallerName = (TextView)findViewById(R.id.txtCallerName);
			txtCallerPhone = (TextView)findViewById(R.id.txtCallerPhone);
			
			name = extras.getString("name");
			txtCallerName.setText(name);
			
			phoneNumber = extras.getString("phone");
			
			// Only theme 3 prefixes the number with a label.
			if(currentThemeId == 3) {
				txtCallerPhone.setText("Mobile " + phoneNumber);
			}else {
				txtCallerPhone.setText(phoneNumber);
			}
			
			// The "image" extra holds a Bitmap when isBitmap is true and a drawable resource id
			// otherwise. A missing bitmap shows img_blank, and imageResId stays null in the bitmap
			// case.
			isBitmap = extras.getBoolean("isBitmap");
			
			if(isBitmap) {
				bitmapFromGallery = extras.getParcelable("image");
				if(bitmapFromGallery == null)
					imgIncommingCall.setImageResource(R.drawable.img_blank);
				else
					imgIncommingCall.setImageBitmap(bitmapFromGallery);
			}else {
				imageResId = extras.getInt("image");
				imgIncommingCall.setImageResource(imageResId); 
			}
		}
		
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
	    // Every touch on the button row goes to the detector. MyGestureDetector.onDown returns
	    // true so the detector keeps receiving the rest of the gesture and can report a fling.
	    gestureListener = new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            return gestureDetector.onTouchEvent(event);
	        }
	    };	
	    
	    layAnswerButtons.setOnTouchListener(gestureListener);
	    
	    // Play incomming call music
	    Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	    // Falls back to the notification sound when no default ringtone is set.
	    if(alarmUri == null)
	    {
	    	alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    }
	    ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmUri);
	    ringtone.play();
	    
	    // Get the Tracker GA
	 		Tracker t = ((FakeCallSMSApplication) this.getApplication()).getTracker(FakeCallSMSApplication.TrackerName.APP_TRACKER);
	 		t.setScreenName("Incoming Call");
	 		// Send a screen view.
	 		t.send(new HitBuilders.AppViewBuilder().build());
	    
		
	}
	
	/**
	 * Passes on the extras that onCreate read so AnsweredCallActivity can show the same caller.
	 * The image goes under "image" in whichever form it arrived, and imageResId is also sent
	 * separately.
	 */
	private void answerCall() {
		Intent myIntent = new Intent(IncomingCallActivity.this, AnsweredCallActivity.class);
		myIntent.putExtra("name", name);
		myIntent.putExtra("phone", phoneNumber);
		myIntent.putExtra("imageResId", imageResId);
		myIntent.putExtra("isBitmap", isBitmap);
		myIntent.putExtra("theme", currentThemeId);
		
		if(isBitmap) {
			myIntent.putExtra("image", bitmapFromGallery);
		}else {
			myIntent.putExtra("image", imageResId);
		}
		startActivity(myIntent);
		// finish only schedules teardown, so the ringtone stop and alarm cancel that follow still
		// run.
		finish();
		ringtone.stop();
		CancelAlarm(getApplicationContext());
	}

	private void rejectCall() {
		finish();
		ringtone.stop();
	}

	
	
	// Cancel Alarm
	public void CancelAlarm(Context context)
	{
		// AlarmManager.cancel matches an equal PendingIntent, so this cancels only an alarm set
		// with an intent for AlarmReceiver and request code 0.
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	public void OnAnswerLGClick(View v)
	{
		answerCall();
	}
	
	public void OnDeclineLGClick(View v)
	{		
		rejectCall();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to ChooseSuggestedPrankActivity instead of the previous screen, and it
		// silences the ringtone.
		Intent myIntent = new Intent(IncomingCallActivity.this, ChooseSuggestedPrankActivity.class);
		startActivity(myIntent);
		finish();
		ringtone.stop();
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent e) {
          return true;
      }


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
            // Example: a fling from x=300 to x=200 with velocityX=-900 moves 100 px left at 900
            // px/s, which passes both limits, so the call is declined; the same fling rightward
            // answers it. The method returns false either way, and any exception inside is caught
            // and ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                rejectCall();
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	answerCall();
            }
        } catch (Exception e) {
        }
        return false;
	}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		inst = this;
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    // Clears the shared reference only if it still points here, so a newer instance started
	    // before this one stopped keeps its reference.
	    if (inst == this)
	    	inst = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		 // For Checking Proximity sensor when device is locked
        if (event.values[0] == event.sensor.getMaximumRange()) {
            UnlockMe();
        }
	}
	
	/**
	 * Lets the window show over the keyguard, dismiss a non-secure keyguard and turn the screen
	 * on. The flags are added again on each qualifying reading.
	 */
	private void UnlockMe() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
	}
	
}
