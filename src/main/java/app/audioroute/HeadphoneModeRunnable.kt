/*
 * Switches the audio route to the wired headset in MODE_IN_COMMUNICATION for the given
 * NotificationIntentService, then republishes the ongoing control notification with the
 * notification_bar layout. It posts the notification with id 1 and passes the same notification to
 * startForeground. That id is the one the toggle listeners post under, so this notification
 * replaces theirs.
 */
package app.audioroute

import android.app.Notification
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
 * The service supplies the Context as well as the channel id, name and description.
 */
class HeadphoneModeRunnable( private val service: NotificationIntentService) : Runnable {


    override fun run() {
        val audio = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The mode is set first, then speakerphone off and wired headset on.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isSpeakerphoneOn = false
        audio.isWiredHeadsetOn = true



        val views = RemoteViews(service.packageName, R.layout.notification_bar)
        // Both buttons are rebuilt, so the new notification still sends "left" (request code 0)
        // and "right" (request code 1) to the service.
        views.setOnClickPendingIntent(R.id.ButtonSpeaker, PendingIntent.getService(service, 0, Intent(service, NotificationIntentService::class.java).setAction("left"), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        views.setOnClickPendingIntent(R.id.ButtonEarPhone, PendingIntent.getService(service, 1, Intent(service, NotificationIntentService::class.java).setAction("right"), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        // Guarded for API 26; registering an existing channel id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(service.channelId, service.channelName, importance)
            mChannel.description = service.channelDescription
            val notifManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notifManager.createNotificationChannel(mChannel)

        }

        // Ongoing, silent, and not auto-cancelled, with the custom layout as its only content.
        val mBuilder = NotificationCompat.Builder(service, service.channelId)
            .setSmallIcon(R.drawable.notifications)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(false)
            .setSilent(true)
            .setStyle(null)
            .setCustomContentView(views)

        val notification: Notification = mBuilder.build()
        val notificationManager = NotificationManagerCompat.from(service)
        val notificationId = 1
        notificationManager.notify(notificationId, notification)
        // Uses the same id as notify, so the foreground notification is the one already shown
        // rather than a second one.
        service.startForeground(notificationId, notification)


    }
}
