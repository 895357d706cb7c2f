/*
 * These tests check how ResizeSurfaceView sets its layout width and height. adjustSize sets the
 * size from the screen size, the video size and a mode name. saveMinMaxVideoSize sets the base
 * that getZoomPercentage and the zoom bounds use, and zoomVideo grows or shrinks the size one step
 * per call.
 */
package com.zenlavex.mxplayerlite.VideoPlayer;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizeSurfaceViewTest {

    private final ResizeSurfaceView view = new ResizeSurfaceView(RuntimeEnvironment.getApplication());

    {
        // The parent FrameLayout gives the view layout params before any test runs, so size()
        // never reads null params.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private String size() {
        return view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    private void zoom(String zoomType, int times) {
        for (int i = 0; i < times; i++) {
            view.zoomVideo(640, 360, 640, 360, ResizeSurfaceView.FIT_SCREEN, zoomType);
        }
    }

    @Test
    public void eachModeSizesAWideVideoOnATallScreen() {
        view.adjustSize(1080, 1920, 1280, 720, "Fit Screen");
        // The results are rounded: 1080 * 720 / 1280 = 607.5 gives 608 for Fit Screen, and 1920 *
        // 1280 / 720 = 3413.3 gives 3413 for Crop.
        assertEquals("1080x608", size());
        view.adjustSize(1080, 1920, 1280, 720, "Crop");
        assertEquals("3413x1920", size());
        view.adjustSize(1080, 1920, 1280, 720, "Stretch");
        assertEquals("1080x1920", size());
        view.adjustSize(1080, 1920, 1280, 720, "Original");
        assertEquals("1280x720", size());

        // An unknown video size leaves the view as it is.
        view.adjustSize(1080, 1920, 0, 0, "Fit Screen");
        assertEquals("1280x720", size());
    }

    @Test
    public void zoomStepsStayBetweenAQuarterAndFourTimesTheStartSize() {
        view.adjustSize(1280, 720, 640, 360, "Fit Screen");
        view.saveMinMaxVideoSize(640, 360);
        // Fitting 640x360 into 1280x720 gives 1280x720, which is twice the saved 640x360, so the
        // percentage is 200.
        assertEquals(200, view.getZoomPercentage());

        zoom(ResizeSurfaceView.ZOOM_IN, 1);
        // One step in gives 1280 * 1.1 = 1408 and 720 * 1.1 = 792. 2560x1440 is four times 640x360
        // and 160x90 is a quarter of it.
        assertEquals("1408x792", size());
        assertEquals(220, view.getZoomPercentage());
        zoom(ResizeSurfaceView.ZOOM_IN, 30);
        assertEquals("2560x1440", size());
        assertEquals(400, view.getZoomPercentage());
        zoom(ResizeSurfaceView.ZOOM_OUT, 60);
        assertEquals("160x90", size());
        assertEquals(25, view.getZoomPercentage());

        // A size the mode put past a bound only steps back towards it.
        view.adjustSize(4000, 4000, 640, 360, "Stretch");
        zoom(ResizeSurfaceView.ZOOM_IN, 1);
        assertEquals("4000x4000", size());
        zoom(ResizeSurfaceView.ZOOM_OUT, 1);
        // 4000 / 1.1 = 3636.4, so the size moves towards 2560 and does not jump to it.
        assertEquals("3636x3636", size());
    }
}
