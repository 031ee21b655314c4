/*
 * Prepares notifications in three ways. It fills sound, vibration and light defaults on an
 * existing notification from the volume and system settings. It creates a high-importance channel
 * on Android 8.0 and later, and it creates a builder that uses the channel only where channels
 * exist. On those versions, pass createNotificationBuilder a channel id that
 * createNotificationChannel2 has already registered.
 */
package com.meizu.assistant.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class NotificationHelper {

    public static void applyNotificationDefaults(Context context, Notification notification) {
        // 是否开启震动
        boolean vibrate = true;
        // 具备是否播放声音的先决条件，音量不为零
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With the notification volume at zero, no sound is set and vibration stays on, whatever
        // the vibrate setting says.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            // 是否需要振动
            try {
                // getInt without a default throws when the setting is absent, and the catch then
                // keeps vibration on.
                vibrate = Settings.System.getInt(context.getContentResolver(),
                        "vibrate_when_ringing") == 1;
            } catch (Exception e) {

            }
            // 是否播放声音
            String ringUriStr = Settings.System.getString(context.getContentResolver(),
                    "calendar_sound");
            // An empty or missing custom sound falls back to the system default sound; otherwise
            // the stored URI text is used as it is.
            if (TextUtils.isEmpty(ringUriStr)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = Uri.parse(ringUriStr);
            }
        }
        // 设置振动
        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // 设置使用默认灯光提示(需要硬件设备支持)
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Lights are requested on every call, whatever the volume.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    public static String createNotificationChannel2(Context context, String id,
                                                    String name, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return id;
        } else {
            // No channel is created on these versions, so null is returned, and
            // createNotificationBuilder ignores the id there.
            return null;
        }
    }

    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        } else {
            return new Notification.Builder(context);
        }
    }
}
