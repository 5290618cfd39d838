/*
 * Stand-in for the ad banner service, which is not rebuilt here. It makes no network calls and
 * loads no ads: create() puts a plain grey banner into the given row, and update() writes on it
 * which kind of ads would be requested (personalised or not).
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdMgr {
    private boolean mPersonalize = false;
    private TextView mBanner = null;

    public AdMgr(Activity activity, int adType, String unitId, boolean testMode) {
    }

    /**
     * Banner height in dp.
     */
    public int getAdHeight() {
        return 50;
    }

    public void create(Activity activity, LinearLayout line) {
        mBanner = new TextView(activity);
        mBanner.setBackgroundColor(Color.rgb(90, 90, 90));
        mBanner.setTextColor(Color.WHITE);
        mBanner.setGravity(Gravity.CENTER);
        line.addView(mBanner, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        update();
    }

    public void update() {
        if (mBanner != null) {
            mBanner.setText(mPersonalize ? "Ad (personalised)" : "Ad (non-personalised)");
        }
    }

    public void update(int flags) {
        update();
    }

    public void setPersonalize(boolean personalize) {
        mPersonalize = personalize;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        mBanner = null;
    }
}
