/*
 * Holds the integer resource id that NotificationUtil uses as the ongoing notification's small
 * icon.
 */
package com.lorbedex.oos.android;

public abstract class R$drawable {

    public static final int notificationIcon = 2131099657;

}
