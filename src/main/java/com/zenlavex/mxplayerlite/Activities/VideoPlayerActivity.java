/*
 * Plays a list of local videos full screen with a MediaPlayer drawn onto a ResizeSurfaceView, and
 * serves as the playback listener behind a VideoControllerView. onCreate reads the video list and
 * index from the intent bundle, or a single URI from the intent data, and pauses the PlayService
 * player if it is playing. The surface's surfaceCreated callback then calls setupMediaPlayer,
 * which prepares the player synchronously, and onPrepared picks the orientation and starts
 * playback. The overridden control methods (start, pause, seek, resize, zoom, rotate, exit) act on
 * the shared mp field, and next and previous move videoIndex and rebuild the player through
 * loadVideo. A null videoControllerView marks the first load, and after back it tells
 * surfaceDestroyed to release the player instead of pausing it.
 */
package com.zenlavex.mxplayerlite.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nulldreams.media.manager.PlayManager;
import com.nulldreams.media.service.PlayService;
import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.AddBanFull;
import com.zenlavex.mxplayerlite.Utils.ExtractThumbUtility;
import com.zenlavex.mxplayerlite.Utils.ScreenCamara;
import com.zenlavex.mxplayerlite.Utils.ScreenUtil;
import com.zenlavex.mxplayerlite.Utils.SubtitleView;
import com.zenlavex.mxplayerlite.VideoPlayer.ResizeSurfaceView;
import com.zenlavex.mxplayerlite.VideoPlayer.VideoControllerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, VideoControllerView.MediaPlayerControlListener, ScreenCamara {

    private View mContentView;

    private String mVideoPath;
    private String mVideoTitle;
    private Uri mVideoUri;
    private View mLoadingView;
    ResizeSurfaceView resizeSurfaceView;
    private int mVideoWidth;
    private int mVideoHeight;
    SubtitleView subtitleView;
    /**
     * Current fit mode passed to adjustSize; changeScreenSize replaces it, and
     * onConfigurationChanged and zoomVideo reuse it.
     */
    private String mScreenSize   = ResizeSurfaceView.FIT_SCREEN;

    MediaPlayer mp;
    /**
     * Set true by onCompletion and back to false by onPrepared and start; the controller reads it
     * through isComplete.
     */
    private boolean mIsComplete;
    VideoControllerView videoControllerView;

    /**
     * Position of the playing clip in videos; loadNextVideo and loadPreviousVideo keep it within 0
     * to size-1.
     */
    private int videoIndex;
    /**
     * Stays empty when the activity is opened with only a URI, so with size 0 neither next (0+1 <
     * 0) nor previous (0-1 >= 0) does anything.
     */
    private List<Video> videos = new ArrayList<>();
    @Override
    public void onCamaraClick(View view) {
        // Captures the root view's drawing cache and saves it as a JPEG through createImage.
        Bitmap bitmap = takeScreenshot(resizeSurfaceView);
        createImage(bitmap);
    }

    public Bitmap takeScreenshot(View v) {
        View rootView = v.getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    public void createImage(Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses into memory first at JPEG quality 40 of 100, so the file is written in one
        // call below.
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
        // A fixed name at the external storage root, so each capture replaces the file left by the
        // previous one.
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "capturedscreenandroid.jpg");
        try {
            f.createNewFile();
            //write the bytes in file, closing it on every path
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
            Toast.makeText(this, "ok", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the clip at videoIndex: path and title are read from the list, the path is
     * turned into a content URI, and the controller's title is updated before the player is
     * rebuilt. The caller must already have moved videoIndex inside the list.
     */
    private void loadVideo() {
        mVideoPath = this.videos.get(videoIndex).getData();
        mVideoTitle = this.videos.get(videoIndex).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        videoControllerView.setVideoTitle(mVideoTitle);
        setupMediaPlayer();
    }

    /**
     * Resets, releases and nulls the player so every mp != null check elsewhere sees no player; a
     * second call does nothing.
     */
    private void resetPlayer() {
        if (mp != null) {
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    /**
     * Always releases any earlier player before building a new one. prepare() blocks until the
     * source is ready. On any caught failure the loading view is hidden and mp keeps an unprepared
     * player, which the null-guarded control methods still reach.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setupMediaPlayer() {
        resetPlayer();
        mp = new MediaPlayer();
        mp.setOnVideoSizeChangedListener(this);
        if (videoControllerView != null) {
            // This mean user want to change another video;
            mLoadingView.setVisibility(View.VISIBLE);
            try{
                mp.setDataSource(this, mVideoUri);
                mp.prepare();
                mp.setOnPreparedListener(this);
                mp.setOnCompletionListener(this);
                mp.setDisplay(resizeSurfaceView.getHolder());
            } catch (IllegalArgumentException | IllegalStateException | NullPointerException | IOException
                    | SecurityException e) {
                e.printStackTrace();
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            // This is first time we load the activity
            mLoadingView.setVisibility(View.VISIBLE);
            try{
                mp.setDataSource(this, mVideoUri);
                mp.prepare();
                mp.setOnPreparedListener(this);
                mp.setOnCompletionListener(this);
                mp.setDisplay(resizeSurfaceView.getHolder());
            } catch (IllegalArgumentException | IllegalStateException | NullPointerException | IOException
                    | SecurityException e) {
                e.printStackTrace();
                mLoadingView.setVisibility(View.GONE);
            }

            // The controller is built only on the first load, whether or not the video opened, so
            // back, next and previous stay at hand. Later loads take the other branch and reuse it.
            videoControllerView = new VideoControllerView.Builder(this, this)
                    .withVideoTitle(mVideoTitle)
                    .withVideoSurfaceView(resizeSurfaceView)
                    .canControlBrightness(true)
                    .canControlVolume(true)
                    .canSeekVideo(true)
                    .build((ViewGroup) findViewById(R.id.videoSurfaceContainer));
        }
    }

    /**
     * Stores the new mode and refits the surface to the device size in pixels, using the video
     * size recorded by onPrepared (0 by 0 before the first preparation).
     */
    @Override
    public void changeScreenSize(String newScreenSize) {
        mScreenSize = newScreenSize;
        resizeSurfaceView.adjustSize(ScreenUtil.getDeviceWidth(this, ScreenUtil.PIXEL), ScreenUtil.getDeviceHeight(this, ScreenUtil.PIXEL), mVideoWidth, mVideoHeight, mScreenSize);
    }

    @Override
    public void exit() {
        resetPlayer();
        finish();
    }

    @Override
    public int getCurrentPosition() {
        return mp != null ? mp.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering figure is reported; the value is 0 in every case.
        return 0;
    }

    @Override
    public int getDuration() {
        return mp != null ? mp.getDuration() : 0;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Compares only the requested orientation, so before onPrepared or a rotate request sets one,
     * this returns false even on a landscape screen.
     */
    @Override
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPlaying() {
        return mp != null ? mp.isPlaying() : false;
    }

    /**
     * Bounded by the list size: with 3 videos at index 2, 3 < 3 fails and nothing loads. The ad
     * counter call runs only when the clip really changes.
     */
    public void loadNextVideo() {
        if (videoIndex + 1 < this.videos.size()) {
            videoIndex++;
            loadVideo();
            AddBanFull.loadFullADByCounterNext(getApplicationContext());
        }
    }

    /**
     * At index 0, 0-1 >= 0 fails, so previous does nothing on the first clip.
     */
    public void loadPreviousVideo() {
        if (videoIndex - 1 >= 0) {
            videoIndex--;
            loadVideo();
            AddBanFull.loadFullADByCounterNext(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the controller is locked, and also before the first setup has
        // built a controller.
        if (videoControllerView != null && !videoControllerView.isLocked()) {
            resetPlayer();

            // Nulling the controller before super.onBackPressed makes the following
            // surfaceDestroyed release the player rather than pause it.
            videoControllerView = null;
            super.onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Relies on the controller built by the first setupMediaPlayer call.
        mIsComplete = true;
        videoControllerView.resetMediaController();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits only once onPrepared has recorded a non-zero video size.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            resizeSurfaceView.adjustSize(ScreenUtil.getDeviceWidth(this, ScreenUtil.PIXEL), ScreenUtil.getDeviceHeight(this, ScreenUtil.PIXEL), mVideoWidth, mVideoHeight, mScreenSize);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also when the system ends the activity without back: the player is released.
        resetPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; the platform rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        Bundle bundle = this.getIntent().getBundleExtra("video_info");
        try {
            // Pauses the music service's player so two players do not sound together, and records
            // in PlayManager.isPlayer that it had been playing. A null service player ends in the
            // NullPointerException catch.
            if (PlayService.mPlayer.isPlaying()){
                PlayManager.isPlayer = true;
                PlayService.mPlayer.pause();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (bundle != null) {
            // The bundle's list replaces the empty default; the index is used directly as a list
            // position.
            this.videos = (List<Video>) bundle.getSerializable("video_list");
            this.videoIndex = bundle.getInt("video_index");
            mVideoPath = this.videos.get(videoIndex).getData();
            mVideoTitle = this.videos.get(videoIndex).getTitle();

            // finish() does not return from onCreate, so the view setup below still runs for an
            // empty path.
            if (mVideoPath != null && !mVideoPath.isEmpty()) {
                mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
            } else {
                finish();
            }
        } else {
            // Without a bundle only the URI is known: videos stays empty and mVideoPath stays
            // null.
            mVideoUri = getIntent().getData();
        }

        resizeSurfaceView   = findViewById(R.id.videoSurface);
        mContentView        = findViewById(R.id.video_container);
        mLoadingView        = findViewById(R.id.loading);

        // Playback does not start here; it waits for the surface callback, since the player needs
        // a live surface to draw on.
        resizeSurfaceView.getHolder().addCallback(this);

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoControllerView.toggleControllerView();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied each time the window regains focus, so the bars are hidden again once focus
        // returns to it.
        if (hasFocus) {
            // immersive sticky fullscreen: hide navigation and status bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Swaps the loading view for the surface once the source is ready.
        mLoadingView.setVisibility(View.GONE);
        resizeSurfaceView.setVisibility(View.VISIBLE);

        mIsComplete = false;
        mVideoHeight = mediaPlayer.getVideoHeight();
        mVideoWidth = mediaPlayer.getVideoWidth();
        // Wider than tall goes landscape: 1920x1080 picks landscape and 720x1280 portrait; a
        // square video such as 1080x1080 is not wider, so it picks portrait.
        if(mVideoWidth > mVideoHeight) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Starts through the field mp, the player this listener was registered on, then lets the
        // controller update its play/pause state.
        mp.start();
        videoControllerView.togglePausePlay();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Ignored until onPrepared has stored a size. The fit always uses FIT_SCREEN against the
        // content view's current size, not mScreenSize, and the size is saved as the bounds for
        // later zooming.
        if( (mVideoHeight > 0 && mVideoWidth > 0 )) {
            resizeSurfaceView.adjustSize(mContentView.getWidth(), mContentView.getHeight(), mp.getVideoWidth(), mp.getVideoHeight(), ResizeSurfaceView.FIT_SCREEN);
            resizeSurfaceView.saveMinMaxVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }
    }

    @Override
    public void pause() {
        if (mp != null) {
            // Pauses only a playing player; an idle or finished player is left as it is.
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    @Override
    public void seek(int position) {
        if (mp != null) {
            mp.seekTo(position);
        }
    }

    @Override
    public void start() {
        if (mp != null) {
            mp.start();
            // A fresh start, including a replay after completion, clears the finished flag.
            mIsComplete = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The first surface builds the player. A surface that comes back, for example after the
        // app returns to the foreground, reattaches the kept player and resumes it.
        if (mp == null) {
            setupMediaPlayer();
        } else {
            mp.setDisplay(resizeSurfaceView.getHolder());
            mp.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity are not consumed here.
        return false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // A null controller means back was pressed, so the player is released. Otherwise it is
        // only paused and kept for surfaceCreated to resume.
        if (videoControllerView == null) {
            resetPlayer();
        } else if (mp != null) {
            mp.pause();
        }
    }

    @Override
    public void toggleRotateScreen() {
        // Flips the requested orientation between portrait and landscape, based on what
        // isLandscape reports.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void zoomVideo(String zoomType) {
        if (mp != null){
            // Passes the video's own size twice, along with the current fit mode and the zoom
            // type, then shows the resulting zoom percentage, such as "150%", on the controller.
            resizeSurfaceView.zoomVideo(mp.getVideoWidth(), mp.getVideoHeight(), mp.getVideoWidth(), mp.getVideoHeight(), mScreenSize, zoomType);
            videoControllerView.showInfo(resizeSurfaceView.getZoomPercentage() +  "%");
        }
    }
}
