/*
 * Builds a fake incoming call from a name, phone number, caller picture and delay chosen on
 * screen, then schedules it as an alarm broadcast to AlarmReceiver. onCreate fills the fields from
 * intent extras, or, when a "selected" index arrives, from the stored CallItem list read through
 * MySQLiteHelper; the picture then comes from a drawable name, an image file path or a blank
 * placeholder. A custom picture goes through pick, square crop and a JPEG copy on external
 * storage, and that copy's path is saved with a new CallItem. OnCreatePrankCall validates the
 * fields, inserts only new custom calls and calls SetAlarm, which reads the shared fields name,
 * phoneNumber, currentThemeId, bitmapFromGallery and imageResId.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class CreateFakeCallActivity extends Activity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Request code that routes the contact picker result in onActivityResult; if it equalled one
	 * of Crop's request codes, both branches there would handle the same result.
	 */
	private static final int PICK_CONTACT = 1;
	EditText edtName;
	EditText edtPhoneNumber;
	ImageView imgImage;
	ImageView imgCamera;
	ImageView imgTheme;
	Spinner timeSpinner;
	/**
	 * Caller picture shared by onCreate, handleCrop and SetAlarm; it stays null until a crop
	 * succeeds or a file-based stored item is loaded, and SetAlarm treats null as a request for
	 * the blank drawable.
	 */
	Bitmap bitmapFromGallery;
	String name ="";
	String phoneNumber ="";
	/**
	 * Path of the last saved cropped JPEG; empty when no image was chosen or its copy failed, and
	 * stored as given with a new CallItem.
	 */
	String imageFromGalleryPath="";
	private AdView adView;
	private AdRequest adRequest;
	private List<CallItem> callLists;
	/**
	 * Index into callLists of the suggested call being used, or -1 for a new custom call; most
	 * branches in this class switch on this value.
	 */
	int selectedSuggestedItem = -1;
	/**
	 * Drawable id resolved in onCreate for type 1 suggested items and sent by SetAlarm as the
	 * image extra.
	 */
	Integer imageResId;
	/**
	 * Delay before the alarm fires, in milliseconds; starts at 5000 and is replaced by
	 * onItemSelected.
	 */
	Integer delayTimeInMs = 5000;
	/**
	 * Theme id passed to AlarmReceiver; overwritten from GamePreferences in populateThemeImage.
	 */
	int currentThemeId = 1;
	/**
	 * Started instance, set in onStart, cleared in onStop and returned by instance().
	 */
	private static CreateFakeCallActivity inst;
	AlarmManager alarmManager;
		
	public static CreateFakeCallActivity instance() {
		return inst;
	}
	TextView txtTest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fake_call);
		edtName = (EditText) findViewById(R.id.edtName);
		edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
		imgImage = (ImageView) findViewById(R.id.imgImage);
		imgCamera = (ImageView) findViewById(R.id.imgCamera);
		imgTheme = (ImageView) findViewById(R.id.imgCurrentTheme);
		timeSpinner = (Spinner) findViewById(R.id.spinner1);
		

		// These keys match what OnChooseThemeClick sends, so typed values survive a trip to the
		// theme screen; Bundle.getInt yields 0, not -1, when "selected" is missing but other
		// extras exist.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			selectedSuggestedItem = extras.getInt("selected");
			name = extras.getString("name");
			phoneNumber = extras.getString("phone");
		}
		edtName.setText(name);
		edtPhoneNumber.setText(phoneNumber);
		MySQLiteHelper db = new MySQLiteHelper(this);
		callLists = db.getAllCallItems();
		// A suggested item overrides any passed name and number with its stored record and locks
		// the picture: the camera icon is hidden and OnChooseImageClick does nothing.
		if(selectedSuggestedItem != -1 ){
			name = callLists.get(selectedSuggestedItem).getName();
			edtName.setText(name);
			phoneNumber = callLists.get(selectedSuggestedItem).getNumber();
			edtPhoneNumber.setText(phoneNumber);
			// Type 1 items store a drawable name resolved through getIdentifier; other types store
			// a file path that is decoded and scaled.
			if (callLists.get(selectedSuggestedItem).getType() == 1){			
				imageResId = getResources().getIdentifier(callLists.get(selectedSuggestedItem).getImage(), "drawable", "com.ralverex.fakecallsms");
				imgImage.setImageResource(imageResId);
			}
			else
			{
				// A null or empty path, or a file that no longer exists, falls back to the blank
				// drawable scaled to 250x250.
				if(callLists.get(selectedSuggestedItem).getImage() != null && !callLists.get(selectedSuggestedItem).getImage().toLowerCase().equals("") ){
					File file = new File(callLists.get(selectedSuggestedItem).getImage());
					if (file.exists()) {	
						bitmapFromGallery = getResizedBitmap(BitmapFactory.decodeFile(callLists.get(selectedSuggestedItem).getImage()), 250, 250);
						if(bitmapFromGallery == null)
							imgImage.setImageResource(R.drawable.img_blank);
						else
							imgImage.setImageBitmap(bitmapFromGallery);
					}else{
						bitmapFromGallery = getResizedBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.img_blank), 250, 250);
						imgImage.setImageBitmap(bitmapFromGallery);
					}

				}else{
					bitmapFromGallery = getResizedBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.img_blank), 250, 250);
					imgImage.setImageBitmap(bitmapFromGallery);
				}

			}
			
			imgCamera.setVisibility(View.GONE);
		}
		timeSpinner.setOnItemSelectedListener(this);
		
		txtTest = (TextView) findViewById(R.id.txtTest);
		// Cancels any pending alarm built with the same receiver and request code 0, so opening
		// this screen discards a call scheduled earlier.
		CancelAlarm(getApplicationContext());		
		populateThemeImage();
		adRequest = new AdRequest.Builder().build();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		LinearLayout layAdMob = (LinearLayout) findViewById(R.id.layAdMob);
		layAdMob.addView(adView);
		adView.loadAd(adRequest);
		

		// Obtain the shared Tracker instance.
		FakeCallSMSApplication application = (FakeCallSMSApplication) getApplication();
		Tracker t = application.getTracker(FakeCallSMSApplication.TrackerName.APP_TRACKER);
		
        t.setScreenName("Create Fake Call");
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	

	/**
	 * Shows the preview for the saved theme; ids outside 1 to 3 show the first preview, but
	 * currentThemeId keeps the raw stored value and SetAlarm sends that.
	 */
	private void populateThemeImage() {
		currentThemeId = GamePreferences.restoreCurrentTheme(this);
		
		switch (currentThemeId) {
		case 1:
			imgTheme.setImageResource(R.drawable.theme_preview_1);
			break;
		case 2:
			imgTheme.setImageResource(R.drawable.theme_preview_2);
			break;
		case 3:
			imgTheme.setImageResource(R.drawable.theme_preview_3);
			break;
		default:
			imgTheme.setImageResource(R.drawable.theme_preview_1);
			break;
		}
		
	}



	/**
	 * Picking is only started for new custom calls; suggested items keep their stored picture.
	 */
	public void OnChooseImageClick(View v) {
		if(selectedSuggestedItem == -1){
			Crop.pickImage(this);
		}
		
	}
	
	public void OnChooseContactClick(View v){
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(intent, PICK_CONTACT);
	}
	
	/**
	 * Handles three results by request code: a picked image starts a crop, a finished crop is
	 * saved, and a picked contact fills the name and number fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            try {
				handleCrop(resultCode, data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
		switch (requestCode) {
        case (PICK_CONTACT) :
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
       	    // The display name comes from the Contacts row, and every phone row for that contact
       	    // id overwrites the number field, so the last phone returned is the one kept.
       	    while (c.moveToNext()) {
           	 String id =c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
           	 String name =c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
           	 edtName.setText(name);
           	String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
           	// HAS_PHONE_NUMBER arrives as a string; a value of 0 skips the phone query.
           	if (Integer.parseInt(hasPhone) > 0) {
           		Cursor phones = getContentResolver().query( 
           		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
           		ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{id}, null);
           		while (phones.moveToNext()) {
           			String phoneNumber=phones.getString(
           			phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
           			edtPhoneNumber.setText(phoneNumber);
           		}
           		phones.close();
           	    }
           	}
       	    c.close();
        }
        break;
		}
    }
	 /**
	  * Crops to a square into one fixed file in the cache directory, so each crop overwrites the
	  * previous one; the result comes back under Crop.REQUEST_CROP.
	  */
	 private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    /**
     * Copies the cropped image into a FakeCallImages folder on external storage under a random
     * name, shows it, and records the path in imageFromGalleryPath for OnCreatePrankCall and
     * SetAlarm.
     */
    private void handleCrop(int resultCode, Intent result) throws FileNotFoundException {
        if (resultCode == RESULT_OK) {
        	if(isExternalStorageAvailable()){
        		File sdCard = Environment.getExternalStorageDirectory();
            	File dir = new File(sdCard.getAbsolutePath() + "/FakeCallImages");
            	dir.mkdirs();
            	Random rand = new Random();
                // With min 1000 and max 99998 the call is nextInt(98999), giving 0 to 98998, so
                // file names run from cropped_image_1000.jpg to cropped_image_99998.jpg.
                int min = 1000, max = 99998;

                // nextInt is normally exclusive of the top value,
                // so add 1 to make it inclusive
                int randomNumber = rand.nextInt((max - min) + 1) + min;
        	try {
                Uri uri = Crop.getOutput(result);     
                InputStream image_stream=this.getContentResolver().openInputStream(uri);
                imageFromGalleryPath = dir.toString() + "/cropped_image_" + Integer.toString(randomNumber)+ ".jpg";
                FileOutputStream fileOutputStream = new FileOutputStream(imageFromGalleryPath);
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                bitmapFromGallery = BitmapFactory.decodeStream(image_stream);
                image_stream.close();
                imgImage.setImageBitmap(bitmapFromGallery);
                // Re-encodes the decoded bitmap as JPEG at quality 90 into the new file through
                // the buffered stream, which is flushed and closed before the path is used later.
                bitmapFromGallery.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
				bos.close();
               
            } catch (FileNotFoundException e) {
                // Without a whole copy the call goes without a picture.
                imageFromGalleryPath = "";
                bitmapFromGallery = null;
                imgImage.setImageResource(R.drawable.img_blank);
            } catch (IOException e) {
                imageFromGalleryPath = "";
                bitmapFromGallery = null;
                imgImage.setImageResource(R.drawable.img_blank);
			}
        	}else{
        		// Without mounted storage nothing is copied and imageFromGalleryPath keeps its
        		// earlier value.
        		Toast.makeText(this,"No SD card available. This call will not be saved!",Toast.LENGTH_SHORT).show();
        		
        	}
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
	 /**
	  * Only MEDIA_MOUNTED counts as available; read-only and every other state return false.
	  */
	 private boolean isExternalStorageAvailable() {
		    String state = Environment.getExternalStorageState();

		    Boolean isAvailable;

		    if(Environment.MEDIA_MOUNTED.equals(state)) {
		        isAvailable = true;
		    }
		    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		        isAvailable = false;
		    }
		    else {
		        isAvailable = false;
		    }
		    return isAvailable;
		}

	/**
	 * Requires a non-empty name and then a non-empty number, toasting for the first one missing;
	 * only new custom calls are inserted with type 0, and the screen closes once the alarm is set.
	 */
	public void OnCreatePrankCall(View v){		
		if(!edtName.getText().toString().equals("")){
			name = edtName.getText().toString();
			if(!edtPhoneNumber.getText().toString().equals("")){
				phoneNumber = edtPhoneNumber.getText().toString();
				if(selectedSuggestedItem == -1){
					MySQLiteHelper db = new MySQLiteHelper(this);
					db.addCallItem(new CallItem(name,phoneNumber,imageFromGalleryPath,0));
				}
				SetAlarm(this,delayTimeInMs);
				finish();
			}else
				Toast.makeText(getApplicationContext(), "Phone number is empty!", Toast.LENGTH_SHORT).show();

		}else
			Toast.makeText(getApplicationContext(), "Name is empty!", Toast.LENGTH_SHORT).show();

	}
	
	/**
	 * Sends the typed name and number and the selection index under the keys onCreate reads, then
	 * closes this screen.
	 */
	public void OnChooseThemeClick(View v){
		Intent myIntent = new Intent(this, ChooseThemeActivity.class);
		myIntent.putExtra("name",edtName.getText().toString());
		myIntent.putExtra("phone",edtPhoneNumber.getText().toString());
		myIntent.putExtra("selected",selectedSuggestedItem);
		startActivity(myIntent);
		finish();		
	}



	/**
	 * Packs the call into a broadcast intent for AlarmReceiver and schedules it once with
	 * RTC_WAKEUP at the current time plus the delay. The image extra holds a Bitmap when isBitmap
	 * is true and a drawable id when it is false, so the flag tells how to read it.
	 */
	public  void SetAlarm(Context context, int delayTimeInMs) {
		
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		
		intent.putExtra("name", name);
		intent.putExtra("is_fake_sms", false);
		intent.putExtra("phone", phoneNumber);
		intent.putExtra("theme", currentThemeId);
		
		
		// For custom calls the picture is decoded again from the saved path, or the blank drawable
		// is used when nothing was chosen; both are scaled to 250x250.
		if (selectedSuggestedItem == -1) {
			if (bitmapFromGallery == null)
				bitmapFromGallery = getResizedBitmap(BitmapFactory.decodeResource( context.getResources(), R.drawable.img_blank), 250, 250);
			else{
				bitmapFromGallery = getResizedBitmap(BitmapFactory.decodeFile(imageFromGalleryPath), 250, 250);
							
			}
			intent.putExtra("image", bitmapFromGallery);	
			intent.putExtra("isBitmap", true);
		}
		else{
			if(callLists.get(selectedSuggestedItem).getType() == 1){
				intent.putExtra("image",imageResId);
				intent.putExtra("isBitmap", false);
			}else{
				// File-based suggested items reuse the bitmap loaded in onCreate; only the blank
				// fallback here is 200x200.
				if (bitmapFromGallery == null)
					bitmapFromGallery = getResizedBitmap(BitmapFactory.decodeResource( context.getResources(), R.drawable.img_blank), 200, 200);
				intent.putExtra("image", bitmapFromGallery);	
				intent.putExtra("isBitmap", true);
			}

		}
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
		// receiver, so only one fake call is scheduled at a time.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,	
				PendingIntent.FLAG_CANCEL_CURRENT );	
		am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + delayTimeInMs),	pi);
	}

	/**
	 * The intent matches SetAlarm's by receiver and request code (extras play no part in
	 * matching), so cancel removes the scheduled call.
	 */
	public void CancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	/**
	 * Back goes to ChooseOptionActivity for custom calls and to ChooseSuggestedPrankActivity for
	 * suggested ones.
	 */
	@Override
	public void onBackPressed() {
		Intent myIntent;
		if(selectedSuggestedItem == -1)
			myIntent = new Intent(this, ChooseOptionActivity.class);
		else
			myIntent = new Intent(this, ChooseSuggestedPrankActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Maps the spinner position to a delay: positions 0 to 8 give 5 s, 10 s, 30 s, 1, 5, 15, 30
	 * and 45 min and 1 h; for example, position 5 gives 15 x 60000 = 900000 ms, and any other
	 * position falls back to 5 s.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		switch(position) {
		case 0:
			delayTimeInMs = 5000;
			System.out.print("5sec");
			break;
		case 1:
			delayTimeInMs = 10000;
			System.out.print("10");
			break;
		case 2:
			delayTimeInMs = 30000;
			System.out.print("30");
			break;
		case 3:
			delayTimeInMs = 60000;
			System.out.print("1");
			break;
		case 4:
			delayTimeInMs = 300000;
			System.out.print("5");
			break;
		case 5:
			delayTimeInMs = 900000;
			System.out.print("15");
			break;
		case 6:
			delayTimeInMs = 1800000;
			System.out.print("30");
			break;
		case 7:
			delayTimeInMs = 2700000;
			System.out.print("45");
			break;
		case 8:
			delayTimeInMs = 3600000;
			System.out.print("1h");
			break;
		default:
			delayTimeInMs = 5000;
			System.out.print("5sec");
			break;
		}
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
	/**
	 * Scales x and y by separate factors, so aspect ratio is not kept: a 500x250 bitmap sized to
	 * 250x250 uses 0.5 and 1.0; every caller here passes equal sizes.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	    }

	
	public void onStart() {

		super.onStart();

		// While the activity is started, instance() returns this object.
		CreateFakeCallActivity.inst = this;

		// inst variable will now hold the address of this instance.

		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		}

		



		@Override

		protected void onStop() {

		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		if (inst == this)
			inst = null;
		}
		
		/**
		 * Two-pass decode over one buffered stream, rewound between the passes: the first pass
		 * reads only the bounds, then the sample size doubles
		 * while both halved sizes stay at least 250; for example, 2000x1500 goes to scale 2, then
		 * 4, and stops because 1500/4/2 = 187.
		 */
		public Bitmap decodeFile(InputStream inputStream){
		     //Decode image size
		     BitmapFactory.Options o = new BitmapFactory.Options();
		     o.inJustDecodeBounds = true;
		     inputStream = new BufferedInputStream(inputStream);
		     inputStream.mark(Integer.MAX_VALUE);
		     BitmapFactory.decodeStream(inputStream,null,o);

		     //The new size we want to scale to
		     final int REQUIRED_SIZE=250;

		     //Find the correct scale value. It should be the power of 2.
		     int scale=1;
		     while(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE)
		         scale*=2;

		     //Decode with inSampleSize
		     BitmapFactory.Options o2 = new BitmapFactory.Options();
		     o2.inSampleSize=scale;
		     try {
		         inputStream.reset();
		     } catch (IOException e) {
		         return null;
		     }
		     return BitmapFactory.decodeStream(inputStream, null,o2);
		 }

}
