/*
 * Opens the custom-value editor for a value type and step, edits one row through its dialog with
 * the plus and minus buttons, and checks the limits, the saved table and the meter's use of it.
 * Each test starts from default tables restored by resetTables() and builds the activity with
 * start(). It opens a row with edit(), presses buttons with hold() and applies the edit with ok();
 * close() destroys whatever activity is left. CamParamCalc is called statically to read and set
 * the tables directly, which shows what the screen stored.
 */
package jp.gr.java_conf.appdev.stepcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.gr.java_conf.appdev.TestUi;
import jp.gr.java_conf.appdev.app.exposuremeter.R;
import jp.gr.java_conf.appdev.common.CamParamCalc;
import jp.gr.java_conf.appdev.common.DlgSelValue;
import jp.gr.java_conf.appdev.main.MeterScreen;

@RunWith(RobolectricTestRunner.class)
public class StepCustomTest {
    private ActivityController<MainActivity> controller;
    private ListView list;
    private AlertDialog dialog;

    @Before
    public void resetTables() {
        DlgSelValue.mVisibleFlag = false;
        CamParamCalc.initCustomValue();
    }

    @After
    public void close() {
        // The first test destroys its own activity and sets the field to null, so this check skips
        // it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start(int valuetype, int step) {
        Intent intent = new Intent().putExtra("valuetype", valuetype).putExtra("step", step);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestUi.idle(0);
        list = TestUi.find(controller.get().findViewById(android.R.id.content), ListView.class);
    }

    private void edit(int row) {
        assertTrue(list.getAdapter().isEnabled(row));
        TestUi.clickRow(list, row);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Button button(int id) {
        return dialog.findViewById(id);
    }

    private String shownValue() {
        // The value label is the first child of the plus button's grandparent group.
        return ((TextView) ((ViewGroup) button(R.id.button_plus).getParent().getParent()).getChildAt(0)).getText().toString();
    }

    /**
     * Holds a +/- button down for the given time, then lets go.
     */
    private void hold(int id, long ms) {
        // Down, a wait of ms on the main looper, then up. With ms 0 this is a single press; longer
        // waits let the button repeat.
        TestUi.touch(button(id), MotionEvent.ACTION_DOWN, 1, 1);
        TestUi.idle(ms);
        TestUi.touch(button(id), MotionEvent.ACTION_UP, 1, 1);
    }

    private void ok() {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.idle(0);
    }

    @Test
    public void halfStepFValueIsEditedWithinItsNeighboursSavedAndUsedByTheMeter() {
        start(1, 1);
        assertEquals("Custom F values", controller.get().getTitle().toString());
        assertEquals(21, list.getCount());
        // Rows 0 and 2 cannot be edited; row 1, which lies between them, can.
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(2));
        assertEquals("1.2", TestUi.rowText(list, 1, R.id.text1));

        edit(1);
        assertEquals("1.2", shownValue());
        // held: 1.3 at once, then 1.4 is refused, being the next row
        hold(R.id.button_plus, 1000);
        assertEquals("1.3", shownValue());
        assertFalse(button(R.id.button_plus).isEnabled());
        // From 1.3, two presses give 1.2 and 1.1; the third leaves 1.1, the lowest value allowed,
        // and minus ends disabled.
        hold(R.id.button_minus, 0);
        hold(R.id.button_minus, 0);
        hold(R.id.button_minus, 0);
        assertEquals("1.1", shownValue());
        assertFalse(button(R.id.button_minus).isEnabled());
        ok();
        assertEquals("1.1", TestUi.rowText(list, 1, R.id.text1));
        // Delta 0: the stored value must be exactly 1.1.
        assertEquals(1.1, CamParamCalc.getF(1, 1), 0);

        // saved on leaving; the meter loads it
        controller.pause().stop().destroy();
        controller = null;
        // The in-memory tables are reset, so the 1.1 seen next can come only from what was saved
        // on destroy.
        CamParamCalc.initCustomValue();
        MeterScreen screen = new MeterScreen();
        try {
            // Puts the meter at step 1 so its F list uses the edited table, then taps two skin
            // controls by type number; the latest dialog they leave holds that list.
            screen.settings().mStep = 1;
            screen.tap(180);
            screen.tap(100);
            ListView fList = TestUi.listIn(ShadowDialog.getLatestDialog());
            assertEquals("1.1", TestUi.rowText(fList, 1, R.id.checkedTextView1));
        } finally {
            screen.close();
        }
    }

    @Test
    public void setDefaultAsksAndResetsTheTable() {
        start(1, 1);
        edit(1);
        hold(R.id.button_plus, 0);
        ok();
        assertEquals("1.3", TestUi.rowText(list, 1, R.id.text1));

        // The set-default button is found by its class in the content.
        Button setDefault = TestUi.find(controller.get().findViewById(android.R.id.content), Button.class);
        setDefault.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.text_caution_reset_custom), shadowOf(ask).getMessage().toString());
        // Declining the confirmation leaves the edited 1.3 in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestUi.idle(0);
        assertEquals("1.3", TestUi.rowText(list, 1, R.id.text1));

        // only this screen's table goes back to its defaults
        CamParamCalc.set(CamParamCalc.VALUETYPE_SS, 37, 2, 1.0 / 161);
        setDefault.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.idle(0);
        assertEquals("1.2", TestUi.rowText(list, 1, R.id.text1));
        assertEquals(1.2, CamParamCalc.getF(1, 1), 0);
        assertEquals(1.0 / 161, CamParamCalc.getT(37, 2), 0);
    }

    @Test
    public void shortShutterTimesStepOnTheirReciprocalWithinTheNeighbours() {
        start(3, 2);
        assertEquals(58, list.getCount());
        assertEquals("1/160", TestUi.rowText(list, 37, R.id.text1));

        // 1/160 between 1/125 and 1/200: + gives 1/161, a shorter time
        edit(37);
        hold(R.id.button_plus, 0);
        assertEquals("1/161", shownValue());
        // pressed again at once, only the new press repeats: 1/162, then 1/163 at 588 ms
        hold(R.id.button_plus, 600);
        assertEquals("1/163", shownValue());
        ok();
        // The stored time is the reciprocal, 1/163, compared exactly.
        assertEquals(1.0 / 163, CamParamCalc.getT(37, 2), 0);

        // 1/5 between 1/4 and 1/6 has no whole reciprocal to step to
        edit(22);
        // The only whole number between 4 and 6 is 5 itself, so both buttons are disabled.
        assertFalse(button(R.id.button_plus).isEnabled());
        assertFalse(button(R.id.button_minus).isEnabled());
        // cancel() closes the dialog without applying it, so the next edit() finds a new latest
        // dialog.
        dialog.cancel();

        // 0.8 s between 1 s and 0.6 s steps by 0.1 s up to its neighbour
        edit(16);
        hold(R.id.button_plus, 2000);
        // The held press reaches 0.9 and stops there, since 1.0 belongs to the neighbouring row.
        assertEquals("0.9", shownValue());
    }
}
