package jp.gr.java_conf.appdev.tools;

import android.content.Context;

/**
 * Holds the image resources of a skin; release() lets them go.
 */
public class ImageResMgr {
    private Context mContext = null;

    public ImageResMgr(Context context) {
        mContext = context;
    }

    public void release() {
        mContext = null;
    }
}
