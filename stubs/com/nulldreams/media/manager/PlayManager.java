package com.nulldreams.media.manager;

/**
 * Stand-in for the audio player library's play manager (the library is not served here):
 * isPlayer records that its audio was playing when a video took over, so the video screens resume
 * it when they come back.
 */
public class PlayManager {

    public static boolean isPlayer;
}
