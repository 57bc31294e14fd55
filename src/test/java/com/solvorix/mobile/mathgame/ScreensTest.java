/*
 * Robolectric tests of the screens reached from the game: settings, about and high scores. Each
 * test builds MainActivity through main, opens a screen by menu item or button click, then builds
 * that screen from the intent MainActivity started. Stored preferences, messages logged under
 * fixed tags and view states show saving, restarting, sign-in, score submission and leaderboard
 * opening.
 */
package com.solvorix.mobile.mathgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * The preferences file the game and settings share for "dif" and "best-N".
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MathGamePrefs", Context.MODE_PRIVATE);

	/**
	 * Returns the controller rather than the activity, so a test can destroy it later. Sounds are
	 * registered first so that the activity's players can be created.
	 */
	private ActivityController<MainActivity> main() {
		StartApp.registerSounds();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Picks a menu item as a user does and gives the screen it starts. */
	private Intent pick(MainActivity main, int item) {
		RoboMenu menu = new RoboMenu(main);
		// The options menu is inflated into the RoboMenu first, so the item can be found and
		// handed to the selection handler.
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(item));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsSavesDifficultyAndMainRestartsWithIt() {
		// A best of 4 at difficulty 3 is stored so that the restarted game can be shown to load
		// the best for the newly chosen difficulty.
		prefs.edit().putInt("best-3", 4).commit();
		ActivityController<MainActivity> started = main();
		MainActivity main = started.get();
		Intent intent = pick(main, R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		RadioGroup group = (RadioGroup)settings.findViewById(R.id.difficulties);
		// With no saved difficulty, the second choice (index 1) is checked.
		assertTrue(((RadioButton)group.getChildAt(1)).isChecked());
		// A single click saves index 3, sets RESULT_OK and finishes the settings screen.
		group.getChildAt(3).performClick();
		assertEquals(3, prefs.getInt("dif", 1));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());

		// Handing RESULT_OK back to the game makes it finish and start a new MainActivity, which
		// is built below.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		// Destroying the game moves each of its three media players to the END state.
		started.destroy();
		for (MediaPlayer mp : new MediaPlayer[] {main.mpPop, main.mpFalse, main.mpTime}) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		}
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(4, main.bestScore);
		main.findViewById(R.id.playButton).performClick();
		// The restarted game plays at difficulty 3, whose countdown is 0:30.
		assertEquals("0:30", ((TextView)main.findViewById(R.id.timerText)).getText().toString());
		// A fresh settings screen shows the saved choice as checked.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((RadioButton)((RadioGroup)settings.findViewById(R.id.difficulties)).getChildAt(3)).isChecked());
	}

	@Test
	public void aboutSaysWhatTheGameIs() {
		Intent intent = pick(main().get(), R.id.action_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup)about.findViewById(android.R.id.content);
		// The about layout's first view is its text, which mentions an equation.
		assertTrue(((TextView)content.getChildAt(0)).getText().toString().contains("equation"));
	}

	/**
	 * When signed in, sign-in is disabled while sign-out and every leaderboard button are enabled
	 * with the main background. When signed out, all of this is reversed and the buttons use the
	 * disabled background.
	 */
	private void assertSignedIn(HighScoresActivity hs, boolean signedIn) {
		assertEquals(!signedIn, hs.findViewById(R.id.signIn).isEnabled());
		assertEquals(signedIn, hs.findViewById(R.id.signOut).isEnabled());
		for (int id : hs.buttonIds) {
			assertEquals(signedIn, hs.findViewById(id).isEnabled());
			assertEquals(signedIn ? R.drawable.mainbutton : R.drawable.disabledbutton,
					shadowOf(hs.findViewById(id).getBackground()).getCreatedFromResId());
		}
	}

	private String logs(String tag) {
		// Keeps only the messages, so the result reads like "[a, b]".
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList()).toString();
	}

	@Test
	public void highScoresSignInOpensLeaderboardsAndSubmitsSavedBests() {
		// A best of 5 at difficulty 1 and a best of 0 at difficulty 3. Only the first is expected
		// to be submitted on sign-in.
		prefs.edit().putInt("best-1", 5).putInt("best-3", 0).commit();
		MainActivity main = main().get();
		main.findViewById(R.id.hsbutton).performClick();
		HighScoresActivity hs = Robolectric.buildActivity(HighScoresActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// A new high-scores screen starts signed out.
		assertSignedIn(hs, false);
		hs.findViewById(R.id.signIn).performClick();
		assertSignedIn(hs, true);
		assertEquals("[submitScore " + hs.leaderboardKeys[1] + " 5]", logs("Leaderboards"));
		// Button i opens leaderboard i and logs a tracker event whose value is i.
		for (int i = 0; i < hs.buttonIds.length; i++) {
			hs.findViewById(hs.buttonIds[i]).performClick();
			assertEquals(hs.leaderboardKeys[i], shadowOf(hs).getNextStartedActivity().getStringExtra("leaderboardId"));
			assertTrue(logs("Tracker").contains("label=Show dif, value=" + i));
		}
		// Signing out disables the buttons again.
		hs.findViewById(R.id.signOut).performClick();
		assertSignedIn(hs, false);
		// The up arrow navigates up to the parent that the manifest names; the host does not start it.
		assertTrue(hs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), hs.getParentActivityIntent().getComponent().getClassName());
	}
}
