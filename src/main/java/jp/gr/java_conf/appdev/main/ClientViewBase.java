/*
 * Base screen for the app's views: a vertical LinearLayout that, once init() runs, either splits
 * into a weighted content area above an ad row or uses itself as the content area. Subclasses set
 * mShowAd in their constructor, call init(), and place their content in getClientLayout(). The
 * lifecycle and onExecute hooks are empty defaults to override.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

//-----------------------------------------------------------------------------
// 画面クライアント用基本画面
//-----------------------------------------------------------------------------
public class ClientViewBase extends LinearLayout {

    //---------------------------------------------------------------------------
    // コンストラクタ
    //---------------------------------------------------------------------------
    public ClientViewBase(Context context,int viewtype, AppData app ) {
        // Nothing is laid out here; children are added only by init().
        super( context );
        mViewType = viewtype;
        mAppData = app;
    }

    //---------------------------------------------------------------------------
    // 初期化
    //---------------------------------------------------------------------------
    protected void init() {
        Context context = getContext();
        if (context == null) {
            // Without a context, init stops early and getClientLayout() stays null.
            return;
        }

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.setBackgroundColor(Color.BLACK);
        this.setBackgroundColor(Skin_Normal.COLOR_BACK);

        // The ad row is built only when a subclass set mShowAd before init and an AdMgr exists.
        boolean showad = (mShowAd && getAppData().getAdMgr() != null);
        if( showad ){
            // A MATCH_PARENT height with weight 1 lets the content area take the space that the
            // fixed-height ad row leaves.
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //  WEIGHT：表示判のでかい方からの割合
            rllp.weight = 1;

            mClientLayout = new LinearLayout(context);
            mClientLayout.setLayoutParams(rllp);
            mClientLayout.setOrientation(LinearLayout.VERTICAL);
            mClientLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Content is added before the ad row, so the ad sits at the bottom.
            addView(mClientLayout);

            //-----------------------------------------
            // 広告表示用
            //-----------------------------------------
            LinearLayout.LayoutParams adline_layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int)(getAppData().getAdMgr().getAdHeight() * getAppData().getScaledDensity()) );
            {
                LinearLayout line = new LinearLayout(context);
                line.setLayoutParams(adline_layoutParams);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setGravity(Gravity.CENTER);
                addView(line);

                // AdMgr is given the activity and this row to build the ad in.
                getAppData().getAdMgr().create(getAppData().getActivity(), line);
                getAppData().getAdMgr().update(7);
            }
        }else{
            // Without an ad, the view itself is the content area, so subclasses add straight into
            // it.
            mClientLayout = this;
        }
    }

    //---------------------------------------------------------------------------
    // 終了処理
    //---------------------------------------------------------------------------
    protected void end() {
    }

    //---------------------------------------------------------------------------
    // AppDataの取得
    //---------------------------------------------------------------------------
    public AppData getAppData(){
        return mAppData;
    }

    //---------------------------------------------------------------------------
    // 画面タイプの取得
    //---------------------------------------------------------------------------
    public int getViewType(){
        return mViewType;
    }

    //---------------------------------------------------------------------------
    // クライアント担当のlayoutを取得　広告有の場合は広告以外
    //---------------------------------------------------------------------------
    protected LinearLayout getClientLayout(){
        // Null until init() has run with a context.
        return mClientLayout;
    }

    //---------------------------------------------------------------------------
    // onPause
    //---------------------------------------------------------------------------
    public void onPause() {
    }

    //---------------------------------------------------------------------------
    // onResume
    //---------------------------------------------------------------------------
    public void onResume() {
    }

    //---------------------------------------------------------------------------
    // 実行
    //---------------------------------------------------------------------------
    public boolean onExecute(int i_command, int param1, int param2, Object obj) {
        // Returning false reports the command as not handled.
        return  false;
    }

    //=============================================================================
    // プロパティ
    //=============================================================================
    private AppData mAppData = null;
    private int mViewType =0;
    /**
     * Read only in init(), so it must be set before init() runs.
     */
    protected boolean mShowAd = false;
    private LinearLayout mClientLayout = null;
}
