package com.mellevex.service;

import android.service.notification.NotificationListenerService;

/**
 * Holds the notification access that lets the music panel read and control the active media
 * sessions; it needs nothing from the notifications themselves.
 */
public class NotificationListener extends NotificationListenerService {
}
