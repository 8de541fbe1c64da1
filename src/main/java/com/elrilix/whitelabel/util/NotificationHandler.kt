/*
 * Builds and posts app notifications and keeps the launcher badge in step with them.
 * createAndSendNotification picks an id and, on Android O and later, creates the channel. It then
 * attaches a PendingIntent that opens MainActivity with the extras and posts the notification
 * through NotificationManagerCompat. Before O there are no channels or system badges, so the badge
 * count goes through ShortcutBadger instead. Ids and request codes come from the process-wide
 * counters in NotificationUtil.
 */
package com.elrilix.whitelabel.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R

import javax.inject.Inject

import me.leolin.shortcutbadger.ShortcutBadger

class NotificationHandler @Inject constructor(private val context: Context) {

    fun createAndSendNotification(
        title: String,
        body: String,
        extras: Map<String, String?>,
        channelId: String,
        count: Int? = null,
        singleNotificationId: Int? = null
    ) {
        // A caller-supplied id replaces any shown notification with that id, such as a repeating
        // counter. Otherwise each call takes the next counter value, so notifications pile up.
        val notificationId = singleNotificationId ?: NotificationUtil.getNotificationId()

        logNotificationData(title, body, extras, channelId, notificationId)

        // On O and later, a notification posted to a channel that does not exist is not shown, so
        // the channel is created first. Only the two known channel ids are created here.
        initChannelById(channelId)

        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentIntent(getPendingIntent(extras))
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))

        if (count != null) {
            // Launchers that read the number from the notification use it for the badge.
            notificationBuilder.setNumber(count)
            notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        }

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(notificationId, notificationBuilder.build())

        // The badge is reset to 0 first, so a notification without a count clears the number left
        // by an earlier one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cancelLibraryBadgeNotifications()
            if (count != null) {
                showLibraryBadgeNotifications(count)
            }
        }
    }

    private fun initChannelById(channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The counter channel is created silent, and the issue channel keeps its sound but is
            // kept off the badge. Any other id creates nothing.
            when (channelId) {
                NotificationUtil.Channel.OpenIssuesCounter.ID ->
                    initChannel(
                        channelId,
                        NotificationUtil.Channel.OpenIssuesCounter.getName(context),
                        NotificationUtil.Channel.OpenIssuesCounter.getDescription(context),
                        NotificationManager.IMPORTANCE_DEFAULT,
                        true
                    )
                NotificationUtil.Channel.Issue.ID ->
                    initChannel(
                        channelId,
                        NotificationUtil.Channel.Issue.getName(context),
                        NotificationUtil.Channel.Issue.getDescription(context),
                        NotificationManager.IMPORTANCE_DEFAULT,
                        ignoreInBadgesCounter = true
                    )
            }
        }
    }

    /**
     * Removes every notification this app has posted, whatever its id or channel.
     */
    fun cancelSystemNotification() {
        Log.d(TAG, "notificationManager cancelAll:")
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()

        // below Android O the launcher badge is handled by ShortcutBadger
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cancelLibraryBadgeNotifications()
        }
    }

    private fun cancelLibraryBadgeNotifications() {
        Log.d(TAG, "try to cancelLibraryBadgeNotifications:")
        if (ShortcutBadger.isBadgeCounterSupported(context)) {
            Log.d(TAG, "ShortcutBadger supported: show notification: \$0")
            ShortcutBadger.applyCount(context, 0)
        } else {
            Log.d(TAG, "ShortcutBadger not supported")
        }
    }

    /**
     * Each call gets a new request code, because PendingIntents that differ only in extras would
     * otherwise match. With FLAG_UPDATE_CURRENT, a match would overwrite the extras of earlier
     * notifications. Every extra, null values included, is copied as a String extra.
     */
    private fun getPendingIntent(extras: Map<String, String?>): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            for (key in extras.keys) {
                putExtra(key, extras[key])
            }
        }

        // Android S and later require a mutability flag on each PendingIntent, so the immutable
        // one is requested there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
            context,
            NotificationUtil.getPendingRequestCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        else PendingIntent.getActivity(
            context,
            NotificationUtil.getPendingRequestCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * This also runs when the channel already exists. The system then updates the name and
     * description but keeps the existing sound, vibration and badge settings. Changes to silent or
     * ignoreInBadgesCounter therefore reach only devices where the channel is new.
     */
    private fun initChannel(
        id: String,
        name: String,
        description: String,
        importance: Int,
        silent: Boolean = false,
        ignoreInBadgesCounter: Boolean? = null
    ) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel?

            // Get notification manager
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Initialize channel properties and create it
            channel = NotificationChannel(id, name, importance)
            channel.description = description

            if (silent) {
                channel.enableVibration(false)
                channel.setSound(null, null)
            }
            // Only an explicit true hides the badge; null and false leave the system default.
            if (ignoreInBadgesCounter == true) {
                channel.setShowBadge(false)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Sets the launcher badge to count where ShortcutBadger supports the launcher, and only logs
     * otherwise.
     */
    private fun showLibraryBadgeNotifications(count: Int) {
        if (ShortcutBadger.isBadgeCounterSupported(context)) {
            Log.d(TAG, "ShortcutBadger supported: show notification: $count")
            ShortcutBadger.applyCount(context, count)
        } else {
            Log.d(TAG, "ShortcutBadger not supported")
        }
    }

    private fun logNotificationData(
        title: String,
        body: String,
        extras: Map<String, String?>,
        channelId: String,
        notificationId: Int
    ) {
        // Title, body and extras are written in full to the debug log.
        Log.d(
            TAG, "Create new notification \n" +
                    "title - $title \n" +
                    "body - $body \n" +
                    "extras - $extras \n" +
                    "channelId - $channelId \n" +
                    "notificationId - $notificationId \n"
        )
    }

    companion object {
        private const val TAG = "NotificationHandler"
    }

}
