/*
 * Hands the activity's lifecycle callbacks, key presses and options-menu events on to one AppData
 * object, which is built on the first onStart rather than in onCreate. Each handler checks for
 * null first, so an event that comes before that first start falls through to the plain Activity
 * behaviour. Creating the AppData is followed at once by the GDPR request command; every later
 * start calls its onStart instead.
 */
package jp.gr.java_conf.appdev.app.exposuremeter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class MainActivity extends Activity {
    /**
     * Null until the first onStart, then kept for the activity's whole life and reused on every
     * later restart.
     */
    private AppData mAppData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ToolDbg.logout("onDestroy");
        // Guarded because a destroy can arrive without any onStart having built the AppData.
        if(mAppData != null){
            mAppData.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        ToolDbg.logout("onStart");
        super.onStart();

        if(mAppData != null){
            mAppData.onStart();
        } else {
            mAppData = new AppData(this);
            mAppData.sendCommand(AppStatics.COMMAND_REQGDPR);
        }
    }

    @Override
    protected void onStop() {
        ToolDbg.logout("onStop");
        if(mAppData != null){
            mAppData.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        ToolDbg.logout("onResume");
        super.onResume();
        if(mAppData != null){
            mAppData.onResume();
        }
    }

    @Override
    protected void onPause() {
        ToolDbg.logout("onPause");
        if(mAppData != null){
            mAppData.onPause();
        }
        super.onPause();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mAppData != null){
            // When AppData takes the back key, super.onKeyDown is skipped so the default back
            // handling is not started, and false is returned.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(mAppData.onBackKey()){
                    return false;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                mAppData.onMenuKey();
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                // Volume keys become a step of -1 or +1; returning true reports the key as
                // consumed instead of passing it to super.
                mAppData.onVolKey(-1);
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                mAppData.onVolKey(1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(mAppData != null){
            // Both volume keys end the same way; unlike key down, the release is still passed on
            // to super.
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                mAppData.onVolKeyUp();
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                mAppData.onVolKeyUp();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(mAppData != null){
            return mAppData.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(mAppData != null){
            // Only the item id is handed over, and AppData's answer becomes the handled result.
            return mAppData.onOptionsItemSelected(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }



}
