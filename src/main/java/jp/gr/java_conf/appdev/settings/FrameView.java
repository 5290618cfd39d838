/*
 * Builds the settings list screen: a vertical layout holding a FrameLayout, an inner layout and a
 * ListView. The list gets fixed rows for lux value use, sensor adjustment, measure-light mode,
 * step, ISO step, custom F, custom SS and app info. Each row is an Item whose mValue text is
 * computed from the current settings when init runs. A tap opens a DlgSelValue chooser, starts
 * another activity or shows AppInfo. After a chooser returns true, the row's mValue is recomputed
 * and COMMAND_UPDATEVIEW is sent through AppData, whose handler calls updateView to redraw.
 * ListAdapter enables the custom F and SS rows only for half or one-third steps.
 */
package jp.gr.java_conf.appdev.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.adjust.AdjustActivity;
import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.CamParamCalc;
import jp.gr.java_conf.appdev.common.DlgSelValue;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class FrameView extends LinearLayout
{
	private static final int ITEMTYPE_UNKNOWN = 0;

	/**
	 * Row type codes; the shown code only compares them for equality, in the click switch and in
	 * isEnableItem.
	 */
	private static final int ITEMTYPE_APPINFO = 100;
	private static final int ITEMTYPE_STEP = 110;
	private static final int ITEMTYPE_ISOSTEP = 130;
	private static final int ITEMTYPE_LUXMEASURE = 150;
	private static final int ITEMTYPE_MEASURELIGHTMODE = 170;
	private static final int ITEMTYPE_ADJUSTSENSOR = 180;
	private static final int ITEMTYPE_STEP_CUSTOM_F = 200;
	private static final int ITEMTYPE_STEP_CUSTOM_SS = 210;

	/**
	 * Supplies the context, the settings and the command path used for redraws.
	 */
	private AppData mAppData = null;
	private ListView mListView = null;
	/**
	 * Display order follows insertion order; the adapter is built on this same list, so changing
	 * an Item's mValue shows after notifyDataSetChanged.
	 */
	private List<Item> mItemList = new ArrayList<Item>();
	private AppInfo mAppInfo = null;

	public FrameView(Context context, AppData appData) {
		super(context);
		mAppData = appData;
		mAppInfo = new AppInfo(context);
		this.init();
	}

	/**
	 * Called once from the constructor; does nothing when AppData has no context.
	 */
	public void init() {
		Context context = mAppData.getContext();
		if (context != null) {
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			setBackgroundColor(Color.TRANSPARENT);

			{
				FrameLayout frameLayout = new FrameLayout(context);
				frameLayout.setBackgroundColor(Color.TRANSPARENT);

				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, 0, 0, 0);
				frameLayout.setLayoutParams(layoutParams);

				this.addView(frameLayout);
			}

			{
				LinearLayout baseLayOut = new LinearLayout(context);
				baseLayOut.setOrientation(LinearLayout.VERTICAL);
				baseLayOut.setGravity(Gravity.TOP);

				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, 0, 0, 0);
				baseLayOut.setLayoutParams(layoutParams);

				((FrameLayout)this.getChildAt(0)).addView(baseLayOut);

				/* リスト表示部 */
				{
					LinearLayout layoutlistFrame = new LinearLayout(context);
					layoutlistFrame.setOrientation(LinearLayout.HORIZONTAL);
					layoutlistFrame.setGravity(Gravity.CENTER);

					LayoutParams layoutParamsListFrame = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					layoutParamsListFrame.setMargins(0, 0, 0, 0);
					// The large weight lets the list frame take all spare vertical space in
					// baseLayOut.
					layoutParamsListFrame.weight = 100000;
					layoutlistFrame.setLayoutParams(layoutParamsListFrame);

					baseLayOut.addView(layoutlistFrame);

					ListView listView = new ListView(context);

					LayoutParams layoutParamsListview = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					layoutParamsListview.setMargins(0, 0, 0, 0);
					listView.setLayoutParams(layoutParamsListview);
					listView.setBackgroundColor(Color.TRANSPARENT);
					listView.setScrollingCacheEnabled(false);

					layoutlistFrame.addView(listView);

					mListView = listView;
				}
			}

			// Starts the list empty so it holds only the rows built below.
			mItemList.clear();

			Item item = null;

			item = new Item();
			item.mType = ITEMTYPE_LUXMEASURE;
			item.mTitle = Tools.getResString(R.string.ui_use_lux, context);
			item.mSubText = Tools.getResString(R.string.ui_use_lux_ex, context);
			// Value texts are snapshots taken here; they change only when a chooser callback
			// rewrites them.
			item.mValue = DlgSelValue.getStr_luxvalue(context, mAppData.getSettings().mUseLightValue);
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_ADJUSTSENSOR;
			item.mTitle = Tools.getResString(R.string.ui_adjustsensor, context);
			item.mSubText = Tools.getResString(R.string.ui_adjustsensor_ex, context);
			// Rows that open other screens show no value text.
			item.mValue = "";
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_MEASURELIGHTMODE;
			item.mTitle = Tools.getResString(R.string.ui_use_measurelight, context);
			item.mSubText = Tools.getResString(R.string.ui_use_measurelight_ex, context);
			item.mValue = DlgSelValue.getStr_measurementlight(context, mAppData.getSettings().mMeasureLightMode);
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_STEP;
			item.mTitle = Tools.getResString(R.string.ui_step, context);
			item.mSubText = Tools.getResString(R.string.ui_step_ex, context);
			item.mValue = DlgSelValue.getStr_step(context, mAppData.getSettings().mStep);
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_ISOSTEP;
			item.mTitle = Tools.getResString(R.string.ui_stepiso, context);
			item.mSubText = Tools.getResString(R.string.ui_stepiso_ex, context);
			item.mValue = DlgSelValue.getStr_step(context, mAppData.getSettings().mStepISO);
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_STEP_CUSTOM_F;
			item.mTitle = Tools.getResString(R.string.ui_custom_f, context);
			item.mSubText = Tools.getResString(R.string.ui_custom_f_ex, context);
			item.mValue = "";
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_STEP_CUSTOM_SS;
			item.mTitle = Tools.getResString(R.string.ui_custom_ss, context);
			item.mSubText = Tools.getResString(R.string.ui_custom_ss_ex, context);
			item.mValue = "";
			mItemList.add(item);

			item = new Item();
			item.mType = ITEMTYPE_APPINFO;
			item.mTitle = Tools.getResString(R.string.ui_appinfo, context);
			item.mSubText = Tools.getResString(R.string.ui_appinfo_ex, context);
			// getVerStr may return null, which TextView shows as empty text.
			item.mValue = mAppData.getVerStr();
			mItemList.add(item);

			ListAdapter adapter = new ListAdapter(this.getContext(), mItemList);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView tmpListView = (ListView) parent;
					// Returns the Item from the adapter, which is the same object stored in
					// mItemList.
					Item item = (Item) tmpListView.getItemAtPosition(position);

					if (item != null)
						switch(item.mType) {
							case ITEMTYPE_APPINFO:{
								mAppInfo.show(null, R.string.app_name, R.drawable.ic_launcher);
								break;
							}
							case ITEMTYPE_LUXMEASURE:{
								DlgSelValue dlgMenu = new DlgSelValue(getContext(), mAppData.getLightMeterMgr());
								// Only a true result refreshes the row; the new text is read back
								// from AppData's settings, not from the dialog.
								dlgMenu.show(DlgSelValue.VALUE_VALUETYPE, new DlgSelValue.OnResultListener() {
									@Override
									public void onResult(boolean bResult) {
										if (bResult) {
											Item item = getItem_byType(ITEMTYPE_LUXMEASURE);
											if (item != null) {
												item.mValue = DlgSelValue.getStr_luxvalue(getContext(),
														mAppData.getSettings().mUseLightValue);

												// The redraw goes through CommandMgr with a delay
												// argument of 1 instead of calling updateView
												// directly; AppData's handler then calls updateView.
												mAppData.sendCommand(AppStatics.COMMAND_UPDATEVIEW, 0, 0, null, 1);
											}
										}
									}
								});
								break;
							}
							case ITEMTYPE_MEASURELIGHTMODE: {
								DlgSelValue dlgMenu = new DlgSelValue(getContext(), mAppData.getLightMeterMgr());
								dlgMenu.show(DlgSelValue.VALUE_MEASURELIGHTMODE, new DlgSelValue.OnResultListener() {
									@Override
									public void onResult(boolean bResult) {
										if (bResult) {
											Item item = getItem_byType(ITEMTYPE_MEASURELIGHTMODE);
											if (item != null) {
												item.mValue = DlgSelValue.getStr_measurementlight(getContext(),
														mAppData.getSettings().mMeasureLightMode);
												mAppData.sendCommand(AppStatics.COMMAND_UPDATEVIEW, 0, 0, null, 1);
											}
										}
									}
								});
								break;
							}
							case ITEMTYPE_STEP: {
								DlgSelValue dlgMenu = new DlgSelValue(getContext(), mAppData.getLightMeterMgr());
								dlgMenu.show(DlgSelValue.VALUE_STEP, new DlgSelValue.OnResultListener() {
									@Override
									public void onResult(boolean bResult) {
										if (bResult) {
											Item item = getItem_byType(ITEMTYPE_STEP);
											if (item != null) {
												item.mValue = DlgSelValue.getStr_step(mAppData.getContext(),
														mAppData.getSettings().mStep);
												mAppData.sendCommand(AppStatics.COMMAND_UPDATEVIEW, 0, 0, null, 1);
											}
										}
									}
								});
								break;
							}
							case ITEMTYPE_ISOSTEP: {
								DlgSelValue dlgMenu = new DlgSelValue(getContext(), mAppData.getLightMeterMgr());
								dlgMenu.show(DlgSelValue.VALUE_STEP_ISO, new DlgSelValue.OnResultListener() {
									@Override
									public void onResult(boolean bResult) {
										if (bResult) {
											Item item = getItem_byType(ITEMTYPE_ISOSTEP);
											if (item != null) {
												item.mValue = DlgSelValue.getStr_step(mAppData.getContext(),
														mAppData.getSettings().mStepISO);
												mAppData.sendCommand(AppStatics.COMMAND_UPDATEVIEW, 0, 0, null, 1);
											}
										}
									}
								});
								break;
							}
							case ITEMTYPE_STEP_CUSTOM_F: {
								Intent intent = new Intent(mAppData.getContext(),
										jp.gr.java_conf.appdev.stepcustom.MainActivity.class);
								// The same activity class serves custom F and custom SS; the
								// value-type extra tells them apart, and both receive the current
								// step.
								intent.putExtra(AppStatics.VALUENAME_VALUETYPE, CamParamCalc.VALUETYPE_F);
								intent.putExtra(AppStatics.VALUENAME_STEP, mAppData.getSettings().mStep);
								mAppData.getActivity().startActivity(intent);
								break;
							}
							case ITEMTYPE_STEP_CUSTOM_SS: {
								Intent intent = new Intent(mAppData.getContext(),
										jp.gr.java_conf.appdev.stepcustom.MainActivity.class);
								intent.putExtra(AppStatics.VALUENAME_VALUETYPE, CamParamCalc.VALUETYPE_SS);
								intent.putExtra(AppStatics.VALUENAME_STEP, mAppData.getSettings().mStep);
								mAppData.getActivity().startActivity(intent);
								break;
							}
							case ITEMTYPE_ADJUSTSENSOR: {
								Intent intent = new Intent(mAppData.getContext(),
										AdjustActivity.class);
								mAppData.getActivity().startActivity(intent);
								break;
							}
							default:
								break;
						}
				}
			});
		}
	}

	/**
	 * Redraws all rows from mItemList through the adapter; reached from AppData's
	 * COMMAND_UPDATEVIEW handler.
	 */
	public void updateView() {
		ToolDbg.logout("updateView");

		if (mListView != null) {
			ListAdapter listAdapter = (ListAdapter) mListView.getAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear search returning the first Item with the given type, or null if none matches.
	 */
	private Item getItem_byType(int nItemType) {
		Item item = null;
		for (Item itemTmp : mItemList) {
			if ( (itemTmp != null) && (itemTmp.mType == nItemType) ) {
				item = itemTmp;
				break;
			}
		}
		return item;
	}

	/**
	 * One list row: mTitle, mValue and mSubText fill the row's three texts, and mType selects the
	 * tap action and enable rule.
	 */
	public class Item {
		public int mType = 0;
		public String mTitle = "";
		public String mValue = "";
		public String mSubText = "";
		public int mParam = 0;
	}

	public class ListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater mInflater;

		public ListAdapter(Context context, List<Item> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * A position without an Item counts as enabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean bEnable = true;
			Item item = this.getItem(position);
			if (item != null) {
				bEnable = this.isEnableItem(item.mType);
			}
			return bEnable;
		}

		/**
		 * Example: with the step set to half or one-third, the custom F and SS rows are enabled;
		 * with any other step they are disabled. Every other row type is enabled.
		 */
		private boolean isEnableItem(int nType) {
			boolean bEnable = false;
			switch(nType) {
				case ITEMTYPE_STEP_CUSTOM_F:
				case ITEMTYPE_STEP_CUSTOM_SS:{
					// custom values are only available for half and third steps
					int nStep = mAppData.getSettings().mStep;
					switch(nStep) {
						case CamParamCalc.STEPTYPE_HALF:
						case CamParamCalc.STEPTYPE_ONETHIRD:
							bEnable = true;
							break;
						default:
							bEnable = false;
							break;
					}
				}break;
				default: {
					bEnable = true;
				}break;
			}
			return bEnable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = this.getItem(position);
			if (item == null)
				return convertView;

			boolean bEnable = this.isEnableItem(item.mType);

			// A fresh row is inflated on every call instead of reusing convertView, so each draw
			// shows the Item's current text and enable state.
			convertView = mInflater.inflate(R.layout.listitem_setting, null);

			// Each of the three texts is looked up by id and filled only if found: title, value,
			// then sub text.
			TextView textView1 = (TextView) convertView.findViewById(com.google.android.gms.R.id.text1);
			TextView textView2 = (TextView) convertView.findViewById(android.support.v4.R.id.text2);
			TextView textView3 = (TextView) convertView.findViewById(R.id.text3);

			if (textView1 != null) {
				textView1.setText(item.mTitle);
				// Each text gets the same flag that isEnabled reports for this row.
				textView1.setEnabled(bEnable);
			}

			if (textView2 != null) {
				textView2.setText(item.mValue);
				textView2.setEnabled(bEnable);
			}

			if (textView3 != null) {
				textView3.setText(item.mSubText);
				textView3.setEnabled(bEnable);
			}

			return convertView;
		}
	}
}
