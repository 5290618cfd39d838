package jp.gr.java_conf.appdev.tools;

import android.content.Context;

/**
 * Selection menus of a screen, made with the screen's context.
 */
public class SelectMenuMgr {
    private Context mContext = null;

    public SelectMenuMgr(Context context) {
        mContext = context;
    }
}
