package com.zenlavex.mxplayerlite.VideoPlayer;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// SKELETON: to be written.
public class VideoControllerView extends FrameLayout {

    public interface MediaPlayerControlListener {
        void start();

        void pause();

        void seek(int position);

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();

        boolean isPlaying();

        boolean isComplete();

        boolean isLandscape();

        void toggleRotateScreen();

        void changeScreenSize(String screenSize);

        void zoomVideo(String zoomType);

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();
    }

    private VideoControllerView(Builder builder) {
        super(builder.activity);
    }

    public void setVideoTitle(String title) {
    }

    public boolean isLocked() {
        return false;
    }

    public void resetMediaController() {
    }

    public void toggleControllerView() {
    }

    public void togglePausePlay() {
    }

    public void showInfo(String info) {
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
        }

        public Builder withVideoTitle(String title) {
            return this;
        }

        public Builder withVideoSurfaceView(ResizeSurfaceView surfaceView) {
            return this;
        }

        public Builder canControlBrightness(boolean can) {
            return this;
        }

        public Builder canControlVolume(boolean can) {
            return this;
        }

        public Builder canSeekVideo(boolean can) {
            return this;
        }

        public VideoControllerView build(ViewGroup anchor) {
            return new VideoControllerView(this);
        }
    }
}
