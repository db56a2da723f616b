// Stand-in for the video SDK's base media controller (the SDK is not served).
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds no controller logic here; subclasses supply all showing, hiding and player hookup.
 */
public abstract class PolyvBaseMediaController extends FrameLayout {

    public PolyvBaseMediaController(Context context) {
        super(context);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setAnchorView(View view);

    public abstract void show();

    public abstract void show(int timeout);

    public abstract boolean isShowing();

    public abstract void hide();

    public abstract void setMediaPlayer(IPolyvVideoView player);
}
