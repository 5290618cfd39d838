package jp.gr.java_conf.appdev.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bevelled frames and button faces. Light falls from the top left: type 1 is the light edge and
 * type 2 the shadow edge of a colour, swapped when the face is pushed in.
 */
public class ToolDraw {
    private static RectF mRectTmp = new RectF();
    private static RectF mRectInner = new RectF();

    public static int makeEdgeColor(int type, int color, boolean pushed) {
        boolean light = (type == 1) != pushed;
        float gain = light ? 0.5f : -0.5f;
        return Color.argb(Color.alpha(color),
                edgeLevel(Color.red(color), gain),
                edgeLevel(Color.green(color), gain),
                edgeLevel(Color.blue(color), gain));
    }

    /**
     * Moves a colour level toward white (gain above 0) or black (gain below 0).
     */
    private static int edgeLevel(int level, float gain) {
        return gain > 0 ? (int) (level + (255 - level) * gain) : (int) (level * (1f + gain));
    }

    /**
     * A frame of the given width inside r: raised for type 1, sunken for type 2.
     */
    public static synchronized void drawEdgeRect(Canvas canvas, Paint paint, RectF r, int type, int color, int width) {
        int light = makeEdgeColor(1, color, type == 2);
        int shadow = makeEdgeColor(2, color, type == 2);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(light);
        mRectTmp.set(r.left, r.top, r.right, r.top + width);
        canvas.drawRect(mRectTmp, paint);
        mRectTmp.set(r.left, r.top, r.left + width, r.bottom);
        canvas.drawRect(mRectTmp, paint);

        paint.setColor(shadow);
        mRectTmp.set(r.left, r.bottom - width, r.right, r.bottom);
        canvas.drawRect(mRectTmp, paint);
        mRectTmp.set(r.right - width, r.top, r.right, r.bottom);
        canvas.drawRect(mRectTmp, paint);
    }

    /**
     * A groove: a sunken outer half and a raised inner half.
     */
    public static synchronized void drawMizoRect(Canvas canvas, Paint paint, RectF r, int color, int width) {
        int half = Math.max(1, width / 2);
        drawEdgeRect(canvas, paint, r, 2, color, half);
        mRectInner.set(r);
        mRectInner.inset(half, half);
        drawEdgeRect(canvas, paint, mRectInner, 1, color, half);
    }

    /**
     * A rounded button face on colorBack with bevelled edges, sunken and filled with colorPushed
     * when pushed.
     */
    public static synchronized void drawMizoRoundRect(Canvas canvas, Paint paint, RectF r, int colorBack, int colorPushed,
                                                      float edgeW, float radii, boolean pushed) {
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(makeEdgeColor(1, colorBack, pushed));
        mRectTmp.set(r.left, r.top, r.right - edgeW, r.bottom - edgeW);
        canvas.drawRoundRect(mRectTmp, radii, radii, paint);

        paint.setColor(makeEdgeColor(2, colorBack, pushed));
        mRectTmp.set(r.left + edgeW, r.top + edgeW, r.right, r.bottom);
        canvas.drawRoundRect(mRectTmp, radii, radii, paint);

        paint.setColor(pushed ? colorPushed : colorBack);
        mRectTmp.set(r);
        mRectTmp.inset(edgeW, edgeW);
        canvas.drawRoundRect(mRectTmp, radii, radii, paint);
    }
}
