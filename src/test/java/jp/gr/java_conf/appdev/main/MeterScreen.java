/*
 * Starts the light-meter activity under Robolectric and finds its meter view and the drawing view
 * inside it. Tests can then tap a skin control at the centre of its rectangle, draw the panel and
 * read back the texts it shows, and end the activity. The constructor sets every field and draws
 * once at the drawing view's size, so it must finish before any other call.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.gr.java_conf.appdev.TestUi;
import jp.gr.java_conf.appdev.app.exposuremeter.MainActivity;
import jp.gr.java_conf.appdev.common.LightMeterMgr;

/**
 * The light-meter screen as a test sees it: started, touched at the skin's controls, and read back
 * from what the skin draws.
 */
public class MeterScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ClientView_LightMeter view;
    public final ClientView_LightMeter.MainView mainView;
    public final SkinMgr skinMgr;
    private final Canvas canvas;

    public MeterScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the posts queued during setup, so the view tree is in place before it is searched.
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        view = (ClientView_LightMeter) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        mainView = (ClientView_LightMeter.MainView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        skinMgr = view.getAppData().getSkinMgr();
        // Bitmap.createBitmap rejects a zero width or height, so the drawing view must already be
        // laid out here; every later shown() call reuses this canvas.
        canvas = new Canvas(Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888));
        skinMgr.onDrawGrp(canvas, mainView.getWidth(), mainView.getHeight());
    }

    public LightMeterMgr meter() {
        return view.getAppData().getLightMeterMgr();
    }

    public LightMeterMgr.Settings settings() {
        return meter().getSettings();
    }

    /**
     * Taps the middle of a skin control (CTRLTYPE_*).
     */
    public void tap(int ctrlType) {
        RectF r = new RectF();
        skinMgr.getCurrentSkin().getRect(ctrlType, r);
        TestUi.tap(mainView, r.centerX(), r.centerY());
    }

    /**
     * Draws the panel as the meter thread does and returns what it shows.
     */
    public SkinBase.DrawValueInfo shown() {
        // Drawing and copying while holding the skinMgr monitor keeps any other code that locks it
        // from redrawing in between.
        synchronized (skinMgr) {
            skinMgr.onDrawGrp(canvas, mainView.getWidth(), mainView.getHeight());
            SkinBase.DrawValueInfo info = skinMgr.getCurrentSkin().mDrawValueInfo;
            // The five texts are copied into a new instance, so a later draw cannot change the
            // values the caller holds.
            SkinBase.DrawValueInfo copy = skinMgr.getCurrentSkin().new DrawValueInfo();
            copy.lux_text = info.lux_text;
            copy.ev_text = info.ev_text;
            copy.f_text = info.f_text;
            copy.t_text = info.t_text;
            copy.iso_text = info.iso_text;
            return copy;
        }
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
