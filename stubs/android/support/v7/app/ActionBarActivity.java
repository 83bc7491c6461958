// Stand-in for the support library's ActionBarActivity (support-v7 is not served here):
// a plain Activity whose support action bar is the platform's own.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {
	/**
	 * Returns the platform ActionBar, not the support library's own ActionBar type as the real
	 * class does.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
