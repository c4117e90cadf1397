/*
 * Receives Firebase messages and reads title, body and the integer fields F, ID, EID and PID from
 * the data map. When bit 0x2 of F is set, the integers go straight to the native SDL side.
 * Otherwise a high-priority system notification is posted, and tapping it opens SDLActivity with
 * the integers attached as an extra. A static counter, shared by all posts, gives each
 * notification its own id and pending-intent request code.
 */
package com.galbevik.boop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.libsdl.app.MyRemoteNotification;
import org.libsdl.app.SDLActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseService";
    /**
     * Incremented before each post, so the first notification uses 1; distinct request codes stop
     * FLAG_UPDATE_CURRENT from overwriting the extras of earlier, still-visible notifications.
     */
    private static int _notificationNumber = 0;

    /**
     * Missing or unparseable text becomes 0, so "abc" and null both give 0, while "12" gives 12.
     */
    public int TryParseInt(String s)
    {
        if (s == null)
            return 0;

        try
        {
            return Integer.parseInt(s);
        }
        catch (Exception ex) {}

        return 0;
    }

    @Override public void onMessageReceived(RemoteMessage message)
    {
        // A message with no data payload is dropped, even if it carries a notification part.
        if (message.getData().size() > 0)
        {
            message.getNotification();
            final Map<String, String> data = message.getData();

            if (data != null)
            {
                String title = "";
                String body = "";
                int flags = 0;
                int id = 0;
                int eid = 0;
                int pid = 0;

                if (data.containsKey("title"))
                    title = data.get("title");

                if (data.containsKey("body"))
                    body = data.get("body");

                if (data.containsKey("F"))
                    flags = TryParseInt(data.get("F"));

                if (data.containsKey("ID"))
                    id = TryParseInt(data.get("ID"));

                if (data.containsKey("EID"))
                    eid = TryParseInt(data.get("EID"));

                if (data.containsKey("PID"))
                    pid = TryParseInt(data.get("PID"));

                // special notification type not to show anything
                if ((flags & 0x2) == 0x2)
                {
                    // For example, F=3 has bit 0x2 set and takes this path, while F=1 falls
                    // through.
                    SDLActivity.nativeOnRemoteNotification(eid, id, pid, flags);
                }
                else if (!"".equals(title) || !"".equals(body))
                {
                    // Reached only when bit 0x2 is clear and title or body is non-empty; the
                    // parsed integers ride along so the activity can read them when the
                    // notification is tapped.
                    MyRemoteNotification rn = new MyRemoteNotification();
                    rn.EID = eid;
                    rn.ID = id;
                    rn.PID = pid;
                    rn.Flags = flags;

                    sendNotification(title, body, rn);
                }
            }
        }
    }

    private void sendNotification(String messageTitle, String messageBody, MyRemoteNotification rn)
    {
        _notificationNumber++;

        Intent intent = new Intent(this, SDLActivity.class);
        // Lets an SDLActivity already on top receive the intent instead of stacking a new
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (rn != null)
            intent.putExtra("MyData", rn);

        PendingIntent pIntent = PendingIntent.getActivity(this, _notificationNumber /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ShiftBook")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pIntent)
                ;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The id must match the builder's "ShiftBook" channel; from Oreo on, a notification
            // naming a missing channel is not shown.
            NotificationChannel channel = new NotificationChannel("ShiftBook", "ShiftBook", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The same counter value serves as the request code, pairing each notification with its
        // own intent.
        notificationManager.notify(_notificationNumber /* ID of notification */, notificationBuilder.build());
    }
}
