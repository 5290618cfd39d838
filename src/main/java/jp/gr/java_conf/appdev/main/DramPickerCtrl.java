/*
 * Stub control for a drum picker: onTouchEvent reads the event action but always returns false, so
 * it never consumes touches, and draw is synchronized but paints nothing.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.view.MotionEvent;

//-----------------------------------------------------------------------------
// ドラムピッカー画面インスタンス
//-----------------------------------------------------------------------------
public class DramPickerCtrl {

    //---------------------------------------------------------------------------
    // onTouchEvent
    //---------------------------------------------------------------------------
    public boolean onTouchEvent(MotionEvent event) {
        // The action value is read and discarded.
        event.getAction();
        return false;
    }

    //---------------------------------------------------------------------------
    // ここで描画します。
    //---------------------------------------------------------------------------
    public synchronized void draw(final Canvas canvas) {
    }
}
