/*
 * Owns the single current skin and forwards lifecycle, draw and touch calls to it, doing nothing
 * when no skin is set. Every method is synchronized on the manager, so swapping the skin cannot
 * interleave with a draw or a touch dispatch.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * Skinを管理するクラス
 */
public class SkinMgr
{
	private AppData mAppData = null;
	private SkinBase mCurrentSkin = null;
	
	/**
	 * コンストラクタ
	 * @param appdata
	 */
	public SkinMgr(AppData appdata)
	{
		mAppData = appdata;
	}
	
	public synchronized void onPause() {
		ToolDbg.logout("SkinMgr.onPause");
		if(mCurrentSkin != null){
			mCurrentSkin.onPause();
		}
	}
	public synchronized void onResume() {
		ToolDbg.logout("SkinMgr.onResume");
		if(mCurrentSkin != null){
			mCurrentSkin.onResume();
		}
	}
	public synchronized void release() {
		ToolDbg.logout("SkinMgr.release");
		if(mCurrentSkin != null){
			mCurrentSkin.release();
		}
	}
	
	/**
	 * Skinを組み立てて、currentにセットする
	 * @param skintag
	 * @return 初期化成否
	 */
	public synchronized boolean setCurrent(int skintag)
	{
		// Only SKINTYPE_NORMAL builds a skin; any other tag leaves the current skin unchanged and
		// still returns true. Replacing a skin does not call release() on the previous one.
		if(skintag == AppStatics.SKINTYPE_NORMAL){
			mCurrentSkin = new Skin_Normal(mAppData);
		}
		return true;
	}
	
	/**
	 * カレントのSkinを取得する
	 * @return Skin
	 */
	public synchronized SkinBase getCurrentSkin() { return mCurrentSkin; }
	
	/**
	 * カレントのSkinのタイプを取得する
	 * @return SkinTag
	 */
	public synchronized int getCurrentSkinType() {
		// 0 when no skin is set.
		int result = 0;
		if(mCurrentSkin != null){
			result = mCurrentSkin.getSkinType();
		}
		return result;
	}
	
	/**
	 * onDraw
	 * @param canvas
	 * @param w
	 * @param h
	 */
	public synchronized void onDrawGrp(Canvas canvas, int w, int h)
	{
		if(mCurrentSkin != null){
			// The size is set first so that getWidth, getHeight and getRect see this frame's
			// dimensions during the draw.
			mCurrentSkin.setWH(w, h);
			mCurrentSkin.onDrawGrp(canvas, w, h);
		}
	}
	
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Reports the event as unhandled when no skin is set.
		boolean result = false;
		if(mCurrentSkin != null)
			result = mCurrentSkin.onTouchEvent(event);
		
		return result;
	}
}
