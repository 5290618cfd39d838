/*
 * Central application object built for each activity: it owns the command queue, view manager, ad,
 * skin, light meter and consent managers and exposes them through getters. Lifecycle calls from
 * the activity are forwarded here and passed on to LightMeterMgr, ViewMgr and AdMgr in a fixed
 * order, with the light meter settings saved on pause and reloaded on resume. Commands given to
 * sendCommand go to CommandMgr, which calls mOnCommandListener. ViewMgr gets each command first,
 * and the rest drive start-up, consent, exit and menu actions. Options menu items and the volume,
 * back and menu keys also end up as state changes on LightMeterMgr.
 */
package jp.gr.java_conf.appdev.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.Menu;

import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.CamParamCalc;
import jp.gr.java_conf.appdev.common.DlgSelValue;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.settings.MainActivity;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolSysInfo;
import jp.gr.java_conf.appdev.tools.Tools;

//-----------------------------------------------------------------------------
// アプリデータ
//-----------------------------------------------------------------------------
public class AppData {

    /**
     * Menu item ids. onPrepareOptionsMenu adds only ID_MENU_SETTING and ID_MENU_SETTING_GDPR,
     * while onOptionsItemSelected handles the others too, and COMMAND_EXECMENU passes its param1
     * there as such an id.
     */
    public static final int ID_MENU_START_SENSOR = 16;
    public static final int ID_MENU_SETTING = 17;
    public static final int ID_MENU_INPUT_LUX = 18;
    public static final int ID_MENU_INPUT_EV = 19;
    public static final int ID_MENU_APPINFO = 11;
    public static final int ID_MENU_EXITAPP = 12;
    public static final int ID_MENU_SET_ISO = 51;
    public static final int ID_MENU_SET_FVALUE = 101;
    public static final int ID_MENU_SET_TVALUE = 151;
    public static final int ID_MENU_SET_EV = 251;
    public static final int ID_MENU_SET_LUX = 201;
    public static final int ID_MENU_SELECT_RESULT = 271;
    public static final int ID_MENU_SETTING_GDPR = 272;

    //=============================================================================
    // プロパティ
    //=============================================================================
    private Activity mActivity = null;
    private AdMgr mAdMgr = null;
    private CommandMgr mCommandMgr = null;
    private ViewMgr mViewMgr = null;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private float mScaledDensity = 1.0f;
    /**
     * Time of the last accepted back or menu key; both keys share this 377 ms window.
     */
    private long mBackKeyTime = 0;
    private SkinMgr mSkinMgr = null;
    private LightMeterMgr mLightMeterMgr = null;
    private GDPRReqMgr mGDPRReqMgr = null;

    //---------------------------------------------------------------------------
    // コンストラクタ
    //---------------------------------------------------------------------------
    public AppData(Activity activity) {
        // Set first, because getActivity and getContext return this field and the managers built
        // next are given their result.
        mActivity = activity;
        // mOnCommandListener is a field initializer, which Java runs before this constructor body,
        // so the listener passed here is already set.
        mCommandMgr = new CommandMgr(mOnCommandListener);
        mViewMgr = new ViewMgr(this);
        mAdMgr = new AdMgr( getActivity(), 10, "ca-app-pub-0000000000000000/0000000000",false);
        mSkinMgr = new SkinMgr(this);
        mLightMeterMgr = new LightMeterMgr( getContext());
        mGDPRReqMgr = new GDPRReqMgr(getActivity(),"pub-0000000000000000","https://privacy.example/policy.html");

        // Initialized here, before any lifecycle call can reach LightMeterMgr through this object.
        mLightMeterMgr.init();

        ToolSysInfo sysinfo = new ToolSysInfo();
        sysinfo.initDisplayMetrics(activity);
        // If the metrics are unavailable, width and height stay 0.
        if (sysinfo.getDisplayMetrics() != null) {
            mDisplayWidth  = sysinfo.getDisplayMetrics().widthPixels;
            mDisplayHeight = sysinfo.getDisplayMetrics().heightPixels;
        }
        mScaledDensity = sysinfo.getScaledDensity();
        // A non-positive density falls back to 1.0. ClientViewBase multiplies the ad height by it,
        // so 0 would give a zero-height ad row.
        if( mScaledDensity <= 0 ){
            mScaledDensity = 1.0f;
        }
    }

    /**
     * onStart and onStop are empty hooks; onResume and onPause carry the lifecycle work.
     */
    public void onStart(){
    }

    public void onStop(){
    }

    //---------------------------------------------------------------------------
    // onDestroy
    //---------------------------------------------------------------------------
    public void onDestroy() {
        ToolDbg.logout("AppData.onDestroy");
        if (getAdMgr() != null) {
            getAdMgr().onDestroy();
        }
    }

    //---------------------------------------------------------------------------
    // onPause システム→アプリ
    //---------------------------------------------------------------------------
    public void onPause() {
        ToolDbg.logout("AppData.onPause");

        // Setting mUDKeyResetFlag ends any volume-key hold in progress. Capture is switched off
        // before the save, so the settings saved here record the sensor as stopped.
        getLightMeterMgr().mUDKeyResetFlag = true;
        getLightMeterMgr().onPause();
        getLightMeterMgr().getSettings().mCapturingSensor = false;
        getLightMeterMgr().getSettings().save();

        // ViewMgr and AdMgr pause after the light meter state is saved, and AdMgr is skipped when
        // absent.
        getViewMgr().onPause();
        if (getAdMgr() != null) {
            getAdMgr().onPause();
        }
    }

    //---------------------------------------------------------------------------
    // onResume システム→アプリ
    //---------------------------------------------------------------------------
    public void onResume() {
        ToolDbg.logout("AppData.onResume");
        // Custom values, saved settings and sensor correction are all loaded before
        // LightMeterMgr.onResume, so it resumes with the stored values.
        CamParamCalc.loadCustomValue( getContext() );

        getLightMeterMgr().mUDKeyResetFlag = true;
        getLightMeterMgr().getSettings().load();
        getLightMeterMgr().getSensorCorrect().load();
        // LightMeterMgr goes first in both onPause and onResume, before ViewMgr and AdMgr.
        getLightMeterMgr().onResume();
        getViewMgr().onResume();
        if (getAdMgr() != null) {
            getAdMgr().onResume();
        }
    }

    //---------------------------------------------------------------------------
    // onBackKey システム→アプリ
    //---------------------------------------------------------------------------
    public boolean onBackKey() {
        getLightMeterMgr().mUDKeyResetFlag = true;
        // A second back or menu key within 377 ms is swallowed: with the last accepted key at 1000
        // ms, a back key at 1200 ms gives 1377 > 1200 and returns true without ending. Otherwise
        // the time is recorded, the views are released through end() and false is returned.
        if (mBackKeyTime + 377 > System.currentTimeMillis()) {
            return true;
        }
        mBackKeyTime = System.currentTimeMillis();
        end();
        return false;
    }

    //---------------------------------------------------------------------------
    // onMenuKey
    //---------------------------------------------------------------------------
    public boolean onMenuKey() {
        getLightMeterMgr().mUDKeyResetFlag = true;
        // Uses the same 377 ms window as onBackKey, shared through mBackKeyTime, but an accepted
        // key only records the time.
        if (mBackKeyTime + 377 > System.currentTimeMillis()) {
            return true;
        }
        mBackKeyTime = System.currentTimeMillis();
        return false;
    }

    //---------------------------------------------------------------------------
    // onKeyVol
    //---------------------------------------------------------------------------
    public boolean onVolKey(int i_updown) {
        // Starts a volume-key hold on LightMeterMgr: it records the press time, zeroes the count,
        // stores the direction in mUDKey and clears the reset flag. onVolKeyUp sets the flag again
        // to end the hold. Always returns true.
        getLightMeterMgr().mUDKeyTime = System.currentTimeMillis();
        getLightMeterMgr().mUDKeyCount = 0;
        getLightMeterMgr().mUDKeyResetFlag = false;
        getLightMeterMgr().mUDKey = i_updown;
        return true;
    }

    //---------------------------------------------------------------------------
    // onVolKeyUp
    //---------------------------------------------------------------------------
    public void onVolKeyUp() {
        getLightMeterMgr().mUDKeyResetFlag = true;
    }

    //---------------------------------------------------------------------------
    // 終了処理
    //---------------------------------------------------------------------------
    public void end() {
        ToolDbg.logout("AppData.end");
        // Only ViewMgr is released here; the managers and ads are left as they are.
        getViewMgr().release();
    }


    //---------------------------------------------------------------------------
    // OPTIONメニュー準備
    //---------------------------------------------------------------------------
    public boolean onPrepareOptionsMenu(Menu i_menu) {
        ToolDbg.logout("AppData.onPrepareOptionsMenu");
        // The menu is rebuilt from scratch on each call, so its items follow the current view and
        // consent state.
        i_menu.clear();

        if(getViewMgr().getCurrentview() !=null ) {
            // Only the light meter view gets items, and with no current view the menu stays empty.
            // The consent item appears only when getCurrentNeedConsent() is above 0.
            switch (getViewMgr().getCurrentViewType()) {
                case AppStatics.VIEWTYPE_LIGHTMETER:
                    i_menu.add(Menu.NONE, ID_MENU_SETTING, Menu.NONE, Tools.getResString(R.string.text_setting, getContext())).setIcon(android.R.drawable.ic_menu_preferences);
                    if( getGDPRReqMgr().getCurrentNeedConsent() > 0 ) {
                        i_menu.add(Menu.NONE, ID_MENU_SETTING_GDPR, Menu.NONE, Tools.getResString(R.string.text_setting_gdpr, getContext())).setIcon(android.R.drawable.ic_menu_preferences);
                    }
                    break;
            }
        }

        return true;
    }

    //---------------------------------------------------------------------------
    // 項目がクリックされたイベント
    //---------------------------------------------------------------------------
    public boolean onOptionsItemSelected(int id) {
        // Returns true for every id, including ids that no case handles.
        switch (id) {
            case ID_MENU_EXITAPP:
                // Settings are saved before finish so the current values survive the exit.
                getLightMeterMgr().getSettings().save();
                getActivity().finish();
                break;

            case ID_MENU_SET_FVALUE:
                // The input parameter type is set before the dialog opens.
                getLightMeterMgr().getSettings().setCurrentInputParamType( LightMeterMgr.Settings.PARAMTYPE_F );
                // Each value dialog is a new DlgSelValue bound to LightMeterMgr. F, ISO and T
                // first set the current input parameter type; LUX and EV do not.
                new DlgSelValue( getContext(),getLightMeterMgr()).show(DlgSelValue.VALUE_F,null);
                break;

            case   ID_MENU_SET_ISO:
                getLightMeterMgr().getSettings().setCurrentInputParamType( LightMeterMgr.Settings.PARAMTYPE_ISO );
                new DlgSelValue( getContext(),getLightMeterMgr()).show(DlgSelValue.VALUE_ISO,null);
                break;

            case   ID_MENU_SET_TVALUE:
                getLightMeterMgr().getSettings().setCurrentInputParamType( LightMeterMgr.Settings.PARAMTYPE_T );
                new DlgSelValue( getContext(),getLightMeterMgr()).show(DlgSelValue.VALUE_T,null);
                break;

            case   ID_MENU_SET_LUX:
                // ID_MENU_SET_LUX and ID_MENU_INPUT_EV both open the EV list.
                new DlgSelValue( getContext(),getLightMeterMgr()).show(DlgSelValue.VALUE_EV,null);
                break;

            case ID_MENU_SETTING:
                // Capture is switched off before the settings activity starts.
                getLightMeterMgr().getSettings().mCapturingSensor = false;

                // MainActivity here is the one from the settings package, started over the current
                // activity.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                break;

            case ID_MENU_START_SENSOR:
            {
                // 照度センサー
                if( !getLightMeterMgr().getToolSensor().canUse( Sensor.TYPE_LIGHT ) ){
                    getLightMeterMgr().getSettings().mCapturingSensor = false;
                    Tools.showToast( R.string.text_sensor_error,getContext()  );
                }else{
                    getLightMeterMgr().getSettings().mCapturingSensor = !getLightMeterMgr().getSettings().mCapturingSensor;
                    if (getLightMeterMgr().getSettings().mCapturingSensor) {
                        getLightMeterMgr().startMeasure();
                    }
                }
                break;
            }

            case   ID_MENU_INPUT_LUX:
                new DlgSelValue( getContext(),getLightMeterMgr()).show(DlgSelValue.VALUE_LUX,null);
                break;

            case   ID_MENU_INPUT_EV:
                new DlgSelValue( getContext(),getLightMeterMgr()).show(DlgSelValue.VALUE_EV,null);
                break;

            case   ID_MENU_SELECT_RESULT:
                new DlgSelValue(getContext(),getLightMeterMgr()).show( DlgSelValue.VALUE_RESULT,null);
                break;

            case   ID_MENU_SETTING_GDPR:
                // The consent form result only changes ad personalization.
                getGDPRReqMgr().showForm(new GDPRReqMgr.OnResultListener(){
                    @Override
                    public void onResult( final boolean i_ok, final boolean i_need, final GDPRReqMgr.ADConsent i_status) {
                        // Ads are personalized when the form did not succeed or the status is
                        // ADPersonalizedOk. For example, i_ok false gives true, and i_ok true with
                        // another status gives false. update() then applies the choice.
                        getAdMgr().setPersonalize( (!i_ok || i_status == GDPRReqMgr.ADConsent.ADPersonalizedOk) );
                        getAdMgr().update();
                    }
                });
                break;
        }
        return true;
    }

    //---------------------------------------------------------------------------
    // 広告管理の取得
    //---------------------------------------------------------------------------
    public AdMgr getAdMgr() {
        return mAdMgr;
    }

    //---------------------------------------------------------------------------
    // activityの取得
    //---------------------------------------------------------------------------
    public Activity getActivity() {
        return mActivity;
    }

    //---------------------------------------------------------------------------
    // コンテキスト取得
    //---------------------------------------------------------------------------
    public Context getContext() {
        // The Activity serves as the Context.
        return mActivity;
    }

    //---------------------------------------------------------------------------
    // ViewMgrの取得
    //---------------------------------------------------------------------------
    public ViewMgr getViewMgr() {
        return mViewMgr;
    }

    //---------------------------------------------------------------------------
    // ScaledDensityの取得
    //---------------------------------------------------------------------------
    public float getScaledDensity() {
        return mScaledDensity;
    }

    //---------------------------------------------------------------------------
    // 幅の取得
    //---------------------------------------------------------------------------
    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    //---------------------------------------------------------------------------
    // 高さの取得
    //---------------------------------------------------------------------------
    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    //---------------------------------------------------------------------------
    // スキン管理クラスの取得
    //---------------------------------------------------------------------------
    public SkinMgr getSkinMgr() {
        return mSkinMgr;
    }

    //---------------------------------------------------------------------------
    // LightMeterMgrの取得
    //---------------------------------------------------------------------------
    public LightMeterMgr getLightMeterMgr() {
        return mLightMeterMgr;
    }

    //---------------------------------------------------------------------------
    // GDPR制御の取得
    //---------------------------------------------------------------------------
    public GDPRReqMgr getGDPRReqMgr() {
        return mGDPRReqMgr;
    }

    //---------------------------------------------------------------------------
    // 送信コマンドリスナー
    //---------------------------------------------------------------------------
    public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener(){
        @Override
        public void onExecute( int command, int param1, int param2, Object obj ){
            // ViewMgr sees every command first. When it returns true, the command is consumed and
            // the switch below is skipped.
            if( getViewMgr().onExecute( command,param1,param2,obj )){
                return;
            }

            switch( command  ){
                case AppStatics.COMMAND_INITAPP:
                    // Start-up path: custom values are loaded, the light meter view is shown, and
                    // then the options menu is invalidated so onPrepareOptionsMenu runs for the
                    // new view.
                    CamParamCalc.loadCustomValue( getContext() );
                    getViewMgr().showView(AppStatics.VIEWTYPE_LIGHTMETER);
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                    break;

                case AppStatics.COMMAND_ENDAPP:
                    if( getActivity() != null ) {
                        getActivity().finish();
                    }
                    break;

                case AppStatics.COMMAND_EXECMENU:
                    // param1 is taken as a menu item id, so a command can trigger the same action
                    // as a menu selection.
                    onOptionsItemSelected( param1 );
                    break;

                case AppStatics.COMMAND_REQGDPR:
                    // Without an AdMgr, consent is skipped and start-up runs at once.
                    if( getAdMgr() == null ){
                        sendCommand(AppStatics.COMMAND_INITAPP);
                    }else {
                        getGDPRReqMgr().testMode(0);
                        getGDPRReqMgr().execute(new GDPRReqMgr.OnResultListener() {
                            @Override
                            public void onResult(final boolean i_ok, final boolean i_need, final GDPRReqMgr.ADConsent i_status) {
                                // Personalization needs the ok-or-personalized status from the
                                // form and no pending consent: i_ok true, i_need true and
                                // ADPersonalizedOk give true, then false. Both branches send
                                // COMMAND_INITAPP, so the app starts whatever the consent result.
                                boolean personalize = (!i_ok || i_status == GDPRReqMgr.ADConsent.ADPersonalizedOk);
                                personalize = (!i_need ? personalize : false);
                                getAdMgr().setPersonalize( personalize );
                                if (i_need) {
                                    sendCommand(AppStatics.COMMAND_INITAPP);
                                } else {
                                    sendCommand(AppStatics.COMMAND_INITAPP);
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    //---------------------------------------------------------------------------
    // コマンド送信
    //---------------------------------------------------------------------------
    public void sendCommand( int command ){
        // The shorter overloads fill the missing params with 0, obj with null and wait with 0.
        sendCommand(command,0,0,null,0 );
    }

    //---------------------------------------------------------------------------
    // コマンド送信
    //---------------------------------------------------------------------------
    public void sendCommand( int command,int param1){
        sendCommand(command,param1,0,null,0 );
    }

    //---------------------------------------------------------------------------
    // コマンド送信
    //---------------------------------------------------------------------------
    public void sendCommand( int command,int param1,int param2 ){
        sendCommand(command,param1,param2,null,0 );
    }

    //---------------------------------------------------------------------------
    // コマンド送信
    //---------------------------------------------------------------------------
    public void sendCommand( int command,int param1,int param2,Object obj,int wait ){
        // A command sent while mCommandMgr is null is dropped.
        if( mCommandMgr != null ) {
            mCommandMgr.sendCommand( command, param1,param2, obj, wait);
        }
    }
}
