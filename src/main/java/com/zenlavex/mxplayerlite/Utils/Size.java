/*
 * Public width and height holder; onSize takes a ViewAnimator and has an empty body.
 */
package com.zenlavex.mxplayerlite.Utils;

public class Size {
    public int width;
    public int height;


    public void  onSize(ViewAnimator viewAnimator){
    }
}
