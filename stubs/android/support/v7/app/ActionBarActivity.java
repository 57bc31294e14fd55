// Stand-in for the support library's ActionBarActivity, which is not served here: a plain Activity, as the
// game only calls Activity's own members (getActionBar() among them).
package android.support.v7.app;

import android.app.Activity;

/**
 * A plain Activity here, with no getSupportActionBar, unlike the support library class.
 */
public class ActionBarActivity extends Activity {
}
