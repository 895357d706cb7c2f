package com.zenlavex.mxplayerlite.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {

    /**
     * The media store uri of the video at this file, or a file uri when the store does not hold
     * it (a hidden or unhidden video).
     */
    public static Uri getVideoContentUri(Context context, File file) {
        // Matches DATA exactly, so the path must be written as the store keeps it, absolute and
        // with the same case.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // Also the result when the query gives no cursor at all.
        return Uri.fromFile(file);
    }

    /**
     * The path of the media store's thumbnail for the video at this content uri, or null when the
     * store has none.
     */
    public static String getThumbnailPathForLocalFile(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read when the store holds several thumbnails for the video.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
