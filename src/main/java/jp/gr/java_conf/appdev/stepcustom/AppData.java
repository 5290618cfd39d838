/*
 * Holds the state of one step-customizing screen for its activity: the valuetype and step read
 * from the launching intent, the command manager and the FrameView it creates. Commands sent
 * through sendCommand reach mOnCommandListener by way of CommandMgr. There, COMMAND_INITAPP loads
 * the custom values and then builds and installs the view, and COMMAND_UPDATEVIEW asks that view
 * to redraw. The lifecycle hooks are empty, and onBackKey reports a quick second back press to the
 * activity.
 */
package jp.gr.java_conf.appdev.stepcustom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.CamParamCalc;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class AppData {
	private Activity mActivity = null;
	private long mBackKeyTime = 0;

	private CommandMgr mCommandMgr = null;
	private FrameView mFrameView = null;

	private int mCurrentValuetype = CamParamCalc.VALUETYPE_F;
	private int mCurrentStep = 0;

	public AppData(Activity act) {
		// called from onStart.

		mActivity = act;
		// mOnCommandListener is declared further down, but instance field initializers run before
		// the constructor body, so it is already set when passed here.
		mCommandMgr = new CommandMgr(mOnCommandListener);

		// Each extra overrides its default only when present; with no intent, or no extra, the
		// valuetype stays F and the step stays 0.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			mCurrentValuetype = intent.getIntExtra(AppStatics.VALUENAME_VALUETYPE, mCurrentValuetype);
			mCurrentStep = intent.getIntExtra(AppStatics.VALUENAME_STEP, mCurrentStep);

			ToolDbg.logout("mCurrentValuetype = " + mCurrentValuetype);
			ToolDbg.logout("mCurrentStep = " + mCurrentStep);
		}

		// Any valuetype other than F or SS leaves the activity's existing title unchanged.
		String title = getTitleText();
		if (getActivity() != null && title != null) {
			getActivity().setTitle(title);
		}
	}

	public void onDestroy(){
	}

	public void onStart(){
	}

	public void onStop(){
	}

	public void onResume(){
	}

	public void onPause(){
	}

	// true when back is pressed twice within 377 ms
	public boolean onBackKey() {
		boolean exit = false;
		// The timestamp is refreshed only on a press that does not exit: after a press at 1000 ms,
		// a second press at 1300 ms returns true (1377 > 1300), while one at 1400 ms returns false
		// and becomes the new reference.
		if ((mBackKeyTime + 377) > System.currentTimeMillis()) {
			exit = true;
		}else{
			mBackKeyTime = System.currentTimeMillis();
		}
		return exit;
	}
	public boolean onMenuKey(){
		// Always false, and onKeyDown ignores the result.
		boolean result = false;
		return result;
	}



	/* ******************************************************
	*
	*  getter & setter
	*
	* ****************************************************** */
	public Context getContext(){
		return mActivity;
	}
	public Activity getActivity(){
		return mActivity;
	}

	public FrameView getFrameView() {
		return mFrameView;
	}

	public int getCurrentValuetype(){
		return mCurrentValuetype;
	}
	public int getCurrentStep(){
		return mCurrentStep;
	}



	/* ******************************************************
	*
	*  public method
	*
	* ****************************************************** */
	public void showView(){
		// The view is built only once, so repeat calls, or calls with no activity, do nothing and
		// the FrameView and its rows are not rebuilt.
		if(getActivity() != null && mFrameView == null ){
			mFrameView = new FrameView(getContext(), this);
			getActivity().setContentView(mFrameView);
		}
	}

	/**
	 * Returns null for any valuetype other than F and SS.
	 */
	public String getTitleText() {
		String str = null;
		int valuetype = getCurrentValuetype();
		switch(valuetype) {
		case CamParamCalc.VALUETYPE_F:
			str = Tools.getResString(R.string.ui_custom_f, this.getContext());
			break;
		case CamParamCalc.VALUETYPE_SS:
			str = Tools.getResString(R.string.ui_custom_ss, this.getContext());
			break;
		}
		return str;
	}

	/* ******************************************************
	* for command
	****************************************************** */
	/**
	 * コマンドの発行
	 */
	public void sendCommand(int cmd){
		// The shorter overloads pass zeros, a null object and no delay.
		sendCommand(cmd, 0, 0, null, 0);
	}
	public void sendCommand(int cmd, int arg1){
		sendCommand(cmd, arg1, 0, null, 0);
	}
	public void sendCommand(int cmd, int arg1, int arg2){
		sendCommand(cmd, arg1, arg2, null, 0);
	}
	public void sendCommand(int cmd, int arg1, int arg2, Object obj, int delayMs){
		if(mCommandMgr != null){
			mCommandMgr.sendCommand(cmd, arg1, arg2, obj, delayMs);
		}
	}

	/**
	 * コマンドの実行
	 */
	public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener(){
		public void onExecute(int cmd, int arg1, int arg2, Object wobj){
			switch(cmd){
			case AppStatics.COMMAND_UPDATEVIEW:
				// Until COMMAND_INITAPP has built the view there is nothing to redraw, so this
				// case does nothing.
				if(getFrameView() != null){
					getFrameView().updateView();
				}
				break;

			case AppStatics.COMMAND_INITAPP:
				// Loading comes first because the FrameView made by showView reads CamParamCalc
				// while building its rows.
				CamParamCalc.loadCustomValue(getContext());
				showView();
				break;
			}
		}
	};


}
