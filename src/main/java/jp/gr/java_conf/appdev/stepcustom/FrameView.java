/*
 * Builds the screen that lists one table of custom values from CamParamCalc, chosen by AppData's
 * current valuetype and step, and lets the user edit or reset them. The constructor's init lays
 * out a ListView above a button bar and fills mItemList. The ListAdapter shows that list directly,
 * so every change is made in the list and then shown with updateView. Tapping an enabled row opens
 * DlgValueAdjust, bounded by the row's neighbours, and confirming writes the value back to
 * CamParamCalc. The reset button rebuilds the table after a confirmation dialog. Either change
 * sets mUpdateFlag, and the values are saved when the view leaves the window.
 */
package jp.gr.java_conf.appdev.stepcustom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.CamParamCalc;
import jp.gr.java_conf.appdev.common.DlgValueAdjust;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class FrameView extends LinearLayout {
	/**
	 * One list row: mIndex is its position in CamParamCalc's table, mValue is the value shown and
	 * edited, and mOneStepValue marks a row that is shaded and cannot be picked.
	 */
	public class Item{
		public int mIndex = 0;
		public double mValue = 0.0f;
		public boolean mOneStepValue = true;
	}
	// ***************************************************
	// ***************************************************
    public class ListAdapter extends ArrayAdapter<Item> {
        private LayoutInflater mInflater;

        public ListAdapter(Context context, List<Item> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
        	Item item = getItem(position);
        	// Rows with mOneStepValue are disabled, so ListView delivers no click for them; a
        	// missing item counts as enabled.
        	return item != null? ! item.mOneStepValue: true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	Item item = getItem(position);
            if (item != null) {
                // A new row is inflated on every call; when the item is null, the passed
                // convertView is returned as it is.
                convertView = mInflater.inflate(R.layout.listitem_value, null);
                String valueText = getValueText(mAppData.getCurrentValuetype(), item.mValue);

                TextView text1 = (TextView)convertView.findViewById(com.google.android.gms.R.id.text1);
                TextView text2 = (TextView)convertView.findViewById(android.support.v4.R.id.text2);
                if(text1 != null) {
                	text1.setText(valueText);
                	text1.setEnabled(!item.mOneStepValue);
                }
                if(text2 != null) {
                	text2.setText("");
                	text2.setEnabled(!item.mOneStepValue);
                }
                // Shaded rows get a black tint at alpha 57 of 255; other rows are fully
                // transparent.
                convertView.setBackgroundColor(item.mOneStepValue?Color.argb(57, 0x00, 0x00, 0x00):Color.argb(0, 0x00, 0x00, 0x00));
            }
            return convertView;
        }
    }



    // ******************************************
    private static final int ITEMTYPE_UNKNOWN   = 0;
    private static final int ITEMTYPE_APPINFO   = 100;
    private static final int ITEMTYPE_STEP      = 110;
    private static final int ITEMTYPE_ISOSTEP   = 130;
    private static final int ITEMTYPE_LUXMEASURE   = 150;
    private static final int ITEMTYPE_MEASURELIGHTMODE   = 170;
    private static final int ITEMTYPE_ADJUSTSENSOR = 180;
    private static final int ITEMTYPE_STEP_CUSTOM_F = 200;
    private static final int ITEMTYPE_STEP_CUSTOM_SS = 210;

    private AppData mAppData = null;
    private ListView        mListView = null;
    /**
     * The ListAdapter shows this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Item> mItemList = new ArrayList<Item>();

    private DlgValueAdjust mDlgValueAdjust = null;

    /**
     * Set by an edit or a reset; onDetachedFromWindow saves only when it is true.
     */
    private boolean mUpdateFlag = false;

	// ******************************************
	public FrameView(Context context, AppData appData) {
		super(context);	// vital

		mAppData = appData;
		mDlgValueAdjust = new DlgValueAdjust(getContext());
		// mDlgboxMgr is declared further down with an initializer of null, but field initializers
		// run before the constructor body, so this assignment stands and is in place before init
		// wires the reset button.
		mDlgboxMgr = new DlgboxMgr(getContext());
		init();
	}

	public void init() {
		Context context = mAppData.getContext();
		if(context != null){
			float density = context.getResources().getDisplayMetrics().density;
			// 10 dp converted to pixels, for example 20 px at density 2.0; it becomes the reset
			// button's margin on every side.
			int margin = (int)(1 * 10 * density);

			LinearLayout.LayoutParams param;
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			this.setBackgroundColor(Color.TRANSPARENT);
			{
				FrameLayout frameLayout = null;
				{
					frameLayout = new FrameLayout(context);
					frameLayout.setBackgroundColor(Color.TRANSPARENT);
					param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param.setMargins(0, 0, 0, 0);
					frameLayout.setLayoutParams(param);
					this.addView(frameLayout);
				}

				LinearLayout frame = null;
				{
					frame = new LinearLayout(context);
					frame.setOrientation(LinearLayout.VERTICAL);
					frame.setGravity(Gravity.TOP);
					param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param.setMargins(0, 0, 0, 0);
					frame.setLayoutParams(param);
					frameLayout.addView(frame);
				}

				{
					LinearLayout v = new LinearLayout(context);
					v.setOrientation(LinearLayout.HORIZONTAL);
					v.setGravity(Gravity.CENTER);

					param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param.setMargins(0, 0, 0, 0);
					// Weights of 100000 here and 1 on the button bar give the list container
					// nearly all of the space shared out by weight.
					param.weight = 100000;
					v.setLayoutParams(param);
					frame.addView(v);

					{
						mListView = new ListView(context);

						param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						param.setMargins(0, 0, 0, 0);
						mListView.setLayoutParams(param);
						mListView.setBackgroundColor(Color.TRANSPARENT);
						mListView.setScrollingCacheEnabled(false);
						v.addView(mListView);
					}
				}

				LinearLayout line = null;
				{
					param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(0, 0, 0, 0);
					param.weight = 1.0f;

					line = new LinearLayout(context);
					line.setOrientation(LinearLayout.HORIZONTAL);
					line.setGravity(Gravity.CENTER);
					line.setBackgroundColor(Color.argb(0x11, 0x00, 0x00, 0x00));	// alpha=0x00で透過
					frame.addView(line, param);
				}

				{
					// This param is reused for the reset button, which gives it the margin on all
					// sides inside the bar.
					param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(margin, margin, margin, margin);
				}

				{
					Button button = new Button(context);
					button.setText(R.string.text_setdefault);
					line.addView(button, param);
					button.setOnClickListener(new OnClickListener(){
						public void onClick(View v){
							mDlgboxMgr.mDlgParamsInit.reset();
							mDlgboxMgr.mDlgParamsInit.mDlgType = 30;
							mDlgboxMgr.mDlgParamsInit.mMessage =
									  Tools.getResString(R.string.text_caution_reset_custom, getContext());
							mDlgboxMgr.showDlg(mDlgboxMgr.mDlgParamsInit, new DlgboxMgr.OnCloseListener(){
								public void onClose(DlgboxMgr.DlgParams params, boolean ok){
									if(ok){
										// Only on OK is the current table reinitialised. The list
										// is cleared before initItemList because that method
										// appends, then the adapter is refreshed and the change is
										// flagged for saving.
										CamParamCalc.initCustomValue(
												mAppData.getCurrentValuetype(),
												mAppData.getCurrentStep());
										mItemList.clear();
										initItemList();
										updateView();
										mUpdateFlag = true;
									}
								}
							});
						}
					});
				}
			}
			{
				// getItemAtPosition returns the Item from the adapter; clicks on disabled rows
				// never arrive here.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		            	Item item = (Item)((ListView) adapter).getItemAtPosition(position);
		            	if(item != null){
		            		onItemClicked(item);
		            	}
		            }
				});

				mItemList.clear();
				initItemList();

				{
		            ListAdapter adapter = new ListAdapter(getContext(), mItemList);
		            mListView.setAdapter(adapter);
				}
			}
		}
	}

	public void updateView(){
		ToolDbg.logout("updateView");

		if(mListView != null){
            // This only redraws, so the rows must already have been changed in mItemList or in an
            // Item.
            ListAdapter adapter = (ListAdapter) mListView.getAdapter();
            if(adapter != null){
            	adapter.notifyDataSetChanged();
            }
		}
	}

	/**
	 * F prints the double as is, and ISO truncates, so 5.9 gives "5". Any other
	 * valuetype gives "".
	 */
	private String getValueText(int valuetype, double value) {
		String s = "";
		switch(valuetype) {
		case CamParamCalc.VALUETYPE_F:
			// "3.4"などの値がそのまま分かりやすい
			s = "" + value;
			break;
		case CamParamCalc.VALUETYPE_ISO:
			s = "" + (int)value;
			break;
		case CamParamCalc.VALUETYPE_SS:
			// T値が一番分かりやすい
			s = LightMeterMgr.getTValueText(value);
			break;
		}
		return s;
	}

    private void initItemList(){
    	// Adds one Item per row of CamParamCalc's table for the current valuetype and step,
    	// appending to mItemList, so callers clear it first; when num returns 0, nothing is added.
    	int valuetype = mAppData.getCurrentValuetype();
    	int step = mAppData.getCurrentStep();
    	int numRows = CamParamCalc.num(valuetype, step);
    	for(int i = 0; i < numRows; i++) {
			Item item = new Item();
			item.mIndex = i;
			item.mValue = CamParamCalc.get(valuetype, i, step);
			item.mOneStepValue = CamParamCalc.isOnsStepValue(valuetype, i, step);

			mItemList.add(item);
    	}
    }

    private DlgboxMgr mDlgboxMgr = null;

    /**
     * This is the editor's step size. F uses 0.1. SS uses 0 for values at or
     * below 0, 0.1 from 0.3 up to but not including 4.0, and 1.0 otherwise, so 0.2 and 4.0 both
     * get 1.0. Any other valuetype gives 0.
     */
    private double getDltVal(Item item) {
    	double delta = 0.0;
    	// The step follows the row's current value, so an SS row edited from 3.5 to 4.0 uses a
    	// step of 1.0 on its next edit.
    	double val = item.mValue;

    	switch(mAppData.getCurrentValuetype()) {
    	case CamParamCalc.VALUETYPE_F:
    		delta = 0.1;
    		break;
    	case CamParamCalc.VALUETYPE_SS:
    		if((val) <= 0) {
    			delta = 0;
    			break;
    		}

    		if ((val >= 0.3) && (val < 4.0)) {
	    		// T値が0.3～4.0秒の場合は、0.1秒ステップ
    			delta = 0.1;
	    	}else{
	    		delta = 1.0;
	    	}
	    	break;
    	}

    	return delta;
    }

	private void onItemClicked(final Item item) {

		double dltVal = getDltVal(item);

		{
			// The dialog's title is the same text that AppData sets as the activity title.
			final String f = mAppData.getTitleText();
			final double inival = item.mValue;
			final int valueType = mAppData.getCurrentValuetype();

			final double minval, maxval;
			// The bounds are the neighbouring rows' values, ordered so min never exceeds max
			// whether the table ascends or descends: a value of 5.6 above and 4.0 below give min
			// 4.0 and max 5.6.
			if(CamParamCalc.get(mAppData.getCurrentValuetype(), item.mIndex - 1, mAppData.getCurrentStep()) >
					CamParamCalc.get(mAppData.getCurrentValuetype(), item.mIndex + 1, mAppData.getCurrentStep())) {
				minval = CamParamCalc.get(mAppData.getCurrentValuetype(), item.mIndex + 1, mAppData.getCurrentStep());
				maxval = CamParamCalc.get(mAppData.getCurrentValuetype(), item.mIndex - 1, mAppData.getCurrentStep());
			} else {
				minval = CamParamCalc.get(mAppData.getCurrentValuetype(), item.mIndex - 1, mAppData.getCurrentStep());
				maxval = CamParamCalc.get(mAppData.getCurrentValuetype(), item.mIndex + 1, mAppData.getCurrentStep());
			}

			// ダイアログの表示
	        DlgValueAdjust.Value val = mDlgValueAdjust.createVal();
	        val.mType = valueType;
	        val.mValue = inival;
	        val.mDltVal = dltVal;
	        val.mValMax = maxval;
	        val.mValMin = minval;
			mDlgValueAdjust.show(f, val, new DlgValueAdjust.OnCloseListener(){
				public void onClose(boolean ok, DlgValueAdjust.Value val){
					if(ok){
						// The edit updates both the Item the list shows and the CamParamCalc table
						// that gets saved; val.mType is the valuetype set above.
						item.mValue = val.mValue;
						CamParamCalc.set(
								val.mType, item.mIndex, mAppData.getCurrentStep(), val.mValue);
						updateView();
						mUpdateFlag = true;
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		// Tables left unchanged since the screen opened are not written back.
		if(mUpdateFlag){
			CamParamCalc.saveCustomValue(getContext());
		}

		super.onDetachedFromWindow();
	}
}
