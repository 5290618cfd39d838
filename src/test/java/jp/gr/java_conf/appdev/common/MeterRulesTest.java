/*
 * Checks the exposure arithmetic of CamParamCalc and the rules of LightMeterMgr's Settings and
 * SensorCorrect, under Robolectric for an application context. It covers the EV formula and its
 * three inverses, lux/EV conversion, snapping to the nearest table values, EV list contents,
 * choosing the input parameter, stepping that stops at the table ends, and solving the sensor
 * correction.
 */
package jp.gr.java_conf.appdev.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeterRulesTest {

    @Test
    public void exposureFormulasAgree() {
        // F 16 at 1/125 s and ISO 100: 8 + 6.97 EV
        double ev = CamParamCalc.calcEV(16, 1.0 / 125, 100);
        // log2(16^2 / (1/125)) = log2(32000) = 14.966; ISO 100 adds nothing.
        assertEquals(14.966, ev, 0.001);
        // Each inverse gets back its own input from the EV and the other two values.
        assertEquals(16, CamParamCalc.calcF(ev, 1.0 / 125, 100), 1e-9);
        assertEquals(1.0 / 125, CamParamCalc.calcT(ev, 16, 100), 1e-12);
        assertEquals(100, CamParamCalc.calcISO(ev, 16, 1.0 / 125), 1e-9);
        // two stops more sensitive: the same exposure is two EV lower
        assertEquals(ev - 2, CamParamCalc.calcEV(16, 1.0 / 125, 400), 1e-9);

        // 2.5 lux at ISO 100 is EV 0. ISO 400 is four times as sensitive, so log2(4) adds 2.
        assertEquals(0, CamParamCalc.luxToEv(2.5, 100), 1e-12);
        assertEquals(2, CamParamCalc.luxToEv(2.5, 400), 1e-12);
        // Zero lux gives exactly 0, not minus infinity.
        assertEquals(0, CamParamCalc.luxToEv(0, 100), 0);
        assertEquals(1000, CamParamCalc.evToLux(CamParamCalc.luxToEv(1000, 100), 100), 1e-9);
    }

    @Test
    public void nearestValuesSnapOnlyInsideTheTables() {
        // 2.9 snaps down to 2.8 and 33 to 32. 33.5 and 0.9 lie outside the table and come back
        // unchanged.
        assertEquals(2.8, CamParamCalc.getNearF(2.9, 0), 0);
        assertEquals(32, CamParamCalc.getNearF(33, 0), 0);
        assertEquals(33.5, CamParamCalc.getNearF(33.5, 0), 0);
        assertEquals(0.9, CamParamCalc.getNearF(0.9, 0), 0);

        // 1/100 s snaps to 1/125 and 1/20000 to 1/16000. 1/40000 and 31 s are beyond the ends and
        // stay as they are.
        assertEquals(1.0 / 125, CamParamCalc.getNearT(1.0 / 100, 0), 0);
        assertEquals(1.0 / 16000, CamParamCalc.getNearT(1.0 / 20000, 0), 0);
        assertEquals(1.0 / 40000, CamParamCalc.getNearT(1.0 / 40000, 0), 0);
        assertEquals(31, CamParamCalc.getNearT(31, 0), 0);

        // between 100 and 200 the cut lies at 133
        assertEquals(100, CamParamCalc.getNearISO(120, 0));
        assertEquals(200, CamParamCalc.getNearISO(140, 0));
        // ISO 2 and 60000 are past the table ends and are kept.
        assertEquals(2, CamParamCalc.getNearISO(2, 0));
        assertEquals(60000, CamParamCalc.getNearISO(60000, 0));
    }

    @Test
    public void evListRunsFromWidestToNarrowestExposure() {
        // Resets the custom values so the lists start from a known state.
        CamParamCalc.initCustomValue();
        double[] whole = CamParamCalc.createEvList(CamParamCalc.STEPTYPE_ONE, 100);
        // Whole stops from EV -5 to 24 give 30 entries.
        assertEquals(30, whole.length);
        for (int i = 0; i < whole.length; i++) {
            assertEquals(i - 5, whole[i], 0);
        }
        double[] third = CamParamCalc.createEvList(CamParamCalc.STEPTYPE_ONETHIRD, 100);
        // 88 entries; the first and last match the whole-stop list's ends.
        assertEquals(31 + 58 - 1, third.length);
        // F 1.1 at 30 s: -4.63, kept to one decimal; F 1.3: -4.15, within 0.2 of -4
        assertArrayEquals(new double[] {-5, -4.6, -4}, java.util.Arrays.copyOf(third, 3), 0);
        assertEquals(24, third[third.length - 1], 0);
        // ISO 400 lowers every entry by two
        assertEquals(-7, CamParamCalc.createEvList(CamParamCalc.STEPTYPE_ONE, 400)[0], 0);
    }

    @Test
    public void inputTypeAvoidsTheOutputAndStepsStopAtTheTableEnds() {
        // Settings of a fresh manager on the application context.
        LightMeterMgr.Settings settings = new LightMeterMgr(RuntimeEnvironment.getApplication()).getSettings();
        settings.mOutputParamType = 0;
        // Output 0 (F) turns a request for input 0 into 1. With output 1 (T), 1 becomes 0. With
        // output 2 (ISO), 2 becomes 0 and 1 stays 1. Type 3 is accepted as asked.
        assertEquals(1, settings.setCurrentInputParamType(0));
        settings.mOutputParamType = 1;
        assertEquals(0, settings.setCurrentInputParamType(1));
        settings.mOutputParamType = 2;
        assertEquals(0, settings.setCurrentInputParamType(2));
        assertEquals(1, settings.setCurrentInputParamType(1));
        settings.mOutputParamType = 3;
        assertEquals(3, settings.setCurrentInputParamType(3));

        settings.mFValue = 32;
        // F 32 is the top: +1 is refused and the value stays. -1 goes to the previous table entry,
        // 22.
        assertFalse(settings.incsettingValue(1, 0));
        assertEquals(32, settings.mFValue, 0);
        assertTrue(settings.incsettingValue(-1, 0));
        assertEquals(22, settings.mFValue, 0);

        // shutter speed steps the other way: +1 is the next longer time
        settings.mTValue = 30;
        // 30 s is the longest time: +1 is refused and -1 gives 15.
        assertFalse(settings.incsettingValue(1, 1));
        assertTrue(settings.incsettingValue(-1, 1));
        assertEquals(15, settings.mTValue, 0);

        settings.mISO = 3;
        // ISO 3 cannot go lower. After mStepISO is set to 2, the entry after 3 is 4.
        assertFalse(settings.incsettingValue(-1, 2));
        assertEquals(3, settings.mISO);
        settings.mStepISO = 2;
        assertTrue(settings.incsettingValue(1, 2));
        assertEquals(4, settings.mISO);

        // Type 3 has no value to step, so the call returns false.
        assertFalse(settings.incsettingValue(1, 3));
    }

    @Test
    public void sensorCorrectionStartsNeutralAndKeepsFactorsForEqualReadings() {
        LightMeterMgr.SensorCorrect correct = new LightMeterMgr(RuntimeEnvironment.getApplication()).getSensorCorrect();
        // Neutral correction maps 100 to 100.
        assertEquals(100f, correct.correct(100f), 0f);

        // 100→200 and 300→600 solve to a factor of 2 and no offset, so 50 gives 100. Two equal
        // readings of 100 cannot be solved: set returns false and the factors stay.
        assertTrue(correct.set(100f, 200f, 300f, 600f));
        assertEquals(100f, correct.correct(50f), 0f);
        assertFalse(correct.set(100f, 150f, 100f, 400f));
        assertEquals(100f, correct.correct(50f), 0f);
    }
}
