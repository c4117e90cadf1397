/*
 * Robolectric tests drive the messaging service with data-only messages and check three outputs:
 * the shadow notification manager, the extra saved in each notification's content intent, and the
 * lines logged under tag SDL. JUnit builds a new instance for each test method, so each test gets
 * its own service and manager shadow from these fields.
 */
package com.galbevik.boop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import androidx.test.runner.lifecycle.*;
import com.galbevik.toolbox.mrwibbleActivity;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.libsdl.app.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));
    final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /**
     * Pairs the arguments as key then value; an odd trailing key is dropped because the loop needs
     * i + 1 in range, so ("a", "1", "b") adds only a=1.
     */
    static RemoteMessage message(String... keysAndValues)
    {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("game@fcm.googleapis.com");
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        return builder.build();
    }

    /**
     * Throws if nothing was posted, so tests call it only where a notification is expected.
     */
    Notification first()
    {
        return shown.getAllNotifications().get(0);
    }

    /**
     * Reads the MyRemoteNotification carried under "MyData" and returns it in the order EID, ID,
     * PID, Flags that the asserted arrays use.
     */
    int[] myData(Notification n)
    {
        MyRemoteNotification rn = (MyRemoteNotification) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("MyData");
        return new int[] {rn.EID, rn.ID, rn.PID, rn.Flags};
    }

    /**
     * These are the lines SDLActivity logs for each nativeOnRemoteNotification call, so they show
     * what reached the game.
     */
    static List<String> toGame()
    {
        return ShadowLog.getLogsForTag("SDL").stream().map(log -> log.msg).toList();
    }

    @Test public void launcherStartsTheGame()
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(mrwibbleActivity.class.getName(), launch.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(mrwibbleActivity.class, launch).setup().get();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(game));
    }

    @Test public void shownMessagePostsNotification()
    {
        service.onMessageReceived(message("title", "Hi", "body", "There", "EID", "3", "ID", "7", "PID", "5", "F", "1"));
        Notification n = first();
        assertEquals("ShiftBook", n.getChannelId());
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There", n.extras.getString(Notification.EXTRA_TEXT));
        // Android may make the service anew between messages.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message("body", "Again"));
        // The second message has a body but no title and is still posted.
        assertEquals(2, shown.size());
        // n was taken before the second post, so this checks that the first notification kept its
        // own values.
        assertArrayEquals(new int[] {3, 7, 5, 1}, myData(n));
    }

    @Test public void silentMessageGoesStraightToTheGame()
    {
        // With F=2 nothing is posted even though a title is given, and the four numbers go to the
        // game at once.
        service.onMessageReceived(message("title", "Hi", "F", "2", "EID", "4", "ID", "9", "PID", "6"));
        assertEquals(0, shown.size());
        assertEquals(List.of("nativeOnRemoteNotification EID=4 ID=9 PID=6 F=2"), toGame());
    }

    @Test public void openingNotificationHandsItsValuesToTheGame() throws Exception
    {
        service.onMessageReceived(message("title", "Hi", "EID", "3", "ID", "7", "PID", "5", "F", "1"));
        first().contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SDLActivity.class.getName(), opened.getComponent().getClassName());
        // Masking checks only the single-top bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Creating the activity runs onCreate, which reads the extra and logs it.
        Robolectric.buildActivity(SDLActivity.class, opened).setup();
        assertEquals(List.of("nativeOnRemoteNotification EID=3 ID=7 PID=5 F=1"), toGame());
    }

    @Test public void nothingToShowDoesNothingAndBadNumbersReadAsZero()
    {
        // An empty title with no body posts nothing and forwards nothing, even with F=1.
        service.onMessageReceived(message("title", "", "EID", "3", "F", "1"));
        assertEquals(0, shown.size());
        assertTrue(toGame().isEmpty());
        // An empty ID and a non-numeric PID both read as 0, and the missing F reads as 0 too.
        service.onMessageReceived(message("title", "Hi", "EID", "3", "ID", "", "PID", "x"));
        assertArrayEquals(new int[] {3, 0, 0, 0}, myData(first()));
    }
}
