/*
 * Moves audio off the speakerphone, then posts notification 1 with speaker and earpiece buttons
 * and puts the owning NotificationIntentService in the foreground with it. run() does this in one
 * pass. It sets the AudioManager mode and routing flags and wires both buttons to PendingIntents
 * that send the "left" and "right" actions back to the same service. It then creates the channel
 * on Android 8.0 and later, and builds and posts the notification. Notification id 1 is also used
 * by EnableSpeakerTask and MainActivity, so each post replaces the same entry.
 */
package app.audioroute

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.ixtatro.disableheadphoneprathamesh.NotificationIntentService
import com.ixtatro.disableheadphoneprathamesh.R

/**
 * Routes audio away from the speakerphone and shows the notification as a foreground service.
 */
class EnableEarpieceTask(private val service: NotificationIntentService) : Runnable {
    override fun run() {
        val mAudioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The mode is set before the routing flags, so the flags are applied with the
        // communication mode already in effect.
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        mAudioManager.isSpeakerphoneOn = false
        mAudioManager.isWiredHeadsetOn = true

        val expandedView = RemoteViews(service.packageName, R.layout.notification_bar)

        val intent2left = Intent(service, NotificationIntentService::class.java)
        intent2left.action = "left"
        // Request codes 0 and 1 and the different actions keep the two PendingIntents apart.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of making a new one, and
        // FLAG_IMMUTABLE stops the sender's intent from being changed.
        expandedView.setOnClickPendingIntent(R.id.ButtonSpeaker, 
            PendingIntent.getService(service, 0, intent2left, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val intent2right = Intent(service, NotificationIntentService::class.java)
        intent2right.action = "right"
        expandedView.setOnClickPendingIntent(R.id.ButtonEarPhone, 
            PendingIntent.getService(service, 1, intent2right, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    service.channelId,
                    service.channelName,
                    NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.description = service.channelDescription

            val notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(service, service.channelId)
        builder.setSmallIcon(R.drawable.notifications)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setOnlyAlertOnce(false)
        builder.setSilent(true)
        builder.setStyle(null)
        builder.setCustomContentView(expandedView)
        val n = builder.build()

        val notificationManager = NotificationManagerCompat.from(service)
        notificationManager.notify(1, n)
        // startForeground binds the same id 1 to the service, so the notification just posted
        // becomes the foreground notification.
        service.startForeground(1, n)
    }
}
