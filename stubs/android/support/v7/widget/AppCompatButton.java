/*
 * Stand-in for android.support.v7.widget.AppCompatButton of the appcompat-v7 support library.
 * That library is served only as an AAR whose classes and resources a plain Maven build does not
 * link, so this plain Button takes its place. PushBtn uses only the one-argument constructor.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.Button;

public class AppCompatButton extends Button {
    public AppCompatButton(Context context) {
        super(context);
    }
}
