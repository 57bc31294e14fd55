package com.solvorix.mobile.mathgame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric (not a test: it checks nothing). Run it with
 * mvn test -Dtest=StartApp; it writes the main screen, action bar included, to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The host's part: media info for the game's sounds, so MediaPlayer.create finds them. */
	static void registerSounds() {
		// Must run before a MainActivity is built. 200 is each sound's duration in milliseconds, 0
		// its preparation delay.
		for (int id : new int[] {R.raw.pop, R.raw.wrong, R.raw.time}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
	}

	@Test
	public void start() throws Exception {
		registerSounds();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// Measured and laid out at exactly 1080 by 1920 to match the bitmap, so the screen fills
		// the image.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, so it lands under target only when run from the module root, as Maven
		// does.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
