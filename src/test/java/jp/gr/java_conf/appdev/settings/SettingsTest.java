/*
 * Drives the settings screen's list of eight rows: it reads the value each row shows, picks
 * entries from the choice dialogs and follows the intents that rows and buttons start. The
 * custom-value rows are checked to be disabled at the default step and enabled once a fractional
 * step is chosen, and Up is checked to finish each related screen. Each test begins from a fresh
 * activity built in start(). Choices are read from the list after TestUi.idle lets it refresh, and
 * from storage after pause.
 */
package jp.gr.java_conf.appdev.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.gr.java_conf.appdev.TestUi;
import jp.gr.java_conf.appdev.adjust.AdjustActivity;
import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.DlgSelValue;
import jp.gr.java_conf.appdev.common.LightMeterMgr;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class SettingsTest {
    /**
     * Adapter positions of the rows, top to bottom.
     */
    private static final int LIGHT_SOURCE = 0, CALIBRATION = 1, MEASURING_MODE = 2, STEP = 3, ISO_STEP = 4,
            CUSTOM_F = 5, CUSTOM_SS = 6, APP_INFO = 7;

    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void start() {
        // The flag is static, so it is set back to false before each activity is built.
        DlgSelValue.mVisibleFlag = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestUi.idle(0);
        list = TestUi.find(controller.get().findViewById(android.R.id.content), ListView.class);
    }

    private String value(int row) {
        return TestUi.rowText(list, row, R.id.text2);
    }

    /**
     * Opens the row's list, taps a choice and lets the screen refresh.
     */
    private void choose(int row, int choice) {
        TestUi.clickRow(list, row);
        ListView choices = TestUi.listIn(ShadowDialog.getLatestDialog());
        TestUi.clickRow(choices, choice);
        TestUi.idle(100);
    }

    /**
     * Reads the text from the row's laid-out child view, as the list is showing it.
     */
    private String shownValue(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text2)).getText().toString();
    }

    @Test
    public void rowsShowValuesAndChoicesAreStored() {
        assertEquals(8, list.getCount());
        assertEquals("Light source", TestUi.rowText(list, LIGHT_SOURCE, R.id.text1));
        assertEquals("Light sensor", value(LIGHT_SOURCE));
        assertEquals("Ambient light", value(MEASURING_MODE));
        assertEquals("1 step", value(STEP));

        TestUi.clickRow(list, LIGHT_SOURCE);
        ListView sources = TestUi.listIn(ShadowDialog.getLatestDialog());
        // The light-source dialog offers three entries; position 2 is the EV entry chosen below.
        assertEquals(3, sources.getCount());
        assertEquals("Enter EV", TestUi.rowText(sources, 2, R.id.checkedTextView1));
        TestUi.clickRow(sources, 2);
        TestUi.idle(100);
        assertEquals("Enter EV", shownValue(LIGHT_SOURCE));

        choose(MEASURING_MODE, 1);
        assertEquals("Flash (keeps the peak)", shownValue(MEASURING_MODE));
        choose(ISO_STEP, 2);
        assertEquals("1/3 step", shownValue(ISO_STEP));

        // saved on pause, where the other screens read them
        controller.pause();
        // A new LightMeterMgr reads the stored settings, so these values show that pause wrote
        // them. Stored numbers need not equal dialog positions: light-source position 2 is stored
        // as 3, while measuring mode 1 and ISO step 2 keep their positions.
        LightMeterMgr.Settings saved = new LightMeterMgr(controller.get()).getSettings();
        assertEquals(3, saved.mUseLightValue);
        assertEquals(1, saved.mMeasureLightMode);
        assertEquals(2, saved.mStepISO);
    }

    private Intent nextStarted() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next activity started after the one read before.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void customRowsFollowTheStepAndOpenTheirScreens() {
        // At the default whole step, both custom rows and the custom-F label are disabled.
        assertFalse(list.getAdapter().isEnabled(CUSTOM_F));
        assertFalse(list.getAdapter().isEnabled(CUSTOM_SS));
        assertFalse(((TextView) list.getChildAt(CUSTOM_F).findViewById(R.id.text1)).isEnabled());

        choose(STEP, 1);
        assertEquals("1/2 step", shownValue(STEP));
        assertTrue(list.getAdapter().isEnabled(CUSTOM_F));
        assertTrue(((TextView) list.getChildAt(CUSTOM_F).findViewById(R.id.text1)).isEnabled());
        TestUi.clickRow(list, CUSTOM_F);
        Intent intent = nextStarted();
        assertEquals(jp.gr.java_conf.appdev.stepcustom.MainActivity.class.getName(), intent.getComponent().getClassName());
        // The step custom screen gets a value type and the position chosen in the STEP row: 1
        // here, and 2 for the shutter-speed row below.
        assertEquals(1, intent.getIntExtra("valuetype", -1));
        assertEquals(1, intent.getIntExtra("step", -1));

        choose(STEP, 2);
        assertTrue(list.getAdapter().isEnabled(CUSTOM_SS));
        TestUi.clickRow(list, CUSTOM_SS);
        intent = nextStarted();
        assertEquals(3, intent.getIntExtra("valuetype", -1));
        assertEquals(2, intent.getIntExtra("step", -1));

        TestUi.clickRow(list, CALIBRATION);
        assertEquals(AdjustActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void appInfoShowsNameAndVersionAndOpensTheStore() {
        assertEquals("Version 1.08", value(APP_INFO));
        TestUi.clickRow(list, APP_INFO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first child is a row holding the icon, then a
        // group with the name and version texts.
        LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
        ViewGroup row = (ViewGroup) content.getChildAt(0);
        ImageView icon = (ImageView) row.getChildAt(0);
        assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        assertEquals("Exposure Meter", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("Version 1.08", ((TextView) texts.getChildAt(1)).getText().toString());

        // The positive button opens the app's store page with an ACTION_VIEW intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.idle(0);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=jp.gr.java_conf.appdev.app.exposuremeter", intent.getDataString());
    }

    /**
     * Clicking the home menu item, the action bar's Up, must be handled and must leave the
     * activity finishing.
     */
    private static void assertUpFinishes(Activity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upFinishesEachSubScreen() {
        assertUpFinishes(controller.get());
        Intent intent = new Intent().putExtra("valuetype", 1).putExtra("step", 1);
        // The step custom screen is built with the same extras the settings screen sends.
        assertUpFinishes(Robolectric.buildActivity(jp.gr.java_conf.appdev.stepcustom.MainActivity.class, intent).setup().get());
        assertUpFinishes(Robolectric.buildActivity(AdjustActivity.class).setup().get());
    }
}
