package com.zenlavex.mxplayerlite.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

// SKELETON: to be written.
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void adjustSize(float deviceWidth, float deviceHeight, int videoWidth, int videoHeight, String screenSizeMode) {
    }

    public void saveMinMaxVideoSize(int width, int height) {
    }

    public void zoomVideo(int videoWidth, int videoHeight, int width, int height, String screenSizeMode, String zoomType) {
    }

    public int getZoomPercentage() {
        return 100;
    }
}
