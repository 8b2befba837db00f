package in.co.cc.nsdk.model.notification;

/**
 * Default look of push notifications, stored through SPManager.saveNotificationDecoration: the
 * title and text used when a push carries none, and the small icon resource.
 */
public class NotificationDecoration {

    private final String title;
    private final String text;
    private final int iconRes;

    public NotificationDecoration(String title, String text, int iconRes) {
        this.title = title;
        this.text = text;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
