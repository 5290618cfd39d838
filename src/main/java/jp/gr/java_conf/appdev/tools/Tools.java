package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers for resources, toasts, rounding and the clock.
 */
public class Tools {

    public static String getResString(int resId, Context context) {
        return context.getResources().getString(resId);
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to a multiple of 10^digit: -1 keeps one decimal (2.46 gives 2.5), 0 gives a whole
     * number.
     */
    public static double getNearValue(double value, int digit) {
        if (digit < 0) {
            double scale = Math.pow(10, -digit);
            return Math.round(value * scale) / scale;
        }
        double scale = Math.pow(10, digit);
        return Math.round(value / scale) * scale;
    }

    /**
     * Text of a scale value: 2.8 gives "2.8", 4.0 gives "4".
     */
    public static String getValueStr(double value) {
        return isDecimalValue(value) ? "" + value : "" + (int) value;
    }

    /**
     * True when the value has a fractional part.
     */
    public static boolean isDecimalValue(double value) {
        return value != Math.floor(value);
    }

    /**
     * Milliseconds of the wall clock.
     */
    public static long getTickCount() {
        return System.currentTimeMillis();
    }
}
