/*
 * Feeds the shadow WifiManager a scan list and checks WifiSetting end to end. It checks which
 * access points updateSSIDList keeps and in what order, how connect builds the stored profile for
 * WPA2, WEP, open and empty capability strings, that a second connect to one SSID replaces its
 * profile, and that remove deletes it once. stored() searches the configured networks by quoted
 * SSID and fails if two profiles share one.
 */
package jp.gr.java_conf.appdev.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingTest {

    private static ScanResult ap(String ssid, String capabilities) {
        // Every scan entry shares one BSSID, signal level -50 and frequency 2412, so entries
        // differ only by SSID and capabilities.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, -50, 2412);
    }

    private static WifiConfiguration stored(WifiManager manager, String ssid) {
        WifiConfiguration found = null;
        for (WifiConfiguration conf : manager.getConfiguredNetworks()) {
            // Configured SSIDs are stored wrapped in double quotes.
            if (conf.SSID.equals("\"" + ssid + "\"")) {
                assertNull("one profile per SSID", found);
                found = conf;
            }
        }
        return found;
    }

    @Test
    public void scanListConnectReplaceAndRemove() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setScanResults(List.of(
                ap("home", "[WPA2-PSK-CCMP][ESS]"), ap("home", "[WPA2-PSK-CCMP][ESS]"),
                ap("lab", "[WEP][ESS]"), ap("guest", ""), ap("odd", "[ESS]")));
        WifiSetting wifi = new WifiSetting(context);

        // repeats are left out; an open network ("[ESS]" alone) is kept
        assertEquals(4, wifi.updateSSIDList(null));
        assertEquals("odd", wifi.getWifiAPInfoList().get(3).mSSID);
        assertEquals("home", wifi.getWifiAPInfoList().get(0).mSSID);
        assertEquals(WifiSetting.WifiAPInfo.WIFICRYPTTYPE_WEP, wifi.getWifiAPInfoList().get(1).mType);
        // With an SSID given, the call returns 1 here instead of 4.
        assertEquals(1, wifi.updateSSIDList("guest"));

        assertTrue(wifi.connect("home", "secret", 0, "[WPA2-PSK-CCMP][ESS]"));
        WifiConfiguration home = stored(manager, "home");
        // The pre-shared key is stored in quotes, with WPA-PSK key management and the RSN protocol
        // for the WPA2 capability.
        assertEquals("\"secret\"", home.preSharedKey);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(home.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
        assertTrue(shadowOf(manager).isNetworkEnabled(home.networkId));

        // the same SSID again replaces the stored profile
        assertTrue(wifi.connect("home", "wepkey", 0, "[WEP][ESS]"));
        home = stored(manager, "home");
        assertEquals("\"wepkey\"", home.wepKeys[0]);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(home.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104));

        // and an open network's profile replaces it as well
        assertTrue(wifi.connect("home", "", 0, "[ESS]"));
        home = stored(manager, "home");
        // The open profile's WEP key is the empty string, unquoted, unlike the quoted keys above.
        assertEquals("", home.wepKeys[0]);
        assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        assertTrue(wifi.connect("guest", "", 0, ""));
        WifiConfiguration guest = stored(manager, "guest");
        assertTrue(guest.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("", guest.wepKeys[0]);
        // Three connects to home left one profile, plus one for guest.
        assertEquals(2, manager.getConfiguredNetworks().size());

        assertTrue(wifi.remove("home"));
        assertNull(stored(manager, "home"));
        // Removing an SSID that has no profile returns false.
        assertFalse(wifi.remove("home"));
        assertEquals(1, manager.getConfiguredNetworks().size());
    }
}
