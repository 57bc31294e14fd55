/*
 * Shows a screen where the player signs in to the games service, opens one of five leaderboards
 * and uploads locally stored best scores. The sign-in callbacks and the sign-out button switch the
 * sign-in, sign-out and difficulty buttons as a group, and every enable change is paired with a
 * background swap. After a successful sign-in, each stored best score is submitted to the
 * leaderboard at the same index. Screen start and stop are reported to analytics from onStart and
 * onStop.
 */
package com.solvorix.mobile.mathgame;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

public class HighScoresActivity extends BaseGameActivity {

	public static final String PREFS_NAME = "MathGamePrefs";
	
	/**
	 * Parallel to buttonIds and to the "best-<index>" preference keys, so index i must mean the
	 * same difficulty in all three; each loop uses its own array's length, so the arrays must stay
	 * the same size.
	 */
	protected String[] leaderboardKeys = {"CgkI8tmEu-QQEAIQAA" , "CgkI8tmEu-QQEAIQAg" , "CgkI8tmEu-QQEAIQAw" , "CgkI8tmEu-QQEAIQBA" , "CgkI8tmEu-QQEAIQBQ" };
	protected int[] buttonIds = { R.id.dif1, R.id.dif2, R.id.dif3, R.id.dif4, R.id.dif5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_high_scores);
		
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33B5E5")));
		createCutomActionBarTitle();
		
		Button b = (Button)findViewById(R.id.signIn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beginUserInitiatedSignIn();
				
			}
			
		});
		Button b2 = (Button)findViewById(R.id.signOut);
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the screen back in the signed-out state by hand, with the same steps as
				// onSignInFailed.
				signOut();
				findViewById(R.id.signIn).setEnabled(true);
				findViewById(R.id.signOut).setEnabled(false);
				setButtonBg(R.id.signIn, true);
				setButtonBg(R.id.signOut, false);
				setAllButtons(false);
				
			}
		});
		
		for (int i=0;i<buttonIds.length;i++) {
			Button bt = (Button)findViewById(buttonIds[i]);
			// The loop index is copied to a final local so the listener can capture it; for
			// example, the third button captures 2, opens leaderboardKeys[2] and sends 2 as the
			// event value.
			final int id = i;
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("HS", "opening "+id);
					startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardKeys[id]), 1);
					Tracker t = ((MathGameApplication) getApplication()).getTracker(MathGameApplication.TrackerName.APP_TRACKER);	
					t.send(new HitBuilders.EventBuilder()
						   .setCategory("EventLog")
						   .setAction("HighScores")
						   .setLabel("Show dif")
						   .setValue(id)
						   .build());
					 
				}
			});
			
		}
		
		((MathGameApplication) getApplication()).getTracker(MathGameApplication.TrackerName.APP_TRACKER);
		
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void createCutomActionBarTitle()
	{
		// Hides the default title and shows the inflated title layout, with a transparent icon and
		// the up arrow enabled.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.title, null);
		getActionBar().setCustomView(v);
		getActionBar().setIcon(
				   new ColorDrawable(getResources().getColor(android.R.color.transparent)));
 

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onSignInSucceeded() {
		findViewById(R.id.signIn).setEnabled(false);
		findViewById(R.id.signOut).setEnabled(true);
		setButtonBg(R.id.signIn, false);
		setButtonBg(R.id.signOut, true);
		setAllButtons(true);
		// Runs only after sign-in succeeds, so the scores go out through the client that has just
		// connected.
		sendHighScores();
	}
	
	@Override
	public void onSignInFailed() {
		findViewById(R.id.signIn).setEnabled(true);
		findViewById(R.id.signOut).setEnabled(false);
		setButtonBg(R.id.signIn, true);
		setButtonBg(R.id.signOut, false);
		setAllButtons(false);
	}
	
	/**
	 * Enables or disables every difficulty button and switches its background to match.
	 */
	public void setAllButtons(boolean enable) {
		for (int i=0;i<buttonIds.length;i++) {
			findViewById(buttonIds[i]).setEnabled(enable);
			setButtonBg(buttonIds[i], enable);
		}
	}
	
	
	private void sendHighScores() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		for (int i=0;i<leaderboardKeys.length;i++) {
			// A missing key reads as 0, so it is skipped. For example, a stored best-3 of 120 is
			// sent to leaderboardKeys[3], and scores of 0 or less are never sent.
			int best = settings.getInt("best-"+i,0);
			if (best > 0) {
				Games.Leaderboards.submitScore(getApiClient(), leaderboardKeys[i], best);
			}
		}
	}
	
	
	private void setButtonBg(int buttonId, boolean enabled)
	{
		int id = R.drawable.mainbutton;
		if (!enabled) {
			id = R.drawable.disabledbutton;
		}
		Button b = (Button)findViewById(buttonId);
		// setBackground exists only from Jelly Bean (API 16), so older devices use
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    b.setBackgroundDrawable(getResources().getDrawable(id));
		} else {
		    b.setBackground(getResources().getDrawable(id));
		}
	}
		
	@Override
	protected void onStart() {
	    super.onStart();
	    // Paired with reportActivityStop in onStop, so analytics sees when this screen is shown
	    // and when it is left.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}	

	
}
