package com.zenlavex.mxplayerlite.Models;

/**
 * A folder that holds videos, with their count and their total size in bytes.
 */
public class Folder {

    private final String name;
    private final String path;
    private int totalVideos;
    /**
     * A long, since a folder's summed sizes can pass the int limit of about 2 GiB.
     */
    private long totalSize;

    /**
     * Starts at no videos and 0 bytes; foldersOf counts each video in through addVideo.
     */
    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * The folder's absolute path.
     */
    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Counts one more video of the given size in bytes.
     */
    public void addVideo(long size) {
        totalVideos++;
        totalSize += size;
    }
}
