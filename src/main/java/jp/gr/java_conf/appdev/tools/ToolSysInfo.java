package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Display metrics of the screen an activity runs on.
 */
public class ToolSysInfo {
    private DisplayMetrics mDisplayMetrics = null;

    public void initDisplayMetrics(Activity activity) {
        mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    /**
     * Null until initDisplayMetrics has run.
     */
    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    /**
     * 0 until initDisplayMetrics has run.
     */
    public float getScaledDensity() {
        return (mDisplayMetrics != null) ? mDisplayMetrics.scaledDensity : 0f;
    }
}
