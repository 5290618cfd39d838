/*
 * Starts the main activity and checks its view tree: the content's first child is the light-meter
 * view, which has two children and a main view inside. It then checks that the meter thread
 * reaches the running state, that the normal skin is selected, and that the skin paints a 480 by
 * 800 bitmap. Native graphics mode makes the drawing land in real pixels, so getPixel reads what
 * was drawn.
 */
package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.gr.java_conf.appdev.TestUi;
import jp.gr.java_conf.appdev.app.exposuremeter.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsLightMeterAndSkinDrawsPanel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ShadowLooper.idleMainLooper();
            ViewGroup content = controller.get().findViewById(android.R.id.content);
            assertTrue(content.getChildAt(0) instanceof ClientView_LightMeter);
            ClientView_LightMeter view = (ClientView_LightMeter) content.getChildAt(0);
            ViewGroup client = (ViewGroup) view.getChildAt(0);
            assertTrue(client.getChildAt(0) instanceof ClientView_LightMeter.MainView);
            assertEquals(2, view.getChildCount());
            TestUi.waitFor("meter thread", view::isExecuteMainThread);
            SkinMgr skinMgr = view.getAppData().getSkinMgr();
            assertTrue(skinMgr.getCurrentSkin() instanceof Skin_Normal);

            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            skinMgr.onDrawGrp(new Canvas(bitmap), 480, 800);
            // The corner pixel (2, 2) must be plain background, while (240, 200), on the centre
            // line near the top, must have something drawn over it.
            assertEquals(Skin_Normal.COLOR_BACK, bitmap.getPixel(2, 2));
            assertNotEquals(Skin_Normal.COLOR_BACK, bitmap.getPixel(240, 200));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
