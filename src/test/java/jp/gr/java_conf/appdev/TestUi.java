/*
 * Static helpers that act as the user in Robolectric tests. They feed shadow light-sensor events,
 * dispatch touches and keys, read and click rows of dialog lists, and advance or poll the main
 * looper. Each input helper idles the main looper afterwards, so work posted in reply has run
 * before the test checks. waitFor instead polls in real time, for results made on another thread.
 */
package jp.gr.java_conf.appdev;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a user does in the tests: touches, keys, list rows, light on the sensor; and waiting for
 * the meter thread.
 */
public final class TestUi {
    private TestUi() {
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Tests call this before starting a screen, so the screen's sensor lookup finds the shadow
     * sensor.
     */
    public static Sensor addLightSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    public static void light(Sensor sensor, float lux) {
        // Only listeners registered at this moment receive the event. It carries one value, the
        // lux.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {lux}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returned to the MotionEvent pool once dispatch has finished with it.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Presses and releases a key; returns what the key press returned.
     */
    public static boolean key(Activity activity, int keyCode) {
        // Only the down event's result is reported. The up is still sent so the activity sees a
        // whole press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
        return handled;
    }

    public static ListView listIn(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first, in child order, testing the view itself first. It returns the first match, or
     * null when none is found.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String rowText(ListView list, int position, int textId) {
        // A fresh row view from the adapter is used, so this works even if the list has not been
        // laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    public static void clickRow(ListView list, int position) {
        // Sends the click to the list's item-click listener with a newly built row view and that
        // row's id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the main looper's clock run on, as time passing for the user.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits up to twenty seconds for the meter thread (or the main looper) to make the condition true.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline, since the looper clock does not move on its own here.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling each round lets messages from the other thread run; the 10 ms sleep gives
            // that thread time to work.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
