package jp.gr.java_conf.appdev.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Queues commands on the main looper and hands each one to the listener when it comes up, after
 * the delay given to sendCommand.
 */
public class CommandMgr {

    public interface OnCommandListener {
        void onExecute(int command, int param1, int param2, Object obj);
    }

    private OnCommandListener mOnCommandListener = null;
    private Handler mHandler = null;

    public CommandMgr(OnCommandListener listener) {
        mOnCommandListener = listener;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mOnCommandListener != null) {
                    mOnCommandListener.onExecute(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    public void sendCommand(int command, int param1, int param2, Object obj, int delayMs) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(command, param1, param2, obj), delayMs);
    }
}
