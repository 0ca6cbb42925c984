package com.ralverex.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Lets the user make a custom call or pick one of the suggested callers.
 */
public class ChooseOptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_option);
	}

	// No "selected" extra, so CreateFakeCallActivity starts a new custom call.
	public void OnCustomCallClick(View v) {
		startActivity(new Intent(this, CreateFakeCallActivity.class));
		finish();
	}

	public void OnSuggestedCallClick(View v) {
		startActivity(new Intent(this, ChooseSuggestedPrankActivity.class));
		finish();
	}
}
