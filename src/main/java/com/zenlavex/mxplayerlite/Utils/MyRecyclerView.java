/*
 * RecyclerView that cuts vertical fling speed to 90 percent before the standard fling runs, while
 * horizontal velocity passes through unchanged.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {

    Context context;

    public MyRecyclerView(Context context) {
        super(context);
        this.context=context;
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // manage velocity on fling
    @Override
    public boolean fling(int velocityX, int velocityY)
    {

        // The compound assignment truncates back to int: 1000 becomes 900, and 15 becomes 13.
        velocityY*=0.9;

        return super.fling(velocityX, velocityY);
    }

}
