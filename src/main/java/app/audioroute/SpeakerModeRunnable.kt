/*
 * Switches the audio route to the speaker in MODE_IN_COMMUNICATION for the given
 * NotificationIntentService, then republishes the ongoing control notification with the
 * notification_bar2 layout. It posts the notification with id 1 and then passes that notification
 * to startForeground. Because the toggle listeners use the same id, this replaces any notification
 * they posted.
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
 * The service acts as the Context and supplies the channel id, name and description.
 */
class SpeakerModeRunnable(private val service: NotificationIntentService) : Runnable {


    override fun run() {
        val audio = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The mode is set before speakerphone is turned on and the wired headset flag is cleared.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isSpeakerphoneOn = true

        audio.isWiredHeadsetOn = false



        val views = RemoteViews(service.packageName, R.layout.notification_bar2)
        // Both buttons are rebuilt: "left" with request code 0 and "right" with request code 1,
        // immutable and updating any matching PendingIntent.
        views.setOnClickPendingIntent(R.id.ButtonSpeaker, PendingIntent.getService(service, 0, Intent(service, NotificationIntentService::class.java).setAction("left"), PendingIntent.FLAG_UPDATE_CURRENT
                or PendingIntent.FLAG_IMMUTABLE))

        views.setOnClickPendingIntent(R.id.ButtonEarPhone, PendingIntent.getService(service, 1, Intent(service, NotificationIntentService::class.java).setAction("right"), PendingIntent.FLAG_UPDATE_CURRENT
                or PendingIntent.FLAG_IMMUTABLE))

        // NotificationChannel exists only from API 26; registering the same channel id again does
        // not add another channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(service.channelId, service.channelName, importance)
            mChannel.description = service.channelDescription
            val notifManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notifManager.createNotificationChannel(mChannel)

        }

        // Ongoing and not auto-cancelled, so it stays until replaced; it is silent, and the custom
        // layout supplies its content.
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
        // Passing the same id 1 that notify used makes the shown notification the service's
        // foreground notification, not an additional one.
        service.startForeground(notificationId, notification)


    }
}
