/*
 * Hosts the settings screen. It creates AppData on the first onStart and sends COMMAND_INITAPP, so
 * the view is built through the command path. It then forwards lifecycle calls and the back and
 * menu keys to AppData. The action bar's Home button finishes the activity.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import jp.gr.java_conf.appdev.common.AppStatics;

public class MainActivity extends Activity {

	private AppData mAppData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			ActionBar actionBar = this.getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// AppData.onStart runs only on later starts; the first start constructs AppData instead,
		// which loads the settings.
		if (mAppData != null) {
			mAppData.onStart();
		} else {
			mAppData = new AppData(this);
			// initialization completed: show the view
			mAppData.sendCommand(AppStatics.COMMAND_INITAPP);
		}
	}

	@Override
	protected void onStop() {
		if (mAppData != null) {
			mAppData.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAppData != null) {
			mAppData.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mAppData != null) {
			// AppData saves the settings here, before the superclass pause runs.
			mAppData.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mAppData != null) {
			mAppData.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAppData != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// If AppData reports the press handled, returning false skips super.onKeyDown for
				// that press.
				if (mAppData.onBackKey()) {
					return false;
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The result is ignored, so the menu key always falls through to super.
				mAppData.onMenuKey();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
}
