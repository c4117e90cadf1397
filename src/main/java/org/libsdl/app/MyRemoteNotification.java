/*
 * Integer fields of a remote message, serializable to travel as an intent extra.
 */
package org.libsdl.app;

import java.io.Serializable;

public class MyRemoteNotification implements Serializable {
    public int EID;
    public int ID;
    public int PID;
    public int Flags;
}
