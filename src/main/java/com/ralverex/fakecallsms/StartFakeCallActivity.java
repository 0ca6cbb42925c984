/*
 * Runs the app's start screen. onCreate may fetch a promotional message from a remote JSON
 * service, loads a banner and an interstitial ad, logs a screen view, seeds the call database with
 * default contacts on first run and schedules a rating dialog on selected launch counts.
 * GamePreferences holds the state shared across launches: the date a promotion was last accepted,
 * the launch count and whether a five-star rating was given. The start button opens
 * ChooseOptionActivity and then shows the interstitial if it has finished loading. The Volley
 * queue exists only when the promotion check passed, and onDestroy stops it.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StartFakeCallActivity extends Activity {

	private InterstitialAd interstitialAd;
	private AdRequest adRequest;
	private AdView adView;
	/**
	 * Created only when checkForServerAdsDisplay passes, so it can be null in onDestroy.
	 */
	private RequestQueue queue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_fake_call);
		
		// The remote request is made only when no promotion was accepted yet or the last
		// acceptance is at least 72 hours old.
		if (checkForServerAdsDisplay()) {

			queue = Volley.newRequestQueue(this);
			String url = "http://prank-service.example/services/service_prank_call.php?method=fake_call_sms";

			JsonObjectRequest getRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							try {
								// The response arrives asynchronously, so the dialog is skipped if
								// the activity is already finishing.
								if (!isFinishing()) {

									final String appPackage = response
											.getString("package");
									// A dialog appears only when "result" is the string "true" and
									// the promoted package is not installed. A missing key throws
									// JSONException, which is caught, and nothing is shown.
									if (response.getString("result").equals(
											"true")
											&& !isAppInstalled(appPackage,
													StartFakeCallActivity.this)) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												StartFakeCallActivity.this);
										// The dialog is not cancelable, so OK is the only way to
										// close it.
										builder.setMessage(
												response.getString("message"))
												.setCancelable(false)
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int id) {

																startActivity(new Intent(
																		Intent.ACTION_VIEW,
																		Uri.parse("market://details?id="
																				+ appPackage)));
																// The date is saved only on OK, which restarts the
																// 72-hour wait. Without a tap, the next launch asks
																// the service again.
																GamePreferences
																		.saveLastDateAdShown(StartFakeCallActivity.this);
															}
														});
										AlertDialog alert = builder.create();
										alert.show();
									}
								}

							} catch (JSONException e) {
							}
						}
					}, new Response.ErrorListener() {

						// Failures are ignored. Since no date is saved, the next launch retries.
						@Override
						public void onErrorResponse(VolleyError error) {

						}

					});

			queue.add(getRequest);
		}
		
		
		// Create an ad request.
	    adRequest = new AdRequest.Builder().build();
		
		// Create an ad.
	    adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");

		// Add the AdView to the view hierarchy.
		LinearLayout layAdMob = (LinearLayout) findViewById(R.id.layAdMob);
		layAdMob.addView(adView);

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
		// Reuses the AdRequest built above for the interstitial.
		interstitialAd.loadAd(adRequest);
		
		Tracker t = ((FakeCallSMSApplication) this.getApplication())
				.getTracker(FakeCallSMSApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Start Fake Call");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Put default call items on DB
		// Insert call item
		MySQLiteHelper db = new MySQLiteHelper(this);
		// The existence check must run before the first insert, because addCallItem opens the
		// database through getWritableDatabase, which creates the file. After the first run the
		// file exists and the defaults are not added again. Each insert opens and closes the
		// database.
		if (!doesDatabaseExist(this.getApplication(), MySQLiteHelper.DATABASE_NAME)) {
			db.addCallItem(new CallItem("Andy", "+031564541", "img_kid", 1));
			db.addCallItem(new CallItem("My Cat", "+031564541", "img_cat", 1));
			db.addCallItem(new CallItem("My Dog", "+031564541", "img_dog", 1));
			db.addCallItem(new CallItem("Grandfather", "+031564541",
					"img_grendfather", 1));
			db.addCallItem(new CallItem("Grandmother", "+031564541",
					"img_grandermoth", 1));
			db.addCallItem(new CallItem("Boss", "+031564541", "img_boss", 1));
			db.addCallItem(new CallItem("Kim", "+031564541", "img_k", 1));
			db.addCallItem(new CallItem("UNKNOWN", "+001 555 010 0199",
					"img_blank", 1));
			db.addCallItem(new CallItem("President of Russia", "+031564541",
					"img_p", 1));
			db.addCallItem(new CallItem("President of US", "+031564541",
					"img_o", 1));
		}

		// The count read here is the value before this launch is counted. Example: a stored 4
		// shows no dialog and saves 5; the next launch reads 5 and schedules the dialog.
		int numGameLaunch = GamePreferences.restoreNumGameLaunch(this);
		boolean isFiveStarRating = GamePreferences
				.restoreIsFiveStarRating(this);

		if (!isFiveStarRating) {
			if (numGameLaunch == 2 || numGameLaunch == 5
					|| numGameLaunch == 13 || numGameLaunch == 18
					|| numGameLaunch == 28) {

				// The dialog is shown one second later, and only if the activity is not finishing
				// by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							showRateUsDialog();
						}
					}
				}, 1000);

			}
		}
		// The count is incremented on every launch, whether or not the dialog was scheduled or a
		// five-star rating exists.
		GamePreferences.saveNumGameLaunch(this, numGameLaunch + 1);
	}
	
	/**
	 * Returns true when the stored time is 0, which is treated as never shown, or when at least 72
	 * whole hours have passed. Integer division truncates: 71 h 59 min gives 71 and false, while
	 * 72 h gives true. A stored date in the future gives a difference of zero or less, and false.
	 */
	private boolean checkForServerAdsDisplay() {
		Calendar mCal = Calendar.getInstance();

		Date lastDateAdShow = GamePreferences.restoreLastDateAdShown(this);

		if (lastDateAdShow.getTime() == 0) {
			return true;
		}

		long diff = mCal.getTime().getTime() - lastDateAdShow.getTime(); // result in millis
		diff = diff / (60 * 60 * 1000);
		if (diff >= 72)
			return true;

		return false;
	}

	public void OnStartPrankCall(View v) {

		Intent myIntent = new Intent(StartFakeCallActivity.this, ChooseOptionActivity.class);
		
    	startActivity(myIntent);
    	// finish is called before the interstitial is shown. displayInterstitialAds shows it only
    	// if loading has completed and otherwise skips it.
    	finish();
    	
    	displayInterstitialAds();

	}

	 /**
	  * The dialog cannot be cancelled and closes on the first rating change. The bar starts at 0,
	  * so any tap changes it.
	  */
	 private void showRateUsDialog() {
			LayoutInflater inflater = LayoutInflater.from(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);

			View customDialogView = inflater.inflate(R.layout.dialog_rate, null, false);
			final RatingBar ratingBar = (RatingBar) customDialogView.findViewById(R.id.ratingBar);
			ratingBar.setRating(0.0f);

			builder.setCancelable(false);

			// Set your views and handle it the way you want
			builder.setView(customDialogView);

			final AlertDialog mAlertDialog = builder.create();
			mAlertDialog.show();

			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {

					// Only a full five stars opens the store page and sets the flag that stops
					// future prompts. Any lower rating only shows a toast, so the prompt can
					// appear again on a later listed launch count.
					if (rating == 5) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.fake.smscall.byfay")));
						GamePreferences.saveIsFiveStarRating(StartFakeCallActivity.this, true);
					} else {
						Toast.makeText(StartFakeCallActivity.this.getApplicationContext(), "Thanks for rating your rating", Toast.LENGTH_LONG)
								.show();
					}

					mAlertDialog.dismiss();

				}
			});
	}
	 
	 /**
	  * True only when the package manager knows packageName.
	  */
	 public static boolean isAppInstalled(String packageName, Context ctx) {
		 	// The result reflects only whether getPackageInfo throws NameNotFoundException; the
		 	// returned info is not used.
		 	PackageManager pm = ctx.getPackageManager();
		    boolean installed = false;
		    try {
		        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		        installed = true;
		    } catch (PackageManager.NameNotFoundException e) {
		        installed = false;
		    }
		    return installed;
	}
	 
	 public void displayInterstitialAds()
		{
			if (interstitialAd.isLoaded()) { 
				interstitialAd.show();
	        }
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

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// stop halts the queue's dispatcher threads so queued work stops with the activity.
			if (queue != null)
				queue.stop();
		}
		
		public boolean doesDatabaseExist(ContextWrapper context, String dbName) {
	        // getDatabasePath only builds the path. The file exists once any open of this database
	        // has created it.
	        File dbFile = context.getDatabasePath(dbName);
	        return dbFile.exists();
	    }


}
