package jp.gr.java_conf.appdev.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * 値調整ダイアログ.
 */
public class DlgValueAdjust {
	public class Value {
		public int mType = CamParamCalc.VALUETYPE_F;
		public double mValue = 0;
		public double mDltVal = 0.1;
		public double mValMax = 0;
		public double mValMin = 0;
		public int mUserParam = 0;					// 使用パラメータ(フリー用途)

		public void reset() {		// empty initialize
			mType = CamParamCalc.VALUETYPE_F;
			mValue = 0;
			mDltVal = 0.1;
			mValMax = 0;
			mValMin = 0;
			mUserParam = 0;
		}
		public void copy(Value src) {	// copy class to this
			// Resetting first means a null source leaves the default values.
			reset();
			if(src != null) {
				mType = src.mType;
				mValue = src.mValue;
				mDltVal = src.mDltVal;
				mValMax = src.mValMax;
				mValMin = src.mValMin;
				mUserParam = src.mUserParam;
			}
		}
		public String getValText() {
			return LightMeterMgr.getValText(mValue, mType);
		}
		@Override
		public String toString() {
			String ret = "mType=" + mType + "\n";
			ret += "mValue=" + mValue + "\n";
			ret += "mDltVal=" + mDltVal + "\n";
			ret += "mValMax=" + mValMax + "\n";
			ret += "mValMin=" + mValMin + "\n";
			return ret;
		}
		public void dbgout() {
			ToolDbg.logout(toString());
		}
	}

	public interface OnCloseListener {
		void onClose(boolean is_ok, Value value);
	}

	private Context mContext = null;
	private OnCloseListener mOnCloseListener = null;
	private TextView mTextView_Value = null;
	/**
	 * Index 0 holds the minus button and index 1 the plus button. Lookups go by view id.
	 */
	private PushBtn[] mPMBtnList = new PushBtn[2];
	private Value mValue = new Value();

	/**
	 * Constructor.
	 *
	 * @param context Context
	 */
	public DlgValueAdjust(Context context) {
		mContext = context;
	}

	/**
	 * Create Instance of Value.
	 *
	 * @return Value instance.
	 */
	public Value createVal() {
		return new Value();
	}

	/**
	 * Exec show dialog.
	 *
	 * @param title Title of dialog
	 * @param value Init value
	 * @param onCloseListener OnCloseListener
	 * @return true: OK, false: Fail execute.
	 */
	public boolean show(String title, Value value, OnCloseListener onCloseListener) {
		if(value == null || mContext == null) {
			return false;
		}
		mOnCloseListener = onCloseListener;

		// The dialog edits its own copy, so the caller's Value is not changed. OK hands back this
		// internal instance, which the next show() overwrites.
		mValue.copy(value);

		// 10px -> 10dp
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels, e.g. density 2.0 gives 20px.
		int margin = (int) (10f * scale);

		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		ad.setTitle(title);
		//- create and src main container view
		LinearLayout.LayoutParams params;
		LinearLayout linearLayoutBase;
		params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutBase = new LinearLayout(mContext);
		linearLayoutBase.setOrientation(LinearLayout.VERTICAL);
		linearLayoutBase.setGravity(Gravity.CENTER);
		linearLayoutBase.setLayoutParams(params);
		ad.setView(linearLayoutBase);

		//- Value Text
		params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		TextView textView_Value = new TextView(mContext);
		textView_Value.setText(mValue.getValText());
		textView_Value.setGravity(Gravity.CENTER);
		linearLayoutBase.addView(textView_Value, params);
		mTextView_Value = textView_Value;

		//- create and add Button base
		LinearLayout.LayoutParams params_layout;
		LinearLayout linearLayout_PMBase;
		params_layout = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout_PMBase = new LinearLayout(mContext);
		linearLayout_PMBase.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout_PMBase.setGravity(Gravity.CENTER);
		linearLayoutBase.addView(linearLayout_PMBase, params_layout);
		//- create and add +- Btn
		for(int ii = 0; ii < mPMBtnList.length; ++ii) {
			PushBtn pushBtnPM;
			params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			params.weight = 1;
			pushBtnPM = new PushBtn(mContext);
			if(ii == 0) {
				pushBtnPM.setText("-");
				pushBtnPM.setId(R.id.button_minus);
			} else if(ii == 1) {
				pushBtnPM.setText("+");
				pushBtnPM.setId(R.id.button_plus);
			}
			pushBtnPM.setTextSize(50);
			pushBtnPM.setGravity(Gravity.CENTER);
			pushBtnPM.setOnPushListener(mOnPushListener);
			linearLayout_PMBase.addView(pushBtnPM, params);
			mPMBtnList[ii] = pushBtnPM;
		}

		ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mOnCloseListener != null) {
					mOnCloseListener.onClose(true, mValue);
				}
			}
		});
		ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mOnCloseListener != null) {
					// Cancel passes null, so listeners must handle a null value when is_ok is
					// false.
					mOnCloseListener.onClose(false, null);
				}
			}
		});
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back key or touching outside the dialog is reported the same way as Cancel.
				if(mOnCloseListener != null) {
					mOnCloseListener.onClose(false, null);
				}
			}
		});

		// Sets the initial enable state so a button is greyed out when its first step would leave
		// the range.
		updateBtnState();

		ad.create().show();

		return true;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean is_plus = (view.getId() == R.id.button_plus);
			ToolDbg.logout("onClick " + is_plus);
			addVal(is_plus, false);
			updateBtnState();
		}
	};
	private PushBtn.OnPushListener mOnPushListener = new PushBtn.OnPushListener() {
		@Override
		public void onPush(PushBtn pushBtnPM) {
			boolean is_plus = (pushBtnPM.getId() == R.id.button_plus);
			ToolDbg.logout("onClick " + is_plus);
			addVal(is_plus, false);
			updateBtnState();
		}
	};

	/**
	 * Get the plus or minus button.
	 *
	 * @param is_plus true: plus, false: minus
	 * @return Button or PushBtn
	 */
	private Button getPMBtn(boolean is_plus) {
		// Returns null when no button with the wanted id has been created yet.
		int ii;
		for(ii = 0; ii < mPMBtnList.length; ++ii) {
			if(mPMBtnList[ii] != null) {
				boolean is_id_plus = (mPMBtnList[ii].getId() == R.id.button_plus);
				if(is_plus == is_id_plus) {
					break;
				}
			}
		}
		if(ii >= mPMBtnList.length) {
			return null;
		}
		return mPMBtnList[ii];
	}

	/**
	 * Update Btn state.(ENABLE status)
	 */
	private void updateBtnState() {
		for(int ii = 0; ii < 2; ++ii) {
			boolean is_plus = (ii == 0);
			Button button = getPMBtn(is_plus);
			if(button != null) {
				// A button is enabled only if one step in its direction would be accepted.
				boolean enable = addVal(is_plus, true);
				button.setEnabled(enable);
				button.invalidate();
			}
		}
	}

	/**
	 * Add or subtract mValue.
	 *
	 * @param is_plus true: plus, false: minus
	 * @param is_check_only true: checkonly, false: alteration
	 * @return true: OK, false: Failed
	 */
	private boolean addVal(boolean is_plus, boolean is_check_only) {
		// Shutter values below 0.3 are stepped on their reciprocal, rounded to a whole number. With
		// mValue 0.004 and mDltVal 1, plus gives 250 + 1 = 251 and stores 1/251, so plus makes the
		// stored value smaller.
		boolean is_inverse = (mValue.mType == CamParamCalc.VALUETYPE_SS) && (mValue.mValue < 0.3);

		double val;
		double val_min;
		double val_max;
		if(!is_inverse) {
			val = mValue.mValue;
			val = addDb(val, is_plus ? mValue.mDltVal : -mValue.mDltVal);
			val_min = mValue.mValMin;
			val_max = mValue.mValMax;
		} else {
			// diff exec 1/m value.(m(X)=1/m(O))
			val = (int)Math.round(1 / mValue.mValue);
			val = addDb(val, is_plus ? mValue.mDltVal : -mValue.mDltVal);
			val_min = (int)Math.round(1 / mValue.mValMin);
			val_max = (int)Math.round(1 / mValue.mValMax);
		}

		// Taking reciprocals reverses the order of the bounds. Min 0.001 and max 0.25 become 1000
		// and 4, so they are swapped back to 4..1000.
		if(val_min > val_max) {
			double tmp = val_min;
			val_min = val_max;
			val_max = tmp;
		}

		// A negative result is refused whatever the range says.
		if(val < 0) {	// not val
			return false;
		} else if(val_min >= val) {	// not over min val
			return false;
		} else if(val_max <= val) {	// not under max val
			return false;
		} else if(is_check_only) {	// non alteration
			return true;
		}

		double retval;
		if(is_inverse) {
			// diff exec 1/m value
			retval = 1 / val;
		} else {
			retval = val;
		}

		// alteration
		mValue.mValue = retval;
		// The displayed text is refreshed after every accepted step.
		mTextView_Value.setText(mValue.getValText());
		return true;
	}

	/**
	 * add x + y for db value.
	 *
	 * @param x + val
	 * @param y + val
	 * @return x + y value
	 */
	private double addDb(double x, double y) {
		// Each double goes through its string form so decimal steps add exactly. 0.1 + 0.2 gives
		// 0.3, not 0.30000000000000004.
		BigDecimal tx = new BigDecimal(x + ""); // convert for Double
		BigDecimal ty = new BigDecimal(y + ""); // convert for Double
		BigDecimal tr = tx.add(ty);
		return tr.doubleValue();
	}
}
