package com.ralverex.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the three call screen themes; the tapped one is saved and the user goes back to
 * CreateFakeCallActivity with the name, phone and selected extras this screen was given.
 */
public class ChooseThemeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_theme);
	}

	// Each preview's tag holds its theme id, 1 to 3.
	public void OnThemeClick(View v) {
		GamePreferences.saveCurrentTheme(this, Integer.parseInt((String) v.getTag()));
		Intent myIntent = new Intent(this, CreateFakeCallActivity.class);
		myIntent.putExtras(getIntent());
		startActivity(myIntent);
		finish();
	}
}
