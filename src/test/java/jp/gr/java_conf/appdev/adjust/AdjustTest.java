/*
 * Drives the sensor-correction screen with a shadow light sensor. It checks the corrected and raw
 * readings, that drags on the graph change the correction, and that a button returns it to
 * neutral. It also checks that the correction saved when the activity ends is the one the main
 * meter screen applies. Readings refresh on the main looper, so each check first lets looper time
 * pass.
 */
package jp.gr.java_conf.appdev.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.gr.java_conf.appdev.TestUi;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.main.MeterScreen;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

    /**
     * Children of the activity's root layout are read by index: 0 is the graph, 2 the corrected
     * text, 3 the raw text, and clicking 4 brings the reading back to neutral.
     */
    private static String text(ViewGroup view, int child) {
        return ((TextView) view.getChildAt(child)).getText().toString();
    }

    private static void dragUp(View graph, float x, float pixels) {
        // Starts at the vertical middle and moves straight up by the given pixels in one move
        // event.
        float y = graph.getHeight() / 2f;
        TestUi.touch(graph, MotionEvent.ACTION_DOWN, x, y);
        TestUi.touch(graph, MotionEvent.ACTION_MOVE, x, y - pixels);
        TestUi.touch(graph, MotionEvent.ACTION_UP, x, y - pixels);
    }

    @Test
    public void readingsRefreshDragCorrectsAndTheMeterUsesTheSavedCorrection() {
        Sensor sensor = TestUi.addLightSensor();
        ActivityController<AdjustActivity> controller = Robolectric.buildActivity(AdjustActivity.class).setup();
        // idle(0) runs only the messages already due, letting the screen finish starting.
        TestUi.idle(0);
        ViewGroup view = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        View graph = view.getChildAt(0);

        TestUi.light(sensor, 500f);
        TestUi.idle(277);
        assertEquals("Corrected value: 500.0 [lux]", text(view, 2));
        assertEquals("Sensor value: 500.0 [lux]", text(view, 3));

        // the right half moves the far end of the line; the near end (0 lx -> 0 lx) stays
        dragUp(graph, graph.getWidth() * 0.75f, graph.getHeight() / 10f);
        TestUi.idle(277);
        String corrected = text(view, 2);
        // Keeps the number between the label and " [", e.g. "512.3" from "Corrected value: 512.3
        // [lux]".
        float value = Float.parseFloat(corrected.substring("Corrected value: ".length(), corrected.indexOf(" [")));
        assertTrue(corrected, value > 550f);
        assertEquals("Sensor value: 500.0 [lux]", text(view, 3));

        view.getChildAt(4).performClick();
        TestUi.idle(277);
        assertEquals("Corrected value: 500.0 [lux]", text(view, 2));

        // the left half moves the near end: a drag lifts the whole low end
        dragUp(graph, graph.getWidth() * 0.25f, graph.getHeight() / 10f);
        // Ending the activity stores the correction. A new LightMeterMgr then loads it from
        // preferences.
        controller.pause().stop().destroy();
        LightMeterMgr.SensorCorrect saved = new LightMeterMgr(controller.get()).getSensorCorrect();
        saved.load();
        // With the far end kept, a lifted near end shows as an offset above 0 and a factor below
        // 1.
        assertTrue(saved.m_B > 0f);
        assertTrue(saved.m_A < 1f);
        // The expected reading comes from the loaded correction, so this holds whatever the drag
        // size gave.
        float expected = saved.correct(500f);

        MeterScreen screen = new MeterScreen();
        try {
            // 230 is the code LightMeterTest calls MEASURE, which starts sensor capture.
            screen.tap(230);
            TestUi.light(sensor, 500f);
            TestUi.waitFor("corrected lux", () -> String.valueOf((int) expected).equals(screen.shown().lux_text));
        } finally {
            screen.close();
        }
    }
}
