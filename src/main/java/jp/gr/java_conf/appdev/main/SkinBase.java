/*
 * Base for a skin that draws the light meter screen and turns touches into control types. It holds
 * the app data, a paint, touch state and the canvas size that setWH stores. updateValue copies the
 * light meter manager's values into mDrawValueInfo, clamps them to fixed limits and builds their
 * display text. The label strings in mDrawTextInfo come from resources. hittest asks getRect for
 * each listed control's rectangle, but the base getRect reports none, so hit testing, drawing and
 * touch handling only do something once a subclass overrides them. The image resource manager is
 * made in the constructor and freed by release().
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.Funcs;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.tools.ImageResMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class SkinBase
{
	// CtrlType for Touch-Event
	protected static final int CTRLTYPE_UNKNOWN 		= 0;
	protected static final int CTRLTYPE_BUTTON_F 			= 100;
	protected static final int CTRLTYPE_BUTTON_SS			= 110;		// SS... ShutterSpeed
	protected static final int CTRLTYPE_BUTTON_ISO			= 130;		// ISO
	protected static final int CTRLTYPE_SELECT_F			= 170;		// F
	protected static final int CTRLTYPE_SELECT_SS			= 180;		// ShutterSpeed
	protected static final int CTRLTYPE_SELECT_ISO			= 200;		// ISO
	protected static final int CTRLTYPE_SELECT_GROUP		= 210;		// Group
	protected static final int CTRLTYPE_BUTTON_MEASURE		= 230;
	protected static final int CTRLTYPE_INDICATOR 			= 300;
	protected static final int CTRLTYPE_IND_CLIENT 			= 301;
	protected static final int CTRLTYPE_IND_ISOFSS			= 310;
	protected static final int CTRLTYPE_IND_ISO				= 311;
	protected static final int CTRLTYPE_IND_F				= 313;
	protected static final int CTRLTYPE_IND_SS				= 315;
	protected static final int CTRLTYPE_IND_FSSGRAPH		= 330;
	protected static final int CTRLTYPE_IND_EV				= 350;
	protected static final int CTRLTYPE_IND_LUX				= 370;
	protected static final int CTRLTYPE_IND_EVGRAPH			= 380;
	protected static final int CTRLTYPE_IND_STEP 			= 500;
	protected static final int CTRLTYPE_IND_STEPISO 		= 530;
	/**
	 * Order matters: hittest returns the first entry whose rectangle holds the point, so an
	 * earlier entry wins where rectangles overlap. CTRLTYPE_UNKNOWN is left out because it is the
	 * "nothing hit" result.
	 */
	protected static final int mCtrlTypeLisst[] = {
			CTRLTYPE_BUTTON_F	,
			CTRLTYPE_BUTTON_SS	,
			CTRLTYPE_BUTTON_ISO	,
			CTRLTYPE_SELECT_F	,
			CTRLTYPE_SELECT_SS	,
			CTRLTYPE_SELECT_ISO	,
			CTRLTYPE_SELECT_GROUP	,
			CTRLTYPE_BUTTON_MEASURE	,
			CTRLTYPE_INDICATOR			,
			CTRLTYPE_IND_CLIENT		,
			CTRLTYPE_IND_ISOFSS		,
			CTRLTYPE_IND_ISO			,
			CTRLTYPE_IND_F			,
			CTRLTYPE_IND_SS			,
			CTRLTYPE_IND_FSSGRAPH	,
			CTRLTYPE_IND_EV			,
			CTRLTYPE_IND_LUX			,
			CTRLTYPE_IND_EVGRAPH		,
			CTRLTYPE_IND_STEP			,
			CTRLTYPE_IND_STEPISO		,
	};
	
	/**
	 * Selectors for getLabelText and getCtrlText. getCtrlText also accepts NUM_TEXTTYPE as one
	 * extra selector.
	 */
	public static final int TEXTTYPE_ISO = 0;
	public static final int TEXTTYPE_LUX = 1;
	public static final int TEXTTYPE_EV = 2;
	public static final int TEXTTYPE_F = 3;
	public static final int TEXTTYPE_T = 4;
	public static final int NUM_TEXTTYPE = 5;
	
	protected AppData mAppData = null;
	protected int mSkinType = 0;
	protected Paint mPaint = new Paint();
	protected TouchInfo mTouchInfo = new TouchInfo();
	/**
	 * Scratch rectangle that getRect fills for every control in turn, so hittest allocates nothing
	 * per call.
	 */
	private RectF mRectF_Hittest = new RectF();
	/**
	 * Zero until setWH is called; SkinMgr.onDrawGrp calls setWH before every draw.
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;
	
	// local class
	protected class TouchInfo
	{
		public boolean mTouched;
		public int mHitTest;		// CTRLTYPE_***
		public float mX0;
		public float mY0;
		public float mX;
		public float mY;
		public TouchInfo()
		{
			mTouched = false;
			mHitTest = CTRLTYPE_UNKNOWN;
			mX0 = mY0 = 0f;
			mX = mY = 0f;
		}
		/**
		 * Clears only mTouched; mHitTest and the coordinates keep their last values.
		 */
		public void reset()
		{
			mTouched = false;
		}
	};
	/**
	 * Refilled from scratch by each updateValue call.
	 */
	protected DrawValueInfo mDrawValueInfo = null;
	public class DrawValueInfo
	{
		public boolean enableSensor;
		public boolean sensorError;
		public int iso;
		public int iso_calcTF;
		public double ev;
		public double f;
		public double t;
		public double t_min;
		public double f_max;
		public double f_min;
		public double iso_max;
		public double iso_min;
		public float lux;
		public float lux2;
		public float luxMax;
		public boolean lux_error;
		public boolean f_error;
		public boolean t_error;
		public boolean f_result;
		public boolean t_result;
		public boolean iso_error;
		public String lux_text;
		public String ev_text;
		public String f_text;
		public String t_text;
		public String iso_text;
		public String lux_text_max;
		public DrawValueInfo()
		{
			reset();
		}
		/**
		 * lux_text_max is not cleared here; updateValue sets it again whenever the light meter
		 * manager is present.
		 */
		public void reset()
		{
			enableSensor = false;
			sensorError = false;
			iso=0; iso_calcTF=0; ev=0; f=0; t=0; t_min=0; f_max=0; f_min=0; iso_max=0; iso_min=0;
			lux=0; lux2=0; luxMax=0; 
			lux_error=false; f_error=false; t_error=false; f_result=false; t_result=false; iso_error=false;
			// Text fields become empty strings, not null, so fields that updateValue skips, such
			// as ev_text when lux is not positive, read as "".
			lux_text=""; ev_text=""; f_text=""; t_text=""; iso_text="";
		}
	}
	protected DrawTextInfo mDrawTextInfo = null;
	public class DrawTextInfo
	{
		public String mSensor;
		public String mDimLux;
		public String mISO;
		public String mEV;
		public String mFValue;
		public String mTValue;
		public String mStart;
		public String mStop;
		public String mInput;
		public String mSensorError;
		public String mMeasure;
		public String mResult;
		public String mInputted;
		public DrawTextInfo()
		{
			mSensor = mDimLux = mISO = mEV = mFValue = mTValue = mStart = mStop = mInput = mSensorError = null;
			init();
		}
		/**
		 * Loads each string through getContext, which reads the outer mAppData, so that field must
		 * be set before this object is built.
		 */
		public void init()
		{
			mSensor = Tools.getResString(R.string.text_sensor, getContext());
			mDimLux = Tools.getResString(R.string.text_lux_dim, getContext());
			mISO = Tools.getResString(R.string.text_iso, getContext());
			mEV = Tools.getResString(R.string.text_ev, getContext());
			mFValue = Tools.getResString(R.string.text_f, getContext());
			mTValue = Tools.getResString(R.string.text_t, getContext());
			mStart = Tools.getResString(R.string.text_sensor_start, getContext());
			mStop = Tools.getResString(R.string.text_sensor_stop, getContext());
			mInput = Tools.getResString(R.string.text_sensor_input, getContext());
			mSensorError = Tools.getResString(R.string.text_sensor_error_param, getContext());
			mMeasure = Tools.getResString(R.string.text_measure, getContext());
			mResult = Tools.getResString(R.string.text_result, getContext());
			mInputted = Tools.getResString(R.string.text_inputted, getContext());
		}
		/**
		 * Nulls the same ten fields the constructor nulls; mMeasure, mResult and mInputted keep
		 * their strings.
		 */
		public void release()
		{
			mSensor = mDimLux = mISO = mEV = mFValue = mTValue = mStart = mStop = mInput = mSensorError = null;
		}
		/**
		 * Maps a TEXTTYPE to its label string, with TEXTTYPE_LUX giving mSensor; any other value
		 * gives null.
		 */
		public String getLabelText(int type)
		{
			switch(type)
			{
			case TEXTTYPE_ISO: return mISO;
			case TEXTTYPE_LUX: return mSensor;
			case TEXTTYPE_EV: return mEV;
			case TEXTTYPE_F: return mFValue;
			case TEXTTYPE_T: return mTValue;
			default: break;
			}
			return null;
		}
		/**
		 * Uses the same selectors for different strings than getLabelText: TEXTTYPE_LUX gives
		 * mFValue, TEXTTYPE_EV gives mTValue, TEXTTYPE_F gives mStart, TEXTTYPE_T gives mStop and
		 * NUM_TEXTTYPE gives mInput. Anything else gives null.
		 */
		public String getCtrlText(int type)
		{
			switch(type)
			{
			case TEXTTYPE_ISO: return mISO;
			case TEXTTYPE_LUX: return mFValue;
			case TEXTTYPE_EV: return mTValue;
			case TEXTTYPE_F: return mStart;
			case TEXTTYPE_T: return mStop;
			case NUM_TEXTTYPE: return mInput;
			default: break;
			}
			return null;
		}
	}
	
	protected int getWidth() { return mWidth; }
	protected int getHeight() { return mHeight; }
	
	/** コンストラクタ */
	public SkinBase(AppData appdata, int skinType)
	{
		mAppData = appdata;
		mSkinType = skinType;
		mDrawValueInfo = new DrawValueInfo();
		// mAppData is assigned above first because both DrawTextInfo and ImageResMgr call
		// getContext, which reads it.
		mDrawTextInfo = new DrawTextInfo();
		mImageResMgr = new ImageResMgr(getContext());
	}

	/* アプリ情報取得 */
	protected AppData getAppData() { return mAppData; }
	protected int getSkinType() { return mSkinType; }
	protected TouchInfo getTouchInfo() { return mTouchInfo; }
	/**
	 * Throws NullPointerException if the skin was built with null app data.
	 */
	protected Context getContext() { return mAppData.getContext(); }

	public void setWH(int width, int height)
	{
		mWidth = width; mHeight = height;
	}
	
	/* 各種処理 */
	/** hittest */
	public int hittest(float x, float y)
	{
		// Gives CTRLTYPE_UNKNOWN when no rectangle holds the point, or when getRect returns false
		// for every type, as it does in this base class.
		int result = CTRLTYPE_UNKNOWN;
		for(int i=0; i<mCtrlTypeLisst.length; i++)
		{
			if(getRect(mCtrlTypeLisst[i], mRectF_Hittest))
			{
				if(Funcs.isInRect(mRectF_Hittest, x, y))
				{
					result = mCtrlTypeLisst[i];
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when the light meter manager exists and there is no sensor error. If the
	 * manager is missing, the value info stays in its reset state and the method returns false.
	 */
	protected boolean updateValue()
	{
		boolean ret = false;

		// 値の反映
		if(mDrawValueInfo != null)
		{
			mDrawValueInfo.reset();
			
			if(getAppData()!=null && getAppData().getLightMeterMgr()!=null)
			{
				mDrawValueInfo.enableSensor = getAppData().getLightMeterMgr().getToolSensor().canUse(Sensor.TYPE_LIGHT);
				// This is an error only when the light sensor is unusable but the settings ask for
				// the light sensor.
				mDrawValueInfo.sensorError = (!mDrawValueInfo.enableSensor && getAppData().getLightMeterMgr().getSettings().mUseLightValue==LightMeterMgr.Settings.USE_LIGHT_VALUE_SENSOR);
				mDrawValueInfo.iso = getAppData().getLightMeterMgr().mISOValue; 
				mDrawValueInfo.iso_calcTF = 100;
				mDrawValueInfo.ev = getAppData().getLightMeterMgr().mEvValue;
				mDrawValueInfo.f = getAppData().getLightMeterMgr().mFValue;
				mDrawValueInfo.t = getAppData().getLightMeterMgr().mTValue;
				// The limits are fixed here rather than read from the manager. f is clamped to
				// [f_min, f_max], t is only raised to t_min, and iso is flagged but never changed.
				mDrawValueInfo.t_min = 6.25e-05;
				mDrawValueInfo.f_max = 32.0; mDrawValueInfo.f_min = 0.1;
				mDrawValueInfo.iso_max = 51200.0; mDrawValueInfo.iso_min = 3.0;
				mDrawValueInfo.lux = getAppData().getLightMeterMgr().mSensorLux;
				mDrawValueInfo.lux2 = getAppData().getLightMeterMgr().mVisibleLux;
				mDrawValueInfo.luxMax = getAppData().getLightMeterMgr().mVisibleLuxMax;
				// Decides below whether the EV, F and T text is built. In flash mode the peak
				// luxMax is used instead of lux2; for example, lux2 = 0 with luxMax = 500 still
				// produces EV, F and T text.
				float Lux = mDrawValueInfo.lux2;
				if(getAppData().getLightMeterMgr().getSettings().isFlashMode())
				{
					Lux = mDrawValueInfo.luxMax;
				}

				// On a sensor error the lux text is the resource error string. lux_error is set
				// only by the overflow case below.
				if(mDrawValueInfo.sensorError)
				{
					mDrawValueInfo.lux_text = mDrawTextInfo.mSensorError;
				}
				else
				{
					// Readings above the cap show the cap and set lux_error; for example, 12000000
					// lux displays "9999999".
					if(mDrawValueInfo.lux2 > 9999999.0f)
					{
						mDrawValueInfo.lux_text = "9999999";
						mDrawValueInfo.lux_error = true;
					}
					else
					{
						mDrawValueInfo.lux_text = LightMeterMgr.getLuxText(mDrawValueInfo.lux2);
					}
				}
				mDrawValueInfo.lux_text_max = LightMeterMgr.getLuxText(mDrawValueInfo.luxMax);
				
				// Both branches build the same text; out of range only sets iso_error. For
				// example, iso 64000 gives iso_text "64000" with iso_error true.
				if((mDrawValueInfo.iso > mDrawValueInfo.iso_max) || (mDrawValueInfo.iso < mDrawValueInfo.iso_min))
				{
					mDrawValueInfo.iso_error = true;
					mDrawValueInfo.iso_text = "" + mDrawValueInfo.iso;
				}
				else
				{
					mDrawValueInfo.iso_text = "" + mDrawValueInfo.iso;
				}
				
				// Built by double concatenation, so an ev of 12 shows as "12.0". It stays "" when
				// Lux is not positive.
				if(Lux > 0.0f)
				{
					mDrawValueInfo.ev_text = "" + mDrawValueInfo.ev;
				}
	
				if(Lux > 0.0f)
				{
					// For example, f = 45 becomes 32.0 with f_error true, and f_text becomes
					// "32.0".
					if(mDrawValueInfo.f > mDrawValueInfo.f_max)
					{
						mDrawValueInfo.f = mDrawValueInfo.f_max;
						mDrawValueInfo.f_error = true;
					}
					else if(mDrawValueInfo.f < mDrawValueInfo.f_min)
					{
						mDrawValueInfo.f = mDrawValueInfo.f_min;
						mDrawValueInfo.f_error = true;
					}
					mDrawValueInfo.f_text = "" + mDrawValueInfo.f;
					
					// An F output marks F as the result; a T output marks T (see below).
					if(getAppData().getLightMeterMgr().getSettings().mOutputParamType == LightMeterMgr.Settings.PARAMTYPE_F)
						mDrawValueInfo.f_result = true;
				}
				
				if(Lux > 0.0f)
				{
					// There is no upper bound; only values below t_min are raised and flagged.
					if(mDrawValueInfo.t < mDrawValueInfo.t_min)
					{
						mDrawValueInfo.t_error = true;
						mDrawValueInfo.t = mDrawValueInfo.t_min;
					}
					mDrawValueInfo.t_text = LightMeterMgr.getTValueText(mDrawValueInfo.t);

					if(getAppData().getLightMeterMgr().getSettings().mOutputParamType == LightMeterMgr.Settings.PARAMTYPE_T)
						mDrawValueInfo.t_result = true;
				}
				
				// A true result does not mean the values are in range; the error flags report
				// that.
				if((mDrawValueInfo.sensorError == false))
					ret = true;
			}
		}
		return ret;
	}
	/**
	 * Subclasses fill rectF for a control type and return true. The base fills nothing and returns
	 * false for every type.
	 */
	public boolean getRect(int ctrlType, RectF rectF) {
		return false;
	}
	/**
	 * Drawing and touch handling are no-ops here, and onTouchEvent reports the event as not
	 * handled.
	 */
	public void onDrawGrp(Canvas canvas, int w, int h) { }
	public boolean onTouchEvent(MotionEvent event){ return false; }
	public void onPause() {
		ToolDbg.logout("SkinBase.onPause");
	}
	public void onResume() {
		ToolDbg.logout("SkinBase.onResume");
	}
	/**
	 * Frees only the image resources; the text and value info objects are left as they are.
	 */
	public void release() {
		ToolDbg.logout("SkinBase.release");
		ToolDbg.logout("getImageResMgr().release()");
		getImageResMgr().release();
	}

	/*** ImageResMgr ***/
	private ImageResMgr mImageResMgr = null;
	public ImageResMgr getImageResMgr() { return mImageResMgr; }
}
