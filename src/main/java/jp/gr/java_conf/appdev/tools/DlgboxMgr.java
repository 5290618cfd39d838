/*
 * Shows one AlertDialog per showDlg call, built from a DlgParams message and type, and sends every
 * way it can close to one OnCloseListener with an OK flag. The same params object the caller
 * passed comes back in onClose, so one listener can tell dialogs apart. mDlgParamsInit is a ready
 * instance the manager holds for callers to fill.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.gr.java_conf.appdev.app.exposuremeter.R;

/**
 * Message dialogs. Type 30 asks OK/Cancel; any other type only has OK.
 */
public class DlgboxMgr {
    public static final int DLGTYPE_OKCANCEL = 30;

    /**
     * Inner, not static, class: an instance needs an enclosing DlgboxMgr. reset() goes back to
     * type 0, which gives an OK-only dialog.
     */
    public class DlgParams {
        public int mDlgType = 0;
        public String mMessage = null;

        public void reset() {
            mDlgType = 0;
            mMessage = null;
        }
    }

    public interface OnCloseListener {
        void onClose(DlgParams params, boolean ok);
    }

    private Context mContext = null;
    public DlgParams mDlgParamsInit = new DlgParams();

    public DlgboxMgr(Context context) {
        mContext = context;
    }

    /**
     * The listener hears true for OK and false for Cancel, back or a tap outside.
     */
    public void showDlg(final DlgParams params, final OnCloseListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(params.mMessage);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClose(params, true);
                }
            }
        });
        // Only type 30 gets a Cancel button. Every other type closes with false only through the
        // cancel listener below.
        if (params.mDlgType == DLGTYPE_OKCANCEL) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClose(params, false);
                    }
                }
            });
        }
        // The back key reaches the listener through this, not through a button, so the listener
        // hears false with no button pressed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose(params, false);
                }
            }
        });
        builder.show();
    }
}
