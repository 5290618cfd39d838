/*
 * Shows an about dialog with the app icon, name and version, and reports which button closed it.
 * show resolves the name and version text, then passes showAppInfo a listener that opens the store
 * page only on a true result. showAppInfo builds the dialog layout in code and keeps that listener
 * in mOnCloseListener. The open button, the close button and cancelling each call the listener
 * with true, false and false. Button captions start as fixed English text and can be replaced
 * through the setters before the dialog is shown.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import jp.gr.java_conf.appdev.tools.Tools;

public class AppInfo {

	/**
	 * Receives true only from the open-store button, and false from the close button or a cancel.
	 */
	public interface OnCloseListener {
		void onClose(boolean bStartGooglePlay);
	}

	private Context mContext = null;
	private OnCloseListener mOnCloseListener = null;
	private String mStrOpenGooglePlay = "Open google play";
	private String mStrClose = "Close";

	public AppInfo(Context context) {
		mContext = context;
	}

	public void setStrOpenGooglePlay(String str) {
		mStrOpenGooglePlay = str;
	}

	/**
	 * The resource is resolved immediately with the stored context, so a later locale change does
	 * not update the caption.
	 */
	public void setStrOpenGooglePlay(int nResId) {
		mStrOpenGooglePlay = Tools.getResString(nResId, this.getContext());
	}

	public void setStrClose(String str) {
		mStrClose = str;
	}

	public void setStrClose(int nResId) {
		mStrClose = Tools.getResString(nResId, this.getContext());
	}

	/**
	 * A null strTitle leaves the dialog without a title.
	 */
	public void show(String strTitle, int nResAppNameId, int nResIconId) {
		String strAppName = Tools.getResString(nResAppNameId, this.getContext());
		showAppInfo(strTitle, strAppName, getVerText(), nResIconId, new OnCloseListener() {

			@Override
			public void onClose(boolean bStartGooglePlay) {
				if (bStartGooglePlay) {
					openGooglePlay();
				}
			}
		});
	}

	private Context getContext() {
		return mContext;
	}

	/**
	 * Yields an empty string if the package lookup throws; the "Version " prefix is fixed text,
	 * not a resource.
	 */
	private String getVerText() {
		String strVer = "";
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), PackageManager.GET_META_DATA);
			strVer = "Version " + packageInfo.versionName;
		} catch (Exception e) { }
		return strVer;
	}

	private void openGooglePlay() {
		try {
			// Builds a market URI from this package's own id; any exception, such as no app
			// handling the intent, is swallowed, so the tap then does nothing.
			Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		} catch (Exception e) { }
	}

	public void showAppInfo(String strTitle, String strAppName, String strVer, int nResId,
			OnCloseListener onCloseListener) {
		Context context = this.getContext();
		// With no context nothing is shown and the previous listener stays in place.
		if (context == null) {
			return;
		}
		// Kept in a field because the button callbacks read it later; a later call replaces it for
		// every dialog still open.
		mOnCloseListener = onCloseListener;

		float fDensity = context.getResources().getDisplayMetrics().density;
		// Example: density 2.0 gives a 10 px margin, and a 60 px icon below.
		int nMargin = (int) (5.0f * fDensity);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (strTitle != null) {
			builder.setTitle(strTitle);
		}

		/* 基本レイアウト */
		LayoutParams layoutParamsBaseLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout baseLayout = new LinearLayout(context);
		baseLayout.setLayoutParams(layoutParamsBaseLayout);
		builder.setView(baseLayout);

		/* アイコンレイアウト */
		LayoutParams layoutParamsPhotoLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsPhotoLayout.setMargins(nMargin, nMargin, nMargin, nMargin);
		LinearLayout layoutPhotoList = new LinearLayout(context);
		layoutPhotoList.setLayoutParams(layoutParamsPhotoLayout);
		layoutPhotoList.setOrientation(LinearLayout.HORIZONTAL);
		layoutPhotoList.setGravity(Gravity.LEFT|Gravity.TOP);
		baseLayout.addView(layoutPhotoList);

		{
			// Min and max size are both set to 30 dp, so the icon is held square at that size; its
			// right margin is three times the others to separate it from the text.
			int nIconPx = (int)(30 * fDensity);

			/* アイコンイメージ */
			LayoutParams layoutParamsImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsImage.setMargins(nMargin, nMargin, nMargin * 3, nMargin);
			ImageView imgPhoto = new ImageView(context);
			imgPhoto.setLayoutParams(layoutParamsImage);
			imgPhoto.setMaxWidth(nIconPx);
			imgPhoto.setMaxHeight(nIconPx);
			imgPhoto.setMinimumWidth(nIconPx);
			imgPhoto.setMinimumHeight(nIconPx);
			imgPhoto.setImageResource(nResId);
			layoutPhotoList.addView(imgPhoto);
		}
		{
			/* アプリ名とバージョンのレイアウト */
			LayoutParams layoutParamsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout appNameVer = new LinearLayout(context);
			appNameVer.setLayoutParams(layoutParamsText);
			appNameVer.setOrientation(LinearLayout.VERTICAL);
			appNameVer.setGravity(Gravity.LEFT);
			layoutPhotoList.addView(appNameVer);

			// Two rows: index 0 shows the app name in bold, index 1 the version; each gets a top
			// margin of nMargin.
			for (int nIdx = 0; nIdx < 2; nIdx++) {
				TextView textView = new TextView(context);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, nMargin, 0, 0);

				switch(nIdx) {
					case 0:{
						/* アプリ名 */
						textView.setText(strAppName);
						textView.setTypeface(Typeface.DEFAULT_BOLD);
						break;
					}
					case 1:
						textView.setText(strVer);
						break;
				}

				appNameVer.addView(textView, layoutParams);
			}
		}

		builder.setPositiveButton(mStrOpenGooglePlay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnCloseListener != null) {
					mOnCloseListener.onClose(true);
				}
			}
		});

		builder.setNegativeButton(mStrClose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnCloseListener != null) {
					mOnCloseListener.onClose(false);
				}
			}
		});

		// A cancel reports false, the same as the close button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOnCloseListener != null) {
					mOnCloseListener.onClose(false);
				}
			}
		});

		builder.show();
	}
}
