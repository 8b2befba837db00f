package in.co.cc.nsdk.fcm.payload;

import java.util.Map;

/**
 * A push message as sent in the FCM data map. Keys read: "notification_id", "title", "message",
 * "image_url" (big picture), "class_name" (activity to open; empty or missing = the manifest's
 * FCMReceivingActivity) and "icon" (a number looked up in the stored icon map). A message without
 * an id gets one from the time it arrived.
 */
public class NotificationPayload {

    private static final String KEY_ID = "notification_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_CLASS_NAME = "class_name";
    private static final String KEY_ICON = "icon";

    private final String notificationId;
    private final String title;
    private final String message;
    private final String imageUrl;
    private final String className;
    private final String icon;

    public NotificationPayload(Map<String, String> data) {
        String id = data.get(KEY_ID);
        notificationId = id == null || id.trim().isEmpty() ? String.valueOf(System.currentTimeMillis()) : id.trim();
        title = data.get(KEY_TITLE);
        message = data.get(KEY_MESSAGE);
        imageUrl = data.get(KEY_IMAGE_URL);
        className = data.get(KEY_CLASS_NAME);
        icon = data.get(KEY_ICON);
    }

    public String getNotificationId() {
        return notificationId;
    }

    /** The id as the int NotificationManager takes: the number itself, or its hash if not numeric. */
    public int getNotificationIdInt() {
        try {
            return Integer.parseInt(notificationId);
        } catch (NumberFormatException e) {
            return notificationId.hashCode();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClassName() {
        return className;
    }

    /** The icon-map key, null when the push names none or it is not a number. */
    public Integer getIconKey() {
        try {
            return icon == null ? null : Integer.valueOf(icon.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
