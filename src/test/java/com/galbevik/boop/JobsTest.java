package com.galbevik.boop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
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

    static RemoteMessage message(String... keysAndValues)
    {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("game@fcm.googleapis.com");
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        return builder.build();
    }

    int[] myData(int id)
    {
        MyRemoteNotification rn = (MyRemoteNotification) shadowOf(shown.getNotification(id).contentIntent).getSavedIntent().getSerializableExtra("MyData");
        return new int[] {rn.EID, rn.ID, rn.PID, rn.Flags};
    }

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
        service.onMessageReceived(message("body", "Again"));
        Bundle n = shown.getNotification(1).extras;
        assertEquals("ShiftBook", shown.getNotification(1).getChannelId());
        assertEquals("Hi", n.getString(Notification.EXTRA_TITLE));
        assertEquals("There", n.getString(Notification.EXTRA_TEXT));
        assertArrayEquals(new int[] {3, 7, 5, 1}, myData(1));
        assertEquals("Again", shown.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test public void silentMessageGoesStraightToTheGame()
    {
        service.onMessageReceived(message("title", "Hi", "F", "2", "EID", "4", "ID", "9", "PID", "6"));
        assertEquals(0, shown.size());
        assertEquals(List.of("nativeOnRemoteNotification EID=4 ID=9 PID=6 F=2"), toGame());
    }

    @Test public void openingNotificationHandsItsValuesToTheGame() throws Exception
    {
        service.onMessageReceived(message("title", "Hi", "EID", "3", "ID", "7", "PID", "5", "F", "1"));
        shown.getNotification(1).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SDLActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Robolectric.buildActivity(SDLActivity.class, opened).setup();
        assertEquals(List.of("nativeOnRemoteNotification EID=3 ID=7 PID=5 F=1"), toGame());
    }

    @Test public void nothingToShowDoesNothingAndBadNumbersReadAsZero()
    {
        service.onMessageReceived(message());
        service.onMessageReceived(message("title", "", "EID", "3", "F", "1"));
        assertEquals(0, shown.size());
        assertTrue(toGame().isEmpty());
        service.onMessageReceived(message("title", "Hi", "EID", "3", "ID", "", "PID", "x"));
        assertArrayEquals(new int[] {3, 0, 0, 0}, myData(1));
    }
}
