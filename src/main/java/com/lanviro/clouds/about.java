/*
 * Shows the About screen's layout; the activity keeps no state and handles no input.
 */
package com.lanviro.clouds;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class about extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
