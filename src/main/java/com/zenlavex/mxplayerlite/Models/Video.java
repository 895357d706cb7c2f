package com.zenlavex.mxplayerlite.Models;

import com.zenlavex.mxplayerlite.Utils.TheUtility;

import java.io.Serializable;

/**
 * One video: its media store row, or only a path, name and title for a file that the store does
 * not hold (a hidden one). Serializable, since lists of videos travel to the player in a Bundle.
 */
public class Video implements Serializable {

    /**
     * The media store row id; 0 while never set.
     */
    private long _ID;
    /**
     * The file's path from the store's DATA column; foldersOf groups videos by its parent folder.
     */
    private String data;
    private String title;
    public String name;
    private String duration;
    /**
     * Text such as "1920x1080", or null when the store knows no size.
     */
    private String resolution;
    /**
     * Already formatted for the device's locale and time zone, so it is not meant to be parsed or
     * sorted.
     */
    private String dateAdded;
    private String mime;
    private long size;

    public long get_ID() {
        return _ID;
    }

    public void set_ID(long _ID) {
        this._ID = _ID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The duration as text, such as "3:05" or "1:02:03"; null when unknown.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    /**
     * The size in bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Binary units, e.g. a size of 1536 gives "1.5 KiB".
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }
}
