/*
 * Overlay built by its Builder: it inflates the controls and routes every button through one click
 * listener to MediaPlayerControlListener. Two flags, mShowing and mLocked, decide what
 * updateControls shows, and updateControls also restarts the self-reposting progress refresh.
 * Touches go down, move, up: the down point is recorded, startSwipe classifies the gesture once it
 * passes the slop and snapshots the starting value, and moveSwipe applies each offset against that
 * snapshot. build attaches the view and toggles it once, so it starts with the controls visible.
 */
package com.zenlavex.mxplayerlite.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.ScreenCamara;
import com.zenlavex.mxplayerlite.Utils.TheUtility;

/**
 * The controls laid over the video: every control calls its MediaPlayerControlListener method, and
 * swipes over the video seek, change the window's brightness or the music volume, as the builder
 * allows. A tap shows or hides the controls; while they show and the player plays, the seek bar is
 * kept current. While locked, only the unlock control answers.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * The controller passes positions and durations to formatDuration and to the seek bar, so they
     * are treated as milliseconds.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        void seek(int position);

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();

        boolean isPlaying();

        /**
         * Only the play control reads this, to rewind to 0 before starting again.
         */
        boolean isComplete();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Receives one of the SCREEN_SIZES strings, in cycle order.
         */
        void changeScreenSize(String screenSize);

        /**
         * Receives ResizeSurfaceView.ZOOM_IN or ZOOM_OUT.
         */
        void zoomVideo(String zoomType);

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();
    }

    /** The cycle of the screen size control, starting from the player's default. */
    private static final String[] SCREEN_SIZES = {ResizeSurfaceView.FIT_SCREEN, ResizeSurfaceView.CROP,
            ResizeSurfaceView.STRETCH, ResizeSurfaceView.ORIGINAL};
    /**
     * The progress refresh period, and below it how long an info message stays, both in
     * milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 1000;
    private static final int INFO_TIMEOUT = 1500;
    // A swipe across the whole width seeks this far.
    private static final int SEEK_SWIPE_SPAN = 60000;

    /**
     * NONE lasts until the finger passes the slop; IGNORED marks a swipe that is not allowed, so
     * on lift it neither toggles the controls nor acts.
     */
    private static final int SWIPE_NONE = 0;
    private static final int SWIPE_IGNORED = 1;
    private static final int SWIPE_SEEK = 2;
    private static final int SWIPE_BRIGHTNESS = 3;
    private static final int SWIPE_VOLUME = 4;

    private final Activity mActivity;
    private final MediaPlayerControlListener mPlayerControlListener;
    private final boolean mCanControlBrightness;
    private final boolean mCanControlVolume;
    private final boolean mCanSeekVideo;
    private final AudioManager mAudioManager;
    /**
     * The distance in pixels, scaled for the display, that a finger must move before a touch
     * counts as a swipe.
     */
    private final int mTouchSlop;

    private View mTopBar;
    private View mBottomBar;
    private TextView mTitleText;
    private TextView mInfoText;
    private TextView mPositionText;
    private TextView mDurationText;
    private SeekBar mSeekBar;
    private Button mPlayButton;
    private Button mLockButton;
    private Button mScreenSizeButton;

    private boolean mShowing;
    private boolean mLocked;
    /**
     * Index into SCREEN_SIZES; starting at 0 matches the label the constructor sets.
     */
    private int mScreenSizeIndex;

    private int mSwipe;
    private float mDownX;
    private float mDownY;
    /**
     * Values captured when the swipe starts; each move is applied against them, so changes never
     * compound from one event to the next.
     */
    private int mSwipeStartPosition;
    private float mSwipeStartBrightness;
    private int mSwipeStartVolume;
    /**
     * The clamped position a seek swipe shows, applied only when the finger lifts.
     */
    private int mSeekTarget;

    /** Shows the position, and again a moment later while the player plays. */
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            int duration = mPlayerControlListener.getDuration();
            int position = mPlayerControlListener.getCurrentPosition();
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);
            // With a duration of 200000 and 50 percent buffered, the secondary progress is 100000.
            mSeekBar.setSecondaryProgress(duration * mPlayerControlListener.getBufferPercentage() / 100);
            mPositionText.setText(TheUtility.formatDuration(position));
            mDurationText.setText(TheUtility.formatDuration(duration));
            // It reposts only while playing, so a paused player gets one refresh and the chain
            // stops until updateControls starts it again.
            if (mPlayerControlListener.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mHideInfo = new Runnable() {
        @Override
        public void run() {
            mInfoText.setVisibility(GONE);
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mPlayerControlListener = builder.listener;
        mCanControlBrightness = builder.canControlBrightness;
        mCanControlVolume = builder.canControlVolume;
        mCanSeekVideo = builder.canSeekVideo;
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        // attachToRoot true makes the layout's views children of this FrameLayout, so the lookups
        // below find them.
        LayoutInflater.from(mActivity).inflate(R.layout.video_controller, this, true);
        mTopBar = findViewById(R.id.controller_top);
        mBottomBar = findViewById(R.id.controller_bottom);
        mTitleText = findViewById(R.id.controller_title);
        mInfoText = findViewById(R.id.controller_info);
        mPositionText = findViewById(R.id.controller_position);
        mDurationText = findViewById(R.id.controller_duration);
        mSeekBar = findViewById(R.id.controller_seek_bar);
        mPlayButton = findViewById(R.id.controller_play);
        mLockButton = findViewById(R.id.controller_lock);
        mScreenSizeButton = findViewById(R.id.controller_screen_size);
        // A title never given is null, which the TextView shows as empty text.
        mTitleText.setText(builder.title);
        mScreenSizeButton.setText(SCREEN_SIZES[0]);
        setUpControls();
    }

    private void setUpControls() {
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.controller_exit) {
                    mPlayerControlListener.exit();
                } else if (id == R.id.controller_rotate) {
                    mPlayerControlListener.toggleRotateScreen();
                } else if (id == R.id.controller_camera) {
                    // The camera click is forwarded only when the activity implements
                    // ScreenCamara; otherwise it is ignored.
                    if (mActivity instanceof ScreenCamara) {
                        ((ScreenCamara) mActivity).onCamaraClick(view);
                    }
                } else if (id == R.id.controller_lock) {
                    // Locking hides the bars but keeps the lock control, which is what lets the
                    // user unlock.
                    mLocked = !mLocked;
                    updateControls();
                } else if (id == R.id.controller_play) {
                    // The choice is made from the player's state before the call; togglePausePlay
                    // afterwards reads the new state for the label.
                    if (mPlayerControlListener.isPlaying()) {
                        mPlayerControlListener.pause();
                    } else {
                        if (mPlayerControlListener.isComplete()) {
                            mPlayerControlListener.seek(0);
                        }
                        mPlayerControlListener.start();
                    }
                    togglePausePlay();
                } else if (id == R.id.controller_previous) {
                    mPlayerControlListener.loadPreviousVideo();
                } else if (id == R.id.controller_next) {
                    mPlayerControlListener.loadNextVideo();
                } else if (id == R.id.controller_screen_size) {
                    // The cycle runs Fit Screen, Crop, Stretch, Original and back; from index 3,
                    // (3 + 1) % 4 gives 0.
                    mScreenSizeIndex = (mScreenSizeIndex + 1) % SCREEN_SIZES.length;
                    mScreenSizeButton.setText(SCREEN_SIZES[mScreenSizeIndex]);
                    mPlayerControlListener.changeScreenSize(SCREEN_SIZES[mScreenSizeIndex]);
                } else if (id == R.id.controller_zoom_in) {
                    mPlayerControlListener.zoomVideo(ResizeSurfaceView.ZOOM_IN);
                } else if (id == R.id.controller_zoom_out) {
                    mPlayerControlListener.zoomVideo(ResizeSurfaceView.ZOOM_OUT);
                }
            }
        };
        // Each of these ids must exist in the video_controller layout, or setOnClickListener below
        // throws NullPointerException.
        int[] ids = {R.id.controller_exit, R.id.controller_rotate, R.id.controller_camera, R.id.controller_lock,
                R.id.controller_play, R.id.controller_previous, R.id.controller_next, R.id.controller_screen_size,
                R.id.controller_zoom_in, R.id.controller_zoom_out};
        for (int id : ids) {
            findViewById(id).setOnClickListener(onClick);
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The refresh's own setProgress arrives with fromUser false, so it does not loop
                // back into seek.
                if (fromUser) {
                    mPlayerControlListener.seek(progress);
                    mPositionText.setText(TheUtility.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The updates would pull the thumb back while it is dragged.
                removeCallbacks(mUpdateProgress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the refresh that onStartTrackingTouch stopped, if the bars show.
                updateControls();
            }
        });
    }

    public void setVideoTitle(String title) {
        mTitleText.setText(title);
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * On completion: the controls show, and the play control offers to play again.
     */
    public void resetMediaController() {
        // Sets showing directly rather than toggling, so the controls end up visible whatever
        // state they were in.
        mShowing = true;
        togglePausePlay();
    }

    public void toggleControllerView() {
        mShowing = !mShowing;
        updateControls();
    }

    /**
     * Makes the controls follow the player's state: the play control shows "Pause" while it plays,
     * else "Play", and the seek bar keeps current while it plays.
     */
    public void togglePausePlay() {
        // The label comes from the player's current state, so it stays right even when a call
        // above had no effect.
        mPlayButton.setText(mPlayerControlListener.isPlaying() ? R.string.player_pause : R.string.player_play);
        updateControls();
    }

    /**
     * Shows a short message over the video for a moment.
     */
    public void showInfo(String info) {
        mInfoText.setText(info);
        mInfoText.setVisibility(VISIBLE);
        // Cancelling the pending hide gives each new message its full time, so during a swipe the
        // message stays until 1.5 s after the last update.
        removeCallbacks(mHideInfo);
        postDelayed(mHideInfo, INFO_TIMEOUT);
    }

    /**
     * Shows the bars only while showing and unlocked, the lock control whenever showing, and keeps
     * the seek bar current only while the bars show (and the player plays).
     */
    private void updateControls() {
        // Showing and locked gives hidden bars with only the lock control visible; not showing
        // hides all three.
        int bars = mShowing && !mLocked ? VISIBLE : GONE;
        mTopBar.setVisibility(bars);
        mBottomBar.setVisibility(bars);
        mLockButton.setVisibility(mShowing ? VISIBLE : GONE);
        mLockButton.setText(mLocked ? R.string.player_unlock : R.string.player_lock);
        // Removing before running ensures at most one refresh chain is ever queued.
        removeCallbacks(mUpdateProgress);
        if (bars == VISIBLE) {
            mUpdateProgress.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both runnables from touching views after the controller leaves the window.
        removeCallbacks(mUpdateProgress);
        removeCallbacks(mHideInfo);
    }

    /**
     * A tap toggles the controls. A swipe is told apart once it passes the touch slop: across, it
     * seeks when lifted; up or down on the left half it sets the brightness, on the right half the
     * volume. While locked, or when the builder did not grant it, a swipe does nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The offsets are taken from the last down point; on ACTION_DOWN itself they are stale but
        // unused.
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwipe = SWIPE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed once, by the larger component: dx 30 and dy 10 counts as
                // across, so it seeks.
                if (mSwipe == SWIPE_NONE && Math.hypot(dx, dy) > mTouchSlop) {
                    startSwipe(Math.abs(dx) > Math.abs(dy));
                }
                // Runs on every move; moveSwipe ignores NONE and IGNORED.
                moveSwipe(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                // A lift that never passed the slop is a tap; brightness and volume already
                // applied live, and only a seek waits for the lift.
                if (mSwipe == SWIPE_NONE) {
                    toggleControllerView();
                } else if (mSwipe == SWIPE_SEEK) {
                    mPlayerControlListener.seek(mSeekTarget);
                    updateControls();
                }
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private void startSwipe(boolean across) {
        // IGNORED is set first, so every early return leaves the gesture inert until the next
        // down.
        mSwipe = SWIPE_IGNORED;
        if (mLocked) {
            return;
        }
        if (across) {
            if (mCanSeekVideo) {
                mSwipe = SWIPE_SEEK;
                mSwipeStartPosition = mPlayerControlListener.getCurrentPosition();
            }
        } else if (mDownX < getWidth() / 2f) {
            if (mCanControlBrightness) {
                mSwipe = SWIPE_BRIGHTNESS;
                mSwipeStartBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                if (mSwipeStartBrightness < 0) {
                    // The window follows the system's brightness.
                    mSwipeStartBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
                }
            }
        } else if (mCanControlVolume) {
            mSwipe = SWIPE_VOLUME;
            mSwipeStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void moveSwipe(float dx, float dy) {
        if (mSwipe == SWIPE_SEEK) {
            // On a view 1000 px wide, dx 250 adds 15000 ms, so from 10000 the target is 25000.
            int target = mSwipeStartPosition + Math.round(dx / getWidth() * SEEK_SWIPE_SPAN);
            // Clamped between 0 and the duration.
            mSeekTarget = Math.max(0, Math.min(target, mPlayerControlListener.getDuration()));
            showInfo(TheUtility.formatDuration(mSeekTarget));
        } else if (mSwipe == SWIPE_BRIGHTNESS) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            // Moving up makes dy negative and so raises brightness; a full-height swipe changes it
            // by 1.0, and the floor of 0.01 keeps it above 0.
            params.screenBrightness = Math.max(0.01f, Math.min(mSwipeStartBrightness - dy / getHeight(), 1f));
            mActivity.getWindow().setAttributes(params);
            showInfo(getResources().getString(R.string.player_brightness, Math.round(params.screenBrightness * 100)));
        } else if (mSwipe == SWIPE_VOLUME) {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // With a maximum of 15, a start of 5 and a swipe up half the height, dy / height * max
            // is -7.5, Math.round gives -7 and the volume becomes 12; flag 0 shows no system
            // volume panel.
            int volume = Math.max(0, Math.min(mSwipeStartVolume - Math.round(dy / getHeight() * max), max));
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // Integer percent: 12 * 100 / 15 gives 80.
            showInfo(getResources().getString(R.string.player_volume, volume * 100 / max));
        }
    }

    /**
     * All three swipe permissions default to false, so no swipe acts unless granted here.
     */
    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The controller leaves the surface to the activity, which sizes it; it is not kept.
         */
        public Builder withVideoSurfaceView(ResizeSurfaceView surfaceView) {
            return this;
        }

        public Builder canControlBrightness(boolean can) {
            this.canControlBrightness = can;
            return this;
        }

        public Builder canControlVolume(boolean can) {
            this.canControlVolume = can;
            return this;
        }

        public Builder canSeekVideo(boolean can) {
            this.canSeekVideo = can;
            return this;
        }

        /**
         * Lays the controller over the whole anchor, the controls showing.
         */
        public VideoControllerView build(ViewGroup anchor) {
            // The constructor copies the builder's fields, so every setter must be called before
            // build.
            VideoControllerView controller = new VideoControllerView(this);
            // Covering the whole anchor lets swipes be caught anywhere over the video.
            anchor.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // mShowing starts false, so this one toggle shows the controls and starts the progress
            // refresh.
            controller.toggleControllerView();
            return controller;
        }
    }
}
