/*
 * Button that keeps firing its OnPushListener while held down, once straight away and then at ever
 * shorter intervals. onTouchEvent sets mPushed and starts a message chain on PushHandler. Each
 * handled message calls the listener and posts the next message with half the previous delay, down
 * to 17 ms. Release, cancel, an outside touch or detaching from the window clears mPushed, and the
 * next queued message then ends the chain without a call. The background switches between a faint
 * and a denser grey to show the pressed state.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;

//-----------------------------------------------------------------------------
// PushBtn
//-----------------------------------------------------------------------------
public class PushBtn extends AppCompatButton {

    //---------------------------------------------------------------------------
    // コンストラクタ
    //---------------------------------------------------------------------------
    public PushBtn(Context context) {
        super(context);

        // The no-argument Handler binds to the Looper of the constructing thread, so listener
        // calls run there, normally on the UI thread.
        mPushHandler = new PushHandler();
        setBackgroundColor(mColorNormal);
    }

    //---------------------------------------------------------------------------
    // onTouchEvent
    //---------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled button takes no press, and breaking out to return false leaves the
                // gesture unconsumed.
                if( !this.isEnabled() ){
                    mPushed = false;
                    break;
                }
                mPushed = true;
                // Start value for the halving delay: the first repeat waits 588 ms, then 294, 147,
                // 73, 36 and 18, then 17 from there on.
                mNextTime = 1177;
                mPushCount = 0;
                // A repeat still queued from the last press is dropped, so one chain runs.
                mPushHandler.removeMessages(1);
                // Posted with no delay, so the listener fires once on the next loop pass, right
                // after the press.
                mPushHandler.sendEmptyMessage(1);
                setBackgroundColor(mColorPushed);
                // Returning true claims the gesture, so the later UP or CANCEL events reach this
                // view.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mPushed = false;
                setBackgroundColor(mColorNormal);
                break;
            case MotionEvent.ACTION_UP:
                mPushed = false;
                setBackgroundColor(mColorNormal);
                break;
            default:
                // Other actions, such as MOVE, go to the base button.
                return super.onTouchEvent(event);
        }
        return false;
    }

    //---------------------------------------------------------------------------
    // onDetachedFromWindow
    //---------------------------------------------------------------------------
    @Override
    protected void onDetachedFromWindow() {
        mPushed = false;
        super.onDetachedFromWindow();
    }

    //---------------------------------------------------------------------------
    // リスナー登録
    //---------------------------------------------------------------------------
    public void setOnPushListener(OnPushListener listener) {
        mOnPushListener = listener;
    }

    //---------------------------------------------------------------------------
    // リスナークラス
    //---------------------------------------------------------------------------
    public interface OnPushListener {
        public abstract void onPush(PushBtn view);
    }

    //============================================================================
    // Push通知ハンドラ
    //============================================================================
    private class PushHandler extends Handler {
        //---------------------------------------------------------------------------
        // メッセージハンドラ
        //---------------------------------------------------------------------------
        @Override
        public void handleMessage(Message msg) {
            // A message still queued after release ends here, which breaks the chain.
            if (!mPushed) {
                return;
            }

            if (mOnPushListener != null) {
                mOnPushListener.onPush(PushBtn.this);
            }
            mNextTime = (long) (mNextTime / 2.0);
            if (mNextTime < 17) {
                mNextTime = 17;
            }
            mPushCount++;
            mPushHandler.sendEmptyMessageDelayed(1, mNextTime);
        }
    }

    //============================================================================
    // フィールド
    //============================================================================
    private boolean mPushed = false;
    private long mNextTime = 0;
    private OnPushListener mOnPushListener = null;
    private PushHandler mPushHandler = null;
    private int mPushCount = 0;
    private int mColorNormal = Color.argb(17, 100, 100, 100);
    private int mColorPushed = Color.argb(177, 100, 100, 100);
}
