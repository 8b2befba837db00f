package in.co.cc.nsdk.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;

/**
 * Turns FCM data messages into notifications and passes new push tokens on.
 */
public class FcmManager {

    private static final String TAG = "FcmManager";
    private static final String CHANNEL_ID = "nsdk_push";
    /** SPManager's file, where saveNotificationDecoration keeps the default title, text and icon. */
    private static final String SP_FILE = "nazaraSharedPrefs";

    private static FcmManager sInstance;

    private FcmManager() {
    }

    public static synchronized FcmManager getInstance() {
        if (sInstance == null) {
            sInstance = new FcmManager();
        }
        return sInstance;
    }

    /**
     * Saves the push, then posts its notification. With an image to fetch on the main thread, the
     * download and the notification move to a worker thread (Android forbids network on the main
     * thread); otherwise they run on the caller's thread, as in a messaging service.
     */
    public void sendPush(Context context, Map<String, String> data) {
        if (context == null || data == null || data.isEmpty()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final NotificationPayload payload = new NotificationPayload(data);
        NAZARASDK.FirebaseNSDK.saveFirebasePushPayload(data);

        if (!TextUtils.isEmpty(payload.getImageUrl()) && Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showNotification(appContext, payload);
                }
            }).start();
        } else {
            showNotification(appContext, payload);
        }
    }

    /**
     * For the game's messaging service when Firebase hands out a new push token: makes it the
     * current token and hands it to the listener set through NAZARASDK.FirebaseNSDK.initFirebasePush,
     * if any. A token other than the stored one is stored (the init and push requests send it)
     * and marked not yet sent, so the next anonymous sign-in logs its token event once.
     */
    public void onNewToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(token);
        if (!token.equals(NAZARASDK.FirebaseNSDK.getFCMTokenId())) {
            NAZARASDK.FirebaseNSDK.setFCMTokenId(token);
            FirebaseManager.saveBooleanFirebaseToken(NAZARASDK.getAppContext(), false);
        }
        FCMTokenObserver listener = NAZARASDK.FirebaseNSDK.getFCMTokenListener();
        if (listener != null) {
            listener.onFCMTokenRefreshed(token);
        }
    }

    private void showNotification(Context context, NotificationPayload payload) {
        try {
            Bitmap picture = null;
            if (!TextUtils.isEmpty(payload.getImageUrl())) {
                try {
                    NAZARASDK.FirebaseNSDK.storeBitmapInCache(context.getCacheDir(), payload);
                    picture = NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(payload.getImageUrl());
                } catch (RuntimeException e) {
                    Log.e(TAG, "Push image unavailable: " + e.getMessage());
                }
            }

            SharedPreferences decoration = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
            String title = payload.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = decoration.getString(SPManager.Notification.TITLE, null);
            }
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            }
            String text = payload.getMessage();
            if (TextUtils.isEmpty(text)) {
                text = decoration.getString(SPManager.Notification.CONTENT, "");
            }

            Notification.Builder builder;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(smallIcon(context, payload, decoration.getInt(SPManager.Notification.RES, 0)))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent(context, payload));
            if (picture != null) {
                builder.setLargeIcon(picture)
                        .setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(text));
            }
            manager.notify(payload.getNotificationIdInt(), builder.build());
        } catch (Throwable e) {
            Log.e(TAG, "Unable to show notification: " + e.getMessage());
        }
    }

    /** The icon the push names in the stored icon map, else the decoration's icon, else the app's. */
    private int smallIcon(Context context, NotificationPayload payload, int decorationIcon) {
        Integer key = payload.getIconKey();
        if (key != null) {
            HashMap<Integer, Integer> iconMap = SPManager.getInstance(context).getIconMap();
            if (iconMap != null && iconMap.get(key) != null) {
                return iconMap.get(key);
            }
        }
        if (decorationIcon != 0) {
            return decorationIcon;
        }
        int appIcon = context.getApplicationInfo().icon;
        return appIcon != 0 ? appIcon : android.R.drawable.ic_dialog_info;
    }

    /**
     * Opens the push's activity, or the manifest's FCMReceivingActivity; when neither names an
     * activity, the app's launcher activity. The activity reads the push through
     * NAZARASDK.FirebaseNSDK.getFirebasePushPayload.
     */
    private PendingIntent contentIntent(Context context, NotificationPayload payload) {
        Class target = NAZARASDK.FirebaseNSDK.openDefaultClass(context, payload.getClassName());
        Intent intent;
        if (Activity.class.isAssignableFrom(target)) {
            intent = new Intent(context, target);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, payload.getNotificationIdInt(), intent, flags);
    }
}
