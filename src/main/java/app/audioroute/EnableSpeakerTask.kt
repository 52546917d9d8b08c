/*
 * Switches audio to the speakerphone and reposts notification 1 from the owning
 * NotificationIntentService using the notification_bar2 layout, where EnableEarpieceTask uses
 * notification_bar. run() sets the AudioManager mode and routing flags and attaches "left" and
 * "right" PendingIntents to the two buttons. It then creates the channel on Android 8.0 and later,
 * and builds and posts the notification. Unlike EnableEarpieceTask, it never calls
 * startForeground; it only replaces the content shown under id 1.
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
 * Routes audio to the speakerphone and refreshes the notification.
 */
class EnableSpeakerTask(private val service: NotificationIntentService) : Runnable {
    override fun run() {
        val mAudioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // These flag values are the opposite of EnableEarpieceTask: speakerphone on, wired headset
        // off.
        mAudioManager.isSpeakerphoneOn = true
        mAudioManager.isWiredHeadsetOn = false

        val expandedView = RemoteViews(service.packageName, R.layout.notification_bar2)

        val intent2left = Intent(service, NotificationIntentService::class.java)
        intent2left.action = "left"
        expandedView.setOnClickPendingIntent(R.id.ButtonSpeaker, 
        PendingIntent.getService(service, 0, intent2left, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val intent2right = Intent(service, NotificationIntentService::class.java)
        intent2right.action = "right"
        // Request codes and actions match EnableEarpieceTask, so with FLAG_UPDATE_CURRENT both
        // tasks refer to the same two PendingIntents.
        expandedView.setOnClickPendingIntent(R.id.ButtonEarPhone, 
        PendingIntent.getService(service, 1, intent2right, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(service.channelId, service.channelName, NotificationManager.IMPORTANCE_HIGH)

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
        // setSilent suppresses sound and vibration even with IMPORTANCE_HIGH and PRIORITY_MAX, so
        // reposting on each toggle does not alert the user.
        builder.setSilent(true)
        builder.setStyle(null)
        builder.setCustomContentView(expandedView)
        val notification = builder.build()

        val notificationManager = NotificationManagerCompat.from(service)
        notificationManager.notify(1, notification)
    }
}
