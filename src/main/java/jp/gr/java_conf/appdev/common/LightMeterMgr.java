/*
 * Acts as the state and calculation core of a light meter: it holds persisted settings, a light
 * sensor wrapper, a linear sensor correction and the latest exposure results in public fields. The
 * constructor loads Settings, init creates and configures the ToolSensor and builds the lux list,
 * and update, called repeatedly afterwards, reads or takes the light value, turns it into a target
 * EV snapped to a cached EV list, moves mEv toward it in steps, and derives F, T or ISO by the
 * chosen output type. Held keys feed incsettingValue through updateUDKeyVal, and Settings and
 * SensorCorrect each persist through Serializer under their own names.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolSensor;
import jp.gr.java_conf.appdev.tools.Tools;

public class LightMeterMgr {
	private Context mContext = null;
	private ToolSensor  mToolSensor = null;
	private Settings mSettings = null;
	/**
	 * Rebuilt by update whenever the ISO or step used for the EV list changes; getNearEv snaps EV
	 * values to its entries.
	 */
	public  EvListInfo mEvListInfo = new EvListInfo();
	/**
	 * Stays null until initLuxList runs, which init calls on first use.
	 */
	public  List<LuxInfo> mLuxInfoList = null;
	
	/**
	 * Holds 1000 until the first captured reading; init and startMeasure zero it or the peak in
	 * flash mode.
	 */
	public float	mSensorLux = 1000.0f;	// センサー照度
	/**
	 * Peak reading kept across updates while capturing; only startMeasure clears it, so in flash
	 * mode it holds the brightest value since the measurement started.
	 */
	public float	mSensorLuxMax = 0f;		// センサー照度最大値
	/**
	 * Lux used by the last update; in the INPUTED_EV case it is recomputed from mEv as it stood
	 * before this update's step.
	 */
	public float    mCalcLux = 0;           // 現在の露光値（計算用）
	public float	mVisibleLux = 0;		// センサー照度換算値（見た目上）
	public float	mVisibleLuxMax = 0;		// センサー照度最大換算値（見た目上）
	public double   mEv = 0;                // 現在のＥＶ値
	public double   mEvValue = 0;           // 表示用ＥＶ値
	public long     mUpdateTime = 0;        // 表示更新用時間
	public double   mFValue = 0;            // 現在のＦ値
	public double   mTValue = 0;            // 現在のＴ値（秒）
	public int      mISOValue = 0;          ///< 現在かんがえられるＩＳＯ値
	public boolean  mFlagEvAdjusting = false;// 現在のＥＶ値が変更中である
	
	/**
	 * Number of steps handed to incsettingValue; nonzero means a key is held, and updateUDKeyVal
	 * clears it.
	 */
	public int     mUDKey = 0;              // キー押下状態
	public long    mUDKeyTime = 0;          // キー押下時間
	public int     mUDKeyCount = 0;         // キー押下繰り返し回数
	/**
	 * When true, a press changes the value once; when false, holding repeats the step after the
	 * delays in updateUDKeyVal.
	 */
	public boolean mUDKeyResetFlag = true;  // キー押し続けていても一回しか値を増減させない
	
	private SensorCorrect mSensorCorrect = new SensorCorrect();

	public LightMeterMgr(Context context)
	{
		// mContext must be set before load, because Settings.serialize builds its Serializer from
		// getContext().
		mContext = context;
		mSettings = new Settings();
		mSettings.load();
	}
	
	/**
	 * ＬＩＳＴ情報を作成します。
	 */
	public void initLuxList()
	{
		// The null check makes the list build once, so repeated init or initLuxList calls never
		// add duplicates.
		if ( mLuxInfoList == null ) {
			mLuxInfoList = new ArrayList<LuxInfo>();
			mLuxInfoList.add( new LuxInfo( 1.0 ) );
			mLuxInfoList.add( new LuxInfo( 10.0 ) );
			mLuxInfoList.add( new LuxInfo( 20.0 ) );
			mLuxInfoList.add( new LuxInfo( 30.0 ) );
			mLuxInfoList.add( new LuxInfo( 40.0 ) );
			mLuxInfoList.add( new LuxInfo( 50.0 ) );
			mLuxInfoList.add( new LuxInfo( 60.0 ) );
			mLuxInfoList.add( new LuxInfo( 70.0 ) );
			mLuxInfoList.add( new LuxInfo( 80.0 ) );
			mLuxInfoList.add( new LuxInfo( 90.0 ) );
			mLuxInfoList.add( new LuxInfo( 100.0 ) );
			mLuxInfoList.add( new LuxInfo( 200.0 ) );
			mLuxInfoList.add( new LuxInfo( 300.0 ) );
			mLuxInfoList.add( new LuxInfo( 400.0 ) );
			mLuxInfoList.add( new LuxInfo( 500.0 ) );
			mLuxInfoList.add( new LuxInfo( 600.0 ) );
			mLuxInfoList.add( new LuxInfo( 700.0 ) );
			mLuxInfoList.add( new LuxInfo( 800.0 ) );
			mLuxInfoList.add( new LuxInfo( 900.0 ) );
			mLuxInfoList.add( new LuxInfo( 1000.0 ) );
			mLuxInfoList.add( new LuxInfo( 2000.0 ) );
			mLuxInfoList.add( new LuxInfo( 3000.0 ) );
			mLuxInfoList.add( new LuxInfo( 4000.0 ) );
			mLuxInfoList.add( new LuxInfo( 5000.0 ) );
			mLuxInfoList.add( new LuxInfo( 6000.0 ) );
			mLuxInfoList.add( new LuxInfo( 7000.0 ) );
			mLuxInfoList.add( new LuxInfo( 8000.0 ) );
			mLuxInfoList.add( new LuxInfo( 9000.0 ) );
			mLuxInfoList.add( new LuxInfo( 10000.0 ) );
			mLuxInfoList.add( new LuxInfo( 20000.0 ) );
			mLuxInfoList.add( new LuxInfo( 30000.0 ) );
			mLuxInfoList.add( new LuxInfo( 40000.0 ) );
			mLuxInfoList.add( new LuxInfo( 50000.0 ) );
			mLuxInfoList.add( new LuxInfo( 60000.0 ) );
			mLuxInfoList.add( new LuxInfo( 70000.0 ) );
			mLuxInfoList.add( new LuxInfo( 80000.0 ) );
			mLuxInfoList.add( new LuxInfo( 90000.0 ) );
			mLuxInfoList.add( new LuxInfo( 100000.0 ) );
		}
	}
	
	/**
	 * 初期化
	 * @return 新しく作成された場合は true
	 */
	public boolean init()
	{
		// True only on the call that creates the ToolSensor; later calls just reapply the flash
		// reset below.
		boolean rc = false;
		
		if ( mToolSensor == null ) {
			rc = true;
			mToolSensor = new ToolSensor();
			// 照度センサー
			mToolSensor.enable( Sensor.TYPE_LIGHT, true );
			mToolSensor.setSensorDelay( SensorManager.SENSOR_DELAY_GAME );
			mToolSensor.init( mContext );
			initLuxList();
			
			// 照度センサーが無い時は、初期値は直接入力
			if ( !getToolSensor().canUse( Sensor.TYPE_LIGHT ) ) {
				// Changes the setting in memory only; it is stored only if save is later called.
				getSettings().mUseLightValue = Settings.USE_LIGHT_VALUE_INPUTED_LUX;
			}
		}

		// フラッシュモードは最初から０にしておく
		if ( getSettings().isFlashMode() ) {
			mSensorLux = 0;
			mEv = 0;
		}
		
		return rc;
	}

	public void onPause()
	{
		if ( mToolSensor != null )
			mToolSensor.pause();
	}

	public void onResume()
	{
		if ( mToolSensor != null )
			mToolSensor.resume();
	}
	
	public Context getContext() { return mContext; }
	
	/**
	 * 測定を開始する
	 */
	public void startMeasure()
	{
		// Outside flash mode nothing is reset; in flash mode the peak, mEv and the sensor's stored
		// value are cleared so the next flash is measured fresh.
		if ( getSettings().isFlashMode() ) {
			mSensorLuxMax = 0f;
			mEv = 0;
			if ( getToolSensor() != null ) {
				getToolSensor().resetValue();
			}
		}
	}
	
	// 設定値
	public Settings getSettings() { return mSettings; }
	
	/**
	 * 照度センサーの補正値を取得する。
	 */
	public SensorCorrect getSensorCorrect() { return mSensorCorrect; }
	
	public ToolSensor getToolSensor() { return mToolSensor; }

	/**
	 * センサー値を補正して照度センサー値を取得する。
	 */
	public float getLightValue_Correct() { return calcLightValue_Correct( getLightValue_Org() ); }
	
	/**
	 * 照度センサー値（補正前）を取得する。
	 */
	public float getLightValue_Org() { return getToolSensor().getLightValue(); }

	/**
	 * センサー値を補正して照度センサー値を計算する。
	 */
	public float calcLightValue_Correct( float lux ) { return mSensorCorrect.correct( lux ); }
	
	/**
	 * ＥＶリストの中の近い値に補正する（リストの範囲外の場合はそのまま）
	 * @param ev
	 * @return 近い値
	 */
	private double getNearEv( double ev )
	{
		// Returns ev unchanged when the list is missing or empty, or when ev lies more than 1
		// beyond the first or last entry; with list 5, 6, 7, ev 7.8 becomes 7 but 8.5 is returned
		// as is.
		if ( mEvListInfo != null && mEvListInfo.mEVList != null  ) {
			int size = mEvListInfo.mEVList.length;
			if ( size > 0 ) {
				if ( !( ev > mEvListInfo.mEVList[ size - 1 ] + 1 ) && !( ev < mEvListInfo.mEVList[ 0 ] - 1 ) ) {
					double min = 999999;
					double current = ev;
					for ( int i = 0; i < size; i++ ) {
						double val = mEvListInfo.mEVList[i];
						double n = Math.abs( val - ev );
						// Strict less-than keeps the earlier entry on a tie, so 6.5 between 6 and
						// 7 becomes 6.
						if ( n < min ) {
							min = n;
							current = val;
						}
					}
					ev = current;
				}
			}
		}
		return ev;
	}
	
	/**
	 * かんたんキー押下のリピート対応
	 */
	private void updateUDKeyVal()
	{
		// Drives key repeat: with count 0 the step fires at once, the second after 577 ms and
		// later ones every 57 ms, each measured from the previous step's mUDKeyTime.
		if ( mUDKey != 0 ) {
			// In one-shot mode a key still set after a step has already happened is cleared
			// without stepping again.
			if ( mUDKeyResetFlag && mUDKeyCount > 0 ) {
				mUDKey = 0;
			}
			else {
				long ms;
				
				if ( mUDKeyCount == 0 ) {
					
					ms = 0;
				}
				else if ( mUDKeyCount == 1 ) {
					ms = 577;
				}
				else {
					ms = 57;
				}
				if ( mUDKeyTime + ms <= System.currentTimeMillis() ) {
					// 値を更新
					getSettings().incsettingValue( mUDKey );
					mUDKeyTime = System.currentTimeMillis();
					mUDKeyCount++;
					if ( mUDKeyResetFlag )
						mUDKey = 0;
				}
			}
		}
	}

	/**
	 * センサーの状態を更新する
	 */
	public boolean update()
	{
		// Returns false and changes nothing until init has created the ToolSensor.
		boolean rc = false;
		if ( getToolSensor() != null ) {
			float lux = 0;
			
			// かんたんキーが押下されている
			updateUDKeyVal();
			int  iso        = getSettings().mISO;
			int  valStep    = getSettings().mStep;
			int  valStepISO = getSettings().mStepISO;
			double ev       = 0;	// 目標のＥＶ値
			int  useLightValue = getSettings().mUseLightValue;
			boolean isFlash = getSettings().isFlashMode();
			// In ISO output mode the ISO being solved for is unknown, so the EV list and lux-to-EV
			// conversion use ISO 100.
			if ( getSettings().mOutputParamType == Settings.PARAMTYPE_ISO )
				iso = 100;
			
			// 照度センサーが無い場合は設定を「入力」に変更
			if ( !getToolSensor().canUse( Sensor.TYPE_LIGHT ) ) {
				// Overrides only the local copy, so the stored setting is left as the user chose
				// it.
				if ( useLightValue == Settings.USE_LIGHT_VALUE_SENSOR || useLightValue == Settings.USE_LIGHT_VALUE_UNKNOWN ) {
					useLightValue = Settings.USE_LIGHT_VALUE_INPUTED_LUX;
				}
			}
			
			rc = true;
			// 配列を作成する
			mEvListInfo.update( false, iso, valStep );
			// When not capturing, mSensorLux keeps its last value and the calculation continues
			// from it.
			if ( getSettings().mCapturingSensor ) {
				mSensorLux = getLightValue_Correct();
				
				// 最大値も保持
				float maxVal = getToolSensor().getValueLightMax();
				// The peak takes the larger of the sensor's own maximum and the current corrected
				// reading.
				if ( mSensorLux < maxVal ) {
					if ( mSensorLuxMax < maxVal )
						mSensorLuxMax = maxVal;
				}
				else {
					if ( mSensorLuxMax < mSensorLux )
						mSensorLuxMax = mSensorLux;
				}
			}
			
			switch( useLightValue )
			{
			case Settings.USE_LIGHT_VALUE_UNKNOWN:
				// スルー
				break;
			case Settings.USE_LIGHT_VALUE_SENSOR:
				if ( isFlash ) {
					// Flash mode meters from the peak but shows the current reading; both pass
					// through mSensorParam1 and mSensorParam2 on top of SensorCorrect, so param1
					// 2, param2 10 and peak 300 give lux 610.
					lux = (float)( getSettings().mSensorParam1 * mSensorLuxMax + getSettings().mSensorParam2 );
					mVisibleLux = (float)( getSettings().mSensorParam1 * mSensorLux + getSettings().mSensorParam2 );
				}
				else {
					lux = (float)( getSettings().mSensorParam1 * mSensorLux + getSettings().mSensorParam2 );
					mVisibleLux = lux;
				}
				break;
			case Settings.USE_LIGHT_VALUE_INPUTED_LUX:
				lux = getSettings().mLux;
				mVisibleLux = lux;
				break;
			case Settings.USE_LIGHT_VALUE_INPUTED_EV:
				lux = (float)( CamParamCalc.evToLux( getSettings().mEV, iso ) );
				mVisibleLux = lux;
				break;
			}
			// For UNKNOWN, lux is still 0 at this point, so the visible maximum
			// becomes 0.
			mVisibleLuxMax = lux;
			// 露光値を計算
			switch( useLightValue )
			{
			case Settings.USE_LIGHT_VALUE_SENSOR:
			case Settings.USE_LIGHT_VALUE_INPUTED_LUX:
				// The EV from lux is snapped to the list before getNearValue, so target EVs sit on
				// list steps when within range.
				ev = getNearEv( CamParamCalc.luxToEv( lux , iso ) );
				ev = Tools.getNearValue( ev , -1 );
				break;
			case Settings.USE_LIGHT_VALUE_INPUTED_EV:
				// With a typed EV the target is the setting itself; lux for display comes from the
				// current mEv, not the target.
				ev = getSettings().mEV;
				lux = (float)( CamParamCalc.evToLux( mEv, iso ) );
				break;
			}

			// ジリジリ変更させる
			if ( mUpdateTime + 1000 / 27 < Tools.getTickCount() ) {
				mUpdateTime = Tools.getTickCount();
				if ( Math.abs( mEv - ev ) > 0.5 ) {
					// 値が離れている
					double next;
					if ( mEv < ev ) {
						next = mEv + 0.5;
						if ( next >= ev )
							next = ev;
					}
					else {
						next = mEv - 0.5;
						if ( next <= ev ) {
							next = ev;
						}
					}
					next = Tools.getNearValue( next, -1 );
					// If rounding left next equal to mEv short of the target, mEv jumps to the
					// target so the glide cannot stall.
					if ( mEv != next || next == ev ) {
						mEv = next;
					}
					else {
						mEv = ev;
					}
				}
				else {
					mEv = ev;
				}
			}
			// True while mEv is still gliding toward the target.
			mFlagEvAdjusting = !( mEv == ev );

			// パラメーターを計算
			double f = getSettings().mFValue;
			double t = getSettings().mTValue;
			double evv = mEv;

			// スタイルに従って更新
			switch( getSettings().mOutputParamType )
			{
			case Settings.PARAMTYPE_F:
				f = CamParamCalc.calcF( mEv, t, 100 );
				f = CamParamCalc.getNearF( f, valStep );
				f = Tools.getNearValue( f, -1 );
				break;
				
				// シャッター速度を更新
			case Settings.PARAMTYPE_T:
				t = CamParamCalc.calcT( mEv, f, 100 );
				t = CamParamCalc.getNearT( t, valStep );
				break;
				
				// ＩＳＯ感度
			case Settings.PARAMTYPE_ISO:
				// The ISO result is snapped to the ISO step table, then the display EV is
				// recomputed from lux at that ISO and snapped to the list, which in this mode was
				// built for ISO 100.
				iso = (int)CamParamCalc.calcISO( mEv, f, t );
				iso = CamParamCalc.getNearISO( iso, valStepISO );
				evv = CamParamCalc.luxToEv(lux, iso);
				evv = getNearEv( evv );
				evv = Tools.getNearValue( evv, -1 );
				break;
				
				// スルー
			case Settings.PARAMTYPE_EV:
				break;
				
			case Settings.PARAMTYPE_LUX:
				break;
			}
			
			// All results are published together at the end, so readers see values from a single
			// pass.
			mCalcLux = lux;
			mFValue = f;
			mTValue = t;
			mISOValue = iso;
			mEvValue = evv;	// 表示用
		}
		return rc;
	}
	
	/**
	 * Caches the EV list for one step and ISO pair; the -1 initial keys guarantee a build on the
	 * first update.
	 */
	public class EvListInfo {
		public int       mStep = -1;
		public int       mISO = -1;
		public double [] mEVList = null;
		public boolean update( boolean force, int iso, int valStep )
		{
			boolean rc = false;
			// Rebuilds when forced, when empty, or when either key changed; rc is true only if a
			// rebuild produced a list.
			if ( force || mEVList == null || mStep != valStep || mISO != iso ) {
				if ( mEVList != null ) {
					mEVList = null;
				}
				mEVList = CamParamCalc.createEvList( valStep, iso );
				mISO = iso;
				mStep = valStep;
				rc = mEVList != null;
			}
			return rc;
		}
	}
	
	/**
	 * A lux entry with an optional label; the list built by initLuxList sets only the value.
	 */
	public class LuxInfo {
		public double mValue = 0;
		public String  mText = null;
		public LuxInfo() {  }
		public LuxInfo( double val ) { mValue = val; }
		public LuxInfo( double val, String text ) { mValue = val; mText = text; }
	}
	
	/**
	 * Values below 1 keep a fraction through getNearValue; from 1 upward the fraction is
	 * truncated, so 999.9 shows as 999.
	 */
	public static String getLuxText( float lux )
	{
		String s;
		if ( lux < 1 ) {
			s = "" +  Tools.getNearValue( lux, -1 );
		}
		else {
			s = "" + ((int)lux);
		}
		return s;
	}

	/**
	 * Times under 0.3 s are shown as a reciprocal, so 0.004 becomes 1/250; zero or negative shows
	 * 0, and 0.3 or more shows the rounded seconds.
	 */
	public static String getTValueText( double t )
	{
		String s;
		s = "";
		if ( t <= 0 ) {
			s = "0";
		}
		else if ( t < 0.3 ) {
			s = "1/" + (int)(Math.round( 1.0 / t ));
		}
		else {
			s = "" + Tools.getNearValue( t, -1 );
		}
		return s;
	}

	public static String getValText( double t, int paramType )
	{
		String s = null;
		// paramType is a CamParamCalc.VALUETYPE_* code. For LUX there is no case, and null is
		// returned.
		switch( paramType )
		{
		// ISO, F and EV all use plain double formatting, so ISO 100 appears as 100.0.
		case CamParamCalc.VALUETYPE_ISO:
			s = "" + t;
			break;
		case CamParamCalc.VALUETYPE_F:	
			s = "" + t;
			break;
		case CamParamCalc.VALUETYPE_SS:
			s = LightMeterMgr.getTValueText( t );
			break;
		case CamParamCalc.VALUETYPE_EV:
			s = "" + t;
			break;
		}
		return s;
	}
	
	/**
	 * 照度センサー補正値管理
	 *
	 */
	public class SensorCorrect {
		/**
		 * y = A * x + B;
		 */
		public float m_A = 1.0f;
		public float m_B = 0.0f;
		
		private void setDefault()
		{
			m_A = 1.0f;
			m_B = 0.0f;
		}
		
		public SensorCorrect() { setDefault(); }
		
		/**
		 * 補正値を保存、読み込み
		 */
		public boolean save()
		{
			return serialize( false );
		}

		public boolean load()
		{
			return serialize( true );
		}

		/**
		 * 補正値の値を保存
		 */
		private boolean serialize( boolean fRead )
		{
			boolean rc = false;
			Serializer serializer = new Serializer( getContext() );
			// Reads or writes a store named LightMeterMgr.SensorCorrect; if open fails, rc is
			// false and the fields keep their values.
			if ( serializer.open( fRead, "LightMeterMgr.SensorCorrect" ) ) {
				rc = serialize( serializer, 0 );
				serializer.close();
			}
			return rc;
		}

		/**
		 * 補正値の値を保存
		 */
		private boolean serialize( Serializer serializer, int index )
		{
			boolean rc = false;
			if ( serializer != null ) {
				serializer.in( "correct" + index );
				if ( serializer.isRead() ) {
					// Resetting first makes a key missing from the store fall back to the identity
					// rather than to the previous values.
					setDefault();
					m_A = serializer.getFloat( "m_A", m_A );
					m_B = serializer.getFloat( "m_B", m_B );
				}
				else {
					serializer.putFloat( "m_A", m_A );
					serializer.putFloat( "m_B", m_B );
				}
				serializer.out();
				rc = true;
			}
			return rc;
		}
		
		/**
		 * センサー値を補正して照度センサー値を計算する。
		 */
		public float correct( float val )
		{
			// With A 1.2 and B -5, a reading of 100 gives 115.
			return val * m_A + m_B;
		}
		
		/**
		 * 2点のセンサー値 d1, d2 がそれぞれ照度 l1, l2 になるよう
		 * 補正値を計算する
		 */
		public boolean set( float d1, float l1, float d2, float l2 )
		{
			boolean rc = false;
			// Equal readings would divide by zero, so the call returns false and keeps the old
			// fit; readings 10 to 20 lux and 30 to 60 lux give A 2 and B 0.
			if ( d1 != d2 ) {
				rc = true;
				m_A = (l1 - l2) / (d1 - d2);
				m_B = l1 - m_A * d1;
			}
			return rc;
		}
	}
	
	/**
	 * Settings persisted as one section; load and save go through the same serialize so read and
	 * write keys match.
	 */
	public class Settings {
		public static final int PARAMTYPE_F   = 0;
		public static final int PARAMTYPE_T   = 1;
		public static final int PARAMTYPE_ISO = 2;
		public static final int PARAMTYPE_EV  = 3;
		public static final int PARAMTYPE_LUX  = 4;
		
		public static final int MEASURELIGHTMODE_UNKNOWN = -1;

		public static final int MEASURELIGHTMODE_AMBIENT = 0;
		/** フラッシュ測定モード */
		public static final int MEASURELIGHTMODE_FLASH = 1;

		public static final int USE_LIGHT_VALUE_UNKNOWN = 0;
		// センサーを使用する
		public static final int USE_LIGHT_VALUE_SENSOR = 1;
		// 直接照度を入力
		public static final int USE_LIGHT_VALUE_INPUTED_LUX = 2;
		// 直接ＥＶを入力
		public static final int USE_LIGHT_VALUE_INPUTED_EV = 3;
		
		public int mStep = 0;      ///< Ｆ値・Ｔ値のステップ
		public int mStepISO = 0;   ///< ＩＳＯのステップ
		public int mISO = 100;     ///< ＩＳＯ値
		public double mFValue = 2.8;///< Ｆ値
		public double mTValue = 0.5;///< Ｔ値
		public float mLux = 100;   ///< 入力照度
		public double mEV = 7;     ///< 入力ＥＶ値

		public boolean mCapturingSensor = false;///< センサー値を取り込む

		/**
		 * The field starts UNKNOWN, but setDefault uses SENSOR, so a successful load with no
		 * stored value yields SENSOR, while a failed open leaves UNKNOWN.
		 */
		public int   mUseLightValue = USE_LIGHT_VALUE_UNKNOWN;
		public double mSensorParam1 = 1.0;///< センサー値の補正係数
		public double mSensorParam2 = 0.0;///< センサー値の補正オフセット

		/** 出力パラメータタイプ */
		public int mOutputParamType = PARAMTYPE_F;
		/** 入力パラメータタイプ */
		public int mCurrentInputParamType = PARAMTYPE_F;

		/** 測定光モード */
		public int mMeasureLightMode = MEASURELIGHTMODE_AMBIENT;

		/**
		 * 保存されていたパラメーターをクリアする
		 */
		private void setDefault()
		{
			mStep = 0;
			mStepISO = 0;
			mISO = 100;
			mFValue = 2.8;
			mTValue = 0.5;
			mLux = 100;
			mEV = 7;

			mCapturingSensor = false;

			mUseLightValue = USE_LIGHT_VALUE_SENSOR;
			// 校正値
			mSensorParam1 = 1.0;
			mSensorParam2 = 0.0;
		
			/** 出力パラメータタイプ */
			mOutputParamType = PARAMTYPE_F;
			/** 入力パラメータタイプ */
			mCurrentInputParamType = PARAMTYPE_F;
		
			/** 測定光モード */
			mMeasureLightMode = MEASURELIGHTMODE_AMBIENT;
		
		}
		
		public boolean save()
		{
			return serialize( false );
		}

		public boolean load()
		{
			return serialize( true );
		}

		/**
		 * すべての値を保存
		 */
		private boolean serialize( boolean fRead )
		{
			boolean rc = false;
			Serializer serializer = new Serializer( getContext() );
			if ( serializer.open( fRead, "LightMeterMgr.Settings" ) ) {
				rc = serialize( serializer, 0 );
				serializer.close();
			}
			return rc;
		}

		/**
		 * すべての値を保存
		 */
		private boolean serialize( Serializer serializer, int index )
		{
			boolean rc = false;
			if ( serializer != null ) {
				serializer.in( "Settings" + index );
				if ( serializer.isRead() ) {
					// Defaults come first so any absent key keeps its default value.
					setDefault();
					
					mStep = serializer.getInt( "mStep", mStep );
					mStepISO = serializer.getInt( "mStepISO", mStepISO );
					mISO = serializer.getInt( "mISO", mISO );
					mFValue = serializer.getDouble( "mFValue", mFValue );
					mTValue = serializer.getDouble( "mTValue", mTValue );
					mLux = serializer.getFloat( "mLux", mLux );
					mEV = serializer.getDouble( "mEV", mEV );
					mCapturingSensor = serializer.getBool( "mCapturingSensor", mCapturingSensor );
					mUseLightValue = serializer.getInt( "mUseLightValue", mUseLightValue );
					mSensorParam1 = serializer.getDouble( "mSensorParam1", mSensorParam1 );
					mSensorParam2 = serializer.getDouble( "mSensorParam2", mSensorParam2 );
					mOutputParamType = serializer.getInt( "mOutputParamType", mOutputParamType );
					mCurrentInputParamType = serializer.getInt( "mCurrentInputParamType", mCurrentInputParamType );
					mMeasureLightMode = serializer.getInt( "mMeasureLightMode", mMeasureLightMode );
					// Rerun after reading so a stored input type equal to the output type is moved
					// to a different one.
					setCurrentInputParamType( mCurrentInputParamType );
					
				}
				else {
					serializer.putInt( "mStep", mStep );
					serializer.putInt( "mStepISO", mStepISO );
					serializer.putInt( "mISO", mISO );
					serializer.putDouble( "mFValue", mFValue );
					serializer.putDouble( "mTValue", mTValue );
					serializer.putFloat( "mLux", mLux );
					serializer.putDouble( "mEV", mEV );
					serializer.putBool( "mCapturingSensor", mCapturingSensor );
					serializer.putInt( "mUseLightValue", mUseLightValue );
					serializer.putDouble( "mSensorParam1", mSensorParam1 );
					serializer.putDouble( "mSensorParam2", mSensorParam2 );
					serializer.putInt( "mOutputParamType", mOutputParamType );
					serializer.putInt( "mCurrentInputParamType", mCurrentInputParamType );
					serializer.putInt( "mMeasureLightMode", mMeasureLightMode );
				}
				serializer.out();
				rc = true;
			}
			return rc;
		}
		
		/**
		 * フラッシュモードの設定かどうか
		 * @return フラッシュモードの設定の時に true を返す
		 */
		public boolean isFlashMode()
		{
			// Flash mode needs both the flash measuring mode and the sensor as the light source;
			// typed lux or EV never counts as flash.
			return mMeasureLightMode == MEASURELIGHTMODE_FLASH &&
					 mUseLightValue == USE_LIGHT_VALUE_SENSOR;
		}
		
		/**
		 * 入力パラメータタイプを設定する
		 * @param paramType セットするパラメータタイプ
		 * @return 入力タイプと、出力タイプが一緒の場合は、違うタイプを返す
		 */
		public int setCurrentInputParamType( int paramType )
		{
			mCurrentInputParamType = paramType;
			// With output F and input F the input becomes T; with output EV or LUX a matching
			// input is kept unchanged.
			if ( mOutputParamType == mCurrentInputParamType ) {
				switch( mOutputParamType )
				{
				// Ｆ値を出力している場合は、シャッター速度をセット
				case Settings.PARAMTYPE_F:
					mCurrentInputParamType = Settings.PARAMTYPE_T;
					break;
				// シャッター速度を出力している場合はＦ値をセット
				case Settings.PARAMTYPE_T:
					mCurrentInputParamType = Settings.PARAMTYPE_F;
					break;
				// ISO値を出力している場合はＦ値をセット
				case Settings.PARAMTYPE_ISO:
					mCurrentInputParamType = Settings.PARAMTYPE_F;
					break;
				}
			}
			return mCurrentInputParamType;
		}

		/**
		 * 入力パラメータタイプを取得する
		 * @return 入力パラメータタイプ
		 */
		public int getCurrentInputParamType()
		{
			return mCurrentInputParamType;
		}
		
		
		/**
		 * 現在のキー入力パラメーターモードより指定ステップより値を１つ更新する
		 * @param addval 増減するステップ数
		 * @return 値を更新した場合は true
		 */
		public boolean incsettingValue( int addval )
		{
			return incsettingValue( addval, mCurrentInputParamType );
		}
		
		/**
		 *  指定ステップより値を１つ更新する
		 * @param addval 増減するステップ数
		 * @param nType パラメータタイプ
		 * @return 値を更新した場合は true
		 */
		public boolean incsettingValue( int addval, int nType )
		{
			// Finds the table index nearest the current value, shifts it by addval and writes back
			// only when the result stays inside the table.
			ToolDbg.logout( "incsettingValue( " + addval + " , " + nType + " )" );
			boolean rc = false;
			double val = mFValue;
			int count = 0;
		
			int steps = mStep;
			// ISO uses its own step setting, mStepISO, while F and T share mStep.
			int stepsAdd = mStepISO;
			int now = -1;
			// Large starting distance so the first table entry always becomes the first candidate.
			double last = 1.999999999E09;
			
			// 現在の値に一番近い位置を取得
			switch( nType ) {
			case Settings.PARAMTYPE_F:
				val = mFValue;
				count = CamParamCalc.getNumF( steps );
				for ( int i = 0; i < count; i++ ) {
					double d = val - CamParamCalc.getF( i, steps );
					if ( Math.abs( d ) < last ) {
						last = Math.abs( d );
						now = i;
					}
				}
				break;
					
			case Settings.PARAMTYPE_T:
				// For T the step is negated, so the same key moves the T index the other way from
				// F and ISO.
				addval *= -1;
				val = mTValue;
				count = CamParamCalc.getNumT( steps );
				for ( int i = 0; i < count; i++ ) {
					double d = val - CamParamCalc.getT( i, steps );
					if ( Math.abs( d ) < last ) {
						last = Math.abs(d);
						now = i;
					}
				}
				break;
					
			case Settings.PARAMTYPE_ISO:
				val = mISO;
				count = CamParamCalc.getNumISO( stepsAdd );
				for ( int i = 0; i < count; i++ ) {
					double d = val - CamParamCalc.getISO( i, stepsAdd );
					if ( Math.abs(d) < last ) {
						last = Math.abs(d);
						now = i;
					}
				}
				break;
					
			case Settings.PARAMTYPE_EV:
				return false;
					
			case Settings.PARAMTYPE_LUX:
				return false;
			}
			
			now += addval;
			// With F at index 4 and addval 1, index 5 is written; stepping past either end, or an
			// empty table where count is 0, returns false and changes nothing.
			if ( now >= 0 && now < count ) {
				rc = true;
				switch (nType) {
				case Settings.PARAMTYPE_F:
					mFValue = CamParamCalc.getF( now, steps );
					break;
				case Settings.PARAMTYPE_T:
					mTValue = CamParamCalc.getT( now, steps );
					break;
				case Settings.PARAMTYPE_ISO:
					mISO = CamParamCalc.getISO( now, stepsAdd );
				}
			}
			return rc;
		}

	}

}
