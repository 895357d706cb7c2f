package com.zenlavex.mxplayerlite.Utils;

/**
 * The type of the player's subtitle field; nothing sets or calls it.
 */
public class SubtitleView {
}
