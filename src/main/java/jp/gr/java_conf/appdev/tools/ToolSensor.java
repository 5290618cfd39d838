/*
 * Sensor types are marked with enable(), matched to device sensors by init(), registered by
 * resume() and dropped by pause(). The callback then updates the latest light value and its peak,
 * which other threads read through volatile fields. Order matters: enable before init, and init
 * before resume. Events from other enabled types arrive but are not stored.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Listens to the enabled sensor types (type 5 is the light sensor) and keeps the latest light
 * value and its peak since the last resetValue.
 */
public class ToolSensor implements SensorEventListener {
    private SensorManager mSensorManager = null;
    /**
     * A type set to false stays in the map but is skipped by init.
     */
    private SparseBooleanArray mEnabledTypes = new SparseBooleanArray();
    private SparseArray<Sensor> mSensors = new SparseArray<Sensor>();
    private int mSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    /**
     * Keeps registration single: resume while listening does nothing, and pause unregisters every
     * sensor in one call.
     */
    private boolean mListening = false;

    private volatile float mLightValue = 0f;
    private volatile float mLightValueMax = 0f;

    public void enable(int type, boolean enable) {
        mEnabledTypes.put(type, enable);
    }

    /**
     * One of the SensorManager.SENSOR_DELAY_* values.
     */
    public void setSensorDelay(int delay) {
        mSensorDelay = delay;
    }

    /**
     * Looks up a sensor for each enabled type. Listening starts with resume().
     */
    public void init(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Cleared first so a second init after enable(type, false) drops that sensor.
        mSensors.clear();
        // Without the sensor service, canUse is false for every type and pause/resume do nothing.
        if (mSensorManager == null) {
            return;
        }
        for (int i = 0; i < mEnabledTypes.size(); i++) {
            if (mEnabledTypes.valueAt(i)) {
                Sensor sensor = mSensorManager.getDefaultSensor(mEnabledTypes.keyAt(i));
                if (sensor != null) {
                    mSensors.put(mEnabledTypes.keyAt(i), sensor);
                }
            }
        }
    }

    public boolean canUse(int type) {
        return mSensors.get(type) != null;
    }

    public void pause() {
        if (mSensorManager != null && mListening) {
            mSensorManager.unregisterListener(this);
        }
        mListening = false;
    }

    public void resume() {
        if (mSensorManager != null && !mListening) {
            for (int i = 0; i < mSensors.size(); i++) {
                // Each found sensor is registered at the same delay. A delay set later applies
                // only after a pause and the next resume.
                mSensorManager.registerListener(this, mSensors.valueAt(i), mSensorDelay);
            }
            mListening = true;
        }
    }

    /**
     * Starts a new peak.
     */
    public void resetValue() {
        // The next reading becomes the new peak: reset, then readings 40 and 30, leave a maximum
        // of 40.
        mLightValueMax = 0f;
    }

    public float getLightValue() {
        return mLightValue;
    }

    public float getValueLightMax() {
        return mLightValueMax;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // For TYPE_LIGHT, values[0] holds the illuminance in lux.
            mLightValue = event.values[0];
            if (mLightValue > mLightValueMax) {
                mLightValueMax = mLightValue;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
