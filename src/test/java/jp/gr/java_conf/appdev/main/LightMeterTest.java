/*
 * End-to-end checks of the meter screen through MeterScreen, which exposes the activity, view,
 * settings, meter state and shown texts. They cover sensor capture and the output computation,
 * peak mode, a missing sensor, lux or EV picked from a list, output and input choice, input lists,
 * volume-key stepping, the options menu, restart and the back key. Shown results come from the
 * meter thread, so the checks poll with TestUi.waitFor. Settings changed by a tap or row click are
 * checked right away.
 */
package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.gr.java_conf.appdev.TestUi;
import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.DlgSelValue;

@RunWith(RobolectricTestRunner.class)
public class LightMeterTest {
    /**
     * Control codes for MeterScreen.tap. The buttons open input lists, the cells choose the output
     * parameter, and MEASURE starts or stops capture, or opens a value list.
     */
    private static final int F_BUTTON = 100, T_BUTTON = 110, ISO_BUTTON = 130;
    private static final int F_CELL = 170, T_CELL = 180, ISO_CELL = 200, MEASURE = 230;

    private MeterScreen screen;

    @Before
    public void resetDialogFlag() {
        // DlgSelValue keeps a static visibility flag across tests. Clearing it lets this test's
        // taps open lists.
        DlgSelValue.mVisibleFlag = false;
    }

    @After
    public void closeScreen() {
        // Null when a test failed before making a screen.
        if (screen != null) {
            screen.close();
        }
    }

    private ListView openList(int ctrlType) {
        screen.tap(ctrlType);
        // The list in the dialog the tap has just shown.
        return TestUi.listIn(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sensorReadingsGiveEvAndOutputParameter() {
        Sensor sensor = TestUi.addLightSensor();
        screen = new MeterScreen();
        screen.tap(MEASURE);
        assertTrue(screen.settings().mCapturingSensor);

        // 1000 lx: EV log2(1000 / 2.5) = 8.6, snapped to 9; at 1/2 s, F = 2^((9 - 1) / 2) = 16
        TestUi.light(sensor, 1000f);
        TestUi.waitFor("F 16", () -> "16.0".equals(screen.shown().f_text));
        // The same reading gives EV 9 and the lux as a whole number.
        assertEquals("9.0", screen.shown().ev_text);
        assertEquals("1000", screen.shown().lux_text);

        // 40 lx: EV 4; F = 2^1.5 = 2.83, the nearest table value is 2.8
        TestUi.light(sensor, 40f);
        // Both parts are waited for together, so a half-updated panel does not pass.
        TestUi.waitFor("EV 4, F 2.8", () -> "4.0".equals(screen.shown().ev_text) && "2.8".equals(screen.shown().f_text));

        // shutter speed as output at F 2.8 and EV 9: 2.8^2 / 2^9 = 0.0153 s, nearest 1/60
        TestUi.light(sensor, 1000f);
        screen.tap(T_CELL);
        TestUi.waitFor("EV 9, T 1/60", () -> "9.0".equals(screen.shown().ev_text) && "1/60".equals(screen.shown().t_text));

        // ISO as output at F 2.8, 1/2 s and EV 9: 100 * 2.8^2 * 2 / 2^9 = 3.06, table value 3
        screen.tap(ISO_CELL);
        TestUi.waitFor("ISO 3", () -> "3".equals(screen.shown().iso_text));

        // A second MEASURE tap ends capture.
        screen.tap(MEASURE);
        assertFalse(screen.settings().mCapturingSensor);
    }

    @Test
    public void flashModeKeepsThePeakUntilCaptureRestarts() {
        Sensor sensor = TestUi.addLightSensor();
        screen = new MeterScreen();
        // Mode 1 keeps the peak: after 1000 then 40 lx, the lux text shows 40, but F stays 16 from
        // the 1000 peak.
        screen.settings().mMeasureLightMode = 1;
        screen.tap(MEASURE);

        TestUi.light(sensor, 1000f);
        TestUi.waitFor("F 16", () -> "16.0".equals(screen.shown().f_text));
        TestUi.light(sensor, 40f);
        TestUi.waitFor("lux 40", () -> "40".equals(screen.shown().lux_text));
        assertEquals("16.0", screen.shown().f_text);
        assertEquals(1000f, screen.meter().mSensorLuxMax, 0f);

        // Stopping and restarting capture starts a new peak from the current 40 lx, so F drops to
        // 2.8.
        screen.tap(MEASURE);
        screen.tap(MEASURE);
        TestUi.waitFor("F 2.8", () -> "2.8".equals(screen.shown().f_text));
        assertEquals(40f, screen.meter().mSensorLuxMax, 0f);
    }

    @Test
    public void withoutLightSensorMeasureShowsErrorToast() {
        screen = new MeterScreen();
        // With no sensor added, MEASURE shows the error toast and capture stays off.
        screen.tap(MEASURE);
        assertEquals(screen.activity.getString(R.string.text_sensor_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.settings().mCapturingSensor);
    }

    @Test
    public void luxEnteredByHandDrivesResult() {
        screen = new MeterScreen();
        // Value 2 makes MEASURE open a lux list; row 19 is 1000 lx.
        screen.settings().mUseLightValue = 2;
        ListView list = openList(MEASURE);
        assertEquals("1000", TestUi.rowText(list, 19, R.id.checkedTextView1));
        TestUi.clickRow(list, 19);

        // The picked lux is stored and gives the same F 16 that a 1000 lx sensor reading gives.
        assertEquals(1000f, screen.settings().mLux, 0f);
        TestUi.waitFor("F 16", () -> "16.0".equals(screen.shown().f_text));
        assertEquals("1000", screen.shown().lux_text);
    }

    @Test
    public void evEnteredByHandDrivesResult() {
        screen = new MeterScreen();
        // Value 3 makes MEASURE open a list of EVs; row 15 is EV 10.
        screen.settings().mUseLightValue = 3;
        ListView list = openList(MEASURE);
        // whole stops at ISO 100 run from EV -5 to 24
        assertEquals(30, list.getCount());
        assertEquals("10.0", TestUi.rowText(list, 15, R.id.checkedTextView1));
        TestUi.clickRow(list, 15);

        assertEquals(10.0, screen.settings().mEV, 0);
        // F = 2^((10 - 1) / 2) = 22.6, table value 22; the panel shows the lux EV 10 stands for
        TestUi.waitFor("EV 10", () -> "10.0".equals(screen.shown().ev_text));
        assertEquals("22.0", screen.shown().f_text);
        // 2.5 * 2^10 = 2560 lux.
        assertEquals("2560", screen.shown().lux_text);
    }

    @Test
    public void radioCellsChooseOutputAndInputNeverEqualsIt() {
        screen = new MeterScreen();
        // Choosing an output moves the input off it: ISO output gives input T (1), T output gives
        // input F (0), and F output gives input T (1).
        screen.tap(ISO_CELL);
        assertEquals(2, screen.settings().mOutputParamType);
        assertEquals(1, screen.settings().mCurrentInputParamType);

        screen.tap(T_CELL);
        assertEquals(1, screen.settings().mOutputParamType);
        assertEquals(0, screen.settings().mCurrentInputParamType);

        screen.tap(F_CELL);
        assertEquals(0, screen.settings().mOutputParamType);
        assertEquals(1, screen.settings().mCurrentInputParamType);
    }

    @Test
    public void inputButtonsOpenListsAndStoreTappedRow() {
        screen = new MeterScreen();
        // F is the output, so its button does nothing
        screen.tap(F_BUTTON);
        assertNull(ShadowDialog.getLatestDialog());

        ListView list = openList(T_BUTTON);
        // The list opens with the current value checked: 0.5 s at row 6. Row 12 is 1/125.
        assertEquals(6, list.getCheckedItemPosition());
        assertEquals("1/125", TestUi.rowText(list, 12, R.id.checkedTextView1));
        assertEquals("0.5", TestUi.rowText(list, 6, R.id.checkedTextView1));
        TestUi.clickRow(list, 12);
        assertEquals(1.0 / 125, screen.settings().mTValue, 0);
        // A row click stores the value and dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list = openList(ISO_BUTTON);
        // Row 5 (the current ISO) is checked. Row 7 stores 400 and makes ISO, type 2, the input.
        assertEquals(5, list.getCheckedItemPosition());
        TestUi.clickRow(list, 7);
        assertEquals(400, screen.settings().mISO);
        assertEquals(2, screen.settings().mCurrentInputParamType);

        screen.tap(T_CELL);
        // the list marks the value the meter works with, once it has caught up
        TestUi.waitFor("F input 2.8", () -> screen.meter().mFValue == 2.8);
        list = openList(F_BUTTON);
        // F 2.8 sits at row 3, and row 5 stores 5.6.
        assertEquals(3, list.getCheckedItemPosition());
        TestUi.clickRow(list, 5);
        assertEquals(5.6, screen.settings().mFValue, 0);
    }

    @Test
    public void volumeKeysStepTheInputParameterAndStopAtTheEnd() {
        screen = new MeterScreen();
        // the input is T (F is the output): up gives the next longer time, down the next shorter
        assertTrue(TestUi.key(screen.activity, KeyEvent.KEYCODE_VOLUME_UP));
        TestUi.waitFor("T 1 s", () -> screen.settings().mTValue == 1.0);
        TestUi.key(screen.activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        TestUi.waitFor("T 1/2 s", () -> screen.settings().mTValue == 0.5);
        TestUi.key(screen.activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        TestUi.waitFor("T 1/4 s", () -> screen.settings().mTValue == 0.25);

        ListView list = openList(ISO_BUTTON);
        // Row 14 is 51200, the top of the list. Up there is refused: once the key has been taken
        // (mUDKey back to 0), ISO is unchanged.
        TestUi.clickRow(list, 14);
        assertEquals(51200, screen.settings().mISO);
        TestUi.key(screen.activity, KeyEvent.KEYCODE_VOLUME_UP);
        TestUi.waitFor("key handled", () -> screen.meter().mUDKey == 0);
        assertEquals(51200, screen.settings().mISO);
        TestUi.key(screen.activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        TestUi.waitFor("ISO 25600", () -> screen.settings().mISO == 25600);
        // Keys step only the current input, ISO, so T stays at 1/4 s.
        assertEquals(0.25, screen.settings().mTValue, 0);
    }

    @Test
    public void optionsMenuOpensSettingsAndConsentForm() {
        screen = new MeterScreen();
        Menu menu = shadowOf(screen.activity).getOptionsMenu();
        // The menu has a settings item titled "Setting" and a consent item; choosing settings
        // starts the settings MainActivity.
        assertEquals("Setting", menu.findItem(AppData.ID_MENU_SETTING).getTitle().toString());
        assertNotNull(menu.findItem(AppData.ID_MENU_SETTING_GDPR));

        shadowOf(screen.activity).clickMenuItem(AppData.ID_MENU_SETTING);
        assertEquals(jp.gr.java_conf.appdev.settings.MainActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

        // The banner text in the view's second child switches to personalised once the first item
        // of the consent dialog is chosen.
        TextView banner = (TextView) ((android.view.ViewGroup) screen.view.getChildAt(1)).getChildAt(0);
        assertEquals("Ad (non-personalised)", banner.getText().toString());
        shadowOf(screen.activity).clickMenuItem(AppData.ID_MENU_SETTING_GDPR);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Ad (personalised)", banner.getText().toString());
    }

    @Test
    public void settingsSurviveRestartAndBackKeyEndsView() {
        screen = new MeterScreen();
        TestUi.clickRow(openList(ISO_BUTTON), 7);
        screen.tap(T_CELL);
        // Closing the screen stores the settings; the new screen loads ISO 400 and output T and
        // shows "400".
        screen.close();

        screen = new MeterScreen();
        assertEquals(400, screen.settings().mISO);
        assertEquals(1, screen.settings().mOutputParamType);
        assertEquals("400", screen.shown().iso_text);

        // The meter thread runs until the back key, which is handled and stops it.
        assertTrue(screen.view.isExecuteMainThread());
        assertTrue(TestUi.key(screen.activity, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.view.isExecuteMainThread());
        // a second press within 377 ms is absorbed
        assertFalse(TestUi.key(screen.activity, KeyEvent.KEYCODE_BACK));
    }
}
