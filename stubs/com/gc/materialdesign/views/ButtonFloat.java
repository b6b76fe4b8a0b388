/*
 * Stand-in for the floating button of the material design views library, which no registry serves:
 * a plain button that inflates from XML; the layouts give it its word.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloat extends Button {
    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
