package com.nulldreams.media.service;

import android.media.MediaPlayer;

/**
 * Stand-in for the audio player library's playback service (the library is not served here):
 * mPlayer is the audio MediaPlayer, null while no audio plays.
 */
public class PlayService {

    public static MediaPlayer mPlayer;
}
