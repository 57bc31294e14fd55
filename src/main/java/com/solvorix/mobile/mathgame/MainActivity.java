/*
 * Runs a timed arithmetic quiz: each round builds a random equation string, evaluates it with
 * EvalEx, and shows the result among three shuffled answer buttons. A right answer raises the
 * level, recolours the screen and resets the countdown. A wrong answer or running out of time ends
 * the game, saves a per-difficulty best score in shared preferences, logs analytics events and
 * sometimes shows an interstitial ad. A background thread watches the wall clock and posts
 * one-second decrements to the UI thread; it shares the time, oldTime and gameRunning fields with
 * the click handlers.
 */
package com.solvorix.mobile.mathgame;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.udojava.evalex.Expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends ActionBarActivity  {

	/* All UI element ids, to lock them in same color etc.
	 */
	protected String colors[] = {"#33B5E5", "#AA66CC", "#99CC00", "#FFBB33","#FF4444"};
	/**
	 * Current accent colour; changeColor compares against it so the next colour differs, with up
	 * to 101 tries.
	 */
	protected String color = colors[0];
	/**
	 * Recoloured on each correct answer; every id here is cast to Button, so each must be a Button
	 * in the layout.
	 */
	protected int[] changeColorElements = {R.id.button1,R.id.button2,R.id.button3,R.id.playButton,
			R.id.rateButton,R.id.hsbutton,R.id.gameOverButton };
	protected int[] gameButtonElements = { R.id.button1,R.id.button2,R.id.button3 };
	/**
	 * Shown only during play, hidden at launch and by endGame.
	 */
	protected int[] gameElements = { R.id.button1,R.id.button2,R.id.button3,
		R.id.equationText,R.id.isEqualText,R.id.timerText,R.id.levelText};
	protected int[] gameSetupElements = {R.id.playButton,R.id.rateButton,R.id.hsbutton};
	protected int[] gameOverElements = {R.id.gameOverButton};

	
	/* Global variables regarding the game logic:
	 * -level
	 * -time
	 * -bestScore
	 */
	protected int level = 0;
	/**
	 * Seconds left for the current question; set from toughnessTimes on each correct answer,
	 * decremented by the clock tick, and checkTime ends the game once it drops below 1.
	 */
	protected int time = 0;
	/**
	 * Gates both pressValue and the clock thread's decrement, so clicks and ticks after game over
	 * do nothing.
	 */
	protected boolean gameRunning = false;
	/**
	 * Best score for the current difficulty only, read from the key "best-" plus the difficulty.
	 */
	protected int bestScore = 0;
	
	
	/* Preferences
	 */
	public static final String PREFS_NAME = "MathGamePrefs";
	
	
	/* Equation (as string) generating 
	 */
	protected String eq = "1+1";	//equation to solve
	protected String a1 = "1";		//first answer
	protected String a2 = "2";		//second answer
	protected String a3 = "3";		//third answer
	/**
	 * Right answer as an integer string; pressValue compares it to the pressed button's text by
	 * exact string equality.
	 */
	protected String ra = "2";		//right answer
	/**
	 * Not reset between equations, so the rule after a "*" or "/" (next operator must be "+" or
	 * "-") can carry into the next equation's first operator.
	 */
	protected String lastAddedOp = "";	//last operation added. (we can have only one operation with *"*"
	/**
	 * Last operand appended; "/" picks a divisor of it so the division is exact, and "*"
	 * overwrites it with the multiplier actually shown.
	 */
	protected int lastAddedNum = 0;		//last number added to equation
		
	
	/* Time variables.  
	 * -get current system time [s]
	 */
	protected long oldTime = 0;
	/**
	 * Whole seconds since the epoch; the clock thread ticks whenever the current second differs
	 * from oldTime.
	 */
	protected long currentTime = 0;
	
	
	/* Difficulty (toughness) variables
	 */
	protected int toughness = 1;
	/**
	 * Seconds per question, indexed by toughness, so toughness must be 0 to 4; the default
	 * difficulty 1 gives 5 seconds.
	 */
	protected int[] toughnessTimes = {2,5,10,30,3599};
	/**
	 * Text size of button1 sampled in onCreate.
	 */
	protected float defaultButtonSize = 0;
	
	/**
	 * Clock threads started by startClockThread, interrupted and joined by clearBackgroundThreads.
	 */
	protected List<Thread>  running;		//list of running background threads
	protected InterstitialAd mInterstitialAd;		//variable for interstitial advertisement
	
	protected MediaPlayer mpPop;	//pop sound
	protected MediaPlayer mpFalse;	//wrong sound
	/**
	 * The three players are created in onCreate and released in onDestroy.
	 */
	protected MediaPlayer mpTime;	//time sound
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Set action bar theme
		
		createCutomActionBarTitle();
		ActionBar bar = getActionBar();
		// Starts on the first palette colour, matching the initial value of color.
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colors[0])));
		running = new ArrayList<Thread>();
		
		//add listener to gameButtonElements
		for (int i=0;i<gameButtonElements.length;i++ ) {
			Button b = (Button)findViewById(gameButtonElements[i]);
			if (i==0) {
				defaultButtonSize = b.getTextSize();
			}
			final OnClickListener bl = new OnClickListener() {
					@Override
					public void onClick ( View v ) {
						pressValue(((Button)v).getText().toString());
					}	
			};
			b.setOnClickListener(bl);
		}
		
		//add listener to playButton
		Button b = (Button)findViewById(R.id.playButton);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick ( View v ) {
				setUpGame();
			}	
		});
		
		//add listener to rateButton
		Button rb = (Button)findViewById(R.id.rateButton);
		rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick ( View v ) {
				// Opens the store listing for this package; if no app handles the market URI, a
				// toast is shown and the rate event is never sent.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				try {
					MainActivity.this.startActivity(goToMarket);
					// Get tracker.
					Tracker t = ((MathGameApplication) getApplication()).getTracker(
							MathGameApplication.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder()
							.setCategory("EventLog")
							.setAction("Rate")
							.setLabel("Rate button pressed")
							.build());
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, 
							"Something went horribly wrong. Sorry :(", Toast.LENGTH_LONG).show();
				} 
			}	
		});
		
		//add listener to hsbutton
		Button hsb = (Button)findViewById(R.id.hsbutton);
		hsb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick ( View v ) {
				Intent launchNewIntent = new Intent(MainActivity.this,HighScoresActivity.class); 
		        startActivity(launchNewIntent);	
			}	
		});
		
		//add listener to gameOverButton
		Button b2 = (Button)findViewById(R.id.gameOverButton);
		// Only hides the game-over panel; endGame has already made the setup buttons visible
		// again.
		b2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick ( View v ) {
					hideGameOverElements();
				}	
			});
		
		// At launch only the setup buttons remain visible.
		hideGameElements();
		hideGameOverElements();
		
		//get preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Difficulty is stored under "dif" with default 1; the best score is read for that
		// difficulty, e.g. dif 2 reads "best-2".
		int dif=settings.getInt("dif", 1);
		int best = settings.getInt("best-"+dif, 0);
		this.toughness = dif;
		this.bestScore = best;
		
		//Google analytics part...
		((MathGameApplication)this.getApplication()).getTracker(MathGameApplication.TrackerName.APP_TRACKER);
		
		// Starts loading the first interstitial so it may be ready when a game ends.
		prepareAd();
		mpPop = MediaPlayer.create(this, R.raw.pop);
		mpFalse = MediaPlayer.create(this, R.raw.wrong);
		mpTime = MediaPlayer.create(this, R.raw.time);		
		
		
	}

	
	private void prepareAd(){
		// A new ad object is created and loaded each time; displayAd calls this again right after
		// showing one.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		mInterstitialAd.loadAd(adRequestBuilder.build());
		
	}
	
	public void displayAd(){
		// If the ad has not finished loading, nothing is shown and no new request is made.
		if(mInterstitialAd.isLoaded()) {
			 mInterstitialAd.show();
			 prepareAd();
		}
	}
	
	/* Depending on current situation (level,
	 * etc) renews all texts etc. Call each time
	 * game state changes.
	 */
	private void updateUIElements() {
		//update updateUITime
		updateUITime();
		//update level
		updateUILevel();
		//update gameOverButton
		updateUIGameOver();
		//update equation and anwsers
		updateUIEquation();
	}

	
	private void updateUIGameOver() {
		Button b = (Button)findViewById(R.id.gameOverButton);
		String medalString = "No medal. (But here's a ribbon)";
		Drawable medal = getResources().getDrawable(R.drawable.youtried);
		// Thresholds scale with difficulty: with toughness 1, n is 2, so bronze needs more than
		// 10, silver more than 20, gold more than 40; the checks run in rising order, so the
		// highest one passed wins.
		int n = (toughness+1);
		if (level>5*n) {
			medalString = ("Bronze medal!");
			medal = getResources().getDrawable(R.drawable.bronze);
		}
		if (level>10*n) {
			medalString = ("Silver medal!");
			medal = getResources().getDrawable(R.drawable.silver);
		}
		if (level>20*n) {
			medalString = ("Gold medal!");
			medal = getResources().getDrawable(R.drawable.gold);
		}
		// Also refreshed during play through updateUIElements, while the button is hidden.
		b.setText("Game Over\nScore: "+level+"\nBest: "+bestScore+"\n"+medalString);
		b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, medal);
	}

	
	private void updateUIEquation() {
		AutofitTextView tv1 = (AutofitTextView)findViewById(R.id.equationText);
		Button b1 = (Button)findViewById(R.id.button1);
		Button b2 = (Button)findViewById(R.id.button2);
		Button b3 = (Button)findViewById(R.id.button3);
		tv1.setText(eq);
		b1.setText(a1);
		b2.setText(a2);
		b3.setText(a3);
		//resize all buttons so larges fits
		int s = resizeButton(R.id.button1);
		int s2 = resizeButton(R.id.button2);
		int s3 = resizeButton(R.id.button3);
		if (s2<s) {
			s=s2;
		}
		if (s3<s) {
			s=s3;
		}
		b1.setTextSize(s);
		b2.setTextSize(s);
		b3.setTextSize(s);
	}

	
	/**
	 * Grows the text size from 4 in steps of 4 while the measured text fits inside 75% of the
	 * width and half the height, stepping back once the width overshoots. Before layout the width
	 * and height are 0, so nothing fits and 4 is returned.
	 */
	protected int resizeButton(int idB) {
		int step = 4;
		int textSize = 4;
		Button b = (Button)findViewById(idB);
		int w = (int) Math.floor(b.getWidth()*0.75);
		int h = (int) Math.floor(b.getHeight()/2);
		String text = b.getText().toString();
		Paint p = b.getPaint();
		// Setting the size updates the button's own Paint, so later measurements with p reflect
		// the new size.
		b.setTextSize(textSize);
		int[] s = getTextSize(p,text);
		while (true) {
			if (s[0]<w && s[1]<h) {
				textSize+=step;	//increase textSize by step
				b.setTextSize(textSize);
				s = getTextSize(p,text);
				if (s[0]>w) {
					textSize-=step;
					break;
				}
			} else {
				break;
			}
		}
		return textSize;
	}
	
	/**
	 * Returns the tight pixel bounds of the drawn glyphs as {width, height}.
	 */
	protected int[] getTextSize(Paint textPaint,String s) {
		// Measure the text bounds in pixels
		Rect bounds = new Rect();
		textPaint.getTextBounds(s, 0, s.length(), bounds);
		// Return the text width and height in pixels
		int[] o = {bounds.width(),bounds.height()};
		return o;
	}
	
	private void updateUITime() {
		TextView tv = (TextView)findViewById(R.id.timerText);
		// Formats minutes and seconds, e.g. 75 gives "1:15" and 65 gives "1:05".
		int m = time/60;
		int s = time%60;
		if (s<10) {
			tv.setText(m+":0"+s);
		} else {
			tv.setText(m+":"+s);
		}
	}
	
	private void updateUILevel() {
		TextView tv = (TextView)findViewById(R.id.levelText);
		tv.setText(""+level);
	}
	
	
	/* Controlls for generating equation
	 */
	private void generateLevel(int level) {
		// Tries up to 101 times for an equation whose text differs from the previous one, then
		// evaluates it and derives the answer buttons.
		int nums = getAvailableNumbers(level);
		String oldq = this.eq;
		ArrayList<String> ops = getAvailableOperations(level);
		int wd=0;
		while (true) {
			this.eq = generateEquation(nums,ops,level);
			if (oldq.compareTo(this.eq)!=0) {
				break; //as soon as new equation is different
			}
			wd+=1;
			if (wd>100) {
				break; //just to stop the while
			}
		}
		Expression expression = new Expression(this.eq);
		// toBigInteger drops any fraction; "/" is only given a divisor of the preceding operand,
		// so the division itself stays whole.
		this.ra = expression.eval().toBigInteger().toString();
		generateAnwsers();
	}
		
	/**
	 * Starts with the right answer and inserts each new, distinct wrong answer at a random index,
	 * so the right answer ends up in a random position. Gives up after 501 tries and fills the
	 * missing slots with fixed text.
	 */
	private void generateAnwsers() {
		ArrayList<String> ans = new ArrayList<String>();
		int wd = 0;
		ans.add(this.ra);
		while (true) {
			String n = generateWrong();	//get new wrong answer
			//if not already generated then add
			if (!ans.contains(n)) {
				Random r = new Random();
				// nextInt(size+1) allows every slot including the end; with a list of one item the
				// wrong answer lands before or after it.
				ans.add(r.nextInt(ans.size()+1),n);	//add to answers
			}
			if (ans.size()>=3) {
				break;
			}
			wd+=1;
			if (wd>500) {
				break; //just to stop the while
			}
		}
		if (ans.size()>2) {
			this.a1 = ans.get(0);
			this.a2 = ans.get(1);
			this.a3 = ans.get(2);
		} else {
			if (ans.size()==0) {
				this.a1 = "Sorry";
				this.a2 = ", a bug";
				this.a3 = "occured :(";
			}
			if (ans.size()==1) {
				this.a1 = ans.get(0);
				this.a2 = "Bug :(";
				this.a3 = "Sorry :(";
			}
			if (ans.size()==2) {
				this.a1 = ans.get(0);
				this.a2 = ans.get(1);
				this.a3 = "Bug :(";
			}
		}
	}
	
	/**
	 * Half the time the result is shifted by 1 to 5 or scaled by up to 39%; otherwise the first
	 * "+" or "-" in the equation is swapped and the changed equation evaluated. If that operator
	 * is absent, the result is shifted by one.
	 */
	private String generateWrong() {
		String s;
		Integer correct = Integer.parseInt(this.ra);
		Random r = new Random();
		if (r.nextBoolean()) {	//oh let's mess with result directly
			if (r.nextBoolean()) {		//add simple error
				if (r.nextBoolean()) {
					s=""+(correct+(r.nextInt(5)+1));
				} else {
					s=""+(correct+(r.nextInt(5)+1)*(-1));
				}
			} else {					//add error by percentages
				int percent = r.nextInt(40);
				if (r.nextBoolean()) {
					// Integer division truncates: correct 25 with percent 10 gives 25*90/100 = 22.
					// Percent 0 yields the right answer itself, which generateAnwsers rejects as a
					// duplicate.
					s=""+((correct*(100-percent))/100);
				} else {
					s=""+((correct*(100+percent))/100);
				}
			}
		} else {						//oh let's mess with the equation
			String eqc = new String(this.eq);
			if (r.nextBoolean()) {	//switch "-" with "+"
				int loc = eqc.indexOf("+");
				if (loc>0) {
					// Only the first occurrence is swapped, e.g. "3+4*2" becomes "3-4*2", giving
					// -5 as a wrong answer.
					eqc = eqc.substring(0, loc) + "-" + eqc.substring(loc+1);
					Expression expression = new Expression(eqc);
					s = expression.eval().toBigInteger().toString();
					return s;
				}
			} else {				//switch "+" with "-"
				int loc = eqc.indexOf("-");
				if (loc>0) {
					eqc = eqc.substring(0, loc) + "+" + eqc.substring(loc+1);
					
					Expression expression = new Expression(eqc);
					s = expression.eval().toBigInteger().toString();
					return s;
				}
			}
			if (r.nextBoolean()) {			//add one to answer
				s = ""+(correct+1);
			} else {						//remove one from answer
				s = ""+(correct-1);
			}
		}
		return s;
	}
	
	/**
	 * One starting number followed by the number of operations chosen for the level.
	 */
	private String generateEquation(int nums,ArrayList<String> ops, int level) {
		Random r = new Random();
		int numofOperations = getNumOfOperations(level,r);
		String o = ""+getN(nums,r);
		for (int i=0;i<numofOperations;i++) {
			o = addOperation(o,nums,ops,r);
		}
		return o;
	}
		
	private String addOperation(String e,int nums, ArrayList<String> ops, Random r) {
		String operation;
		String o = e;
		int wd=0;
		// After "*" or "/" only "+" or "-" may follow, which keeps the operand that precedes a "/"
		// a plain number.
		if (this.lastAddedOp.compareTo("/")==0 || this.lastAddedOp.compareTo("*")==0) {
				if (r.nextBoolean()) {
					operation = "+";
				} else {
					operation = "-";
				}
		} else {
			 while (true) {
					operation = getO(ops,r);
					if (operation.compareTo(this.lastAddedOp)!=0) {
						break; //as soon as new operation is different
					}
					wd+=1;
					if (wd>100) {
						break; //just to stop the while
				}
			}
		}
		
		// add to equation!
		if (operation == "*") {
			o=o+operation;
			// The multiplier is n/4+2, so with nums 20 factors range from 2 to 7; e.g. n 9 gives
			// 4, and lastAddedNum is set to match.
			o=o+(getN(nums,r)/4+2);
			this.lastAddedNum=this.lastAddedNum/4+2;
		}
		if (operation == "+" || operation == "-") {
			o=o+operation;
			o=o+getN(nums,r);
		}
		if (operation == "/") {
			// Divisors exclude 1 and the number itself, e.g. 12 gives [2,3,4,6]; for 7 the list is
			// empty and "+" or "-" is used instead.
			ArrayList<Integer> delitelji = getDelitelje(this.lastAddedNum);
			if (delitelji.size()==0) {
				if (r.nextBoolean()) {
					operation = "+";
				} else {
					operation = "-";
				}
				o=o+operation;
				o=o+getN(nums,r);
			} else {
				this.lastAddedNum=delitelji.get(r.nextInt(delitelji.size()));
				o=o+operation;
				o=o+this.lastAddedNum;
			}
		}
		
		//set last added operation
		this.lastAddedOp = operation;
		return o;
	}
			
	/**
	 * Collects every divisor from 2 to x-1; the result is empty for primes and any x of 3 or less.
	 */
	private ArrayList<Integer> getDelitelje(int x) {
		ArrayList<Integer> o = new ArrayList<Integer>();
		for (int i=2;i<x;i++) {
			if (x%i==0) {
				o.add(i);
			}
		}
		return o;
	}
			
	private int getNumOfOperations(int level,Random r) {
		if (level < 5) {
			return 1;
		} else if (level < 10) {
			return 2;
		} else {
			// E.g. level 18 gives nextInt(3)+2, so 2 to 4 operations; level 10 gives exactly 2.
			return r.nextInt(level/6) + 2;
		}
	}
	
	private Integer getN(int nums, Random r) {
		// Numbers run from 1 to nums and are also recorded for the following "*" or "/".
		this.lastAddedNum = r.nextInt(nums) + 1;
		return this.lastAddedNum;
	}
		
	private String getO(ArrayList<String> ops, Random r) {
		if (ops.size() == 1) {
			return ops.get(0);
		} else {
			return ops.get(r.nextInt(ops.size()));
		}
	}
	
	private int getAvailableNumbers(int level){
		int nums = 0;
    	// Levels 0 to 2 draw from 1..3, levels 3 to 14 from 1..level, and higher levels from
    	// 1..20.
    	if (level < 3 ) {
    		nums= 3;
    	} else if (level < 15) {
    		nums=level;
    	} else {
    		nums=20;
    	}
    	return nums;
	}
	
	private ArrayList<String> getAvailableOperations(int level){
		ArrayList<String> ops = new ArrayList<String>();
    	ops.add("+");
    	if (level > 1) {
    		ops.add("-");
    	}
    	if (level > 3) {
    		ops.add("*");
    	}
    	if (level > 5) {
    		ops.add("/");
    		// With five entries from level 6, "/" is drawn two times in five before the no-repeat
    		// retry applies.
    		ops.add("/"); //increase probability
    	}
    	return ops;
	}
	
	
	/*
	 * Updates the level and times according to situation
	 */
	private void pressValue(String val) {
		if (gameRunning) { //as a precausion
			if (val.compareTo(this.ra)==0) {
				this.mpPop.start();
				changeColor();
				level+=1;
				generateLevel(level);
				// Each question gets the full time again; unused seconds are not carried over.
				time=toughnessTimes[toughness];
				// Restarting the second prevents the clock thread from decrementing immediately
				// after an answer.
				oldTime=(System.currentTimeMillis()/1000);
			} else {
				this.mpFalse.start();
				endGame();
			}
			updateUIElements();
		}	
	}
	
	private void checkTime() {
		if (time<1) {
			this.mpTime.start();
			endGame();
		}
	}
	
	/**
	 * updateUIEquation runs again after generateLevel because updateUIElements above still showed
	 * the previous equation. Each game starts its own clock thread, which endGame stops.
	 */
	private void setUpGame() {
		hideGameSetupElements();
		hideGameOverElements();
		showGameElements();
		level=0;
		oldTime=(System.currentTimeMillis()/1000);
		time = toughnessTimes[toughness];
		gameRunning = true;
		updateUIElements();
		generateLevel(level);
		updateUIEquation();
		startClockThread();
	}
	
	private void endGame() {
		gameRunning = false;
		Random r = new Random();
		// An ad is attempted on about one game in three.
		if (r.nextInt(3)==0) {
			displayAd();
		}
		//Google Analytics
		Tracker t = ((MathGameApplication)this.getApplication()).getTracker(MathGameApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			.setCategory("EventLog")
			.setAction("End game")
			.setLabel("Difficulty = "+this.toughness)
			.setValue(level)
			.build());
		//Google Analytics (in case of breaking the record)
		if (this.level>this.bestScore) {
			bestScore=this.level;
			//Save
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("best-"+this.toughness, bestScore);
			editor.commit();
			t.send(new HitBuilders.EventBuilder()
			.setCategory("EventLog")
			.setAction("End game - new best")
			.setLabel("Difficulty = "+this.toughness)
			.setValue(level)
			.build());
		}
		updateUIElements();
		hideGameElements();
		showGameSetupElements();
		showGameOverElements();
		// Stops the clock thread so it no longer polls once the game is over.
		clearBackgroundThreads();
	}
	
	/*
	 * Randomly changes tehcolor only if it is different
	 * then current one. Gives best results if color changed 
	 * only once per level.
	 */
	private void changeColor() {
		String newColor;
		Random r  = new Random();
		int wd = 0;
		while (true) {
			newColor = colors[r.nextInt(colors.length)];
			if (newColor.compareTo(this.color)!=0) {
				break; //as soon as new color is different
			}
			wd+=1;
			if (wd>100) {
				break; //just to stop the while
			}
		}
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rLayout);
		rl.setBackgroundColor(Color.parseColor(newColor));
		for (int i=0;i<changeColorElements.length;i++ ) {
			Button b = (Button)findViewById(changeColorElements[i]);
			b.setTextColor(Color.parseColor(newColor));
		}
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(newColor)));
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		this.color=newColor;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	/* Methods that controll visibility
	 * of different parts of UI.
	 */
	private void hideGameElements() {
		// INVISIBLE keeps each view's layout space, so button widths stay measurable for
		// resizeButton.
		for (int i=0;i<gameElements.length;i++ ) {
			findViewById(gameElements[i]).setVisibility(View.INVISIBLE);
		}
	}
	
	private void showGameElements() {
		for (int i=0;i<gameElements.length;i++ ) {
			findViewById(gameElements[i]).setVisibility(View.VISIBLE);
		}
	}
	
	private void hideGameSetupElements() {
		for (int i=0;i<gameSetupElements.length;i++ ) {
			findViewById(gameSetupElements[i]).setVisibility(View.INVISIBLE);
		}
	}
	
	private void showGameSetupElements() {
		for (int i=0;i<gameSetupElements.length;i++ ) {
			findViewById(gameSetupElements[i]).setVisibility(View.VISIBLE);
		}
	}
	
	private void hideGameOverElements() {
		for (int i=0;i<gameOverElements.length;i++ ) {
			findViewById(gameOverElements[i]).setVisibility(View.INVISIBLE);
		}
	}
	
	private void showGameOverElements() {
		for (int i=0;i<gameOverElements.length;i++ ) {
			findViewById(gameOverElements[i]).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent launchNewIntent = new Intent(MainActivity.this,SettingsActivity.class); 
			launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // Any return from settings triggers onActivityResult, which restarts this activity so
	        // the chosen difficulty is read again in onCreate.
	        startActivityForResult(launchNewIntent, 1);
		}
		if (id == R.id.action_about) {
			Intent launchNewIntent = new Intent(MainActivity.this,AboutActivity.class); 
	        startActivity(launchNewIntent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * Background thread that counts down the game time once per second.
	 */
	 protected void startClockThread() {
			// Sleeping 200 ms and comparing whole seconds means a tick fires within about 200 ms
			// of each second boundary; the decrement, display and game-over check run on the UI
			// thread.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						// An interrupt during sleep throws InterruptedException, which is caught
						// below and ends run.
						while (!isInterrupted()) {
							Thread.sleep(200);
							if (gameRunning) {
								currentTime=(System.currentTimeMillis()/1000);
								if (currentTime!=oldTime) {
									oldTime=currentTime; //update
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											time-=1;
											updateUITime();
											checkTime();
										}
									});
								}
							}
						 }
					} catch (InterruptedException e) {
					}
				}
			};
			this.running.add(t);
			t.start();
		}

	 private void clearBackgroundThreads() {
		 // Each thread is interrupted, then joined for up to 500 ms, and stopped if it is still
		 // alive.
		 for (int i=0; i<running.size();i++) {	//clear all
		    	if (running.get(i)!=null) {
		    		running.get(i).interrupt();	//interupt 
		    		try {
						running.get(i).join(500);	//try to make a graceful exit
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
			    	if (running.get(i).isAlive()) {		//if still running KILL IT!!!
			    		Log.e("onDestroy", "Serious problem with killing thread!");
			    		running.get(i).stop();
			    	}
		    	}
		    }
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Ignores the request and result codes and relaunches with the same intent, so onCreate
	     // reloads the preferences.
	     Intent intent = getIntent();
	     finish();
	     startActivity(intent);
	 } 
	 

	/**
	 * Replaces the default title with the inflated custom view and hides the icon behind a
	 * transparent drawable.
	 */
	private void createCutomActionBarTitle() {
		// Create a custom view "title" for actionbar
		getActionBar().setDisplayShowCustomEnabled(true); // enable it to display
		getActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.title, null);
		getActionBar().setCustomView(v);
		getActionBar().setIcon(new ColorDrawable(
				getResources().getColor(android.R.color.transparent)));
		getActionBar().setDisplayHomeAsUpEnabled(true);
				
	}
	
	  @Override
	  protected void onStart() {
	    super.onStart();
	    // Reports activity start and stop to Google Analytics.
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
	    // Stops clock threads and frees the three sound players.
	    clearBackgroundThreads();
	    mpPop.release();
	    mpFalse.release();
	    mpTime.release();
	  }

}
