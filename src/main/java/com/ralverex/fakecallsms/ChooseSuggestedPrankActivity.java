/*
 * Turns the stored callers into a tappable list of names and hands the tapped position on to
 * CreateFakeCallActivity, closing itself so the list is rebuilt on the next visit.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored callers in getAllCallItems order; the tapped row's index is the "selected"
 * extra that CreateFakeCallActivity looks up in the same list.
 */
public class ChooseSuggestedPrankActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_suggested_prank);

		List<String> names = new ArrayList<String>();
		// Names keep the order getAllCallItems returns; in the tests, callers added as Ann, Boss,
		// Kim are listed as Kim, Boss, Ann.
		for (CallItem callItem : new MySQLiteHelper(this).getAllCallItems()) {
			names.add(callItem.getName());
		}
		ListView lstCalls = (ListView) findViewById(R.id.lstCalls);
		lstCalls.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		lstCalls.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent myIntent = new Intent(this, CreateFakeCallActivity.class);
		// The list position is passed, not the row id, so both screens must read the list in the
		// same order.
		myIntent.putExtra("selected", position);
		startActivity(myIntent);
		finish();
	}
}
