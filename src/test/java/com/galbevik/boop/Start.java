/*
 * Runs the app by hand: it starts the launcher activity, then feeds each ;-separated entry of the
 * messages property to the service. Each new notification is printed and opened in SDLActivity,
 * and the SDL log goes to stdout.
 */
package com.galbevik.boop;

import android.app.Notification;
import com.galbevik.toolbox.mrwibbleActivity;
import org.junit.Test;
import org.libsdl.app.SDLActivity;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** The README's start: hands the service -Dmessages and taps what it shows. */
public class Start extends JobsTest
{
    @Test public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(mrwibbleActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        int posted = 0;
        for (String fields : System.getProperty("messages", "").split(";"))
        {
            // The -1 limit keeps empty values, so "title=,EID=3" gives title, "", EID, 3; an unset
            // property yields one message with no data.
            service.onMessageReceived(message(fields.split("[,=]", -1)));
            // Comparing with the running count opens only a notification that this message added.
            if (shown.size() > posted)
            {
                Notification n = shown.getNotification(++posted);
                System.out.println("notification " + posted + " on " + n.getChannelId() + ": " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
                n.contentIntent.send();
                Robolectric.buildActivity(SDLActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
            }
        }
    }
}
