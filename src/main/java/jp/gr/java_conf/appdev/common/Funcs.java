package jp.gr.java_conf.appdev.common;

import android.graphics.RectF;

/**
 * Rectangle and clock helpers.
 */
public class Funcs {

    /**
     * Left and top edges are inside, right and bottom edges outside.
     */
    public static boolean isInRect(RectF r, float x, float y) {
        return r.left <= x && x < r.right && r.top <= y && y < r.bottom;
    }

    /**
     * Grows each side by dx and dy; negative values shrink the rect.
     */
    public static void incRect(RectF r, float dx, float dy) {
        r.left -= dx;
        r.right += dx;
        r.top -= dy;
        r.bottom += dy;
    }

    public static long getCurrrentTimeMs() {
        return System.currentTimeMillis();
    }
}
