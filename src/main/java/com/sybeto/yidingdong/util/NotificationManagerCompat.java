/*
 * Checks whether the app may post notifications and posts a new-message notification for a chat
 * message. The notification waits for the sender's avatar to load through Glide; the loaded bitmap
 * becomes the large icon, and a tap opens the chat screen for the message's group or friend. The
 * text combines getLastMsgDesc with the unread count kept in MainApplication. All posts share one
 * id, so each replaces the last until clearNotification cancels everything.
 */
package com.sybeto.yidingdong.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.MainApplication;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.ChatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationManagerCompat {
    /**
     * Names looked up by reflection on AppOpsManager on API 19 to 23, where NotificationManager
     * has no areNotificationsEnabled.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    public static String spName = NotificationManagerCompat.class.getName();

    /**
     * Answers from NotificationManager on API 24 and up and from app-ops on 19 to 23; below 19, or
     * when reflection fails, it returns true, so callers see notifications as enabled whenever the
     * check cannot be made.
     */
    public static boolean areNotificationsEnabled(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            return mNotificationManager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            String pkg = mContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod =
                        appOpsClass.getMethod(
                                CHECK_OP_NO_THROW,
                                Integer.TYPE,
                                Integer.TYPE,
                                String.class
                        );
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored and
                // the op code is read directly.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode returns false.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException |
                    NoSuchMethodException
                    | NoSuchFieldException
                    | InvocationTargetException
                    | IllegalAccessException
                    | RuntimeException e) {
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * A notification is posted only when the avatar loads as a BitmapDrawable. A failed load or
     * any other drawable type posts nothing. The load is bound to the application, not to the
     * given activity, whose requests Glide pauses while it is stopped, as it is in the background.
     */
    public static void showNotification(final Context context, ChatMessage message) {
        Glide.with(context.getApplicationContext()).load(message.getFromAvatar()).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (resource instanceof BitmapDrawable) {
                    // The extra names the chat to open: groupId for group messages, friendid
                    // otherwise, both filled from getGroupId.
                    Intent intent = new Intent(context, ChatActivity.class);
                    if (message.isGroupType()) {
                        intent.putExtra("groupId", message.getGroupId());
                    } else {
                        intent.putExtra("friendid", message.getGroupId());

                    }
                    // The drawable's hashCode serves as the request code, so intents built from
                    // different avatar drawables are kept as separate PendingIntents rather than
                    // one shared entry.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, resource.hashCode(), intent, 0);

                    String title = message.getFromName();
                    // The unread count is shown only above one: with 3 unread and an image message
                    // the text is "[3条][图片]", with 1 it is just "[图片]".
                    String text = (MainApplication.unReadMsgCount > 1 ? ("[" + MainApplication.unReadMsgCount + "条]") : "") + getLastMsgDesc(message);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and up the channel must exist before posting; creating it
                        // again with the same id keeps the existing channel.
                        NotificationChannel notificationChannel = new NotificationChannel("new_msg", "新消息", NotificationManager.IMPORTANCE_HIGH);
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }

                    Notification notification = null;
                    // On API 26 and up the builder is bound to the new_msg channel; older versions
                    // use the builder without a channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification = new NotificationCompat
                                .Builder(context, "new_msg")
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(((BitmapDrawable) resource).getBitmap())
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(title)
                                .setContentText(text)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .build();
                    } else {
                        notification = new NotificationCompat
                                .Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(((BitmapDrawable) resource).getBitmap())
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(title)
                                .setContentText(text)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .build();
                    }
                    // A fixed id makes each new message replace the previous notification instead
                    // of stacking.
                    int notificationId = 1;
                    mNotificationManager.notify(notificationId, notification);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Cancels every notification this app has posted, not only the message one.
     */
    public static void clearNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Media messages map to bracketed labels such as "[语音]" for voice; any other type returns the
     * stored message text, and null returns an empty string.
     */
    public static String getLastMsgDesc(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return "";
        } else {
            if (chatMessage.getContentType() == ChatMessage.TYPE_VOICE) {
                return "[语音]";
            } else {
                if (chatMessage.getContentType() == ChatMessage.TYPE_IMAGE) {
                    return "[图片]";
                } else if (chatMessage.getContentType() == ChatMessage.TYPE_VIDEO) {
                    return "[视频]";
                } else if (chatMessage.getContentType() == ChatMessage.TYPE_FILE) {
                    return "[文件]";
                } else if (chatMessage.getContentType() == ChatMessage.TYPE_MUSIC) {
                    return "[音乐]";
                } else {
                    return chatMessage.getContent();
                }
            }
        }
    }
}
