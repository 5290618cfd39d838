/*
 * Draws the correction graph and turns vertical drags on it into new correction settings. The
 * horizontal axis is the raw sensor value and the vertical axis the output: a translucent blue
 * line shows output equal to input, a red line joins LightMeterMgr's corrected values at the two
 * ends of the range, and crosshair lines mark the current reading. Dragging on the left or right
 * half moves the corrected value at that end and passes both end points to the correction's set().
 * updateRange, called by AdjustView each tick, rescales the axes to the reading except during a
 * drag. All value-to-pixel conversions share one cached frame rectangle.
 */
package jp.gr.java_conf.appdev.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.Funcs;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

// ------------------------
// グラフ描画ルーチン
// ------------------------
public class GraphClientView extends LinearLayout {

    private AppData mAppData = null;

    private Paint mPaint = new Paint();

    private TouchInfo mTouchInfo = new TouchInfo();

    /**
     * Drag state taken on touch down; mValueY0 and mValueY1 are the corrected outputs at the left
     * and right range ends at that moment, so each move applies relative to them instead of
     * accumulating.
     */
    private class TouchInfo {
        public boolean mTouch = false;
        public float mX0 = 0;
        public float mY0 = 0;
        /**
         * 0 when the touch began on the left half, moving the left end; 1 for the right half.
         */
        public int mDragType = 0;
        public float mValueY0;
        public float mValueY1;

        /**
         * Only the touching flag is cleared; the other fields are overwritten on the next down.
         */
        public void reset() {
            mTouch = false;
        }
    }

    // 描画範囲の種類
    public static final int RECT_UNKNOWN = 0;
    /**
     * getRect handles only RECT_GRAPH_FRAME; other ids return false and leave the rectangle
     * unchanged.
     */
    public static final int RECT_GRAPH_FRAME = 100;
    public static final int RECT_GRAPH_TEXT_X1 = 110;
    public static final int RECT_GRAPH_TEXT_Y1 = 130;

    private static final int GRAPH_BASE = Color.WHITE;
    private static final int GRAPH_SEET_BASE  = Color.rgb(230, 230, 230);
    private static final int GRAPH_LINE       = Color.rgb(77, 77, 77);
    /**
     * Alpha 100 of 255 keeps the identity line and the reading marker see-through where they cross
     * the red line.
     */
    private static final int GRAPH_VALUE_ORG  = Color.argb(100, 77, 77, 177);
    private static final int GRAPH_VALUE_CORRECT  = Color.rgb(177, 77, 77);

    private RectF mRectF1 = new RectF();
    private RectF mRectFGraphBase = new RectF();

    /**
     * Axis ranges in sensor units; mValueX0 stays 0 while updateRange resets the others from the
     * reading, and mValueDx and mValueDy are the grid spacing.
     */
    private float mValueX0 = 0.0f;
    private float mValueX1 = 2000.0f;
    private float mValueY0 = -400.0f;
    private float mValueY1 = 2400.0f;
    private float mValueDx = 200.0f;
    private float mValueDy = 200.0f;

    private String mTextVertTitle = null;
    private String mTextHorizTitle = null;

    //--------------------------------------------------
    public GraphClientView(Context context, AppData data) {
        super(context);

        mAppData = data;
        mRectFGraphBase.set(0, 0, 0, 0);

        mTextVertTitle = Tools.getResString(R.string.text_vert_grpdim, context);
        mTextHorizTitle = Tools.getResString(R.string.text_horize_grpdim, context);
    }

    // ------------------------------
    // 画面描画
    // ------------------------------
    @Override
    protected void onDraw(Canvas canvas) {

        mPaint.reset();
        mPaint.setColor(GRAPH_BASE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        // グラフエリア表示
        getRect(RECT_GRAPH_FRAME, mRectF1);

        mPaint.setColor(GRAPH_SEET_BASE);
        canvas.drawRect(mRectF1, mPaint);

        // 目盛線と目盛文字の描画
        mPaint.setAntiAlias(true);

        // mRectF1 is recomputed from the current size on each draw, while the conversion helpers
        // use the cached mRectFGraphBase.
        getRect(RECT_GRAPH_FRAME, mRectF1);

        // Text size follows frame width: a 600 px wide frame gives about 28.7 px.
        float textSize = mRectF1.width() * 0.0478f;
        boolean bMainLine;

        {
                // Labels appear only at values divisible by the whole x maximum: with mValueX1 =
                // 2000 the x axis shows 0 and 2000, and the y axis from -400 to 2400 also shows
                // only 0 and 2000. updateRange never sets mValueX1 below 100, so the divisor is
                // never zero.
                int graphval = labelInterval(mValueX1);     // 目盛文字を表示する間隔

                float value = mValueX0;
                // The first line is always at the range start, and lines continue until the value
                // passes the end, e.g. 0, 200, … 2000 gives eleven lines.
                do {
                    // Thick lines mark the first and last grid line and every multiple of 1000.
                    bMainLine = value <= mValueX0         // 基準線
                             || value >= mValueX1         // 表示範囲変更線
                             || (((int)value % 1000)==0); // 1000刻み
                    mPaint.setColor(GRAPH_LINE);
                    mPaint.setStrokeWidth(bMainLine ? 2f: 1f);
                    float x = graphValueToPixelX(value);
                    canvas.drawLine(x,mRectF1.top,x,mRectF1.bottom,mPaint);
                    int pos = (int)value;
                    if ((pos % graphval)==0) {
                        String text = "" + pos;
                        mPaint.setTextSize(textSize);
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, x, mRectF1.bottom+textSize, mPaint);
                    }
                    value += mValueDx;
                } while (!(value > mValueX1));

                value = mValueY0;
                do {
                    bMainLine = value <= mValueY0         // 下端
                             || value >= mValueY1         // 表示範囲変更線
                             || (((int)value % 1000)==0); // 1000刻み

                    mPaint.setColor(GRAPH_LINE);
                    mPaint.setStrokeWidth(bMainLine ? 2f: 1f);
                    float y = graphValueToPixelY(value);
                    float xl = mRectF1.left;
                    float xr = mRectF1.right;
                    canvas.drawLine(xl,y,xr,y,mPaint);
                    int pos = (int)value;
                    if ((pos % graphval)==0) {
                        String text = "" + pos;
                        mPaint.setTextSize(textSize);
                        mPaint.setTextAlign(Paint.Align.RIGHT);
                        // Y labels are right-aligned one text size left of the frame.
                        canvas.drawText(text, xl-textSize, y, mPaint);
                    }
                    value += mValueDy;
                } while (!(value > mValueY1));
        }

        // グラフの描画
        {
            // Clipping keeps the lines and marker inside the gray frame when values fall outside
            // the axis range.
            canvas.save();
            canvas.clipRect(mRectF1);

            for (int i2 = 0; i2 < 2; i2++) {
                float xst;
                float yst;
                float xed;
                float yed;
                // Pass 0 draws the identity line and pass 1 the corrected line, each as one
                // straight segment between the range ends.
                if (i2 == 0) {
                    // オリジナル
                    xst = mValueX0;
                    yst = xst;
                    xed = mValueX1;
                    yed = xed;

                    mPaint.setColor(GRAPH_VALUE_ORG);
                    mPaint.setStrokeWidth(2f);
                } else {
                    // 補正後
                    xst = mValueX0;
                    yst = mAppData.getLightMeterMgr().calcLightValue_Correct(xst);
                    xed = mValueX1;
                    yed = mAppData.getLightMeterMgr().calcLightValue_Correct(xed);

                    mPaint.setColor(GRAPH_VALUE_CORRECT);
                    mPaint.setStrokeWidth(2f);
                }

                float xst2 = graphValueToPixelX(xst);
                float yst2 = graphValueToPixelY(yst);
                float xed2 = graphValueToPixelX(xed);
                float yed2 = graphValueToPixelY(yed);
                canvas.drawLine(xst2,yst2,xed2,yed2,mPaint);
            }

            {
                // 現在値

                float lightValue_Org     = mAppData.getLightMeterMgr().getLightValue_Org();
                float lightValue_Correct = mAppData.getLightMeterMgr().getLightValue_Correct();

                // A vertical line rises from the bottom at the raw value to the corrected value, a
                // horizontal line runs from the left edge to it, and a dot of 30% text size marks
                // the crossing.
                float x0 = graphValueToPixelX(lightValue_Org);
                float y0 = graphValueToPixelY(mValueY0);
                float y1 = graphValueToPixelY(lightValue_Correct);

                mPaint.setColor(GRAPH_VALUE_ORG);
                mPaint.setStrokeWidth(3f);
                canvas.drawLine(x0,y0,x0,y1,mPaint);

                float x1 = graphValueToPixelX(mValueX0);
                mPaint.setColor(GRAPH_VALUE_CORRECT);
                mPaint.setStrokeWidth(3f);
                canvas.drawLine(x1,y1,x0,y1,mPaint);

                canvas.drawCircle(x0,y1,textSize*0.3f,mPaint);
            }

            canvas.restore();
        }

        // 項目位置決め
        {
            // グラフタイトル
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(textSize*1.3f);
            mPaint.setColor(Color.BLUE);
            // Centred under the frame, two text sizes above the bottom of the view.
            canvas.drawText(mTextHorizTitle, (mRectF1.left+mRectF1.right)/2, getHeight()-textSize*2, mPaint);
        }

        // 縦の項目などを描画
        {
            canvas.save();

            int y2 = 0;

            // After rotating by -90 degrees the canvas x axis points up the screen, so x =
            // -(top+bottom)/2 centres the title on the frame and y = two text sizes is its
            // distance from the left edge.
            canvas.rotate(-90);

            // 各項目の中央に来るように文字を置く
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(textSize*1.3f);
            mPaint.setColor(Color.rgb(177, 77, 77));
            canvas.drawText(mTextVertTitle, -(mRectF1.top+mRectF1.bottom)/2, textSize*2+y2, mPaint);

            canvas.restore();
        }

    }

    //--------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event returns true, which claims the gesture so the following moves and up
        // arrive here; those cases return false.
        boolean result = false;

        float x = event.getX();
        float y = event.getY();

        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchInfo.mTouch = true;
            mTouchInfo.mX0 = x;
            mTouchInfo.mY0 = y;
            mTouchInfo.mValueY0 = mAppData.getLightMeterMgr().getSensorCorrect().correct(mValueX0);
            mTouchInfo.mValueY1 = mAppData.getLightMeterMgr().getSensorCorrect().correct(mValueX1);

            // The half is judged on the cached frame, filled here if no conversion has run yet.
            if (mRectFGraphBase.height() <= 0) {
                getRect(RECT_GRAPH_FRAME, mRectFGraphBase);
            }
            // グラフの左半分なら基準線側、右半分なら補正線側を動かす
            if ((mRectFGraphBase.left + mRectFGraphBase.right) / 2.0f < x) {
                mTouchInfo.mDragType = 1;
            } else {
                mTouchInfo.mDragType = 0;
            }
            result = true;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mTouchInfo.mTouch) {
                float y0Value = pixelToGraphValueY(y);
                float y0Value0 = pixelToGraphValueY(mTouchInfo.mY0);
                // Screen y grows downward, so a downward drag gives a positive dyValue that is
                // subtracted to lower the end. Example: -400..2400 over a 560 px frame is 5 units
                // per pixel; a 20 px drag down lowers the end by 100.
                float dyValue = y0Value - y0Value0;
                ToolDbg.logout("dyValue = " + dyValue);

                if (mTouchInfo.mDragType == 0) {
                    // 基準線
                    float valueY0 = mTouchInfo.mValueY0 - dyValue;
                    // The other end keeps its value from the down event; both points sit at
                    // mValueX0 and mValueX1.
                    mAppData.getLightMeterMgr().getSensorCorrect().set(mValueX0, valueY0, mValueX1, mTouchInfo.mValueY1);
                } else {
                    // 補正線
                    float valueY1 = mTouchInfo.mValueY1 - dyValue;
                    mAppData.getLightMeterMgr().getSensorCorrect().set(mValueX0, mTouchInfo.mValueY0, mValueX1, valueY1);
                }

                // Redraws only the graph; AdjustView's readouts catch up on the next tick.
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            if (mTouchInfo.mTouch) {
                mTouchInfo.reset();
            }
            break;
        default:
            result = super.onTouchEvent(event);
            break;
        }
        return result;
    }

    //--------------------------------------------------
    private int labelInterval(float value) {
        int result = (int)value;
        return result;
    }

    //--------------------------------------------------
    private boolean getRect(int id, RectF rect) {
        boolean result = true;

        // Both insets are fractions of the width, passed negated to Funcs.incRect; width 1000
        // gives 210 and 180.
        float figw = getWidth();
        float figh = getHeight();
        switch(id) {
        case RECT_GRAPH_FRAME:
            rect.set(0, 0, figw, figh);
            Funcs.incRect(rect, -figw * 0.21f, -figw * 0.18f);
            break;
        default:
            result = false;
            break;
        }

        return result;
    }

    //--------------------------------------------------
    private float graphValueToPixelX(float value, float figw) {
        // リニア座標に変換
        float result = figw * (value-mValueX0)/(mValueX1-mValueX0);
        // Linear map of the x range onto 0..figw; with 0..2000 over 600 px, 500 maps to 150. The
        // caller adds the frame's left edge.
        return result;
    }

    //--------------------------------------------------
    private float graphValueToPixelY(float value, float figw) {
        // リニア座標に変換
        float result = figw * (value-mValueY0)/(mValueY1-mValueY0);
        // Same linear map for the y range; the caller subtracts it from the frame bottom so larger
        // values sit higher.
        return result;
    }

    //--------------------------------------------------
    private float graphValueToPixelX(float value) {
        // The frame is computed only while the cache is empty, then reused by every conversion.
        if (mRectFGraphBase.width() <= 0) {
            getRect(RECT_GRAPH_FRAME, mRectFGraphBase);
        }
        return graphValueToPixelX(value, mRectFGraphBase.right - mRectFGraphBase.left) + mRectFGraphBase.left;
    }

    //--------------------------------------------------
    private float graphValueToPixelY(float value) {
        if (mRectFGraphBase.height() <= 0) {
            getRect(RECT_GRAPH_FRAME, mRectFGraphBase);
        }
        // Example: -400..2400 over a 560 px frame puts 0 at 80 px above the bottom.
        return mRectFGraphBase.bottom - graphValueToPixelY(value, mRectFGraphBase.bottom - mRectFGraphBase.top);
    }

    //--------------------------------------------------
    private float pixelToGraphValueX(float pixel) {
        if (mRectFGraphBase.width() <= 0) {
            getRect(RECT_GRAPH_FRAME, mRectFGraphBase);
        }
        float result = mRectFGraphBase.width();

        return pixel * (mValueX1 - mValueX0) / result + mValueX0;
    }

    //--------------------------------------------------
    private float pixelToGraphValueY(float pixel) {
        if (mRectFGraphBase.height() <= 0) {
            getRect(RECT_GRAPH_FRAME, mRectFGraphBase);
        }
        float result = mRectFGraphBase.height();

        // Neither flipped nor offset by the frame top, so only the difference of two results
        // carries meaning, which is how onTouchEvent uses it.
        return pixel * (mValueY1 - mValueY0) / result + mValueY0;
    }

    //--------------------------------------------------
    public void updateRange() {
        // Skipped during a drag so the axes, and with them the end values captured on touch down,
        // stay fixed.
        if (mTouchInfo.mTouch) {
            return; // タッチ操作中は何もしない
        }
        if (mAppData.getLightMeterMgr() == null) {
            return; // 取得してないので何もしない
        }

        float value = mAppData.getLightMeterMgr().getLightValue_Org();
        // Example: reading 2345 gives 2000 + 1000 = 3000, grid 500, y from -1000 to 4000; reading
        // 50 gives 100, grid 20, y from -40 to 140; any reading from 100 to 999 gives 1000.
        if (value < 100) {
            mValueX1 = 100;
        } else {
            mValueX1 = ((int)value)/1000 * 1000 + 1000;
        }
        if (mValueX1 <= 100) {
            mValueDx = 20.0f;
            mValueDy = 20.0f;
        } else if (mValueX1 <= 2000) {
            mValueDx = 200.0f;
            mValueDy = 200.0f;
        } else if (mValueX1 <= 4000) {
            mValueDx = 500.0f;
            mValueDy = 500.0f;
        } else {
            mValueDx = 1000.0f;
            mValueDy = 1000.0f;
        }
        // The y range reaches two grid steps past both ends of the x range, leaving margin above
        // and below the lines.
        mValueY1 = mValueX1 + mValueDy * 2;
        mValueY0 = mValueX0 - mValueDy * 2;
    }
}
