/*
 * Loads and stores ints, floats, doubles and booleans under dotted keys built from a stack of
 * section names. open() sets the direction and empties the stack; get and put calls then go
 * through key(); close() commits every put made since open in one batch. Calls must come in the
 * order open, then in/out with get or put, then close. put needs open(false, ...), since the
 * editor exists only in write mode.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads or writes values in the SharedPreferences named by open(). Sections entered with in()
 * and left with out() prefix the keys, so "Settings0" and "mISO" store "Settings0.mISO".
 */
public class Serializer {
    private Context mContext = null;
    private SharedPreferences mPreferences = null;
    private SharedPreferences.Editor mEditor = null;
    /**
     * True until open says otherwise; isRead lets one load/save routine branch on direction.
     */
    private boolean mRead = true;
    private List<String> mSections = new ArrayList<String>();

    public Serializer(Context context) {
        mContext = context;
    }

    public boolean open(boolean read, String name) {
        if (mContext == null) {
            return false;
        }
        mRead = read;
        // Cleared so sections left open by an earlier pass do not prefix the new keys.
        mSections.clear();
        mPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        mEditor = read ? null : mPreferences.edit();
        return true;
    }

    public void close() {
        if (mEditor != null) {
            // Puts are held in the editor until here; a write session that is never closed stores
            // nothing.
            mEditor.commit();
        }
        mEditor = null;
        mPreferences = null;
    }

    public void in(String section) {
        mSections.add(section);
    }

    public void out() {
        // The guard makes an unmatched out() do nothing rather than throw on an empty list.
        if (!mSections.isEmpty()) {
            mSections.remove(mSections.size() - 1);
        }
    }

    public boolean isRead() {
        return mRead;
    }

    /**
     * Sections are joined in the order they were entered: ["A", "B"] and "x" give "A.B.x", and an
     * empty stack gives just "x".
     */
    private String key(String name) {
        StringBuilder key = new StringBuilder();
        for (String section : mSections) {
            key.append(section).append('.');
        }
        return key.append(name).toString();
    }

    public int getInt(String name, int defValue) {
        return mPreferences.getInt(key(name), defValue);
    }

    public void putInt(String name, int value) {
        mEditor.putInt(key(name), value);
    }

    public float getFloat(String name, float defValue) {
        return mPreferences.getFloat(key(name), defValue);
    }

    public void putFloat(String name, float value) {
        mEditor.putFloat(key(name), value);
    }

    public double getDouble(String name, double defValue) {
        // Preferences have no double type, so the 64 raw bits go into a long. The default is
        // encoded the same way, so a missing key returns defValue exactly.
        return Double.longBitsToDouble(mPreferences.getLong(key(name), Double.doubleToLongBits(defValue)));
    }

    public void putDouble(String name, double value) {
        mEditor.putLong(key(name), Double.doubleToLongBits(value));
    }

    public boolean getBool(String name, boolean defValue) {
        return mPreferences.getBoolean(key(name), defValue);
    }

    public void putBool(String name, boolean value) {
        mEditor.putBoolean(key(name), value);
    }
}
