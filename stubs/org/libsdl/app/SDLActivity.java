package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for SDL's activity (SDL is not rebuilt here): logs what native code would get. */
public class SDLActivity extends Activity
{
    public static void nativeOnRemoteNotification(int eid, int id, int pid, int flags)
    {
        Log.i("SDL", "nativeOnRemoteNotification EID=" + eid + " ID=" + id + " PID=" + pid + " F=" + flags);
    }

    /**
     * Unlike SDL's real activity, this onCreate loads no native libraries and creates no SDL
     * surface.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        MyRemoteNotification rn = (MyRemoteNotification) intent.getSerializableExtra("MyData");
        if (rn != null)
            nativeOnRemoteNotification(rn.EID, rn.ID, rn.PID, rn.Flags);
    }
}
