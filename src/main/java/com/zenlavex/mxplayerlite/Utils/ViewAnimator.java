package com.zenlavex.mxplayerlite.Utils;

/**
 * The type that Size.onSize takes; nothing builds or calls it.
 */
public class ViewAnimator {
}
