/*
 * Shows notifications through NotificationManagerCompat. Each call makes sure its channel exists,
 * builds the notification and posts it under the fixed NOTIFICATION_ID.
 */
package lib.ad.core.base.support.helper

import android.app.PendingIntent
import android.content.Context
import android.widget.RemoteViews
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Every notification goes out under one id, so a new one replaces the one shown.
 */
class NotificationHelper {

    companion object {
        /**
         * One shared instance; the class holds no state.
         */
        val helper = NotificationHelper()
        private const val NOTIFICATION_ID = 1001
    }

    fun showNotification(
        context: Context,
        title: String,
        content: String,
        remoteViews: RemoteViews?,
        channelId: String,
        pendingIntent: PendingIntent?
    ) {
        val manager = NotificationManagerCompat.from(context)
        // The channel is named after its id and has low importance, so it makes no sound. Creating
        // a channel that already exists does not reset it.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(channelId)
                .build()
        )
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(content)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
        // A custom view or a tap action is added only when one is given.
        remoteViews?.let { builder.setCustomContentView(it) }
        pendingIntent?.let { builder.setContentIntent(it) }
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * showNotification does not check this itself.
     */
    fun canShow(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
