/*
 * Checks that a colour-drawn button shows its normal, pushed and disabled face colours. It also
 * checks that a touch down then up pushes and releases the button and passes both events, in
 * order, to its touch listener. Native graphics mode makes draw() fill real pixels for faceColor()
 * to read.
 */
package jp.gr.java_conf.appdev.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawBtnTest {

    private static int faceColor(DrawBtn button) {
        // Draws onto a bitmap the size of the button's layout and samples (10, 25), left of centre
        // on the middle row, as the face colour.
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 25);
    }

    @Test
    public void touchPushesAndReleasesAndEachStateDrawsItsColour() {
        DrawBtn button = new DrawBtn(RuntimeEnvironment.getApplication());
        button.mType = DrawBtn.DRAWBTN_TYPE_DRAW_COLOR;
        button.mButtonColor_face_normal = Color.BLUE;
        button.mButtonColor_face_push = Color.RED;
        button.mButtonColor_face_disable = Color.GRAY;
        button.setText("OK");
        // Laying out at 100 by 50 gives the button the size that the bitmap and the touch points
        // assume.
        button.layout(0, 0, 100, 50);
        final List<Integer> heard = new ArrayList<Integer>();
        button.setButtonTouchListener(new DrawBtn.OnTouchListener() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                heard.add(event.getAction());
                return true;
            }
        });
        assertEquals(Color.BLUE, faceColor(button));

        // The touch at (50, 25) is the button's centre; up follows 10 ms after down.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 25, 0));
        assertTrue(button.isPushed());
        assertEquals(Color.RED, faceColor(button));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 25, 0));
        assertFalse(button.isPushed());
        assertEquals(Color.BLUE, faceColor(button));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), heard);

        button.setEnabled(false);
        assertEquals(Color.GRAY, faceColor(button));
    }
}
