/*
 * Holds the one client view shown in the activity and forwards resume, pause and execute calls to
 * it. showView ends the current view, builds the view for the requested type, initializes it and
 * installs it as the activity's content. None of the methods are synchronized.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;

import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class ViewMgr{
	private AppData mAppData = null;
	private ClientViewBase mCurrentView = null;

	// constructer
	ViewMgr(AppData appdata){
		mAppData = appdata;
	}
	
	public void onResume(){
		ToolDbg.logout("ViewMgr.onResume");
		if(getCurrentview() != null){
			getCurrentview().onResume();
		}
	}
	public void onPause(){
		ToolDbg.logout("ViewMgr.onPause");
		if(getCurrentview() != null){
			getCurrentview().onPause();
		}
	}
	public void release(){
		ToolDbg.logout("ViewMgr.release");
		if(getCurrentview() != null){
			// The ended view stays in mCurrentView, so getCurrentViewType still reports its type
			// afterwards.
			getCurrentview().end();
		}
	}
	public boolean onExecute(int CtrlID, int Param1, int Param2, Object Param3){
		boolean result = false;
		if(getCurrentview() != null){
			result = getCurrentview().onExecute(CtrlID, Param1, Param2, Param3);
		}
		return result;
	}
	public boolean showView(int viewType){
		boolean result = false;
		// Does nothing and returns false when the type is already shown. With no view, the current
		// type reads as 0.
		if(getCurrentViewType() != viewType){
			// end the current view
			if(mCurrentView!=null){
				// The old view is ended before the new one is built. If no view is built for the
				// type, or setContentView throws, mCurrentView still refers to the ended view and
				// the method returns false.
				mCurrentView.end();
			}
			
			// create the new view
			Context c = mAppData.getContext();
			ClientViewBase v = null;
			if(viewType == AppStatics.VIEWTYPE_LIGHTMETER){
				v = new ClientView_LightMeter(c, mAppData);
			}
			
			// replace the displayed view
			if(v != null){
				// init runs before the view is attached with setContentView.
				v.init();
				try{
					mAppData.getActivity().setContentView(v);
					mCurrentView = v;
					result = true;
				}catch(Exception e){
				}
			}
		}
		return result;
	}
	public ClientViewBase getCurrentview() {
		return mCurrentView;
	}
	public int getCurrentViewType() {
		int result = 0;
		if(getCurrentview() != null){
			result = getCurrentview().getViewType();
		}
		return result;
	}
}
