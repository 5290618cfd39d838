/*
 * Builds the calibration screen as a vertical stack: a graph taking nearly all the height, an
 * explanation line, two lux readouts and a button that resets the correction. Nothing here runs a
 * timer; the readouts and graph refresh only when invalidate is called, which AppData's periodic
 * tick does, reading current values from the shared LightMeterMgr. The graph's touch drags and
 * this view's reset button both change the one correction object the readouts show.
 */
package jp.gr.java_conf.appdev.adjust;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.tools.Tools;

// --------------------------------------------------
// 画面表示
// --------------------------------------------------
public class AdjustView extends LinearLayout {
    private AppData mAppData = null;
    private GraphClientView mGraphClientView = null;
    private TextView mTextViewSensorValue_correct = null;   // センサー値 表示
    private TextView mTextViewSensorValue_org     = null;   // センサー値 表示
    /**
     * Captions loaded once and put in front of the values on every refresh.
     */
    private String mTitleSensorValue_correct = null;
    private String mTitleSensorValue_org     = null;

    public AdjustView(Context context, AppData data) {
        super(context);
        mAppData = data;

        mTitleSensorValue_correct = Tools.getResString(R.string.text_title_value_correct, context);
        mTitleSensorValue_org     = Tools.getResString(R.string.text_title_value_org, context);

        // init takes its context from AppData rather than from the argument; AppData.showView
        // passes its own activity for both.
        init();
    }

    public void init() {
        Context context = mAppData.getContext();
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Margins are 10 density-independent units in pixels, e.g. 20 px at density 2.0.
            int padding = (int) (density * 10.0f);

            LayoutParams param;

            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);  // 上寄せ・左右中央

            this.setBackgroundColor(Color.WHITE);

            {
                // グラフ
                param = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
                // Weight 10000 against 10 for each of the four rows below gives the graph nearly
                // all of the extra height.
                param.weight = 10000.0f;             // 表示比
                param.setMargins(0, 0, 0, 0);

                mGraphClientView = new GraphClientView(context, mAppData);
                mGraphClientView.setBackgroundColor(Color.WHITE);

                this.addView(mGraphClientView, param);       // グラフ
            }

            {
                // 説明文
                param = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
                param.weight = 10.0f;             // 表示比
                param.setMargins(padding, padding, padding, padding);

                TextView view = new TextView(context);
                view.setText(R.string.text_info_corrent);
                this.addView(view, param);      // 説明文

                // センサー値
                param = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
                param.weight = 10.0f;             // 表示比
                param.setMargins(padding, padding, padding, padding);

                view = new TextView(context);
                view.setText("");
                // Red readout for the corrected value, matching the red corrected line in the
                // graph.
                view.setTextColor(Color.rgb(200,77,77));
                this.addView(view, param);
                mTextViewSensorValue_correct = view;             // センサー値

                // センサー値
                param = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
                param.weight = 10.0f; // 表示比
                param.setMargins(padding, padding, padding, padding);

                view = new TextView(context);
                view.setText("");
                // Blue readout for the raw value, matching the translucent blue identity line in
                // the graph.
                view.setTextColor(Color.rgb(77,77,200));
                this.addView(view, param);
                mTextViewSensorValue_org = view;             // センサー値

                // 初期値に戻すボタン
                param = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
                param.weight = 10.0f;             // 表示比
                param.setMargins(padding, padding, padding, padding);

                Button btn = new Button(context);
                btn.setText(R.string.text_setdefault);
                this.addView(btn, param);
                // The button writes 1.0 into m_A and 0.0 into m_B directly; nothing is redrawn or
                // saved here, the next tick shows the change and AppData.onPause saves it.
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 補正を初期値に戻す
                        mAppData.getLightMeterMgr().getSensorCorrect().m_A = 1.0f;
                        mAppData.getLightMeterMgr().getSensorCorrect().m_B = 0.0f;
                    }
                });
            }
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // invalidate can run before init has created the children, so each one is checked for
        // null.
        if (mTextViewSensorValue_correct != null && mTextViewSensorValue_org != null) {
            // The value is joined by string concatenation, giving text such as caption, a space,
            // the number and " [lux]".
            String text = mTitleSensorValue_correct + " " + mAppData.getLightMeterMgr().getLightValue_Correct()+" [lux]";
            mTextViewSensorValue_correct.setText(text);

            text = mTitleSensorValue_org + " " + mAppData.getLightMeterMgr().getLightValue_Org()+" [lux]";
            mTextViewSensorValue_org.setText(text);
        }

        if (mGraphClientView != null) {
            // The axis range is recalculated from the current reading before the graph redraws, so
            // the axes follow the sensor on every tick except during a drag.
            mGraphClientView.updateRange();
            mGraphClientView.invalidate();
        }
    }
}
