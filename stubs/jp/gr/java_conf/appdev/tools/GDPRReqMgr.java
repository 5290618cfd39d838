/*
 * Stand-in for the ad consent (GDPR) service, which is not rebuilt here. With no consent server
 * the user's region is unknown, so consent counts as needed: execute() reports ok=false,
 * need=true. showForm() shows a plain two-choice dialog and reports the choice. No network.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GDPRReqMgr {

    public enum ADConsent {
        ADUnknown,
        ADPersonalizedOk,
        ADNonPersonalizedOk
    }

    public interface OnResultListener {
        void onResult(boolean ok, boolean need, ADConsent status);
    }

    private Activity mActivity = null;
    private int mNeedConsent = 0;

    public GDPRReqMgr(Activity activity, String publisherId, String privacyUrl) {
        mActivity = activity;
    }

    public void testMode(int mode) {
    }

    public void execute(OnResultListener listener) {
        mNeedConsent = 1;
        if (listener != null) {
            listener.onResult(false, true, ADConsent.ADUnknown);
        }
    }

    /**
     * Above 0 once execute() has found that consent is needed.
     */
    public int getCurrentNeedConsent() {
        return mNeedConsent;
    }

    public void showForm(final OnResultListener listener) {
        final String[] choices = {"Personalised ads", "Non-personalised ads"};
        new AlertDialog.Builder(mActivity)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onResult(true, mNeedConsent > 0,
                                    which == 0 ? ADConsent.ADPersonalizedOk : ADConsent.ADNonPersonalizedOk);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onResult(false, mNeedConsent > 0, ADConsent.ADUnknown);
                        }
                    }
                })
                .show();
    }
}
