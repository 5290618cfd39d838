/*
 * Light meter screen: a SurfaceView filling the content area is redrawn by a background thread at
 * roughly 37 ms per pass, and the light meter is updated on every other pass. init builds the
 * view, selects the normal skin, resumes LightMeterMgr and starts the thread. onPause, onResume
 * and end stop or restart the thread together with LightMeterMgr and SkinMgr. Drawing and touch
 * handling both go to SkinMgr, which the loop thread and the UI thread share. Stopping joins the
 * thread, so later calls do not overlap a pass in progress.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.Funcs;
import jp.gr.java_conf.appdev.tools.ToolDbg;

//-----------------------------------------------------------------------------
// メイン画面
//-----------------------------------------------------------------------------
public class ClientView_LightMeter extends ClientViewBase {

    //=============================================================================
    // コンストラクタ
    //=============================================================================
    public ClientView_LightMeter( Context context, AppData app) {
        super( context,AppStatics.VIEWTYPE_LIGHTMETER,app);
        // Set before init() runs, so the base class adds the ad row.
        mShowAd = true;
    }

    //---------------------------------------------------------------------------
    // 初期化
    //---------------------------------------------------------------------------
    @Override
    protected void init() {
        super.init();

        LinearLayout layout = getClientLayout();
        // A null layout means init stopped early, and then no view or thread is created.
        if (layout != null) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // MainView fills the content area given by the base class, above the ad row if there
            // is one.
            mMainView = new MainView(getContext());
            mMainView.setLayoutParams( llp );
            layout.addView(mMainView);

            // Skin and light meter are prepared before the thread starts, because its first pass
            // already updates and draws.
            getAppData().getSkinMgr().setCurrent( AppStatics.SKINTYPE_NORMAL );
            getAppData().getLightMeterMgr().onResume();
            startMainThread();
        }
    }

    //---------------------------------------------------------------------------
    // 終了処理
    //---------------------------------------------------------------------------
    @Override
    protected void end() {
        ToolDbg.logout("ClientView_LightMeter.end");
        // The thread is joined before the skin is released, so no pass is still drawing with it.
        getAppData().getLightMeterMgr().onPause();
        stopMainThread();
        getAppData().getSkinMgr().release();
        super.end();
    }

    //---------------------------------------------------------------------------
    // 再開
    //---------------------------------------------------------------------------
    @Override
    public void onResume() {
        ToolDbg.logout("ClientView_LightMeter.onResume");
        super.onResume();
        // startMainThread does nothing if the thread is already running, so a repeated resume
        // starts no second loop.
        startMainThread();
        getAppData().getLightMeterMgr().onResume();
        getAppData().getSkinMgr().onResume();
    }

    //---------------------------------------------------------------------------
    // 一時停止
    //---------------------------------------------------------------------------
    @Override
    public void onPause() {
        ToolDbg.logout("ClientView_LightMeter.onPause");
        getAppData().getSkinMgr().onPause();
        getAppData().getLightMeterMgr().onPause();
        stopMainThread();
        super.onPause();
    }

    //---------------------------------------------------------------------------
    // 実行
    //---------------------------------------------------------------------------
    @Override
    public boolean onExecute(int i_command, int param1, int param2, Object obj) {
        return  super.onExecute( i_command,param1,param2,obj );
    }

    //---------------------------------------------------------------------------
    // スレッド開始
    //---------------------------------------------------------------------------
    public boolean startMainThread() {
        if (isExecuteMainThread() == false) {
            try {
                mMainThread = new MainThread();
                // Java thread priorities run from 1 to 10 with 5 as normal, so 2 is below normal.
                mMainThread.setPriority(2);
                // Counted as running from here, so a call before run() begins starts no second
                // thread.
                mMainThread.mExecuteFlag = true;
                mMainThread.start();
                return true;
            } catch (Exception e) {
                // If the thread cannot be created or started, false is returned.
                ToolDbg.logout("Exception! startMainThread " + e);
            }
        }
        return false;
    }

    //---------------------------------------------------------------------------
    // スレッド停止
    //---------------------------------------------------------------------------
    public boolean stopMainThread() {
        if (isExecuteMainThread()){
            // mReqQuit makes isExecuteMainThread false at once and ends the loop, and interrupt
            // cuts a sleep short.
            mMainThread.mReqQuit = true;
            mMainThread.interrupt();
            // Waits for the pass in progress, so nothing released after this is still in use.
            try {
                mMainThread.join();
            } catch (InterruptedException e) {
            }
        }
        // Returns false in every case.
        return false;
    }

    //---------------------------------------------------------------------------
    // メインスレッド実行中か？
    //---------------------------------------------------------------------------
    public boolean isExecuteMainThread() {
        // True from startMainThread until run() ends or a quit is requested.
        return (mMainThread != null && mMainThread.mExecuteFlag && !mMainThread.mReqQuit);
    }

    //============================================================================
    // メインスレッド
    //============================================================================
    public class MainThread extends Thread {
        /**
         * Marked volatile because the UI thread writes these flags while the loop thread reads
         * them.
         */
        public volatile boolean mExecuteFlag = false;
        public volatile boolean mReqQuit = false;

        //---------------------------------------------------------------------------
        // 実行
        //---------------------------------------------------------------------------
        @Override
        public void run() {
            mExecuteFlag = true;
            // Target length of one pass, in ms.
            long looptime = 37;
            // Alternates passes: after a successful update the next pass skips it, so with 37 ms
            // passes the light meter updates about every 74 ms. A failed update leaves the flag
            // true, so the update is retried on the next pass.
            boolean lightmeter_update = true;

            ToolDbg.logout("MainThread.run----------start");

            while (!mReqQuit) {
                long sysTime = Funcs.getCurrrentTimeMs();

                // ライトメーター更新（失敗時は次の周回で再試行）
                if( lightmeter_update ) {
                    try {
                        getAppData().getLightMeterMgr().update();
                        lightmeter_update = false;
                    } catch (Exception e) {
                        ToolDbg.logout("roop --- Exception1! " + e);
                    }
                }else{
                    lightmeter_update = true;
                }

                // サーフェス描画
                if (mMainView != null) {
                    // A drawing exception is logged and the loop goes on.
                    try {
                        mMainView.drawBuf();
                    } catch (Exception e) {
                        ToolDbg.logout("roop --- Exception2! " + e);
                    }
                }

                // Sleeps for what remains of the 37 ms: a 12 ms pass sleeps 25 ms, while a 50 ms
                // pass gives -13, which is raised to 1 ms so the thread still yields.
                long time = looptime - (Funcs.getCurrrentTimeMs() - sysTime);
                if (time < 1) {
                    time = 1;
                }
                if (time > 0) {
                    sleeping(time);
                }
            }
            ToolDbg.logout("MainThread.run----------end");
            mExecuteFlag = false;
        }

        //---------------------------------------------------------------------------
        // スリープ
        //---------------------------------------------------------------------------
        private void sleeping(long time)
        {
            try {
                // An interrupt from stopMainThread lands here and is ignored; the loop then sees
                // mReqQuit.
                Thread.sleep(time);
            } catch (Exception e) {
            }
        }
    }

    //============================================================================
    // メイン画面View
    //============================================================================
    public class MainView extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Holder and canvas of the current draw, kept in fields between lock and post.
         */
        private SurfaceHolder mTmpHolder = null;
        private Canvas mTmpCanvas = null;

        //---------------------------------------------------------------------------
        // コンストラクタ
        //---------------------------------------------------------------------------
        public MainView(Context context) {
            super(context);
        }

        /**
         * The surface callbacks are empty, so drawing relies on the checks in drawBuf.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        //---------------------------------------------------------------------------
        // onTouchEvent
        //---------------------------------------------------------------------------
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Touches on the surface go to SkinMgr, whose result decides whether the event is
            // consumed.
            return getAppData().getSkinMgr().onTouchEvent(event);
        }

        //---------------------------------------------------------------------------
        // サーフェスに描画
        //---------------------------------------------------------------------------
        public void drawBuf(){
            // Before layout the width is 0, and the pass draws nothing.
            if( getWidth() <= 0 ){
                return;
            }
            try{
                mTmpHolder = getHolder();
                // lockCanvas returns null when the surface is not ready, and the finally block
                // posts only a canvas that was locked.
                mTmpCanvas = mTmpHolder.lockCanvas();
                getAppData().getSkinMgr().onDrawGrp(mTmpCanvas,getWidth(),getHeight() );
            }catch(Exception e){
            }finally{
                if( mTmpCanvas != null ){
                    mTmpHolder.unlockCanvasAndPost( mTmpCanvas );
                }
            }
        }

    }

    //=============================================================================
    // プロパティ
    //=============================================================================
    private MainView mMainView = null;
    /**
     * Replaced by a new thread on each start after a stop.
     */
    private MainThread mMainThread = null;
}
