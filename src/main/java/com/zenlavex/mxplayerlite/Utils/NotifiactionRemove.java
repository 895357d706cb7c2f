/*
 * Cancels every notification this app has posted, using NotificationManagerCompat built from the
 * given Activity.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.app.Activity;
import android.support.v4.app.NotificationManagerCompat;

public class NotifiactionRemove {

    public static void NotiRemove(Activity context){
        NotificationManagerCompat notificationManagerCompat=NotificationManagerCompat.from(context);
        notificationManagerCompat.cancelAll();
    }
}
