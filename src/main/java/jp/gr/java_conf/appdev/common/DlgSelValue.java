/*
 * Shows a single-choice list dialog for one light-meter or camera setting, chosen by an id, and
 * writes the tapped entry back into the settings held by LightMeterMgr. show() sets the title and
 * the current value for that id. It then builds ValueItemBean entries from CamParamCalc tables,
 * from the manager's EV or lux lists, or from fixed index sets labelled by the static getStr_
 * helpers, and preselects the entry that matches the current value. ValueListAdapter renders each
 * entry's label. A static flag blocks a second dialog while one is open, and the listener gets
 * true after a pick or false after a cancel.
 */
package jp.gr.java_conf.appdev.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class DlgSelValue {
	/**
	 * Static, so it is shared by every instance. show() sets it after the dialog appears, and the
	 * item click, the cancel button and onCancel each clear it. While it is true, show() returns
	 * false and builds nothing.
	 */
	public static boolean mVisibleFlag = false;	///< 表示状態
	private LightMeterMgr mLightMeterMgr = null;

    public interface OnResultListener {
		public void onResult(boolean ok);
	}
	
	/**
	 * Ids passed to show(). Each one picks the title, the current value, the list contents and the
	 * settings field that a click writes. An id that matches no case, such as VALUE_UNKNOWN, gets
	 * no title, an empty list and no write on click.
	 */
	public static final int VALUE_UNKNOWN  = 0;
	public static final int VALUE_F  = 1;
	public static final int VALUE_T  = 2;
	public static final int VALUE_EV = 3;
	public static final int VALUE_LUX = 4;
	public static final int VALUE_STEP = 5;
	public static final int VALUE_ISO = 6;
	public static final int VALUE_VALUETYPE = 7;
	public static final int VALUE_STEP_ISO = 8;
	public static final int VALUE_RESULT = 9;
	public static final int VALUE_MEASURELIGHTMODE = 10;
	
	private Context mContext = null;		///< コンテキスト
    private ListView mListViewValueDlg = null;
	/**
	 * Kept so the item-click handler can dismiss the dialog. It is assigned only after dlg.show()
	 * returns.
	 */
	private AlertDialog mDlgParam_Dlg = null;
	/**
	 * Read by the click listener to choose which settings field to write, so a click always uses
	 * the id from the latest show() call.
	 */
	private int mCurrentType = VALUE_UNKNOWN;
	private OnResultListener mOnResultListener = null;
	
	
    /**
     * One list row: mValue is the number written back to the settings on click, and mValueStr is
     * the text the adapter displays.
     */
    public class ValueItemBean 
    {
		public int mType = 0;
		public double mValue = 0;
		public String mValueStr ="";
    }
    
    /**
     * コンストラクタ
     */
    public DlgSelValue(Context context,LightMeterMgr lightMeterMgr)
    {
 		mContext = context;
 		mLightMeterMgr = lightMeterMgr;
    }

	/**
	 * 値選択ダイアログ
	 */
	public boolean show(int id,OnResultListener listener)
    {
        ToolDbg.logout("DlgSelValue.show");
		boolean result = true;

		// The three early exits return false before any state changes: a dialog is already
		// visible, the manager is null, or the context is null.
		if(mVisibleFlag == true){
			ToolDbg.logout("DlgSelValue.show -end " + false);
			return false;
		}
        if(getLightMeterMgr() == null){
        	ToolDbg.logout("DlgSelValue.show -end " + false);
        	return false;
        }
		
		Context context = getContext();
        if(context == null){
        	ToolDbg.logout("DlgSelValue.show -end " + false);
        	return false;
        }
		
		// Stored before the dialog is built because the click and cancel handlers read these
		// fields, not the method's locals.
		mCurrentType = id;
		
		mOnResultListener = listener;
		
        // A sentinel larger than any expected distance, so the first candidate in a nearest-match
        // loop always becomes the current best.
        final double INIT_DISTANCE = 999999999;
		double mini_distance = INIT_DISTANCE;
		int selectItemIdx = -1;
		// Stays -1 when the id matches no case below. Then no entry can match and nothing is
		// preselected.
		double setVal = -1;
		int step = getLightMeterMgr().getSettings().mStep;
		int stepISO = getLightMeterMgr().getSettings().mStepISO;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch(id){
		case VALUE_ISO:
			builder.setTitle(Tools.getResString(R.string.text_iso,context));
			setVal = getLightMeterMgr().getSettings().mISO;
			break;
		case VALUE_F:
			builder.setTitle(Tools.getResString(R.string.text_f_value,context));
			setVal = getLightMeterMgr().getSettings().mFValue;
			// For F, T and EV, a nonzero mUpdateTime makes the manager's own value override the
			// stored setting as the starting selection.
			if(getLightMeterMgr().mUpdateTime != 0){
				setVal = getLightMeterMgr().mFValue;
			}
			break;
		case VALUE_T:
			builder.setTitle(Tools.getResString(R.string.text_t_value,context));
			setVal = getLightMeterMgr().getSettings().mTValue;
			if(getLightMeterMgr().mUpdateTime != 0){
				setVal = getLightMeterMgr().mTValue;
			}
			break;
		case VALUE_STEP:
			builder.setTitle(Tools.getResString(R.string.ui_step,context));
			setVal = step;
			break;
		case VALUE_STEP_ISO:
			builder.setTitle(Tools.getResString(R.string.ui_stepiso,context));
			setVal = stepISO;
			break;
		case VALUE_EV:
			builder.setTitle(Tools.getResString(R.string.text_ev,context));
			setVal = getLightMeterMgr().getSettings().mEV;
			if(getLightMeterMgr().mUpdateTime != 0){
				setVal = getLightMeterMgr().mEv;
			}
			break;
		case VALUE_LUX:
			ToolDbg.logout("-------------------------------------lux");
			builder.setTitle(Tools.getResString(R.string.text_lux,context));
			// The assignment here is overwritten by whichever branch below runs. The stored lux is
			// used only when mUpdateTime is zero, and mCalcLux is used otherwise.
			setVal = getLightMeterMgr().getSettings().mLux;
			if(getLightMeterMgr().mUpdateTime == 0){
				setVal = getLightMeterMgr().getSettings().mLux;
			}
			else{
				setVal = getLightMeterMgr().mCalcLux;
			}
			break;
		case VALUE_VALUETYPE:
			builder.setTitle(Tools.getResString(R.string.ui_use_lux,context));
			setVal = getLightMeterMgr().getSettings().mUseLightValue;
			break;
		case VALUE_RESULT:
			builder.setTitle(Tools.getResString(R.string.text_input_result,context));
			setVal = getLightMeterMgr().getSettings().mOutputParamType;
			break;
		case VALUE_MEASURELIGHTMODE:
			builder.setTitle(Tools.getResString(R.string.ui_use_measurelight,context));
			setVal = getLightMeterMgr().getSettings().mMeasureLightMode;
			break;
		}
		
		// A vertical container holds the list. The ListView gets height 0 with weight 1, so it
		// takes up the space the container gives it.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		ll.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		ll_params.leftMargin = 0;
		ll_params.rightMargin = 0;
		ll_params.topMargin = 0;
		ll_params.bottomMargin = 0;
		ll.setLayoutParams(ll_params);
		
		
		builder.setView(ll);
		
        ListView listView = new ListView(context);
        listView.setScrollingCacheEnabled(false);
        // Single-choice mode is what lets setItemChecked below show exactly one checked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        LinearLayout.LayoutParams listview_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		listview_params.weight = 1.0f;
        listView.setLayoutParams(listview_params);
        ll.addView(listView);
        
        mListViewValueDlg = listView;
        
        // リストに表示する項目を設定
        listView.setAdapter(null);
		List<ValueItemBean> list_items = new ArrayList<ValueItemBean>();

		switch(id){
		case VALUE_ISO://iso
			{
				// ISO entries come from CamParamCalc for the current ISO step, and the
				// preselection needs an exact match with setVal. If no entry equals it, no row is
				// checked.
				int numIso = CamParamCalc.getNumISO(stepISO);
				for(int i = 0;i < numIso;i++){
					double iso = CamParamCalc.getISO(i, stepISO);
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = iso;
					iBean.mValueStr = LightMeterMgr.getValText(iso, CamParamCalc.VALUETYPE_ISO);
					list_items.add(iBean);
					
					//選択項目
					if(setVal == iso){
						selectItemIdx = i;
					}
				}
			}
			break;
		case VALUE_F://F値
			{
				int numF = CamParamCalc.getNumF(step);
				for(int i = 0;i < numF;i++){
					double f = CamParamCalc.getF(i,step);
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = f;
					iBean.mValueStr = LightMeterMgr.getValText(f, CamParamCalc.VALUETYPE_F);
					list_items.add(iBean);
					
					//選択項目
					double distance = setVal - f;
					if(Math.abs(distance) < mini_distance){
						mini_distance = Math.abs(distance);
						selectItemIdx = i;
					}
				}
			}
			break;
		case VALUE_T://t
			{
				int numT = CamParamCalc.getNumT(step);
				for(int i = 0;i < numT;i++){
					double t = CamParamCalc.getT(i,step);
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = t;
					iBean.mValueStr = LightMeterMgr.getValText(t, CamParamCalc.VALUETYPE_SS);
					list_items.add(iBean);
					
					//選択項目
					double distance = setVal - t;
					if(Math.abs(distance) < mini_distance){
						mini_distance = Math.abs(distance);
						selectItemIdx = i;
					}
				}
			}
			break;
		case VALUE_VALUETYPE://value type
			{
				int numStep = 3;
				for(int i = 0;i < numStep;i++){
					// The value-type options are 1 to 3, not 0-based. That matches the case
					// labels in getStr_luxvalue.
					double t = i + 1;
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = t;
					iBean.mValueStr = getStr_luxvalue(context,(int)t);
					list_items.add(iBean);
					
					//選択項目
					if(setVal == t){
						selectItemIdx = i;
					}
				}
			}
			break;
		case VALUE_STEP://step
		case VALUE_STEP_ISO://step
			{
				// Both step ids share these three options, 0 to 2, labelled by getStr_step. The
				// click handler then writes to mStep or mStepISO according to mCurrentType.
				int numStep = 3;
				for(int i = 0;i < numStep;i++){
					double t = i;
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = t;
					iBean.mValueStr = getStr_step(context, i);
					list_items.add(iBean);

					//選択項目
					if(setVal == t){
						selectItemIdx = i;
					}
				}
			}
			break;
		case VALUE_EV:
			if(getLightMeterMgr() != null){
				// update() is called before mEvListInfo is read, so the list comes from the
				// manager's state after that call. If the info or its array is null, the list
				// stays empty.
				getLightMeterMgr().update();
				if(getLightMeterMgr().mEvListInfo != null){
					if(getLightMeterMgr().mEvListInfo.mEVList != null){
						int length = getLightMeterMgr().mEvListInfo.mEVList.length;
						for(int i = 0;i < length;i++){
							double t = getLightMeterMgr().mEvListInfo.mEVList[i];
							
							ValueItemBean iBean = new ValueItemBean();
							iBean.mValue = t;
							iBean.mValueStr = LightMeterMgr.getValText(t, CamParamCalc.VALUETYPE_EV);
							list_items.add(iBean);
							
							//選択項目
							double distance = setVal - t;
							if(Math.abs(distance) < mini_distance){
								mini_distance = Math.abs(distance);
								selectItemIdx = i;
							}
						}
					}
				}
			}
			break;
		case VALUE_LUX:
			if(getLightMeterMgr() != null){
				if(getLightMeterMgr().mLuxInfoList != null){
					int length = getLightMeterMgr().mLuxInfoList.size();
					for(int i = 0;i < length;i++){
						LightMeterMgr.LuxInfo lux = getLightMeterMgr().mLuxInfoList.get(i);
						// Null entries in mLuxInfoList are skipped and produce no row.
						if(lux != null){
							ValueItemBean iBean = new ValueItemBean();
							iBean.mValue = lux.mValue;
							if(lux.mText != null){

								// Pads the lux text plus a space to at least 7 characters before
								// the description, so the descriptions line up. For example, "100
								// " has length 4, gets 3 more spaces, and becomes "100    "
								// followed by mText. Longer strings get no padding.
								String str = LightMeterMgr.getLuxText((float)lux.mValue) + " ";
								int l = 7 - str.length();
								while(l > 0){
									str += " ";
									l--;
								}
								str += lux.mText;
								iBean.mValueStr = str;
							}
							else{
								iBean.mValueStr = LightMeterMgr.getLuxText((float)lux.mValue);
							}
							list_items.add(iBean);
							
							//選択項目
							if(setVal == lux.mValue){
								selectItemIdx = i;
							}
						}
					}
				}
			}
			break;
		case VALUE_RESULT:
			{
				int numStep = 3;
				for(int i = 0;i < numStep;i++){
					double t = i;
					// Each case assigns the same value as i, so t always equals the index. That
					// index is what gets stored in mOutputParamType.
					switch(i){
					case 0:
						t = 0.0;
						break;
					case 1:
						t = 1.0;
						break;
					case 2:
						t = 2.0;
						break;
					}
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = t;
					iBean.mValueStr = getStr_result(context, i);
					list_items.add(iBean);

					//選択項目
					if(setVal == t){
						selectItemIdx = i;
					}
				}
			}
			break;
		case VALUE_MEASURELIGHTMODE:
			{
				int numStep = 2;
				for(int i = 0;i < numStep;i++){
					double t = i;
					switch(i){
					case 0:
						t = 0.0;
						break;
					case 1:
						t = 1.0;
						break;
					}
					
					ValueItemBean iBean = new ValueItemBean();
					iBean.mValue = t;
					// Two options, 0 and 1, labelled by getStr_measurementlight and stored in
					// mMeasureLightMode.
					iBean.mValueStr = getStr_measurementlight(context, (int)t);
					list_items.add(iBean);

					//選択項目
					if(setVal == t){
						selectItemIdx = i;
					}
				}
			}
			break;
		}

		ValueListAdapter  itemAdapter = new ValueListAdapter(context, list_items);
        mListViewValueDlg.setAdapter(itemAdapter);
        
		// When selectItemIdx is -1 (nothing matched, or the list is empty), the list is neither
		// scrolled nor checked.
		if(selectItemIdx >= 0){
	    	mListViewValueDlg.setSelection(selectItemIdx);
			mListViewValueDlg.setItemChecked(selectItemIdx, true);
		}
        // 選択された時の処理
		mListViewValueDlg.setVerticalFadingEdgeEnabled(false);
        // A tap writes the row's mValue to the field for mCurrentType, dismisses the dialog,
        // reports true and clears the visibility flag, in that order.
        mListViewValueDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 選択された項目を取得
            	ListView listView = (ListView)parent;
            	ValueItemBean item = (ValueItemBean) listView.getItemAtPosition(position);
            	if(item != null){
            		Context context = getContext();
            		
        			switch(mCurrentType){
        			case VALUE_ISO:
        				{
        					// ISO and both step settings are rounded to int. The result, step-ISO
        					// and measure-mode values are truncated by the cast instead, which
        					// gives the same number because those list values are whole numbers.
        					getLightMeterMgr().getSettings().mISO = (int)Math.round(item.mValue);
        				}
        				break;
        			case VALUE_F:
        				{
        					getLightMeterMgr().getSettings().mFValue = item.mValue;
        				}
        				break;
        			case VALUE_T:
        				{
        					getLightMeterMgr().getSettings().mTValue = item.mValue;
        				}
        				break;
        			case VALUE_EV:
        				{
        					getLightMeterMgr().getSettings().mEV = item.mValue;
        				}
        				break;
        			case VALUE_LUX:
        				{
        					// Lux is narrowed to float when stored.
        					getLightMeterMgr().getSettings().mLux = (float)item.mValue;
        				}
        				break;
        			case VALUE_STEP:
        			{
   						getLightMeterMgr().getSettings().mStep = (int)(Math.round(item.mValue));
        			}
        			break;
        			case VALUE_VALUETYPE:
        			{
   						getLightMeterMgr().getSettings().mUseLightValue = (int)(Math.round(item.mValue));
   	        			// Choosing the sensor value type still saves the setting. It only adds a
   	        			// toast when the tool sensor reports that the light sensor can't be used.
   	        			// With a null tool sensor, no check is made.
   	        			if(getLightMeterMgr().getSettings().mUseLightValue == LightMeterMgr.Settings.USE_LIGHT_VALUE_SENSOR){
   	        				if(getLightMeterMgr().getToolSensor() != null){
   	        					if(getLightMeterMgr().getToolSensor().canUse(Sensor.TYPE_LIGHT) == false){
   	        						Tools.showToast(R.string.text_sensor_error, context);
   	        					}
   	        				}
   	        			}
        			}
        			break;
        			case VALUE_RESULT:
        			{
   						getLightMeterMgr().getSettings().mOutputParamType = (int)(item.mValue);
        			}
        			break;
        			case VALUE_STEP_ISO:
        			{
						getLightMeterMgr().getSettings().mStepISO = (int)(item.mValue);
        			}
        			break;
        			case VALUE_MEASURELIGHTMODE:
        			{
   						getLightMeterMgr().getSettings().mMeasureLightMode = (int)(item.mValue);
        			}
        			break;
        			}
					// Tapping a row in a custom view does not close an AlertDialog by itself, so
					// it is dismissed here before the listener runs.
					mDlgParam_Dlg.dismiss();
					mDlgParam_Dlg = null;
					if(mOnResultListener != null){
						mOnResultListener.onResult(true);
					}
					
					mVisibleFlag = false;
            	}                
            }
        });
        
		
		// The negative button dismisses the dialog through AlertDialog, which does not count as a
		// cancel. onCancel below therefore does not also fire, and the listener gets false once.
		builder.setNegativeButton(Tools.getResString(R.string.cancel,context), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ToolDbg.logout("cancel button");
				mDlgParam_Dlg = null;

				if(mOnResultListener != null){
					mOnResultListener.onResult(false);
				}
				
				mVisibleFlag = false;
			}
		});
		
		// Fires when the dialog is cancelled without a button, such as by the back key or an
		// outside touch. It does the same cleanup as the cancel button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				ToolDbg.logout("cancel");
				mDlgParam_Dlg = null;

				if(mOnResultListener != null){
					mOnResultListener.onResult(false);
				}
				mVisibleFlag = false;
			}
		});
		
		AlertDialog dlg = builder.create();
		dlg.show();
		
		// The dialog is saved and the flag is set only after show(), so a failure in create() or
		// show() leaves the flag false.
		mDlgParam_Dlg = dlg;
		
		mVisibleFlag = true;
		
		ToolDbg.logout("DlgSelValue.show -end " + result);
		return result;
    }

	/**
	 * Renders each ValueItemBean as a checked-text row showing its mValueStr.
	 */
	class ValueListAdapter extends ArrayAdapter<ValueItemBean> {
        public LayoutInflater mInflater = null;

        public ValueListAdapter(Context context, List<ValueItemBean> objects) {
        	
        	super(context, 0, objects);
        	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /* (非 Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ValueItemBean iBean = getItem(position);
            // A fresh row is inflated on every call and convertView is not reused. The inflation
            // has no parent view.
            View view = mInflater.inflate(R.layout.settingselitem, null);

            // If the item or the inflated view is null, the view is returned as it is, with no
            // text set.
            if((iBean == null) || (view == null)){
        		return view;
        	}
            
            CheckedTextView itemTextView = (CheckedTextView) view.findViewById(R.id.checkedTextView1);

            if(itemTextView != null){
            	// The text is forced to black to contrast with the white container background set
            	// in show().
            	itemTextView.setTextColor(Color.BLACK);
            	itemTextView.setText(iBean.mValueStr);    
            }
            return view;
        }

        /**
         * Every row is reported as enabled, so every entry can be tapped.
         */
        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }
    }

	/**
	 * コンテキスト取得
	 * @return
	 */
	private Context getContext(){
		return mContext;
	}
	
    private LightMeterMgr getLightMeterMgr()
    {
    	return mLightMeterMgr;
    }
	
	/**
	 * Maps the step index 0, 1 or 2 to its label resource. Any other index returns null.
	 */
	public static String getStr_step(Context context,int index)
	{
		String str = null;
		
		switch(index){
		case 0:
			str = Tools.getResString(R.string.text_setp_1_1,context);
			break;
		case 1:
			str = Tools.getResString(R.string.text_setp_1_2,context);
			break;
		case 2:
			str = Tools.getResString(R.string.text_setp_1_3,context);
			break;
		}
		
		return str;
	}
	
	/**
	 * Maps the measure-light mode 0 or 1 to its label resource. Any other index returns null.
	 */
	public static String getStr_measurementlight(Context context,int index)
	{
		String str = null;
		
		switch(index){
		case 0:
			str = Tools.getResString(R.string.text_measurementlightmode_amibient,context);
			break;
		case 1:
			str = Tools.getResString(R.string.text_measurementlightmode_flash,context);
			break;
		}
		
		return str;
	}
	
	/**
	 * Indexes 1 to 3 have labels, and show() offers all three. Any other index returns null.
	 */
	public static String getStr_luxvalue(Context context,int index)
	{
		String str = null;
		
		switch(index){
		case 1:
			str = Tools.getResString(R.string.text_djust_lux_sensor_type1,context);
			break;
		case 2:
			str = Tools.getResString(R.string.text_djust_lux_sensor_type2,context);
			break;
		case 3:
			str = Tools.getResString(R.string.text_djust_lux_sensor_type3,context);
			break;
		}
		
		return str;
	}
	
	/**
	 * Labels for the output-parameter type. Indexes 0, 1 and 2 reuse the F-value, T-value and ISO
	 * title strings, and any other index returns null.
	 */
	public static String getStr_result(Context context,int index)
	{
		String str = null;
		
		switch(index){
		case 0:
			str = Tools.getResString(R.string.text_f_value,context);
			break;
		case 1:
			str = Tools.getResString(R.string.text_t_value,context);
			break;
		case 2:
			str = Tools.getResString(R.string.text_iso,context);
			break;
		}
		
		return str;
	}
}
