/*
 * A SeekBar subclass that adds no behavior; its two constructors let it be built from code or
 * inflated from XML.
 */
package org.apache.cordova.shilinxpolyv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

// 横屏的进度条
public class PolyvTickSeekBar extends SeekBar {

    public PolyvTickSeekBar(Context context) {
        super(context);
    }

    public PolyvTickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
