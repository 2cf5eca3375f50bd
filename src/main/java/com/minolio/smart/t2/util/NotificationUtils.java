/*
 * Posts status-bar notifications that play a sound bundled as a raw resource. Both
 * showNotification overloads use the alarm sound and notification id 123, so each replaces any
 * notification shown under that id. showNomalNotification uses the dm3 sound and id 1. The
 * overloads taking a device and an activity class open that activity when tapped, passing the
 * device as the "_device" extra.
 */
package com.minolio.smart.t2.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;

public class NotificationUtils {


    public static void showNotification(Context context,String title,String content){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Builds an android.resource URI that refers to the raw sound by its numeric resource id.
        String uri = "android.resource://" + context.getPackageName() + "/" + R.raw.alarm ;
        Uri sound = Uri.parse(uri);
        builder.setSound(sound);
        // A null title or content is left unset instead of being passed to the builder.
        if(title!=null){
            builder.setContentTitle(title);
        }
        if(content!=null){
            builder.setContentText(content);
        }
        builder.setSmallIcon(R.drawable.push);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // Assigning replaces all flags the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(123, notification);
    }

    public static void showNotification(Context context,String title,String content,Device deviceBean,Class cls){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificaionIntent = new Intent(context,cls);
        // CLEAR_TOP brings an existing instance of the activity forward and finishes the
        // activities above it.
        notificaionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificaionIntent.putExtra("_device", deviceBean);
        // Request code 0 with FLAG_UPDATE_CURRENT makes later calls for the same activity class
        // reuse this PendingIntent, replacing its extras with the newest device.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0,notificaionIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentItent );
        String uri = "android.resource://" + context.getPackageName() + "/" + R.raw.alarm ;
        Uri sound = Uri.parse(uri);
        builder.setSound(sound);
        if(title!=null){
            builder.setContentTitle(title);
        }
        if(content!=null){
            builder.setContentText(content);
        }
        builder.setSmallIcon(R.drawable.push);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags= Notification.FLAG_AUTO_CANCEL;
        // Same id as the first overload, so these two kinds of notification replace each other.
        notificationManager.notify(123, notification);
    }
    
    public static void showNomalNotification(Context context,String title,String content,Device deviceBean,Class cls){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificaionIntent = new Intent(context,cls);
        notificaionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificaionIntent.putExtra("_device", deviceBean);
        PendingIntent contentItent = PendingIntent.getActivity(context, 0,notificaionIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentItent );
        String uri = "android.resource://" + context.getPackageName() + "/" + R.raw.dm3;
        Uri sound = Uri.parse(uri);
        builder.setSound(sound);
        if(title!=null){
            builder.setContentTitle(title);
        }
        if(content!=null){
            builder.setContentText(content);
        }
        builder.setSmallIcon(R.drawable.push);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags= Notification.FLAG_AUTO_CANCEL;
        // Id 1 keeps this notification separate from the ones posted under 123.
        notificationManager.notify(1, notification);
    }
}
