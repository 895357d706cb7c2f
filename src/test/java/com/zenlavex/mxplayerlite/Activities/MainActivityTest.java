/*
 * Drives MainActivity under Robolectric against a media store seeded by library() and against real
 * files on external storage. It checks what the lists, dialogs, title and preferences show, and
 * what was removed from disk and from the store. Each test seeds its data first, then start()
 * builds the activity and idles the main looper. Interactions go through touch(), drawer() and
 * action(); action() reads the fragment's action mode by reflection, so a long press must come
 * before it. setUp empties the hidden folders and makes AsyncTask work run inline, so every result
 * is visible as soon as its step returns.
 */
package com.zenlavex.mxplayerlite.Activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zenlavex.mxplayerlite.Lock.Constant;
import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The media library jobs, each through MainActivity as the program joins it: videos in the media
 * store (Robolectric's FakeMediaProvider), files under its external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh folder per test holds the JSON file that FirebaseDatabase.FILE_PROPERTY is pointed
     * at.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application's resolver. It is used both to seed videos and to read back which rows
     * remain after a delete or hide.
     */
    private ContentResolver resolver;
    private MainActivity activity;
    /**
     * Paths the store assigned to each seeded video, read back in video(); only library() sets
     * them.
     */
    private String alps, beach, deep, cove, cam;

    @Before
    public void setUp() throws IOException {
        File json = tmp.newFile("firebase.json");
        // The banner and full values here are what startShowsFoldersAndStoresAdIds expects to find
        // in the DATA preferences.
        Files.write(json.toPath(), "{\"videoplayer_mxplayer\":{\"banner\":\"ban-7\",\"full\":\"full-7\",\"app_id\":\"app-7\"}}".getBytes(UTF_8));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, json.getPath());
        // AsyncTasks run on the calling thread, so work the activity hands to them is finished
        // before the next assertion instead of staying queued.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The hidden folders are fixed at first use of Constant, so they outlive a test.
        for (String dir : new String[]{Constant.hideVideo, Constant.hideMy}) {
            File[] files = new File(dir).listFiles();
            // The null check covers a folder that does not exist yet. Each entry is deleted,
            // including the empty folders that the copy-failure test places there.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            // The folder is recreated so tests can write into it at once.
            new File(dir).mkdirs();
        }
    }

    @After
    public void tearDown() {
        // Cleared so the property set in setUp does not carry over into other test classes.
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
    }

    @Test
    public void startShowsFoldersAndStoresAdIds() throws IOException {
        library();
        start();

        // The total label comes after two spaces. Trip holds Alps and Beach, giving "Trip 2" plus
        // the label. Sub counts only Deep, so a subfolder is counted on its own and not inside its
        // parent. Rows come out in name order.
        String total = "  " + activity.getString(R.string.total);
        assertEquals(asList("Camera 1" + total, "Sub 1" + total, "Trip 2" + total, "Trip2 1" + total),
                rows(R.id.rv_folders, R.id.tv_folder_name, R.id.tv_total_videos));
        SharedPreferences data = activity.getSharedPreferences("DATA", 0);
        assertEquals("ban-7", data.getString("banner", null));
        assertEquals("full-7", data.getString("full", null));
    }

    @Test
    public void tapFolderListsItsOwnVideosAndBackReturns() throws IOException {
        library();
        start();

        // Position 2 in the name-ordered list is Trip. 3661000 ms is 1 h 1 min 1 s, shown as
        // "1:01:01", and 65000 ms is "1:05". Alps takes its resolution from the width and height
        // columns, Beach from the resolution column, and Alps is listed first even though it was
        // inserted second.
        tap(R.id.rv_folders, 2);
        assertEquals(asList("Alps 1:01:01 1920x1080", "Beach 1:05 640x480"),
                rows(R.id.rv_videos, R.id.tv_title, R.id.tv_duration, R.id.tv_resolution));
        assertEquals("Trip", title());

        // Back: what Activity.onBackPressed does first (Robolectric's shadow of it only finishes).
        activity.getFragmentManager().popBackStackImmediate();
        assertEquals(asList("Camera", "Sub", "Trip", "Trip2"), rows(R.id.rv_folders, R.id.tv_folder_name));
        assertEquals(activity.getString(R.string.folders), title());
    }

    @Test
    public void drawerAllVideosListsEveryVideo() throws IOException {
        library();
        start();

        drawer(R.id.nav_all_videos);
        // Every video from every folder is listed in title order, not in insertion order.
        assertEquals(asList("Alps", "Beach", "Cam", "Cove", "Deep"), rows(R.id.rv_videos, R.id.tv_title));
        assertEquals(activity.getString(R.string.all_videos), title());
    }

    @Test
    public void longPressFolderShowsDetailsAndDeletesOnlyWhenConfirmed() throws IOException {
        library();
        start();
        // Trip's path is taken from Alps's stored path, since the store decided where the folder
        // lies.
        String trip = new File(alps).getParent();

        longPress(R.id.rv_folders, 2);
        Dialog details = action(R.id.menu_details);
        // The size counts only Trip's own files: 2500 + 1500 = 4000 bytes, and 4000/1024 = 3.9
        // KiB. Adding Sub's 100 bytes would have given 4.0.
        assertEquals(asList("Trip", trip, "2", "3.9 KiB"), texts(details, R.id.folder_name, R.id.folder_path, R.id.total_videos, R.id.size));
        click(details, R.id.btn_ok);
        // While the action mode is on, tapping Trip2 adds it to the selection, and details switch
        // to the many-item dialog. It shows "2" for two folders, not the three videos, and 4000 +
        // 200 = 4200 bytes, which is 4.1 KiB.
        longPress(R.id.rv_folders, 2);
        tap(R.id.rv_folders, 3);
        details = action(R.id.menu_details);
        assertEquals(asList("2", "4.1 KiB"), texts(details, R.id.total_selected, R.id.video_size));
        click(details, R.id.btn_ok);

        longPress(R.id.rv_folders, 2);
        // Cancel keeps the selection and the action mode, which is why the delete below needs no
        // new long press.
        click(action(R.id.menu_delete), R.id.btn_cancel);
        assertEquals(4, rows(R.id.rv_folders, R.id.tv_folder_name).size());
        assertTrue(new File(alps).exists() && new File(beach).exists());
        click(action(R.id.menu_delete), R.id.btn_ok);

        // Only Trip's own files and store rows go; Sub's Deep survives. storedPaths, sorted by
        // title, leaves Cam, Cove and Deep.
        assertEquals(asList("Camera", "Sub", "Trip2"), rows(R.id.rv_folders, R.id.tv_folder_name));
        assertFalse(new File(alps).exists() || new File(beach).exists());
        assertTrue(new File(deep).exists() && new File(cove).exists());
        assertEquals(asList(cam, cove, deep), storedPaths());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void longPressVideoPlaysDetailsDeletesAndHides() throws IOException {
        library();
        start();
        tap(R.id.rv_folders, 2);

        // Position 1 in Trip is Beach, so the player gets index 1 of the folder's two videos in
        // the order they are shown.
        longPress(R.id.rv_videos, 1);
        action(R.id.menu_play);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        Bundle info = started.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        assertEquals(asList(alps, beach), paths((List<Video>) info.getSerializable("video_list")));
        // The action mode outlives play, so this tap adds Alps to the selection; 2500 + 1500 bytes
        // again gives 3.9 KiB.
        tap(R.id.rv_videos, 0);
        Dialog details = action(R.id.menu_details);
        assertEquals(asList("2", "3.9 KiB"), texts(details, R.id.total_selected, R.id.video_size));
        click(details, R.id.btn_ok);

        longPress(R.id.rv_videos, 0);
        details = action(R.id.menu_details);
        // 2500/1024 = 2.44, shown as 2.4 KiB.
        assertEquals(asList("Alps", alps, "1:01:01", "1920x1080", "2.4 KiB"), texts(details,
                R.id.video_title, R.id.video_path, R.id.video_duration, R.id.video_resolution, R.id.video_size));
        click(details, R.id.btn_ok);

        longPress(R.id.rv_videos, 0);
        click(action(R.id.menu_delete), R.id.btn_ok);
        // Deleting one video removes both its file and its store row.
        assertEquals(asList("Beach"), rows(R.id.rv_videos, R.id.tv_title));
        assertFalse(new File(alps).exists());
        assertEquals(asList(beach, cam, cove, deep), storedPaths());

        longPress(R.id.rv_videos, 0);
        click(action(R.id.menu_hide), R.id.btn_ok);
        assertEquals(0, rows(R.id.rv_videos, R.id.tv_title).size());
        // Hiding copies the file into Constant.hideVideo under the same name with the same bytes,
        // then drops the original file and its row.
        assertArrayEquals("Beach".getBytes(UTF_8), Files.readAllBytes(new File(Constant.hideVideo, new File(beach).getName()).toPath()));
        assertFalse(new File(beach).exists());
        assertEquals(asList(cam, cove, deep), storedPaths());
    }

    @Test
    public void drawerHiddenListsHiddenFilesThatUnhideAndDelete() throws IOException {
        // write() makes each file's bytes its own name.
        write(new File(Constant.hideVideo, "a.mp4"));
        write(new File(Constant.hideVideo, "b.mp4"));
        start();

        drawer(R.id.nav_hidden);
        // The hidden list reads Constant.hideVideo and shows b.mp4 before a.mp4.
        assertEquals(asList("b.mp4", "a.mp4"), rows(R.id.hide_videos, R.id.tv_title));
        assertEquals(activity.getString(R.string.hidden), title());

        longPress(R.id.hide_videos, 0);
        // Unhide moves the file to Constant.hideMy and takes it off the list.
        click(action(R.id.Unhide), R.id.btn_ok);
        assertEquals(asList("a.mp4"), rows(R.id.hide_videos, R.id.tv_title));
        assertTrue(new File(Constant.hideMy, "b.mp4").exists());
        assertFalse(new File(Constant.hideVideo, "b.mp4").exists());

        longPress(R.id.hide_videos, 0);
        // Delete removes the remaining hidden file from disk.
        click(action(R.id.Delete), R.id.btn_ok);
        assertEquals(0, rows(R.id.hide_videos, R.id.tv_title).size());
        assertFalse(new File(Constant.hideVideo, "a.mp4").exists());
    }

    @Test
    public void aVideoThatCannotBeCopiedStaysWhereItWas() throws IOException {
        library();
        write(new File(Constant.hideVideo, "c.mp4"));
        // Folders of the same names stand where the copies would go.
        new File(Constant.hideMy, "c.mp4").mkdir();
        start();

        drawer(R.id.nav_hidden);
        longPress(R.id.hide_videos, 0);
        click(action(R.id.Unhide), R.id.btn_ok);
        // A folder stands where the copy would land, so the unhide fails and c.mp4 stays both
        // listed and in place.
        assertEquals(asList("c.mp4"), rows(R.id.hide_videos, R.id.tv_title));
        assertTrue(new File(Constant.hideVideo, "c.mp4").exists());

        // Hiding is blocked the same way: with a folder named like Beach's file in the hidden
        // folder, Beach keeps its file and its list row.
        new File(Constant.hideVideo, new File(beach).getName()).mkdir();
        drawer(R.id.nav_folders);
        tap(R.id.rv_folders, 2);
        // Back in the folders, position 2 is Trip again, and position 1 in it is Beach.
        longPress(R.id.rv_videos, 1);
        click(action(R.id.menu_hide), R.id.btn_ok);
        assertEquals(asList("Alps", "Beach"), rows(R.id.rv_videos, R.id.tv_title));
        assertTrue(new File(beach).exists());
    }

    @Test
    public void unhiddenFolderListsItsFilesFromDisk() throws IOException {
        File x = new File(Constant.hideMy, "x.mp4");
        File y = new File(Constant.hideMy, "y.mp4");
        write(x);
        write(y);
        // As the device's scanner would, the store holds only one of them.
        Uri row = insert("Movies", "y", 1000, 10);
        ContentValues moved = new ContentValues();
        moved.put(MediaStore.Video.Media.DATA, y.getPath());
        resolver.update(row, moved, null, null);
        start();
        // The single stored row lies in Constant.hideMy, and that folder is listed under
        // Constant.unhideVideoName instead of its directory name.
        assertEquals(asList(Constant.unhideVideoName), rows(R.id.rv_folders, R.id.tv_folder_name));

        // x.mp4 has no store row yet is listed, and names carry their extensions, both of which
        // follow from reading the folder's files.
        tap(R.id.rv_folders, 0);
        // Read from disk, they have no duration or resolution to show.
        assertEquals(asList("y.mp4  ", "x.mp4  "), rows(R.id.rv_videos, R.id.tv_title, R.id.tv_duration, R.id.tv_resolution));
        assertEquals(Constant.unhideVideoName, title());
    }

    /** Five videos in four folders, Trip holding two, its subfolder Sub and its sibling Trip2 one each. */
    private void library() throws IOException {
        // The store derives each path from RELATIVE_PATH and the display name. Durations are in ms
        // and sizes in bytes; they feed the list and details checks.
        beach = video(insert("Movies/Trip", "Beach", 65000, 1500), "resolution", "640x480");
        alps = video(insert("Movies/Trip", "Alps", 3661000, 2500), "width", "1920", "height", "1080");
        deep = video(insert("Movies/Trip/Sub", "Deep", 1000, 100), "resolution", "320x240");
        cove = video(insert("Movies/Trip2", "Cove", 2000, 200), "resolution", "320x240");
        cam = video(insert("DCIM/Camera", "Cam", 5000, 300), "resolution", "1280x720");
    }

    /**
     * Returns the new row's content Uri and leaves the file path to the store.
     */
    private Uri insert(String folder, String title, long durationMs, long size) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        v.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.SIZE, size);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Sets the row's other columns, writes its file (its bytes are its title) and returns its path. */
    private String video(Uri row, String... columns) throws IOException {
        ContentValues v = new ContentValues();
        // Columns come as name/value pairs, so the loop steps by two; an odd count would index
        // past the array.
        for (int i = 0; i < columns.length; i += 2) {
            v.put(columns[i], columns[i + 1]);
        }
        resolver.update(row, v, null, null);
        // DATA is read back because the store, not the test, chose the path.
        Cursor c = resolver.query(row, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        // The parent folder may not exist yet on external storage.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(c.getString(1).getBytes(UTF_8));
        }
        c.close();
        return path;
    }

    private static void write(File file) throws IOException {
        Files.write(file.toPath(), file.getName().getBytes(UTF_8));
    }

    private List<String> storedPaths() {
        List<String> paths = new ArrayList<>();
        // Sorting by TITLE makes the expected lists independent of insertion order, for example
        // Beach, Cam, Cove, Deep.
        Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.TITLE);
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
        return paths;
    }

    private static List<String> paths(List<Video> videos) {
        List<String> paths = new ArrayList<>();
        for (Video video : videos) {
            // getData holds a video's path, which is compared with the seeded paths.
            paths.add(video.getData());
        }
        return paths;
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible; idle()
        // then runs what it posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Runs every main-looper task due within the next second, so delayed posts and layouts
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The texts of each row, by adapter position, joined by spaces. */
    private List<String> rows(int list, int... textIds) {
        // Each position is scrolled into view and idled because findViewByPosition finds only rows
        // that are laid out. Every id after the first adds a space, even for empty text, so
        // "y.mp4", "", "" gives "y.mp4  ".
        idle();
        RecyclerView rv = (RecyclerView) activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            idle();
            View row = rv.getLayoutManager().findViewByPosition(i);
            StringBuilder text = new StringBuilder();
            for (int id : textIds) {
                text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private void longPress(int list, int position) {
        // Held 100 ms past the system long-press timeout, so the long-press check posted on the
        // down event runs before the lift.
        touch(list, position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private void tap(int list, int position) {
        // A zero hold lifts the finger before the long-press timeout, so it counts as a click.
        touch(list, position, 0);
    }

    /** A finger down on the row, held for holdMs, then lifted, as the RecyclerView receives it. */
    private void touch(int list, int position, long holdMs) {
        RecyclerView rv = (RecyclerView) activity.findViewById(list);
        View row = rv.getLayoutManager().findViewByPosition(position);
        // A row's bounds are relative to the RecyclerView, which receives the events, so the
        // centre is in its coordinates. The row must be laid out, or findViewByPosition gives
        // null.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by holdMs is what lets a posted long-press callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks the item from the current fragment's action mode, as its menu would, and returns the dialog it shows. */
    private Dialog action(int item) {
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
        // The fragment keeps its action mode in a private field named actionMode.
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        mode.getMenu().performIdentifierAction(item, 0);
        idle();
        // Returns the latest dialog shown anywhere; menu_play shows none, and callers ignore the
        // result there.
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(Dialog dialog, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
    }
}
