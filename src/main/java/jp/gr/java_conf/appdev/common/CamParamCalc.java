/*
 * Exposure arithmetic plus stop tables: ISO, aperture (F) and shutter-time (T) lists in whole,
 * half and third steps, and conversions among EV, F, T, ISO and lux. Half- and third-step F and T
 * lookups read writable _custom copies, which initCustomValue fills from the built-in lists, set
 * edits one entry at a time, and serialize loads from or saves to a "customvalues" store. All
 * state is static and shared; the custom copies hold zeros until initCustomValue or a load runs,
 * so those lookups give 0 before then.
 */
package jp.gr.java_conf.appdev.common;

import android.content.Context;

import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.Tools;


public class CamParamCalc {
    /**
     * Step codes choose the table set for every lookup; any other value makes the counts 0 and
     * lookups return 0, while set and the custom-table resets do nothing.
     */
    public static final int STEPTYPE_HALF = 1;
    public static final int STEPTYPE_ONETHIRD = 2;
    public static final int STEPTYPE_ONE = 0;

    /**
     * Only ISO, F and SS are handled by get, num and set; EV and LUX get -1 from get, 0 from num
     * and no change from set.
     */
    public static final int VALUETYPE_ISO = 0;
    public static final int VALUETYPE_F = 1;
    public static final int VALUETYPE_SS = 3;
    public static final int VALUETYPE_EV = 5;
    public static final int VALUETYPE_LUX = 7;

    /**
     * ISO tables ascend from 3 to 51200 with 15 whole-step, 29 half-step and 43 third-step
     * entries, so a doubling spans 1, 2 or 3 entries.
     */
    public static int[] mISOList1 = {3, 6, 12, 25, 50, 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200};

    public static int[] mISOList2 = {3, 4, 6, 8, 12, 17, 25, 35, 50, 70, 100, 140, 200, 280, 400,
            570, 800, 1100, 1600, 2300, 3200, 4500, 6400, 9000, 12800, 18000, 25600, 36000, 51200};

    public static int[] mISOList3 = {3, 4, 5, 6, 8, 10, 12, 16, 20, 25, 32, 40, 50, 64, 80,
            100, 125, 160, 200, 250, 320, 400, 500, 640, 800, 1000, 1250, 1600, 2000, 2500,
            3200, 4000, 5000, 6400, 8000, 10000, 12800, 16000, 20000, 25600, 32000, 40000, 51200};

    /**
     * Entry counts that getF, getNumF and the save loop use in place of the array lengths; each
     * equals the length of its list.
     */
    public static int mNumFValue1 = 11;

    public static double[] mFValueList1 = {1.0, 1.4, 2.0, 2.8, 4.0, 5.6, 8.0, 11.0, 16.0, 22.0, 32.0,};

    public static int mNumFValue2 = 21;

    public static double[] mFValueList2 = {1.0, 1.2, 1.4, 1.7, 2.0, 2.4, 2.8, 3.4, 4.0, 4.8,
            5.6, 6.7, 8.0, 9.5, 11.0, 13.0, 16.0, 19.0, 22.0, 27.0, 32.0,};

    public static int mNumFValue3 = 31;

    public static double[] mFValueList3 = {1.0, 1.1, 1.3, 1.4, 1.6, 1.8, 2.0, 2.2, 2.5, 2.8, 3.2,
            3.6, 4.0, 4.5, 5.0, 5.6, 6.3, 7.1, 8.0, 9.0, 10.0, 11.0, 13.0, 14.0, 16.0, 18.0, 20.0, 22.0,
            25.0, 29.0, 32.0,};

    /**
     * Writable copies that getF and getT read for half and third steps; they start as zeros and
     * hold the built-in values only after initCustomValue or a load.
     */
    public static double[] mFValueList2_custom = new double[mFValueList2.length];

    public static double[] mFValueList3_custom = new double[mFValueList3.length];

    /**
     * Shutter times in seconds, descending from 30 s to 1/16000 s, so index 0 is the longest
     * exposure.
     */
    public static double[] mSSValueList1 = {30, 15, 8, 4, 2, 1, 1.0 / 2, 1.0 / 4, 1.0 / 8, 1.0 / 15,
            1.0 / 30, 1.0 / 60, 1.0 / 125, 1.0 / 250, 1.0 / 500, 1.0 / 1000, 1.0 / 2000,
            1.0 / 4000, 1.0 / 8000, 1.0 / 16000,};

    public static double[] mSSValueList2 = {30, 20, 15, 10, 8, 6, 4, 3, 2, 1.5, 1, 0.7,
            1.0 / 2, 0.3, 1.0 / 4, 1.0 / 6, 1.0 / 8, 1.0 / 10, 1.0 / 15, 1.0 / 20, 1.0 / 30,
            1.0 / 45, 1.0 / 60, 1.0 / 90, 1.0 / 125, 1.0 / 180, 1.0 / 250, 1.0 / 350, 1.0 / 500,
            1.0 / 750, 1.0 / 1000, 1.0 / 1500, 1.0 / 2000, 1.0 / 3000, 1.0 / 4000, 1.0 / 6000,
            1.0 / 8000, 1.0 / 12000, 1.0 / 16000,};

    public static double[] mSSValueList3 = {30, 25, 20, 15, 13, 10, 8, 6, 5, 4, 3.2, 2.5, 2,
            1.6, 1.3, 1, 0.8, 0.6, 1.0 / 2, 1.0 / 2.5, 0.3, 1.0 / 4, 1.0 / 5,
            1.0 / 6, 1.0 / 8, 1.0 / 10, 1.0 / 13, 1.0 / 15, 1.0 / 20, 1.0 / 25, 1.0 / 30,
            1.0 / 40, 1.0 / 50, 1.0 / 60, 1.0 / 80, 1.0 / 100, 1.0 / 125, 1.0 / 160, 1.0 / 200,
            1.0 / 250, 1.0 / 320, 1.0 / 400, 1.0 / 500, 1.0 / 640, 1.0 / 800, 1.0 / 1000,
            1.0 / 1250, 1.0 / 1600, 1.0 / 2000, 1.0 / 2500, 1.0 / 3200, 1.0 / 4000, 1.0 / 5000,
            1.0 / 6400, 1.0 / 8000, 1.0 / 10000, 1.0 / 12800, 1.0 / 16000};

    public static double[] mSSValueList2_custom = new double[mSSValueList2.length];

    public static double[] mSSValueList3_custom = new double[mSSValueList3.length];

    /**
     * Computes the EV of each F/T pair along the table edge at the given ISO, with numF + numT - 1
     * entries: the corner pair (last F, first T) is taken in the first run only, and the second
     * run starts at T index 1. For whole steps that is 11 + 20 - 1 = 30 values, from F1.0 at 30 s
     * to F32 at 1/16000 s. An unknown stepType gives a length of -1 and a
     * NegativeArraySizeException.
     */
    public static double[] createEvList(int stepType, int iso) {
        double[] list;
        int numF = getNumF(stepType);
        int numT = getNumT(stepType);
        list = new double[numT + numF - 1];
        double f, t, ev;
        // walk the F values at the slowest shutter speed first, then the shutter speeds at the largest F value
        for (int i = 0; i < list.length; i++) {
            if (i < numF) {
                f = getF(i, stepType);
                t = getT(0, stepType);
            } else {
                f = getF(numF - 1, stepType);
                t = getT(i - numF + 1, stepType);
            }
            ev = calcEV(f, t, iso);

            // Each value passes through Tools.getNearValue, with 0 for whole steps and -1 for half
            // and third steps, before fixEvValue snaps it.
            switch (stepType) {
                case STEPTYPE_ONE:
                    ev = Tools.getNearValue(ev, 0);
                    break;
                case STEPTYPE_HALF:
                    ev = Tools.getNearValue(ev, -1);
                    break;
                case STEPTYPE_ONETHIRD:
                    ev = Tools.getNearValue(ev, -1);
                    break;
            }
            list[i] = fixEvValue(ev);
        }
        return list;
    }

    /**
     * Snaps to a whole EV when within 0.20 of it and otherwise leaves the value alone: 4.85
     * becomes 5, 3.1 becomes 3, and 4.5 stays 4.5.
     */
    private static double fixEvValue(double ev) {
        if (ev - Math.floor(ev) < 0.20) {
            ev = Math.floor(ev);
        } else if (Math.ceil(ev) - ev < 0.20) {
            ev = Math.ceil(ev);
        }
        return ev;
    }

    /**
     * Returns 0 for an index outside the chosen list or for an unknown step type; ISO lists have
     * no custom copy.
     */
    public static int getISO(int idx, int stepType) {
        int ret = 0;
        if (idx < 0 || idx >= getNumISO(stepType)) {
            return ret;
        }
        switch (stepType) {
            case STEPTYPE_ONE:
                ret = mISOList1[idx];
                break;
            case STEPTYPE_HALF:
                ret = mISOList2[idx];
                break;
            case STEPTYPE_ONETHIRD:
                ret = mISOList3[idx];
                break;
        }
        return ret;
    }

    public static int getNumISO(int stepType) {
        int ret = 0;
        switch (stepType) {
            case STEPTYPE_ONE:
                ret = mISOList1.length;
                break;
            case STEPTYPE_HALF:
                ret = mISOList2.length;
                break;
            case STEPTYPE_ONETHIRD:
                ret = mISOList3.length;
                break;
        }
        return ret;
    }

    /**
     * With whole steps, 120 lies in 100..200 and the threshold is 100 + 100 / 3 = 133 by integer
     * division, so 120 becomes 100 while 150 becomes 200. Values outside the list come back
     * unchanged.
     */
    public static int getNearISO(int iso, int stepType) {
        int idx = getNumISO(stepType);
        if (idx > 0) {
            double max = getISO(idx - 1, stepType);
            double min = getISO(0, stepType);
            if (iso < min || iso > max) {
            } else {
                int lower, upper;
                for (int i = 0; i < idx - 1; i++) {
                    lower = getISO(i, stepType);
                    upper = getISO(i + 1, stepType);
                    if (lower <= iso && iso <= upper) {
                        // snap down only within the lower third of the interval
                        if (iso < lower + (upper - lower) / 3) {
                            iso = lower;
                        } else {
                            iso = upper;
                        }
                        break;
                    }
                }
            }
        }
        return iso;
    }

    /**
     * Returns the table F nearest by absolute difference, the first one winning a tie; inputs
     * below the smallest F or more than one above the largest come back unchanged. With whole
     * steps 3.0 becomes 2.8 (0.2 away, against 1.0 from 4.0), and 32.9 still becomes 32.
     */
    public static double getNearF(double f, int stepType) {
        int idx = getNumF(stepType);
        if (idx > 0) {
            double min = getF(0, stepType);
            double max = getF(idx - 1, stepType);
            if (f < min || f > max + 1) {
            } else {
                double rf = f;
                double minVal = 99999;
                double tmp;
                for (int i = 0; i < idx; i++) {
                    tmp = getF(i, stepType);
                    tmp = Math.abs(tmp - f);
                    if (tmp < minVal) {
                        minVal = tmp;
                        rf = getF(i, stepType);
                    }
                }
                f = rf;
            }
        }
        return f;
    }

    /**
     * Bounds the index by the mNumFValue counts; beyond them, below zero or for an unknown step it
     * returns 0. Half and third steps read the custom copies, so they give 0 until those are
     * filled.
     */
    public static double getF(int idx, int stepType) {
        double ret = 0;
        if (idx < 0) {
            return ret;
        }
        switch (stepType) {
            case STEPTYPE_ONE:
                if (idx < mNumFValue1) {
                    ret = mFValueList1[idx];
                    return ret;
                }
                break;
            case STEPTYPE_HALF:
                if (idx < mNumFValue2) {
                    ret = mFValueList2_custom[idx];
                    return ret;
                }
                break;
            case STEPTYPE_ONETHIRD:
                if (idx < mNumFValue3) {
                    ret = mFValueList3_custom[idx];
                    return ret;
                }
                break;
        }
        return ret;
    }

    public static int getNumF(int stepType) {
        int ret = 0;
        switch (stepType) {
            case STEPTYPE_ONE:
                ret = mNumFValue1;
                break;
            case STEPTYPE_HALF:
                ret = mNumFValue2;
                break;
            case STEPTYPE_ONETHIRD:
                ret = mNumFValue3;
                break;
        }
        return ret;
    }

    /**
     * Times run from longest to shortest, so max here holds the last, shortest time and min the
     * first, longest one. Only t from half the shortest time up to the longest is snapped to its
     * nearest entry; anything else comes back unchanged. With whole steps 1/100 s becomes 1/125 s
     * (0.002 away, against 0.0067 for 1/60), and 40 s stays 40.
     */
    public static double getNearT(double t, int stepType) {
        int idx = getNumT(stepType);
        if (idx > 0) {
            double max = getT(idx - 1, stepType);
            double min = getT(0, stepType);
            if (t < max / 2 || t > min) {
            } else {
                double rt = t;
                double minVal = 99999;
                double tmp;
                for (int i = 0; i < idx; i++) {
                    tmp = getT(i, stepType);
                    tmp = Math.abs(tmp - t);
                    if (tmp < minVal) {
                        minVal = tmp;
                        rt = getT(i, stepType);
                    }
                }
                t = rt;
            }
        }
        return t;
    }

    /**
     * Bounded by the built-in list lengths rather than counts; half and third steps read the
     * custom copies, and out-of-range indices or unknown steps give 0.
     */
    public static double getT(int idx, int stepType) {
        double ret = 0;
        if (idx < 0) {
            return ret;
        }
        switch (stepType) {
            case STEPTYPE_ONE:
                if (idx < mSSValueList1.length) {
                    ret = mSSValueList1[idx];
                    return ret;
                }
                break;
            case STEPTYPE_HALF:
                if (idx < mSSValueList2.length) {
                    ret = mSSValueList2_custom[idx];
                    return ret;
                }
                break;
            case STEPTYPE_ONETHIRD:
                if (idx < mSSValueList3.length) {
                    ret = mSSValueList3_custom[idx];
                    return ret;
                }
                break;
        }
        return ret;
    }

    public static int getNumT(int stepType) {
        int ret = 0;
        switch (stepType) {
            case STEPTYPE_ONE:
                ret = mSSValueList1.length;
                break;
            case STEPTYPE_HALF:
                ret = mSSValueList2.length;
                break;
            case STEPTYPE_ONETHIRD:
                ret = mSSValueList3.length;
                break;
        }
        return ret;
    }

    /**
     * Solves calcEV for F: 2 log2 F = EV + log2 T + log2(ISO/100). EV 5 at 1/4 s and ISO 100 gives
     * (5 - 2) / 2 = 1.5, so F = 2^1.5 ≈ 2.83.
     */
    public static double calcF(double dEV, double dT, int iso) {
        double tmp = (dEV + log(2, dT) + log(2, iso / 100.0)) / 2;
        double dF = Math.pow(2, tmp);
        return dF;
    }

    /**
     * Solves calcEV for T: log2 T = log2 F² - log2(ISO/100) - EV, so F2.8 at ISO 100 and EV 5
     * gives about 2.97 - 5 = -2.03 and T ≈ 0.245 s.
     */
    public static double calcT(double dEV, double dF, int iso) {
        double tmp = log(2, dF * dF) - log(2, iso / 100.0) - dEV;
        double dT = Math.pow(2, tmp);
        return dT;
    }

    /**
     * Solves calcEV for ISO: log2(ISO/100) = 2 log2 F - EV - log2 T, so F2.8, 1/4 s and EV 6 give
     * 2^(2.97 - 6 + 2) * 100 ≈ 49.
     */
    public static double calcISO(double dEV, double dF, double dT) {
        double tmp = 2 * log(2, dF);
        double ISO = Math.pow(2, tmp - dEV - log(2, dT)) * 100;
        return ISO;
    }

    /**
     * EV referred to ISO 100: log2(F²/T) minus log2(ISO/100), so doubling the ISO lowers the
     * result by one; F2.8 at 1/4 s and ISO 100 gives 2.97 + 2 ≈ 4.97. Because log returns 0 for
     * non-positive input, ISO 0 acts like ISO 100 and T 0 like 1 s.
     */
    public static double calcEV(double dF, double dT, int iso) {
        double ev = log(2, dF * dF) - log(2, dT) - log(2, iso / 100.0);
        return ev;
    }

    /**
     * Lux = 2.5 · 2^(EV - log2(ISO/100)); EV 10 at ISO 100 gives 2.5 · 1024 = 2560, and at ISO 200
     * half that, 1280.
     */
    public static double evToLux(double dEV, int iso) {
        double lux = Math.pow(2, dEV - log(2, iso / 100.0)) * 2.5;
        return lux;
    }

    /**
     * Inverse of evToLux: EV = log2(lux / 2.5) + log2(ISO/100), so 2560 lux at ISO 100 gives 10;
     * zero or negative lux yields 0 instead of a logarithm.
     */
    public static double luxToEv(double lux, int iso) {
        double ev = 0;
        if (lux > 0) {
            lux = lux / 2.5;
            ev = log(2, lux);
            ev = ev + log(2, iso / 100.0);
        }

        return ev;
    }

    /**
     * Logarithm to any base through natural logs; a non-positive base or number, or base 1, yields
     * 0 rather than NaN or infinity.
     */
    public static double log(double base, double number) {
        double ret = 0.0;
        if ((base <= 0) || (number <= 0)) {
        } else {
            try {
                double logNumber = Math.log(number);
                double logBase = Math.log(base);
                if (logBase != 0) ret = logNumber / logBase;
            } catch (Exception e) {
            }

        }
        return ret;
    }

    public static void loadCustomValue(Context context) {
        serialize(context, true);
    }

    public static void saveCustomValue(Context context) {
        serialize(context, false);
    }

    /**
     * Opens the "customvalues" store for reading or writing, runs the table pass and closes the
     * store only when open succeeded; since the inner pass always returns true, the result reports
     * whether open succeeded, and a failed open leaves the tables untouched.
     */
    public static boolean serialize(Context context, boolean isRead) {
        boolean ret = false;
        Serializer s = new Serializer(context);
        if (s.open(isRead, "customvalues")) {
            ret = serialize(s);
            s.close();
        }
        return ret;
    }

    /**
     * Keys are the array name plus "_" and the index, such as "mSSValueList2_custom_0"; the read
     * and write branches must keep the same names and index ranges.
     */
    public static boolean serialize(Serializer s) {
        boolean ret = true;
        if (s.isRead()) {
            // Reset first so the value passed as getDouble's second argument is the built-in
            // entry, which a key the store lacks can then keep.
            CamParamCalc.initCustomValue();
            for (int i = 0; i < CamParamCalc.mFValueList2_custom.length; i++) {
                CamParamCalc.mFValueList2_custom[i] = s.getDouble("mFValueList2_custom_" + i, CamParamCalc.mFValueList2_custom[i]);
            }

            for (int i = 0; i < CamParamCalc.mFValueList3_custom.length; i++) {
                CamParamCalc.mFValueList3_custom[i] = s.getDouble("mFValueList3_custom_" + i, CamParamCalc.mFValueList3_custom[i]);
            }

            for (int i = 0; i < CamParamCalc.mSSValueList2_custom.length; i++) {
                CamParamCalc.mSSValueList2_custom[i] = s.getDouble("mSSValueList2_custom_" + i, CamParamCalc.mSSValueList2_custom[i]);
            }

            for (int i = 0; i < CamParamCalc.mSSValueList3_custom.length; i++) {
                CamParamCalc.mSSValueList3_custom[i] = s.getDouble("mSSValueList3_custom_" + i, CamParamCalc.mSSValueList3_custom[i]);
            }
        } else {
            // Writes only the half- and third-step F and shutter copies; whole-step and ISO tables
            // are fixed and never stored.
            for (int i = 0; i < CamParamCalc.mNumFValue2; i++) {
                s.putDouble("mFValueList2_custom_" + i, CamParamCalc.mFValueList2_custom[i]);
            }

            for (int i = 0; i < CamParamCalc.mNumFValue3; i++) {
                s.putDouble("mFValueList3_custom_" + i, CamParamCalc.mFValueList3_custom[i]);
            }

            for (int i = 0; i < CamParamCalc.mSSValueList2.length; i++) {
                s.putDouble("mSSValueList2_custom_" + i, CamParamCalc.mSSValueList2_custom[i]);
            }

            for (int i = 0; i < CamParamCalc.mSSValueList3.length; i++) {
                s.putDouble("mSSValueList3_custom_" + i, CamParamCalc.mSSValueList3_custom[i]);
            }

        }

        return ret;
    }

    /**
     * Overwrites all four custom copies with the built-in tables, discarding any edits made
     * through set.
     */
    public static void initCustomValue() {
        for (int i = 0; i < mFValueList2.length; i++) {
            mFValueList2_custom[i] = mFValueList2[i];
        }
        for (int i = 0; i < mFValueList3.length; i++) {
            mFValueList3_custom[i] = mFValueList3[i];
        }
        for (int i = 0; i < mSSValueList2.length; i++) {
            mSSValueList2_custom[i] = mSSValueList2[i];
        }
        for (int i = 0; i < mSSValueList3.length; i++) {
            mSSValueList3_custom[i] = mSSValueList3[i];
        }
    }

    /**
     * Resets one custom table; ISO values and whole steps have none, so those combinations do
     * nothing.
     */
    public static void initCustomValue(int valueType, int stepType) {
        switch (valueType) {
            case VALUETYPE_F:
                switch (stepType) {
                    case STEPTYPE_HALF:
                        for (int i = 0; i < mFValueList2.length; i++) {
                            mFValueList2_custom[i] = mFValueList2[i];
                        }
                        break;
                    case STEPTYPE_ONETHIRD:
                        for (int i = 0; i < mFValueList3.length; i++) {
                            mFValueList3_custom[i] = mFValueList3[i];
                        }
                        break;
                }
                break;
            case VALUETYPE_SS:
                switch (stepType) {
                    case STEPTYPE_HALF:
                        for (int i = 0; i < mSSValueList2.length; i++) {
                            mSSValueList2_custom[i] = mSSValueList2[i];
                        }
                        break;
                    case STEPTYPE_ONETHIRD:
                        for (int i = 0; i < mSSValueList3.length; i++) {
                            mSSValueList3_custom[i] = mSSValueList3[i];
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns -1 for a value type other than ISO, F or SS, and 0, from the lookups, for a bad
     * index or step.
     */
    public static double get(int valueType, int idx, int stepType) {
        double ret = -1;
        switch (valueType) {
            case VALUETYPE_ISO:
                ret = getISO(idx, stepType);
                break;
            case VALUETYPE_F:
                ret = getF(idx, stepType);
                break;
            case VALUETYPE_SS:
                ret = getT(idx, stepType);
                break;
        }
        return ret;
    }

    public static int num(int valueType, int stepType) {
        int ret = 0;
        switch (valueType) {
            case VALUETYPE_ISO:
                ret = getNumISO(stepType);
                break;
            case VALUETYPE_F:
                ret = getNumF(stepType);
                break;
            case VALUETYPE_SS:
                ret = getNumT(stepType);
                break;
        }
        return ret;
    }

    /**
     * True at whole-stop positions: every third index with third steps (F 1.0, 1.4 and 2.0 sit at
     * 0, 3 and 6) and every second with half steps; whole or unknown steps always give true, and
     * valueType does not change the result.
     */
    public static boolean isOnsStepValue(int valueType, int idx, int stepType) {
        boolean ret = true;
        switch (stepType) {
            case STEPTYPE_ONETHIRD:
                if (idx % 3 == 0) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;
            case STEPTYPE_HALF:
                if (idx % 2 == 0) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;
        }
        return ret;
    }

    /**
     * Edits one custom entry after checking the index against num; ISO and whole-step entries have
     * no custom copy and are left alone. Changes stay in memory until saveCustomValue writes them.
     */
    public static void set(int valueType, int idx, int stepType, double data) {
        if (idx < 0) return;
        if (idx >= num(valueType, stepType)) return;

        switch (valueType) {
            case VALUETYPE_ISO:
                break;
            case VALUETYPE_F:
                switch (stepType) {
                    case STEPTYPE_ONETHIRD:
                        mFValueList3_custom[idx] = data;
                        break;
                    case STEPTYPE_HALF:
                        mFValueList2_custom[idx] = data;
                        break;
                }
                break;
            case VALUETYPE_SS:
                switch (stepType) {
                    case STEPTYPE_ONETHIRD:
                        mSSValueList3_custom[idx] = data;
                        break;
                    case STEPTYPE_HALF:
                        mSSValueList2_custom[idx] = data;
                        break;
                }
                break;
        }
    }
}
