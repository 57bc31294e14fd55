/*
 * Robolectric tests of the game screen, played as a player would. Through start, tests store the
 * difficulty ("dif") and per-difficulty bests ("best-N") in the preferences, build MainActivity
 * and click its buttons. The right answer is found by evaluating the shown equation with EvalEx
 * and matching a button's text, so play can reach any score by answering that many right and then
 * one wrong. Sounds are checked through their MediaPlayer shadow state, and analytics and ads
 * through what is logged under the "Tracker" and "InterstitialAd" tags.
 */
package com.solvorix.mobile.mathgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.udojava.evalex.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * The preferences file these tests read and write for difficulty and best scores.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MathGamePrefs", Context.MODE_PRIVATE);

	/**
	 * The difficulty is saved before the activity is built because it is read at creation:
	 * start(3) gives toughness 3. Sound media info is registered first so that the activity's
	 * players can be created.
	 */
	private MainActivity start(int dif) {
		prefs.edit().putInt("dif", dif).commit();
		StartApp.registerSounds();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String text(MainActivity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	private boolean shown(MainActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The equation's value as EvalEx computes it; fails unless it is whole. */
	private String value(MainActivity a) {
		BigDecimal v = new Expression(text(a, R.id.equationText)).eval();
		// The failure message is the activity's eq field. After stripping trailing zeros, a scale
		// of 0 or less means a whole number: 12.000 passes, 2.5 fails.
		assertTrue(a.eq, v.stripTrailingZeros().scale() <= 0);
		return v.toBigInteger().toString();
	}

	/**
	 * Returns the first game button whose text equals (right) or differs from (wrong) the
	 * equation's value, which is recomputed for each button. If no button matches, it throws.
	 */
	private Button answer(MainActivity a, boolean right) {
		for (int id : a.gameButtonElements) {
			Button b = (Button)a.findViewById(id);
			if (b.getText().toString().equals(value(a)) == right) {
				return b;
			}
		}
		throw new AssertionError("no such answer");
	}

	/**
	 * Starts a game, answers the given number of equations right, then answers one wrong, so
	 * play(a, 2) ends the game with score 2.
	 */
	private void play(MainActivity a, int levels) {
		a.findViewById(R.id.playButton).performClick();
		for (int i = 0; i < levels; i++) {
			answer(a, true).performClick();
		}
		answer(a, false).performClick();
	}

	/**
	 * A sound counts as played when its player's shadow is in the STARTED state.
	 */
	private boolean played(android.media.MediaPlayer mp) {
		return shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void startShowsMenuWithSavedDifficultyAndBest() {
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solvorix.mobile.mathgame").getComponent().getClassName());
		// With no saved difficulty, toughness defaults to 1.
		assertEquals(1, Robolectric.buildActivity(MainActivity.class).setup().get().toughness);
		// Bests are kept per difficulty, so only "best-3" is loaded when the difficulty is 3.
		prefs.edit().putInt("best-3", 7).commit();
		MainActivity a = start(3);
		assertEquals(3, a.toughness);
		assertEquals(7, a.bestScore);
		assertTrue(shown(a, R.id.playButton) && shown(a, R.id.rateButton) && shown(a, R.id.hsbutton));
		assertTrue(!shown(a, R.id.equationText) && !shown(a, R.id.button1) && !shown(a, R.id.gameOverButton));
		assertEquals("Math Game", ((TextView)a.getActionBar().getCustomView()).getText().toString());
	}

	@Test
	public void rightAnswerAddsLevelAndRenewsEquationColourAndCountdown() {
		MainActivity a = start(1);
		a.findViewById(R.id.playButton).performClick();
		assertTrue(shown(a, R.id.equationText) && !shown(a, R.id.playButton));
		assertEquals("=", text(a, R.id.isEqualText));
		// At difficulty 1 the countdown starts at 0:05.
		assertEquals("0:05", text(a, R.id.timerText));
		assertEquals("0", text(a, R.id.levelText));
		// The clock is lowered first, to show that a right answer resets it to 0:05 rather than
		// leaving it running.
		a.time = 2;
		answer(a, true).performClick();
		assertTrue(played(a.mpPop));
		assertEquals("1", text(a, R.id.levelText));
		assertEquals("0:05", text(a, R.id.timerText));
		int colour = ((ColorDrawable)a.findViewById(R.id.rLayout).getBackground()).getColor();
		// After a right answer the background must change from that starting colour, and the
		// answer buttons' text takes the new colour.
		assertNotEquals(0xFF33B5E5, colour);
		assertEquals(colour, ((Button)a.findViewById(R.id.button1)).getCurrentTextColor());
		answer(a, true).performClick();
		assertEquals("2", text(a, R.id.levelText));
	}

	@Test
	public void answersAreThreeDifferentWithOneRightAndEquationsGrowWithLevel() {
		// Difficulty 4, played through 40 right answers, checks every level's buttons and
		// equation.
		MainActivity a = start(4);
		a.findViewById(R.id.playButton).performClick();
		for (int level = 0; level < 40; level++) {
			HashSet<String> answers = new HashSet<String>();
			for (int id : a.gameButtonElements) {
				answers.add(text(a, id));
			}
			assertEquals(3, answers.size());
			assertTrue(answers.contains(value(a)));
			String eq = text(a, R.id.equationText);
			// Removing digits leaves only the operators, so "12+3*4" gives "+*", a count of 2.
			int ops = eq.replaceAll("[0-9]", "").length();
			// Levels 0 to 4 have one operator, 5 to 9 have two, and later levels have at least
			// two.
			assertTrue(eq, level < 5 ? ops == 1 : level < 10 ? ops == 2 : ops >= 2);
			// Minus may appear from level 2, times from level 4 and divide from level 6.
			assertTrue(eq, level > 1 || !eq.contains("-"));
			assertTrue(eq, level > 3 || !eq.contains("*"));
			assertTrue(eq, level > 5 || !eq.contains("/"));
			answer(a, true).performClick();
		}
	}

	@Test
	public void wrongAnswerEndsGameAndSavesNewBest() {
		MainActivity a = start(1);
		// A best of 9 at difficulty 2 shows that bests are per difficulty: difficulty 1's best
		// becomes 2 while this one stays 9.
		prefs.edit().putInt("best-2", 9).commit();
		play(a, 2);
		assertTrue(played(a.mpFalse));
		assertTrue(!shown(a, R.id.equationText) && !shown(a, R.id.button1));
		assertTrue(shown(a, R.id.playButton) && shown(a, R.id.gameOverButton));
		assertEquals("Game Over\nScore: 2\nBest: 2\nNo medal. (But here's a ribbon)", text(a, R.id.gameOverButton));
		assertEquals(2, prefs.getInt("best-1", 0));
		assertEquals(9, prefs.getInt("best-2", 0));
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("End game - new best"));
		// Clicking the game-over panel hides it.
		a.findViewById(R.id.gameOverButton).performClick();
		assertTrue(!shown(a, R.id.gameOverButton));
		// A later, lower score of 1 leaves the stored best at 2, and a newly built activity loads
		// that 2.
		play(a, 1);
		assertEquals("Game Over\nScore: 1\nBest: 2\nNo medal. (But here's a ribbon)", text(a, R.id.gameOverButton));
		assertEquals(2, prefs.getInt("best-1", 0));
		assertEquals(2, start(1).bestScore);
	}

	@Test
	public void medalsGrowWithDifficulty() {
		// All three games run in one activity at difficulty 0. Scores 6, 11 and 21 earn bronze,
		// silver and gold, each shown as the button's bottom drawable (index 3).
		MainActivity a = start(0);
		int[] levels = {6, 11, 21};
		String[] medals = {"Bronze medal!", "Silver medal!", "Gold medal!"};
		int[] images = {R.drawable.bronze, R.drawable.silver, R.drawable.gold};
		for (int i = 0; i < 3; i++) {
			play(a, levels[i]);
			Button b = (Button)a.findViewById(R.id.gameOverButton);
			assertTrue(b.getText().toString().endsWith(medals[i]));
			assertEquals(images[i], shadowOf(b.getCompoundDrawables()[3]).getCreatedFromResId());
		}
		// At difficulty 1 the thresholds are higher: 10 still earns a ribbon and 11 earns bronze.
		a = start(1);
		play(a, 10);
		assertTrue(text(a, R.id.gameOverButton).endsWith("ribbon)"));
		play(a, 11);
		assertTrue(text(a, R.id.gameOverButton).endsWith("Bronze medal!"));
	}

	@Test
	public void countdownRunsOutAndEndsGame() throws Exception {
		MainActivity a = start(0);
		a.findViewById(R.id.playButton).performClick();
		// Difficulty 0 gives a 0:02 countdown.
		assertEquals("0:02", text(a, R.id.timerText));
		// Lets real time pass and runs pending main-thread work, for up to 50 rounds of 100 ms,
		// until the game-over panel shows.
		for (int i = 0; i < 50 && !shown(a, R.id.gameOverButton); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shown(a, R.id.gameOverButton));
		assertEquals("0:00", text(a, R.id.timerText));
		assertTrue(played(a.mpTime));
	}

	@Test
	public void aboutOneGameEndInThreeShowsAnAd() {
		MainActivity a = start(4);
		// Sixty games lost at once at difficulty 4. The loose bounds surround the 20 shown ads
		// that one end in three would give.
		for (int i = 0; i < 60; i++) {
			play(a, 0);
		}
		int ads = ShadowLog.getLogsForTag("InterstitialAd").size();
		assertTrue("" + ads, ads > 5 && ads < 40);
	}

	@Test
	public void rateOpensStorePageOrSaysSo() {
		MainActivity a = start(1);
		a.findViewById(R.id.rateButton).performClick();
		// The first click opens the store page for the package.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.solvorix.mobile.mathgame", intent.getDataString());
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("Rate button pressed"));
		// With activity checking on, starting an intent that nothing resolves throws. The second
		// click therefore takes the failure path and shows a toast.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.rateButton).performClick();
		assertEquals("Something went horribly wrong. Sorry :(", ShadowToast.getTextOfLatestToast());
	}
}
