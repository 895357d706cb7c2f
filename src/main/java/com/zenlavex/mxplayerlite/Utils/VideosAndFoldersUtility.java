/*
 * Queries the media store's external video table with one fixed projection and turns each row into
 * a Video with a formatted duration, resolution and date, sorted by title without regard to case.
 * fetchVideosByFolder narrows that query with a LIKE on the path and then keeps only direct
 * children. foldersOf groups any list of videos by parent directory. deleteFolders combines these:
 * it fetches each folder's videos, deletes their files, then removes their rows through
 * deleteVideos.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenlavex.mxplayerlite.Models.Folder;
import com.zenlavex.mxplayerlite.Models.Video;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and deletes the device's videos through the media store.
 */
public class VideosAndFoldersUtility {

    private static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * fetchVideos reads these columns by index 0 to 10, so adding or reordering a column here
     * means shifting those indices too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE};

    private final Context context;

    public VideosAndFoldersUtility(Context context) {
        this.context = context;
    }

    /**
     * Every video in the media store, by title.
     */
    public List<Video> fetchAllVideos() {
        // A null selection and null arguments match every row.
        return fetchVideos(null, null);
    }

    /**
     * The videos that lie directly in the folder at folderPath, not in its subfolders.
     */
    public List<Video> fetchVideosByFolder(String folderPath) {
        // With folderPath "/sdcard/Movies" the pattern is "/sdcard/Movies/%", which also matches
        // "/sdcard/Movies/Old/a.mp4"; the loop drops that video because its parent is
        // "/sdcard/Movies/Old". folderPath must have no trailing slash, or no parent ever equals
        // it and the result is empty.
        List<Video> videos = fetchVideos(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{folderPath + "/%"});
        // LIKE also matches the subfolders' files, and "_" in the path matches any character.
        for (Iterator<Video> it = videos.iterator(); it.hasNext(); ) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing from the list inside a for-each loop would throw.
            if (!folderPath.equals(new File(it.next().getData()).getParent())) {
                it.remove();
            }
        }
        return videos;
    }

    /**
     * The folders that hold the given videos, each with its count and total size, by name.
     */
    public static List<Folder> foldersOf(List<Video> videos) {
        // Keyed by absolute path, so two folders with the same name in different places stay
        // separate.
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : videos) {
            File parent = new File(video.getData()).getParentFile();
            Folder folder = folders.get(parent.getAbsolutePath());
            if (folder == null) {
                folder = new Folder(parent.getName(), parent.getAbsolutePath());
                folders.put(parent.getAbsolutePath(), folder);
            }
            // Two videos of 1000 and 500 bytes in one directory give a single Folder with 2 videos
            // and 1500 bytes.
            folder.addVideo(video.getSize());
        }
        List<Folder> list = new ArrayList<>(folders.values());
        // Collections.sort is stable, so folders with equal names keep the order in which they
        // were first met, which is the title order of their first video.
        Collections.sort(list, new Comparator<Folder>() {
            @Override
            public int compare(Folder lhs, Folder rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return list;
    }

    /**
     * Removes the media store rows of these ids; the files stay.
     */
    public void deleteVideos(List<Long> videoIds) {
        ContentResolver resolver = context.getContentResolver();
        // One resolver delete per id; an empty list does nothing.
        for (long id : videoIds) {
            resolver.delete(ContentUris.withAppendedId(VIDEOS_URI, id), null, null);
        }
    }

    /**
     * Deletes the videos of each folder, their files and their rows.
     */
    public void deleteFolders(List<String> folderPaths) {
        // Ids from every folder are collected, and their rows are removed only after all the files
        // have been deleted.
        List<Long> videoIds = new ArrayList<>();
        for (String folderPath : folderPaths) {
            // This queries the store once per folder path.
            for (Video video : fetchVideosByFolder(folderPath)) {
                new File(video.getData()).delete();
                videoIds.add(video.get_ID());
            }
        }
        deleteVideos(videoIds);
    }

    private List<Video> fetchVideos(String selection, String[] selectionArgs) {
        List<Video> videos = new ArrayList<>();
        // The sort is done by the store in SQL, not in Java.
        Cursor cursor = context.getContentResolver().query(VIDEOS_URI, PROJECTION, selection, selectionArgs,
                MediaStore.Video.Media.TITLE + " COLLATE NOCASE");
        // The resolver can return null; the caller then gets an empty list.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                Video video = new Video();
                video.set_ID(cursor.getLong(0));
                video.setData(cursor.getString(1));
                video.setTitle(cursor.getString(2));
                video.setName(cursor.getString(3));
                long duration = cursor.getLong(4);
                // A duration of 185000 ms becomes "3:05"; a duration of 0 or less stores null
                // rather than "0:00".
                video.setDuration(duration > 0 ? TheUtility.formatDuration(duration) : null);
                String resolution = cursor.getString(5);
                // When the store has no resolution text, it is built from width and height, e.g.
                // 1920 and 1080 give "1920x1080"; a width of 0 leaves it null.
                if (resolution == null && cursor.getInt(6) > 0) {
                    resolution = cursor.getInt(6) + "x" + cursor.getInt(7);
                }
                video.setResolution(resolution);
                // DATE_ADDED is in seconds since the epoch and Date takes milliseconds, hence the
                // multiplication by 1000; the result is formatted in the device's default locale
                // and time zone.
                video.setDateAdded(DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(8) * 1000)));
                video.setMime(cursor.getString(9));
                video.setSize(cursor.getLong(10));
                videos.add(video);
            }
        } finally {
            // The cursor is closed even if reading a column throws.
            cursor.close();
        }
        return videos;
    }
}
