/*
 * Hosts the step-customizing screen and forwards its lifecycle and key events to an AppData. The
 * AppData is made in the first onStart, not in onCreate, and is at once sent COMMAND_INITAPP,
 * which loads the values and builds the view; later onStart calls only forward. Back presses go
 * through AppData.onBackKey, and the action bar's up button finishes the activity.
 */
package jp.gr.java_conf.appdev.stepcustom;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import jp.gr.java_conf.appdev.common.AppStatics;

public class MainActivity extends Activity{
	private AppData mAppData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Any exception from the action bar is swallowed, so the screen still opens without the up
		// button.
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy(){
		{
			if(mAppData != null){
				mAppData.onDestroy();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		{
			if(mAppData != null){
				mAppData.onPause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		{
			if(mAppData != null){
				mAppData.onResume();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		{
			if(mAppData != null){
				mAppData.onStart();
			} else {
				// The null check keeps one AppData, and so one FrameView, across a stop and a
				// restart.
				mAppData = new AppData(this);
				mAppData.sendCommand(AppStatics.COMMAND_INITAPP);
			}
		}
	}

	@Override
	protected void onStop() {
		{
			if(mAppData != null){
				mAppData.onStop();
			}
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(mAppData != null){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// A quick second back press returns false without calling super.onKeyDown; other
				// keys and a first press go on to super.
				if(mAppData.onBackKey()){
					return false;
				}
			}else if(keyCode == KeyEvent.KEYCODE_MENU){
				mAppData.onMenuKey();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 上位階層に戻る時の処理
	 *
	 * ActionBarのUPがクリックされた場合はこのメソッドがコールされる。
	 * おそらく、同じtaskの上位階層のアクティビティ（=this）に戻る用の処理。
	 * 別taskに飛ぶ場合は別だが通常finishとかわらない。
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
