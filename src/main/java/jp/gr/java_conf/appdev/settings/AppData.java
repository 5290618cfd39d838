/*
 * Holds the settings screen's shared objects: a command dispatcher, a select-menu manager and a
 * light-meter manager, whose stored settings are loaded at construction and saved on pause.
 * Commands sent through sendCommand come back to mOnCommandListener. That listener builds and
 * installs the FrameView on COMMAND_INITAPP and refreshes it on COMMAND_UPDATEVIEW. Settings are
 * read through getLightMeterMgr, so the light-meter manager must exist before any settings access.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.SelectMenuMgr;
import jp.gr.java_conf.appdev.tools.Tools;

public class AppData
{
	private Activity mActivity = null;
	/**
	 * Time in ms of the last back press that was not treated as handled; starting at 0 means the
	 * first press never falls inside the window.
	 */
	private long mBackKeyTime = 0;
	private CommandMgr mCommandMgr = null;
	private FrameView mFrameView = null;
	private SelectMenuMgr mSelectMenuMgr = null;
	private LightMeterMgr mLightMeterMgr = null;

	public AppData(Activity activity)
	{
		mActivity = activity;
		// mOnCommandListener is a field initializer, so it is already set when the constructor
		// body passes it here.
		mCommandMgr = new CommandMgr(mOnCommandListener);
		mSelectMenuMgr = new SelectMenuMgr(getContext());
		mLightMeterMgr = new LightMeterMgr(this.getContext());
		// init runs before load because getSettings reads the settings object from the light-meter
		// manager.
		mLightMeterMgr.init();
		this.getSettings().load();
	}

	public void onDestroy()
	{
	}

	public void onPause()
	{
		this.getSettings().save();
		this.getLightMeterMgr().onPause();
	}

	public void onResume()
	{
		this.getLightMeterMgr().onResume();
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public boolean onBackKey()
	{
		boolean bProcessed = false;

		// A second back press within 377 ms counts as handled
		if (mBackKeyTime + 377 > System.currentTimeMillis()) {
			bProcessed = true;
		} else {
			mBackKeyTime = System.currentTimeMillis();
			bProcessed = false;
		}
		return bProcessed;
	}

	public boolean onMenuKey()
	{
		// Always reports the menu key as not handled.
		boolean bProcessed = false;
		return bProcessed;
	}

	public Context getContext()
	{
		Context context = null;
		context = mActivity;
		return context;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public FrameView getFrameView()
	{
		return mFrameView;
	}

	public SelectMenuMgr getSelectMenuMgr()
	{
		return mSelectMenuMgr;
	}

	public LightMeterMgr getLightMeterMgr()
	{
		return mLightMeterMgr;
	}

	public LightMeterMgr.Settings getSettings()
	{
		return this.getLightMeterMgr().getSettings();
	}

	public void showView()
	{
		// At most one FrameView is created; later COMMAND_INITAPP calls change nothing.
		if ( (this.getActivity() != null) && (mFrameView == null) ) {
			mFrameView = new FrameView(this.getContext(), this);
			this.getActivity().setContentView(mFrameView);
		}
	}

	public String getVerStr()
	{
		String strVer = null;
		PackageInfo pi = null;

		// Returns null if the package info cannot be read; otherwise the version label resource
		// followed by versionName.
		try {
			pi = this.getActivity().getPackageManager().
				getPackageInfo(this.getActivity().getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e){ }

		if (pi == null) {
			strVer = null;
		} else {
			strVer = Tools.getResString(R.string.version, this.getContext()) + pi.versionName;
		}

		return strVer;
	}

	public void sendCommand(int nCmd)
	{
		// The shorter overloads fill unused arguments with 0, null and a zero delay.
		this.sendCommand(nCmd, 0, 0, null, 0);
	}

	public void sendCommand(int nCmd, int nIntVal1)
	{
		this.sendCommand(nCmd, nIntVal1, 0, null, 0);
	}

	public void sendCommand(int nCmd, int nIntVal1, int nIntVal2)
	{
		this.sendCommand(nCmd, nIntVal1, nIntVal2, null, 0);
	}

	public void sendCommand(int nCmd, int nIntVal1, int nIntVal2, Object objVal, int nDelayMS)
	{
		// Commands are dropped if the dispatcher was never created.
		if (mCommandMgr != null){
			mCommandMgr.sendCommand(nCmd, nIntVal1, nIntVal2, objVal, nDelayMS);
		} 
	}

	public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener()
	{
		@Override
		public void onExecute(int nCmd, int nIntVal1, int nIntVal2, Object objVal)
		{
			switch(nCmd) {
				// initialization completed
				case AppStatics.COMMAND_INITAPP:
					showView();
				break;

				// update view
				case AppStatics.COMMAND_UPDATEVIEW:
					// Update requests arriving before showView has built the view are ignored.
					if (getFrameView() != null) {
						getFrameView().updateView();
					}
					break;

				default:
					break;
			}
		}
	};
}
