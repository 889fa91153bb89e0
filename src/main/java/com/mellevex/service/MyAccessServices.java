/*
 * Accessibility service that publishes its running instance in a static field and turns action
 * strings into global system actions. The field is set on create, on connect, on each start
 * command and on each event, and cleared on unbind or interrupt, so callers must check getInstance
 * for null. Actions arrive as the action of a start intent or through direct performAction calls.
 */
package com.mellevex.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import app.common.PermissionUtils;

public class MyAccessServices extends AccessibilityService {

    /**
     * Null until the service is created and after it unbinds or is interrupted.
     */
    public static MyAccessServices instance;

    public static MyAccessServices getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        PermissionUtils.logDebug("Accessibility oncreate");
        super.onCreate();

        instance = this;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        PermissionUtils.logDebug("Accessibility connected");

        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PermissionUtils.logDebug("Accessibility onStartCommand");

        if (intent != null && intent.getAction() != null) {
            performAction(intent.getAction());
        }

        instance = this;
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PermissionUtils.logDebug("Accessibility onUnbind");

        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        instance = this;
        PermissionUtils.logDebug("onAccessibilityEvent");
    }

    @Override
    public void onInterrupt() {
        PermissionUtils.logDebug("Accessibility onInterrupt");
        instance = null;
    }

    /**
     * action must not be null; onStartCommand checks this before calling. Each known string maps
     * to one global action, and unknown strings do nothing. Back and screenshot run 150 and 180 ms
     * later through a Handler bound to the calling thread's Looper, so the caller needs a Looper
     * thread such as the main thread. Recents, notifications and the power dialog run at once.
     */
    public void performAction(String action) {
        PermissionUtils.logDebug("Accessibility performAction :" + action);

        if (action.equals("com.mellevex.assistivetouch_ACTION_BACK")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }, 150);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_RECENT_APP")) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_NOTIFICATION")) {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_POWER")) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_TAKE_SCREENSHOT")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                }
            }, 180);
        }
    }
}
