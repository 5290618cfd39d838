/*
 * Hosts the light-sensor adjust screen and hands its lifecycle and key events to an AppData, which
 * does the actual work. AppData is created on the first onStart and sends the command that builds
 * the screen; after that, each callback forwards to it once it exists.
 */
package jp.gr.java_conf.appdev.adjust;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import jp.gr.java_conf.appdev.common.AppStatics;

// --------------------------------------------------
// メインアクティビティ
// --------------------------------------------------
public class AdjustActivity extends Activity {
    /**
     * Null until the first onStart, so every callback and key handler checks it before forwarding.
     */
    private AppData mAppData = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while enabling the up arrow is swallowed, so a missing action bar doesn't
        // stop the activity from starting.
        try {
            final ActionBar a = (ActionBar)getActionBar();
            if (a != null) {
                a.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pause, stop and destroy notify AppData before the superclass; start and resume call the
        // superclass first.
        if (mAppData != null) {
            mAppData.onDestroy();
        }
        super.onDestroy();  // 親も呼んでおく
    }

    @Override
    protected void onPause() {
        if (mAppData != null) {
            mAppData.onPause();
        }
        super.onPause();  // 親も呼んでおく
    }

    @Override
    protected void onResume() {
        super.onResume();  // 親も呼んでおく
        if (mAppData != null) {
            mAppData.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();  // 親も呼んでおく
        if (mAppData != null) {
            mAppData.onStart();
        } else {
            // Only the first onStart builds AppData and queues the command that shows the screen;
            // later starts just forward the event.
            mAppData = new AppData(this);

            // 最初の画面表示
            mAppData.sendCommand(AppStatics.COMMAND_INITAPP);
        }
    }

    @Override
    protected void onStop() {
        if (mAppData != null) {
            mAppData.onStop();
        }
        super.onStop();  // 親も呼んでおく
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAppData != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A second back press inside AppData's short window returns without reaching the
                // superclass; otherwise the superclass handles it as usual.
                if (mAppData.onBackKey()) {
                    return false;                   // 処理済み
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_MENU   ) {
                // The menu key is forwarded but still falls through to the superclass.
                mAppData.onMenuKey();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //-----------------------------------------------
    // オプションメニューを選択された
    //-----------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow enabled in onCreate closes this activity.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
