/*
 * Wraps Android's WifiManager to scan for access points, keep a list of them without duplicates,
 * build WifiConfiguration profiles from scan capability strings, and connect to, forget or inspect
 * networks. A WifiSetting gets its manager from a Context when it is built or later through
 * updateWifiMgr, and the methods that use the manager return false, null, 0 or WIFI_STATE_UNKNOWN
 * when it is missing. updateSSIDList fills the access point list, searchInSSIDList and
 * getWifiAPInfoList read it, and releaseSSIDList empties it and drops it. connect, getCurrentSSID,
 * isEnableCurrentConnect and updateSSIDList each claim a static flag, shared by all instances,
 * before they work and release it afterwards, so such a call made while another holds the flag
 * returns at once without doing anything. setWifiConfigValue reads the bracketed capability items,
 * picks WPA2, then WPA, then WEP, or otherwise an open setup, and fills the profile that connect
 * adds.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one WifiManager and one access point list per instance, but the single-run flag is static,
 * so two instances still block each other's guarded calls.
 */
public class WifiSetting {

    // --------------------------------------------------

    private WifiManager     mWifiManager                = null;
    /**
     * Set to null by releaseSSIDList; getWifiAPInfoList then returns null and searchInSSIDList
     * returns -1 until updateSSIDList creates a new list.
     */
    private List<WifiAPInfo> mWifiAPInfoList            = null;
    /**
     * 0 means free and 1 means taken by a guarded method; takeExecuteFlag claims it and
     * setExecuteFlag(0) gives it back.
     */
    private static int      mExecuteFlag                = 0;

    // --------------------------------------------------

    // AP情報リスト用の情報クラス
    public class WifiAPInfo
    {
        // 暗号化タイプ
        public static final int WIFICRYPTTYPE_UNKNOWN   =   0;
        /**
         * The constructor assigns only WEP, WPA or OPEN; UNKNOWN and WPA2EAP are never set by the
         * code shown.
         */
        public static final int WIFICRYPTTYPE_WEP       =   1;
        public static final int WIFICRYPTTYPE_WPA       =   2;
        public static final int WIFICRYPTTYPE_WPA2EAP   =   3;
        public static final int WIFICRYPTTYPE_OPEN      =   4;
        public String           mSSID           = null;     // SSID
        public String           mCapabilities   = null;     // 暗号化方式
        public int              mType           = 0;        // WIFIタイプ
        /**
         * Keeps its own copies of ssid and capabilities. The type test looks only for the
         * substrings "WEP" and "WPA", so "[WPA2-PSK-CCMP][ESS]" gives WIFICRYPTTYPE_WPA and
         * "[ESS]" gives WIFICRYPTTYPE_OPEN.
         */
        public WifiAPInfo(String ssid, String capabilities)
        {
            mCapabilities   = null;
            mSSID           = new String(ssid);
            // The type defaults to WPA. A "WEP" marker makes it WEP, and no WPA or WEP marker
            // makes it open.
            mType           = WIFICRYPTTYPE_WPA;
            if (capabilities != null)
            {
                // WEP is checked first, so a capability string that holds both "WEP" and "WPA" is
                // typed as WEP.
                if (capabilities.indexOf("WEP") >= 0)
                {
                    mType       = WIFICRYPTTYPE_WEP;
                }
                else if (capabilities.indexOf("WPA") < 0)
                {
                    mType       = WIFICRYPTTYPE_OPEN;
                }
            }
            mCapabilities   = new String(capabilities);
        }
        /**
         * Clears only the SSID. releaseSSIDList calls this on each entry before it drops the list.
         */
        public void release()
        {
            mSSID = null;
        }
    }

    // --------------------------------------------------------
    // コンストラクタ
    // --------------------------------------------------------
    // * パラメータ：context … コンテキスト
    // --------------------------------------------------------
    public WifiSetting(Context context)
    {
        // With a null context the manager stays null, and every wifi call on this object then
        // takes its no-manager path.
        mWifiManager = null;
        updateWifiMgr(context);
        // The list starts empty rather than null, so searchInSSIDList and getWifiAPInfoList work
        // before the first scan.
        mWifiAPInfoList = new ArrayList<WifiSetting.WifiAPInfo>();
    }
    // --------------------------------------------------------
    // WifiManager更新
    // --------------------------------------------------------
    // * パラメータ：context … コンテキスト
    // --------------------------------------------------------
    public boolean updateWifiMgr(Context context)
    {
        boolean rtcode = false;
        // A null context also clears a manager obtained earlier, so calling this with null turns
        // the object's wifi calls off.
        if (context != null)
        {
            mWifiManager =
            (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        }
        else
        {
            mWifiManager = null;
        }
        // ワイファイマネージャが取得できていたらOKとする
        rtcode = (mWifiManager != null);
        return rtcode;
    }
    // --------------------------------------------------------
    // ワイファイマネージャの取得
    // --------------------------------------------------------
    public WifiManager getWifiManager()
    {
        return mWifiManager;
    }
    // --------------------------------------------------------
    // 単一実行設定用メソッドの取得
    // --------------------------------------------------------
    public synchronized static int getExecuteFlag()
    {
        // Reads the flag under the class lock. It shows only whether a guarded method is running,
        // and it claims nothing.
        return mExecuteFlag;
    }
    // --------------------------------------------------------
    // 単一実行設定用メソッドの設定
    // --------------------------------------------------------
    public synchronized static void setExecuteFlag(int flag)
    {
        // Any nonzero value blocks connect, getCurrentSSID, isEnableCurrentConnect and
        // updateSSIDList until the flag is set back to 0.
        mExecuteFlag = flag;
    }
    // --------------------------------------------------------
    // 単一実行設定用メソッドの確保（空いていれば1にしてtrue）
    // --------------------------------------------------------
    // Reads and sets the flag under one lock, so two callers can't both take it.
    private synchronized static boolean takeExecuteFlag()
    {
        // Returns true only to the caller that found the flag at 0. That caller must release it
        // with setExecuteFlag(0) or every guarded method stays blocked.
        boolean rtcode = (mExecuteFlag == 0);
        if (rtcode)
        {
            mExecuteFlag = 1;
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // connect
    // --------------------------------------------------------
    public boolean connect(String ssid,
                           String key,
                           int type,
                           String capabilities)
    {
        boolean rtcode = false;

        // Read before the flag is claimed, because getCurrentSSID claims the flag itself and would
        // return null if called while connect holds it.
        String strssid = getCurrentSSID();
        // If another guarded call holds the flag, connect returns false and touches no settings.
        if (takeExecuteFlag())
        {
            rtcode = true;

            // A null or empty ssid fails, but the flag is still released below.
            if (ssid != null &&
                    ssid.length() > 0)
            {
                // If the device is already on this SSID, nothing is changed and true is returned.
                // The current SSID is reported in quotes.
                if (strssid == null ||
                        !strssid.equals("\"" + ssid + "\""))
                {
                    // The profile is built fresh on every call; setWifiConfigValue picks WEP,
                    // WPA/WPA2 or open settings from capabilities and fills in the quoted SSID and
                    // key.
                    WifiManager wifiManager = getWifiManager();
                    // WifiConfigurationの作成
                    WifiConfiguration   conf    = new WifiConfiguration();
                    // A profile that can't be built replaces no stored one, and false is returned.
                    if (wifiManager != null &&
                        setWifiConfigValue(conf,
                                           ssid,
                                           key,
                                           capabilities))
                    {
                        // WifiConfigurationを設定
                        WifiConfiguration stored    = null;
                        // The first stored profile whose quoted SSID matches is removed and saved
                        // first, so the profile built here takes its place.
                        stored = findNetworkInExistingConfig(ssid);
                        if (stored != null)
                        {
                            // 存在していたら一旦削除
                            wifiManager.removeNetwork(stored.networkId);
                            // Saving right after removal stores the deletion even if the later
                            // addNetwork or enableNetwork fails.
                            wifiManager.saveConfiguration();
                        }
                        // 新規接続
                        int networkId = wifiManager.addNetwork(conf);

                        // 接続要求
                        boolean  exec = wifiManager.enableNetwork(networkId, true);

                        // Configuration情報を保存
                        wifiManager.saveConfiguration();

                        // The result reflects only enableNetwork, called with attemptConnect true,
                        // which asks the system to join this network. The profile was already
                        // added and saved above, so it stays stored even when this is false.
                        if (!exec)
                        {
                            rtcode  = false;
                        }
                    }
                    else
                    {
                        rtcode = false;
                    }
                }
            }
            else
            {
                rtcode = false;
            }
            // Released on every path after the claim, including the empty-ssid and build-failure
            // paths.
            setExecuteFlag(0);
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // getConnectionInfo
    // --------------------------------------------------------
    public WifiInfo getConnectionInfo()
    {
        WifiManager wifiManager = getWifiManager();
        // Returns the manager's current connection snapshot, or null when no manager was obtained.
        // This call is not guarded by the flag.
        return (wifiManager == null)? null: wifiManager.getConnectionInfo();
    }
    // --------------------------------------------------------
    // （現在のSSIDが接続確立済みの状態かどうか）
    // --------------------------------------------------------
    public boolean isEnableCurrentConnect()
    {
        boolean rtcode      = false;
        // A busy flag makes this return false even when the device is connected, so a false result
        // can mean "not checked".
        if (takeExecuteFlag())
        {
            rtcode  = true;
            WifiManager wifiManager = getWifiManager();
            if (wifiManager != null)
            {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null)
                {
                    int     wifiState       = wifiManager.getWifiState();
                    boolean pingSupplicant  = wifiManager.pingSupplicant();
                    DhcpInfo dhcpInfo       = wifiManager.getDhcpInfo();
                    String  wssid           = wifiInfo.getSSID();
                    SupplicantState state   = wifiInfo.getSupplicantState();
                    // The result stays true only when the supplicant state is exactly COMPLETED
                    // and an SSID is reported. Both checks run, and either one can clear the
                    // result.
                    if (state != SupplicantState.COMPLETED)
                    {
                        rtcode      = false;
                    }
                    if (wssid == null)
                    {
                        rtcode      = false;
                    }
                }
                else
                {
                    rtcode      = false;
                }
            }
            else
            {
                rtcode = false;
            }
            setExecuteFlag(0);
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // 現在のSSIDを取得
    // --------------------------------------------------------
    public String getCurrentSSID()
    {
        String rtcode = null;
        // Returns null both when the flag is busy and when there is no manager or connection info,
        // so callers can't tell these cases apart.
        if (takeExecuteFlag())
        {
            rtcode = null;
            WifiManager wifiManager = getWifiManager();
            if (wifiManager != null)
            {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null)
                {
                    // The name is passed on as the manager reports it. connect compares it with
                    // the SSID wrapped in double quotes.
                    rtcode = wifiInfo.getSSID();
                }
            }
            setExecuteFlag(0);
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // AP情報リストの解放（※使用後は必ず呼び出すこと）
    // --------------------------------------------------------
    public void releaseSSIDList()
    {
        WifiAPInfo apinfo   = null;
        // Safe to call twice: the second call finds the list null and does nothing.
        if (mWifiAPInfoList != null)
        {
            int count = mWifiAPInfoList.size();
            for (int index = 0; index < count; index++)
            {
                apinfo = mWifiAPInfoList.get(index);
                if (apinfo != null)
                {
                    apinfo.release();
                }
            }
            // Cleared and then dropped, so references to the old list obtained earlier through
            // getWifiAPInfoList see it empty.
            mWifiAPInfoList.clear();
            mWifiAPInfoList =null;
        }
    }
    // --------------------------------------------------------
    // AP情報リストの検索
    // --------------------------------------------------------
    public int searchInSSIDList(String ssid, String capabilities)
    {
        // Returns the index of the first entry that matches, or -1 for a null ssid, a null list or
        // no match.
        int     rtcode  = -1;
        if (ssid != null)
        {
            if (mWifiAPInfoList != null)
            {
                int count = mWifiAPInfoList.size();
                WifiAPInfo apinfo = null;
                for (int index = 0; index < count; index++)
                {
                    apinfo = mWifiAPInfoList.get(index);
                    // The SSID must match exactly, case included, before capabilities are
                    // compared.
                    if (apinfo  != null &&
                        (apinfo.mSSID != null) &&
                        (apinfo.mSSID.equals(ssid)) )
                    {
                        boolean compchk = false;
                        // A query matches when any of the markers WPA2, WPA, WEP or WPS occurs in
                        // both strings. Since "WPA" is also found inside "WPA2", a query of
                        // "[WPA2-PSK-CCMP]" matches a stored "[WPA-PSK-TKIP]" through the WPA
                        // test.
                        if (capabilities != null &&
                            capabilities.length() > 0)
                        {
                            // 暗号タイプのチェック（結構複雑）
                            if (
                                    ((capabilities.indexOf("WPA2") >= 0) &&
                                     (apinfo.mCapabilities.indexOf("WPA2") >= 0))
                                    ||
                                    ((capabilities.indexOf("WPA") >= 0) &&
                                     (apinfo.mCapabilities.indexOf("WPA") >= 0))
                                    ||
                                    ((capabilities.indexOf("WEP") >= 0) &&
                                     (apinfo.mCapabilities.indexOf("WEP") >= 0))
                                    ||
                                    ((capabilities.indexOf("WPS") >= 0) &&
                                     (apinfo.mCapabilities.indexOf("WPS") >= 0))
                                )
                            {
                                compchk = true;
                            }
                        }
                        else
                        {
                            // 暗号タイプの指定がない場合
                            if (apinfo.mCapabilities != null &&
                                apinfo.mCapabilities.length() > 0)
                            {
                                compchk = false;
                            }
                            else
                            {
                                compchk = true;
                            }
                        }
                        // Stops at the first match, so with duplicate SSIDs the lowest matching
                        // index is returned.
                        if (compchk)
                        {
                            rtcode = index;
                            break;
                        }
                    }
                }
            }
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // AP情報リストの更新
    // --------------------------------------------------------
    // * 戻り値：取得したAP情報の数
    // --------------------------------------------------------
    public int updateSSIDList(String ssid)
    {
        int rtcode = 0;

        // When the flag is busy, 0 is returned and the current list is left as it was.
        if (takeExecuteFlag())
        {
            // 一旦すべて破棄
            releaseSSIDList();

            if (mWifiAPInfoList == null)
            {
                mWifiAPInfoList = new ArrayList<WifiSetting.WifiAPInfo>();
            }
            if (mWifiAPInfoList != null)
            {
                // やり直し
                mWifiAPInfoList.clear();

                WifiManager wifiManager = getWifiManager();
                if (wifiManager != null)
                {
                    // Wifi is switched on when it is off. If that request fails, the list stays
                    // empty and 0 is returned.
                    if (wifiManager.isWifiEnabled() ||
                        wifiManager.setWifiEnabled(true))
                    {
                        // SSIDの取得
                        wifiManager.startScan();
                        // リストの取得
                        List<ScanResult> results = wifiManager.getScanResults();
                        int count = (results == null)? 0: results.size();
                        ScanResult  result      = null;
                        WifiConfiguration   conf   = null;
                        boolean complete    = false;
                        // complete ends the loop once the requested SSID has been added, so at
                        // most one access point is listed when ssid is given.
                        for (int index = 0; index < count && !complete; index++)
                        {
                            result  = results.get(index);
                            if (result != null)
                            {
                                boolean container = true;
                                // With a null ssid every result is listed. With an ssid, results
                                // whose name differs are skipped.
                                if (ssid != null)
                                {
                                    container = false;
                                    if (result.SSID != null)
                                    {
                                        if (result.SSID.equals(ssid))
                                        {
                                            complete    = true;
                                            container   = true;
                                        }
                                    }
                                }
                                if (container)
                                {
                                    conf    = new WifiConfiguration();
                                    // The filled configuration is thrown away. Only the boolean is
                                    // used, to drop results whose capability items name no WPA2,
                                    // WPA or WEP entry while their string still contains one of
                                    // these markers.
                                    if (setWifiConfigValue(conf,
                                                           result.SSID,
                                                           "DUMMYKEY01",
                                                           result.capabilities))
                                    {
                                        // 一通り設定される
                                        // 検索
                                        if (searchInSSIDList(result.SSID,
                                                result.capabilities) < 0)
                                        {
                                            // リストに存在しないので追加
                                            mWifiAPInfoList.add(new WifiAPInfo(
                                                                  result.SSID,
                                                                  result.capabilities
                                                                ));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The flag is released before the size is read. The count is the list size, 0 when
            // nothing was found.
            setExecuteFlag(0);

            if (mWifiAPInfoList != null)
            {
                rtcode = mWifiAPInfoList.size();
            }
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // Wifiの有効、無効状態を設定
    // --------------------------------------------------------
    // * パラメータ：enable    … trueなら有効、falseなら無効
    // --------------------------------------------------------
    public boolean enableWifi(boolean enable)
    {
        boolean rtcode = false;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            try
            {
                boolean current = wifiManager.isWifiEnabled();
                // Returns true without calling the manager when wifi is already in the requested
                // state. Otherwise the result is the manager's answer to setWifiEnabled.
                if (current != enable)
                {
                    if (wifiManager.setWifiEnabled(enable))
                    {
                        // 成功
                        rtcode  = true;
                    }
                }
                else
                {
                    // 既に同じ状態
                    rtcode  = true;
                }
            }
            catch(Exception ex)
            {
                // 例外発生時は失敗扱い
            }
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // 指定ssidの設定削除
    // --------------------------------------------------------
    // * 戻り値：true = 成功, false = 失敗
    // --------------------------------------------------------
    public boolean remove(String ssid)
    {
        boolean rtcode = false;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            // 既存の設定を削除する
            WifiConfiguration   conf    = findNetworkInExistingConfig(ssid);
            // Returns false when no stored profile has this SSID in quotes. Then nothing is
            // removed or saved.
            if (conf != null)
            {
                // The configuration is saved whether or not removeNetwork reports success, and the
                // method returns removeNetwork's result.
                rtcode  = wifiManager.removeNetwork(conf.networkId);
                // -------------------
                // Configuration情報を保存
                // -------------------
                wifiManager.saveConfiguration();
            }

        }
        return rtcode;
    }
    // --------------------------------------------------------
    // Wifiの有効化状態チェック
    // --------------------------------------------------------
    // * 戻り値：true = 有効, false = 無効
    // --------------------------------------------------------
    public boolean isEnableWifi()
    {
        boolean rtcode = false;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            // Only the enabled flag is reported, so states such as enabling or disabling read as
            // false.
            rtcode = wifiManager.isWifiEnabled();
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // disconnect
    // --------------------------------------------------------
    // * 戻り値：true = 成功, false = 失敗
    // --------------------------------------------------------
    public boolean disconnect()
    {
        boolean rtcode = false;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            // Passes through the manager's result. This call is not guarded by the flag.
            rtcode = wifiManager.disconnect();
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // reassociate
    // --------------------------------------------------------
    // * 戻り値：true = 成功, false = 失敗
    // --------------------------------------------------------
    public boolean reassociate()
    {
        boolean rtcode = false;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            // Passes through the manager's result. Like disconnect, it is not guarded by the flag.
            rtcode = wifiManager.reassociate();
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // WIFIの状態を取得
    // --------------------------------------------------------
    // * 戻り値：WIFI_STATE_UNKNOWN   :unknown state
    //          WIFI_STATE_DISABLING :disabling state
    //          WIFI_STATE_DISABLED  :disabled
    //          WIFI_STATE_ENABLING  :enabling state
    //          WIFI_STATE_ENABLED   :enabled
    // --------------------------------------------------------
    public int getWifiState()
    {
        // Without a manager this returns WIFI_STATE_UNKNOWN rather than a disabled state.
        int rtcode = WifiManager.WIFI_STATE_UNKNOWN;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            rtcode = wifiManager.getWifiState();
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // DHCP情報取得
    // --------------------------------------------------------
    public DhcpInfo getDhcpInfo()
    {
        DhcpInfo rtcode = null;
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null)
        {
            // Returns the manager's DHCP snapshot, or null when no manager was obtained.
            rtcode = wifiManager.getDhcpInfo();
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // getWifiAPInfoList
    // --------------------------------------------------------
    public List<WifiSetting.WifiAPInfo> getWifiAPInfoList()
    {
        // Returns the live list, not a copy: later updates and releases change what the caller
        // holds, and it is null after releaseSSIDList.
        return mWifiAPInfoList;
    }
    // --------------------------------------------------------
    // findNetworkInExistingConfig
    // --------------------------------------------------------
    private WifiConfiguration findNetworkInExistingConfig(String ssid)
    {
        WifiConfiguration   rtcode      = null;
        try
        {
            // Any exception, including one caused by a missing manager or a null list of
            // configured networks, is caught below, and null is returned as "not stored".
            List<WifiConfiguration> existingConfigs =
                                        getWifiManager().getConfiguredNetworks();
            for (WifiConfiguration    existingConfig: existingConfigs)
            {
                // Stored SSIDs are compared in double quotes, so "Home" matches a stored
                // "\"Home\"". The first match wins.
                if (("\"" + ssid + "\"").equals(existingConfig.SSID))
                {
                    rtcode = existingConfig;
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            // 取得できない場合は未登録扱い
        }
        return rtcode;
    }
    // --------------------------------------------------------
    // ワイファイ接続設定
    // --------------------------------------------------------
    public static boolean setWifiConfigValue(WifiConfiguration conf,
                                             String ssid,
                                             String key,
                                             String capabilities)
    {
        // Returns false for a null conf, or when the capability string names a security marker but
        // no bracketed item holds one, as with "WPA2" outside any brackets.
        boolean rtcode  = false;
        if (conf != null)
        {
            int     indexWPA2       = -1;
            int     indexWPA        = -1;
            int     indexWEP        = -1;
            boolean isWPSFlag       = false;

            if (capabilities != null)
            {
                indexWPA2       = capabilities.indexOf("WPA2");
                indexWPA        = capabilities.indexOf("WPA");
                indexWEP        = capabilities.indexOf("WEP");
            }
            // With no WPA2, WPA or WEP marker the network is open, with or without WPS. For
            // example "[ESS]" and "[WPS][ESS]" take the open branch, while
            // "[WPA2-PSK-CCMP][WPS][ESS]" is parsed as WPA2.
            isWPSFlag       = ((indexWPA2 < 0) &&
                               (indexWPA  < 0) &&
                               (indexWEP  < 0));

            // Open networks, and null or empty capability strings, take the else branch below.
            if (capabilities != null &&
                capabilities.length() > 0 &&
                !isWPSFlag)
            {
                int start               = 0;
                int end                 = 0;
                String  temp            = null;
                String  oldcapabilities = new String(capabilities);
                List<String> protocols  = new ArrayList<String>();
                // "[...]" で囲まれた各項目を取り出す
                do
                {
                    // Each pass takes the text between the first '[' and the first ']' and keeps
                    // what follows. For "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" this collects
                    // "WPA-PSK-TKIP", "WPA2-PSK-CCMP" and "ESS". An empty "[]", or a ']' before
                    // the first '[', ends the loop, so items after it are not collected.
                    start   = oldcapabilities.indexOf("[");
                    end     = oldcapabilities.indexOf("]");
                    if (start >= 0 && ((start + 1) < end))
                    {
                        temp = oldcapabilities.substring(start + 1, end);
                        protocols.add(temp);
                        temp = oldcapabilities.substring(end + 1,
                                                         oldcapabilities.length());
                        oldcapabilities = temp;
                    }
                    else
                    {
                        break;
                    }
                } while(true);

                int size        = protocols.size();
                int WPA2index   = -1;
                int WPAindex    = -1;
                int WEPindex    = -1;
                String  current = null;
                for (int index = 0; index < size; index++)
                {
                    current = protocols.get(index);
                    if (current != null)
                    {
                        // An item is counted under one marker only, and a later item with the same
                        // marker overwrites the earlier index. In the example above, WPAindex is 0
                        // and WPA2index is 1.
                        if (current.indexOf("WPA2") >= 0)
                        {
                            WPA2index = index;
                        }
                        else if (current.indexOf("WPA") >= 0)
                        {
                            WPAindex = index;
                        }
                        else if (current.indexOf("WEP") >= 0)
                        {
                            WEPindex = index;
                        }
                    }
                }

                int checkindex  = -1;
                // The priority is WPA2, then WPA, then WEP. If no bracketed item names one of
                // these, as with a marker outside the brackets, checkindex stays -1 and the
                // method returns false with conf left unset.
                if (WPA2index >= 0)
                {
                    checkindex = WPA2index;
                }
                else if (WPAindex >= 0)
                {
                    checkindex = WPAindex;
                }
                else if (WEPindex >= 0)
                {
                    checkindex = WEPindex;
                }
                if (checkindex >= 0)
                {
                    current = protocols.get(checkindex);
                    if (current != null)
                    {
                        // とりあえず設定
                        if (checkindex == WEPindex)
                        {
                            //
                            // SSID
                            //
                            conf.SSID               = "\"" + ssid+ "\"";
                            //
                            // WEP設定
                            //
                            conf.wepKeys[0]         = "\"" + key + "\"";
                            // The key goes into slot 0 in quotes, and slot 0 is used for sending.
                            // Both OPEN and SHARED authentication and both WEP40 and WEP104 group
                            // ciphers are allowed, so either key length and either auth mode can
                            // be used.
                            conf.wepTxKeyIndex      = 0;

                            // 有効化
                            conf.status             = WifiConfiguration.Status.ENABLED;

                            // 認証タイプのオープン
                            conf.allowedKeyManagement.set(
                                                WifiConfiguration.KeyMgmt.NONE);
                            // 認証アルゴ
                            conf.allowedAuthAlgorithms.set(
                                                WifiConfiguration.AuthAlgorithm.OPEN);
                            conf.allowedAuthAlgorithms.set(
                                                WifiConfiguration.AuthAlgorithm.SHARED);

                            // 暗号化アルゴ１
                            conf.allowedGroupCiphers.set(
                                                WifiConfiguration.GroupCipher.WEP40);
                            conf.allowedGroupCiphers.set(
                                                WifiConfiguration.GroupCipher.WEP104);
                            rtcode          = true;
                        }
                        else
                        {
                            // WPAかWPA2のいずれか
                            //
                            // SSID
                            //
                            conf.SSID           = "\"" + ssid+ "\"";

                            //
                            // PSK設定
                            //
                            conf.preSharedKey   = "\"" + key + "\"";
                            // hiddenSSID set to true lets the supplicant probe for this SSID
                            // directly, so the profile can also reach an access point that does
                            // not broadcast its name.
                            conf.hiddenSSID     = true;

                            // 有効化
                            conf.status         = WifiConfiguration.Status.ENABLED;

                            // 認証タイプ（WPA_PSK）
                            conf.allowedKeyManagement.set(
                                                WifiConfiguration.KeyMgmt.WPA_PSK);


                            // 暗号化アルゴ１
                            conf.allowedPairwiseCiphers.set(
                                                WifiConfiguration.PairwiseCipher.TKIP);
                            // 暗号化アルゴ２
                            conf.allowedPairwiseCiphers.set(
                                                WifiConfiguration.PairwiseCipher.CCMP);

                            // プロトコル設定
                            int proto = (checkindex == WPA2index)? 1: 0; // WPA or WPA2
                            // Bit 1 is WifiConfiguration.Protocol.RSN and bit 0 is Protocol.WPA.
                            // In the example above, checkindex is WPA2index (1), so RSN is
                            // allowed.
                            conf.allowedProtocols.set(proto); // WPA or WPA2

                            // 暗号化アルゴ１
                            conf.allowedGroupCiphers.set(
                                                WifiConfiguration.GroupCipher.TKIP);

                            // 暗号化アルゴ２
                            conf.allowedGroupCiphers.set(
                                                WifiConfiguration.GroupCipher.CCMP);
                            rtcode = true;
                        }
                    }
                }
            }
            else
            {
                // WPS認証つきとかOPEN
                // 接続設定
                conf.SSID           = "\"" + ssid+ "\"";

                // 暗号設定
                if (key != null && key.length() > 0)
                {
                    // With a non-empty key, slot 0 holds the quoted key. Otherwise it is set to an
                    // empty string. Key management is NONE either way, so the network is joined
                    // without a PSK.
                    conf.wepKeys[0]     = "\"" + key + "\"";
                }
                else
                {
                    conf.wepKeys[0]     = "";
                }

                // 送信に使用するキーのインデックスを設定
                conf.wepTxKeyIndex  = 0;

                // 有効化
                conf.status         = WifiConfiguration.Status.ENABLED;

                // 認証タイプのオープン
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                rtcode      = true;
            }
        }
        return rtcode;
    }
    /**
     * Returns true exactly when ssid is non-null and non-empty. The lower-case copy never changes
     * the outcome, because toLowerCase does not return null.
     */
    public static boolean isEnableKeyName(String ssid)
    {
        boolean rtcode  = false;
        if (ssid != null)
        {
            if( ssid.length() > 0 )
            {
                String  lcase =  ssid.toLowerCase();
                if (lcase != null)
                {
                    rtcode  = true;
                }
            }
        }
        return rtcode;
    }
}
