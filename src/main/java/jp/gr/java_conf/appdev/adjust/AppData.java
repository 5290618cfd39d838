/*
 * Ties the adjust screen to the light meter: the constructor creates the LightMeterMgr and loads
 * its settings and sensor correction, and the activity forwards lifecycle and key events here.
 * Commands sent through CommandMgr return to mOnCommandListener, whose startup command creates and
 * shows AdjustView. A Handler-based tick then redraws that view about every 277 ms until onPause
 * stops it and saves the correction.
 */
package jp.gr.java_conf.appdev.adjust;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;

// --------------------------------------------------
// 全体制御
// --------------------------------------------------
public class AppData {

    private AdjustActivity mActivity = null;

    /**
     * Time of the back press that opened the current window; 0 means none yet.
     */
    private long mBackKeyTime = 0;

    private CommandMgr mCommandMgr = null;
    private AdjustView mAdjustView = null;
    private LightMeterMgr mLightMeterMgr = null;

    public AppData(AdjustActivity context) {
        mActivity = context;

        // The listener is a field initialiser, so it already exists when the constructor body
        // passes it here.
        mCommandMgr = new CommandMgr(mOnCommandListener);
        mLightMeterMgr = new LightMeterMgr(context);
        getLightMeterMgr().init();
        getLightMeterMgr().getSettings().load();
        getLightMeterMgr().getSensorCorrect().load();
    }

    // --------------------------
    // ＯＳイベント
    // --------------------------
    public void onDestroy() {
    }

    public void onPause() {
        getLightMeterMgr().onPause();
        getLightMeterMgr().getSensorCorrect().save();
        // Clearing the field ends the tick loop: a message still queued runs once more but does
        // not reschedule, because handleMessage reschedules only through a non-null mTickHandler.
        mTickHandler = null;
    }

    public void onResume() {
        getLightMeterMgr().onResume();
        // The null check keeps a single loop when both this and the startup command try to start
        // it.
        if (mTickHandler == null) {
            mTickHandler = new TickHandler();
            mTickHandler.sleep(0);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    // --------------------------
    // 押されたイベント通知
    // --------------------------
    public boolean onMenuKey() {
        return false;
    }

    public boolean onBackKey() {
        // Example: a press at 1000 ms records 1000; a press at 1200 is within 1377 and returns
        // true without updating the time; a press at 1500 returns false and records 1500.
        if (mBackKeyTime + 377 > System.currentTimeMillis()) {
            return true;    // 2回連続なんで処理済引数返し
        }
        mBackKeyTime = System.currentTimeMillis();
        return false;
    }

    //-----------------------------------------------
    public Context getContext() {
        return mActivity;
    }

    //-----------------------------------------------
    public Activity getActivity() {
        return mActivity;
    }

    //-----------------------------------------------
    public LightMeterMgr getLightMeterMgr() {
        return mLightMeterMgr;
    }

    //-----------------------------------------------
    // 画面表示させる
    //-----------------------------------------------
    public void showView() {
        if (getActivity() != null) {
            if (mAdjustView == null) {
                // The view is built and set as content only once; later calls do nothing.
                mAdjustView = new AdjustView(getContext(), this);
                getActivity().setContentView(mAdjustView);
            }
        }
    }

    //===========================================================
    // 定期処理
    //===========================================================
    private TickHandler mTickHandler = null;
    public class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                //データ更新
                if (mAdjustView != null) {
                    mAdjustView.invalidate();
                }
            } catch (Exception e) {
            }

            // Rescheduling goes through the current mTickHandler, not this instance, so after
            // pause and resume an old handler's leftover message moves the loop onto the new
            // handler; sleep removes any pending message first, keeping one queued tick.
            if (mTickHandler != null) {
                mTickHandler.sleep(277);
            }
        }

        // 時間差メッセージ送信、既に登録されている動作は削除され、新らしい時間でセットされる
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    //===========================================================
    // メッセージ処理
    //===========================================================
    public void sendCommand(int command) {
        // Shorter overloads fill the remaining arguments with zeros, null and no delay.
        sendCommand(command,0, 0, null, 0);
    }
    public void sendCommand(int command, int arg1) {
        sendCommand(command,arg1, 0, null, 0);
    }
    public void sendCommand(int command, int arg1, int arg2) {
        sendCommand(command,arg1, arg2, null, 0);
    }
    public void sendCommand(int command, int arg1, int arg2, Object obj, int delayMillis) {
        if (mCommandMgr != null) {
            mCommandMgr.sendCommand(command,arg1, arg2, obj, delayMillis);
        }
    }

    //--------------------------------------------------
    // コマンドメッセージ処理
    //--------------------------------------------------
    public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener() {
        @Override
        public void onExecute(int command, int arg1, int arg2, Object obj) {
            switch(command) {
            // The only command handled; it shows the view, then starts the tick if onResume has
            // not already.
            case AppStatics.COMMAND_INITAPP:   // 最初の画面表示
                showView();
                if (mTickHandler == null) {
                    mTickHandler = new TickHandler();
                    mTickHandler.sleep(0);
                }
                break;
            }
        }
    };
}
