package com.zenlavex.mxplayerlite.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface the player draws on. Its size is set through its layout params: adjustSize sizes it
 * for a screen size mode, and zoomVideo scales that size up or down by a step, within the bounds
 * that saveMinMaxVideoSize keeps around the size zooming starts from.
 */
public class ResizeSurfaceView extends SurfaceView {

    /** The screen size modes that adjustSize understands. */
    public static final String FIT_SCREEN = "Fit Screen";
    public static final String CROP = "Crop";
    public static final String STRETCH = "Stretch";
    public static final String ORIGINAL = "Original";

    /** The zoom types that zoomVideo understands. */
    public static final String ZOOM_IN = "Zoom In";
    public static final String ZOOM_OUT = "Zoom Out";

    private static final float ZOOM_STEP = 1.1f;
    // The bounds are the start size divided and multiplied by this.
    private static final int ZOOM_RANGE = 4;

    private int mWidth;
    // The height against the width that the mode gave, kept while zooming.
    private float mShape;
    private int mStartWidth;
    private int mMinWidth;
    private int mMaxWidth;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "Fit Screen" shows the whole video as large as the device allows, "Crop" fills the device and
     * cuts what overflows, "Stretch" takes the device size whatever the aspect, "Original" takes the
     * video's own size; any other mode fits. Does nothing while the video size is unknown (0).
     */
    public void adjustSize(float deviceWidth, float deviceHeight, int videoWidth, int videoHeight, String screenSizeMode) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // The fitting scale, e.g. a 640x480 video on a 1920x1080 device: min(3, 2.25) = 2.25 gives
        // 1440x1080. Crop takes max instead, 3, and gives 1920x1440.
        float scale = Math.min(deviceWidth / videoWidth, deviceHeight / videoHeight);
        int width = Math.round(videoWidth * scale);
        int height = Math.round(videoHeight * scale);
        // screenSizeMode must not be null: a switch on a null String throws.
        switch (screenSizeMode) {
            case STRETCH:
                width = Math.round(deviceWidth);
                height = Math.round(deviceHeight);
                break;
            case ORIGINAL:
                width = videoWidth;
                height = videoHeight;
                break;
            case CROP:
                scale = Math.max(deviceWidth / videoWidth, deviceHeight / videoHeight);
                width = Math.round(videoWidth * scale);
                height = Math.round(videoHeight * scale);
                break;
        }
        // Kept so zooming holds the shape this mode gave, e.g. 1080 / 1440 = 0.75; Stretch gives
        // the device's shape, not the video's.
        mShape = (float) height / width;
        setSize(width, height);
    }

    /**
     * Keeps the size that zooming starts from (100%); zooming stays between a quarter of its width
     * and four times its width.
     */
    public void saveMinMaxVideoSize(int width, int height) {
        mStartWidth = width;
        // Integer division: a start width of 1440 gives bounds of 360 and 5760.
        mMinWidth = width / ZOOM_RANGE;
        mMaxWidth = width * ZOOM_RANGE;
    }

    /**
     * Scales the view's current size by one step, keeping its shape, and stops at the bounds; a size
     * already past a bound only moves back towards it. Does nothing until the view was sized and the
     * bounds kept. The sizes and the mode passed are not needed: the step scales whatever size the
     * mode gave.
     */
    public void zoomVideo(int videoWidth, int videoHeight, int width, int height, String screenSizeMode, String zoomType) {
        // mWidth stays 0 until adjustSize has sized the view, and mMaxWidth until
        // saveMinMaxVideoSize ran.
        if (mWidth <= 0 || mMaxWidth <= 0) {
            return;
        }
        int newWidth;
        if (ZOOM_IN.equals(zoomType) && mWidth < mMaxWidth) {
            // One step up from 1440 gives 1584, and never more than the upper bound.
            newWidth = Math.min(Math.round(mWidth * ZOOM_STEP), mMaxWidth);
        } else if (ZOOM_OUT.equals(zoomType) && mWidth > mMinWidth) {
            // One step down from 1440 gives round(1309.09) = 1309, and never less than the lower
            // bound.
            newWidth = Math.max(Math.round(mWidth / ZOOM_STEP), mMinWidth);
        } else {
            return;
        }
        // Height comes from the kept shape, not the current height, so rounding does not pile up
        // over many steps.
        setSize(newWidth, Math.round(newWidth * mShape));
    }

    /**
     * The width now against the width that zooming starts from, in percent; 100 until that is known.
     */
    public int getZoomPercentage() {
        if (mStartWidth <= 0 || mWidth <= 0) {
            return 100;
        }
        // E.g. 1584 against a start of 1440 gives 110.
        return Math.round(100f * mWidth / mStartWidth);
    }

    private void setSize(int width, int height) {
        mWidth = width;
        // The view must already sit in a parent, or it has no layout params to change.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
