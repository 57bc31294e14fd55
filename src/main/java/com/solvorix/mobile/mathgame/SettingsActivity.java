/*
 * Lets the player pick a difficulty from a radio group. The choice is stored as "dif" in the
 * preferences named by MainActivity.PREFS_NAME. The first change saves it, returns RESULT_OK and
 * closes the screen, so the caller can react to that result.
 */
package com.solvorix.mobile.mathgame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Child i of the group is difficulty i; the saved one is shown as chosen.
		final SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		RadioGroup group = (RadioGroup)findViewById(R.id.difficulties);
		// With nothing saved, child 1 is checked.
		group.check(group.getChildAt(settings.getInt("dif", 1)).getId());
		// The listener is attached only after the initial check, so showing the saved choice
		// neither saves nor closes the screen.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				settings.edit().putInt("dif", g.indexOfChild(g.findViewById(checkedId))).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
