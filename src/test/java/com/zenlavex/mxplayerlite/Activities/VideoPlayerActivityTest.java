/*
 * Plays videos in VideoPlayerActivity under Robolectric with a shadow MediaPlayer. It checks the
 * controls, the player's state and source, the orientation, the surface size, and the system
 * settings that gestures change. videos() seeds three store rows with files and registers each
 * content Uri as a one-minute medium; play() or a view intent then starts the activity.
 * Robolectric neither creates the surface nor completes preparation, so open() calls the surface
 * callbacks and prepared() sets the video size and fires the prepared listener, then idles the
 * main looper. Gestures go through swipe(), which feeds a whole touch sequence to the activity
 * window.
 */
package com.zenlavex.mxplayerlite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * Content Uris of the seeded videos, in the same order as the list videos() returns. Tests
     * compare them with the player's source.
     */
    private final List<Uri> uris = new ArrayList<>();
    /**
     * Set by open(); every helper below reads it, so open() or start() must run first.
     */
    private VideoPlayerActivity activity;

    /** Three one-minute videos in the media store, put there as a camera app would. */
    private ArrayList<Video> videos() throws IOException {
        ArrayList<Video> videos = new ArrayList<>();
        for (String title : new String[]{"Beach", "Hills", "Lake"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
            // All three share one folder; the store decides each full path.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Trip");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Video video = new Video();
            try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                video.setData(cursor.getString(0));
            }
            // The store names the file; the app that made the video writes it.
            new File(video.getData()).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(video.getData())) {
                // 64 zero bytes, since only the file's existence matters; the length comes from
                // the registered media info.
                out.write(new byte[64]);
            }
            video.setTitle(title);
            videos.add(video);
            uris.add(uri);
            // The medium is registered under the content Uri, lasting 60000 ms with no preparation
            // delay. The tests expect the player to be given that Uri.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        return videos;
    }

    /** Starts the player as the videos list does. */
    private void play(ArrayList<Video> videos, int index) {
        Bundle bundle = new Bundle();
        // The same keys the videos list uses: video_index and video_list, inside the video_info
        // bundle.
        bundle.putInt("video_index", index);
        bundle.putSerializable("video_list", videos);
        start(new Intent(app, VideoPlayerActivity.class).putExtra("video_info", bundle));
    }

    /** Starts the activity, then delivers its surface and its player's prepared event. */
    private void start(Intent intent) {
        open(intent);
        prepared(640, 360);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Robolectric gives the SurfaceView a fake holder and never creates a surface, so each
        // registered callback is told by hand that one exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.resizeSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private void prepared(int width, int height) {
        ShadowMediaPlayer player = shadowOf(activity.mp);
        // The shadow keeps the video size in private fields. 640x360 is wider than tall, and the
        // orientation checks rely on that.
        ReflectionHelpers.setField(player, "videoWidth", width);
        ReflectionHelpers.setField(player, "videoHeight", height);
        player.invokePreparedListener();
        looper.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** A finger put down at (x, y) of the window, moved by (dx, dy) in steps, then lifted. */
    private void swipe(float x, float y, float dx, float dy) {
        // Four moves, each a quarter of the way and 10 ms apart, then the lift at 50 ms;
        // coordinates are window pixels.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        looper.idle();
    }

    private void tap() {
        // A zero-length swipe at mid-width, a third of the way down, which the activity takes as a
        // tap that toggles the controls.
        swipe(width() / 2f, height() / 3f, 0, 0);
    }

    private int width() {
        return activity.getWindow().getDecorView().getWidth();
    }

    private int height() {
        return activity.getWindow().getDecorView().getHeight();
    }

    @Test
    public void playsTheVideoAtTheIndexWithItsTitleInItsOrientation() throws IOException {
        play(videos(), 1);

        // Index 1 is Hills. Its 640x360 size gives landscape.
        assertEquals(uris.get(1), shadowOf(activity.mp).getSourceUri());
        assertTrue(activity.mp.isPlaying());
        assertEquals("Hills", text(R.id.controller_title));
        assertEquals("Pause", text(R.id.controller_play));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void playPauseAndTheSeekBarDriveThePlayer() throws IOException {
        play(videos(), 0);

        click(R.id.controller_play);
        assertFalse(activity.mp.isPlaying());
        assertEquals("Play", text(R.id.controller_play));
        // A key step on the seek bar moves a twentieth of the minute.
        activity.findViewById(R.id.controller_seek_bar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        looper.idle();
        assertEquals(3000, activity.mp.getCurrentPosition());
        assertEquals("0:03", text(R.id.controller_position));
        click(R.id.controller_play);
        assertTrue(activity.mp.isPlaying());
        assertEquals("Pause", text(R.id.controller_play));

        // After completion the hidden controls show, and play starts over from the start.
        tap();
        // The completion fires while the controls are hidden by the tap above.
        shadowOf(activity.mp).invokeCompletionListener();
        assertTrue(shown(R.id.controller_play));
        assertEquals("Play", text(R.id.controller_play));
        click(R.id.controller_play);
        looper.idle();
        assertTrue(activity.mp.isPlaying());
        // After completion, play restarts at 0, not at the end.
        assertEquals(0, activity.mp.getCurrentPosition());
    }

    @Test
    public void theSeekBarKeepsCurrentOnlyWhileShownAndPlaying() throws IOException {
        play(videos(), 0);

        looper.idleFor(Duration.ofMillis(2500));
        // After 2500 ms the label reads 0:02, so seconds are cut, not rounded.
        assertEquals("0:02", text(R.id.controller_position));
        assertEquals("1:00", text(R.id.controller_duration));
        tap();
        assertFalse(shown(R.id.controller_position));
        looper.idleFor(Duration.ofSeconds(2));
        // While the controls are hidden the label is not refreshed: 4500 ms have played, yet it
        // still reads 0:02 until the tap shows it as 0:04.
        assertEquals("0:02", text(R.id.controller_position));
        tap();
        assertEquals("0:04", text(R.id.controller_position));

        // Played to its end, the player completes by itself and the updates stop with it.
        looper.idleFor(Duration.ofMinutes(1));
        assertEquals("Play", text(R.id.controller_play));
        // Nothing is left queued on the main looper, so the periodic update is not scheduled again
        // after completion.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void nextAndPreviousLoadTheNeighboursButStopAtTheEnds() throws IOException {
        play(videos(), 1);

        click(R.id.controller_next);
        // Lake's 360x640 is taller than wide, so the orientation turns portrait.
        prepared(360, 640);
        assertEquals(uris.get(2), shadowOf(activity.mp).getSourceUri());
        assertTrue(activity.mp.isPlaying());
        assertEquals("Lake", text(R.id.controller_title));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        MediaPlayer last = activity.mp;
        click(R.id.controller_next);
        // At the last index, next keeps the same MediaPlayer object and loads nothing.
        assertSame(last, activity.mp);
        assertEquals("Lake", text(R.id.controller_title));

        click(R.id.controller_previous);
        // Two steps back from Lake reach Beach at index 0, without preparing the video in between.
        click(R.id.controller_previous);
        assertEquals(uris.get(0), shadowOf(activity.mp).getSourceUri());
        assertEquals("Beach", text(R.id.controller_title));
        MediaPlayer first = activity.mp;
        click(R.id.controller_previous);
        assertSame(first, activity.mp);
    }

    @Test
    public void backDoesNothingWhileLockedAndClosesOnceUnlocked() throws IOException {
        play(videos(), 0);
        AudioManager audio = app.getSystemService(AudioManager.class);

        click(R.id.controller_lock);
        assertEquals("Unlock", text(R.id.controller_lock));
        assertFalse(shown(R.id.controller_play));
        // Unlocked, a swipe up a third of the height on the right would raise the volume; locked,
        // it stays at 0.
        swipe(width() * 0.75f, height() * 0.6f, 0, -height() / 3f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressBack();
        assertFalse(activity.isFinishing());

        click(R.id.controller_lock);
        assertTrue(shown(R.id.controller_play));
        pressBack();
        assertTrue(activity.isFinishing());
        // Closing releases the player and clears the field.
        assertNull(activity.mp);
    }

    @Test
    public void aVideoThatWillNotOpenKeepsTheControlsAndBackCloses() throws IOException {
        ArrayList<Video> videos = videos();
        final DataSource beach = DataSource.toDataSource(app, uris.get(0));
        ShadowMediaPlayer.addException(beach, new IOException("not a video"));
        // A device's player tells no length without a video; Robolectric's needs one to read.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.doSetDataSource(beach);
            }
        });
        Bundle bundle = new Bundle();
        // No video_index is put, so Bundle.getInt returns its default 0 and Beach is chosen.
        bundle.putSerializable("video_list", videos);
        open(new Intent(app, VideoPlayerActivity.class).putExtra("video_info", bundle));

        // After the failed open the loading indicator is hidden, and the title still shows.
        assertFalse(shown(R.id.loading));
        assertEquals("Beach", text(R.id.controller_title));
        pressBack();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends both a down and an up, as a real key press delivers both.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void screenSizeAndZoomResizeTheSurface() throws IOException {
        play(videos(), 0);
        // The player tells the video's size; the screen is Robolectric's 320x470 px.
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(activity.mp, "mOnVideoSizeChangedListener");
        // Fit Screen is limited by the 320 width: 360*320/640 = 180. Crop fills the 470 height:
        // 640*470/360 = 835.6, so 836. Zoom in gives 920x517, which is 1.1 times each side, and
        // 920/640 = 143.75 shows as 144%. Zoom out returns to 836x470, and 836/640 = 130.6 shows
        // as 131%.
        sizeListener.onVideoSizeChanged(activity.mp, 640, 360);
        assertEquals("Fit Screen", text(R.id.controller_screen_size));
        assertEquals("320x180", surfaceSize());

        click(R.id.controller_screen_size);
        assertEquals("Crop", text(R.id.controller_screen_size));
        assertEquals("836x470", surfaceSize());
        click(R.id.controller_zoom_in);
        assertEquals("920x517", surfaceSize());
        assertEquals("144%", text(R.id.controller_info));
        click(R.id.controller_zoom_out);
        assertEquals("836x470", surfaceSize());
        assertEquals("131%", text(R.id.controller_info));

        // Stretch and Original, then round to Fit Screen again.
        click(R.id.controller_screen_size);
        click(R.id.controller_screen_size);
        click(R.id.controller_screen_size);
        assertEquals("Fit Screen", text(R.id.controller_screen_size));
        assertEquals("320x180", surfaceSize());
    }

    private String surfaceSize() {
        return activity.resizeSurfaceView.getLayoutParams().width + "x" + activity.resizeSurfaceView.getLayoutParams().height;
    }

    @Test
    public void theCameraWritesTheCaptureAtTheStorageRoot() throws IOException {
        play(videos(), 0);
        // The capture goes to a fixed name under the external storage root. It is checked absent
        // first, so the size check shows that this click wrote it.
        File capture = new File(Environment.getExternalStorageDirectory(), "capturedscreenandroid.jpg");
        assertFalse(capture.exists());

        click(R.id.controller_camera);
        assertTrue(capture.length() > 0);
    }

    @Test
    public void aViewIntentPlaysItsVideoAlone() throws IOException {
        videos();
        // A view intent carries only Lake's Uri and no list.
        start(new Intent(Intent.ACTION_VIEW, uris.get(2)));

        assertEquals(uris.get(2), shadowOf(activity.mp).getSourceUri());
        assertTrue(activity.mp.isPlaying());
        MediaPlayer player = activity.mp;
        click(R.id.controller_next);
        click(R.id.controller_previous);
        // With a single video, next and previous both leave the same player in place.
        assertSame(player, activity.mp);
    }

    @Test
    public void swipesSeekAndSetBrightnessAndVolume() throws IOException {
        play(videos(), 0);
        // Paused first, so playback does not move the position during the swipes.
        click(R.id.controller_play);

        // Across half the width: half a minute on.
        swipe(width() * 0.25f, height() * 0.6f, width() / 2f, 0);
        // The swipe starts from position 0.
        assertEquals(30000, activity.mp.getCurrentPosition());
        assertEquals("0:30", text(R.id.controller_info));

        // Up a quarter of the height: a quarter more, from the system's brightness on the left...
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        swipe(width() * 0.25f, height() * 0.6f, 0, -height() / 4f);
        // 102 of the 0 to 255 range is 0.4; adding 0.25 gives 0.65.
        assertEquals(0.65f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("Brightness 65%", text(R.id.controller_info));

        // ...and of the music volume's 15 steps on the right.
        swipe(width() * 0.75f, height() * 0.6f, 0, -height() / 4f);
        // A quarter of 15 is 3.75, which lands on 4 from 0; 4/15 is 26.7%, shown as 26%.
        assertEquals(4, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume 26%", text(R.id.controller_info));
    }
}
