package com.urbanairship.push;

/**
 * Stand-in for Airship's NotificationActionButtonInfo: which button of a notification was used.
 */
public class NotificationActionButtonInfo {

    private final String buttonId;
    private final boolean foreground;

    public NotificationActionButtonInfo(String buttonId, boolean foreground) {
        this.buttonId = buttonId;
        this.foreground = foreground;
    }

    public String getButtonId() {
        return buttonId;
    }

    public boolean isForeground() {
        return foreground;
    }
}
