/*
 * Callback that receives the clicked View through onCamaraClick.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.view.View;

public interface ScreenCamara {
    void onCamaraClick(View view);
}
