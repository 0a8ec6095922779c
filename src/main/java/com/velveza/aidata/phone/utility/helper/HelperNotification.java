/*
 * Builds and posts one ongoing notification at a time, through a builder and manager that each
 * build call creates afresh and keeps in fields. A caller may first create the tap and cancel
 * PendingIntents with setPendingIntent and setCancelPendingIntent; both return them and also store
 * them for the build variants that take no intents. setAclPrivilege must come before
 * setPendingIntent for its value to reach the extras. After a build, setProgress changes the
 * stored builder and notifyNotification posts it under an id, so neither works before some build
 * has run. On Android O and later each build registers a channel whose id and name are the fixed
 * tag.
 */
package com.velveza.aidata.phone.utility.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.activity.cloud.actions.CancelNotificationReceiver;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;

public class HelperNotification {
    /**
     * Serves as both the channel id and the visible channel name, so every notification from this
     * class shares one channel.
     */
    private final String mNotificationID = "TAG_HelperNotification";

    private Context context;
    private NotificationManager mNotifyManager;
    private NotificationChannel mNotificationChannel;
    private Notification.Builder mBuilder;
    /**
     * Filled by the two PendingIntent setters and read only by the build variants without intent
     * parameters; null until those setters run.
     */
    private PendingIntent contentIntent = null;
    private PendingIntent cancelIntent = null;
    /**
     * Copied into the tap intent's extras when setPendingIntent runs; zero until setAclPrivilege
     * is called.
     */
    private int mAclPrivilege;

    public HelperNotification(Context context) {
        this.context = context;
    }

    /**
     * Creates the channel object only on Android O and later; on older versions the field stays
     * null and no channel is set.
     */
    private void initNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationChannel = new NotificationChannel(mNotificationID, mNotificationID, NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * Uses whatever the stored tap and cancel intent fields hold at this moment, null included, so
     * call the setters first.
     */
    public void buildNotification(String title, String msg, int mIconId) {
        initNotificationChannel();
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.createNotificationChannel(mNotificationChannel);
            mBuilder.setChannelId(mNotificationID);
        }
        // Ongoing stops the user from swiping it away, and a when of zero with showWhen false
        // hides the timestamp.
        mBuilder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(mIconId)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setWhen(0)
                .setShowWhen(false)
                .addAction(R.drawable.notification_cancel, context.getString(R.string.CANCEL), cancelIntent);
    }

    /**
     * The passed intents shadow the fields for this build only and leave the stored ones
     * unchanged.
     */
    public void buildNotification(String title, String msg, int mIconId, PendingIntent contentIntent, PendingIntent cancelIntent) {
        initNotificationChannel();

        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);

        if (mNotificationChannel != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotifyManager != null) {
                    mNotifyManager.createNotificationChannel(mNotificationChannel);
                }

                mBuilder.setChannelId(mNotificationID);
            }
        }

        mBuilder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(mIconId)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setWhen(0)
                .setShowWhen(false)
                .addAction(R.drawable.notification_cancel, context.getString(R.string.CANCEL), cancelIntent);
    }

    /**
     * Same as the first variant but with no cancel button, so this ongoing notification goes away
     * through cancelNotification.
     */
    public void buildNotificationWithoutAction(String title, String msg, int mIconId) {
        initNotificationChannel();
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.createNotificationChannel(mNotificationChannel);
            mBuilder.setChannelId(mNotificationID);
        }
        mBuilder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(mIconId)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setWhen(0)
                .setShowWhen(false);
    }

    public void buildNotificationWithoutAction(String title, String msg, int mIconId, PendingIntent contentIntent) {
        initNotificationChannel();
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.createNotificationChannel(mNotificationChannel);
            mBuilder.setChannelId(mNotificationID);
        }
        mBuilder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(mIconId)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setWhen(0)
                .setShowWhen(false);
    }

    protected NotificationManager getManager() {
        return mNotifyManager;
    }

    protected Notification.Builder getBuilder() {
        return mBuilder;
    }

    /**
     * Passes through to Notification.Builder.setProgress, where total is the maximum; with
     * indeterminate true both numbers are ignored. Call notifyNotification again to show the
     * change.
     */
    public void setProgress(int total, int progress, boolean indeterminate) {
        getBuilder().setProgress(total, progress, indeterminate);
    }

    /**
     * Builds a tap intent opening FileListActivity on folder mDst. The folder name is the text
     * after the last slash, so a path ending in /docs gives docs, and a path with no slash gives
     * the whole string because lastIndexOf returns -1. The id is the request code, so distinct ids
     * give separate PendingIntents, while a repeated id with FLAG_UPDATE_CURRENT replaces the
     * earlier one's extras.
     */
    public PendingIntent setPendingIntent(String mDst, String mFolderName, Member _member, int id) {
        Intent intent = new Intent(context, FileListActivity.class);
        intent.putExtra("cloud_type", EnumMember.Type.Velveza.getValue());
        intent.putExtra("folder_name", mDst.substring(mDst.lastIndexOf("/") + 1));
        intent.putExtra("folder_path", mDst);
        intent.putExtra("parent_folder_name", mFolderName);
        intent.putExtra("member", _member);
        intent.putExtra("acl_privilege", mAclPrivilege);

        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.contentIntent = contentIntent;
        return contentIntent;
    }

    /**
     * Targets CancelNotificationReceiver with the notification id, which is also the request code,
     * giving one cancel intent per notification.
     */
    public PendingIntent setCancelPendingIntent(int id) {
        Intent intent = new Intent(context, CancelNotificationReceiver.class);
        intent.putExtra("cancel_notify_id", id);
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.cancelIntent = cancelIntent;
        return cancelIntent;
    }

    /**
     * Builds from the builder's current state; posting again with the same id updates the shown
     * notification in place.
     */
    public void notifyNotification(int id) {
        getManager().notify(id, mBuilder.build());
    }

    public void cancelNotification(int id) {
        getManager().cancel(id);
    }

    public void setAclPrivilege(int aclPrivilege) {
        this.mAclPrivilege = aclPrivilege;
    }

}
