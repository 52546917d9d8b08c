/*
 * Responds to a tap by toggling MainActivity's isActive flag, playing the corresponding half of a
 * Lottie animation, and switching audio to the speaker (flag true) or the wired headset (flag
 * false). After setting the AudioManager flags, each route switches to MODE_IN_COMMUNICATION,
 * reapplies the flags, and posts an ongoing, silent notification under id 1. The notification's
 * custom layout carries buttons that send "left" and "right" actions to NotificationIntentService.
 * All shared state lives in the activity's isActive flag, which each click reads, flips and reads
 * again.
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
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.airbnb.lottie.LottieAnimationView
import com.ixtatro.disableheadphoneprathamesh.MainActivity
import com.ixtatro.disableheadphoneprathamesh.NotificationIntentService
import com.ixtatro.disableheadphoneprathamesh.R

/**
 * Keeps the activity that owns isActive and the channel id, name and description, the animation
 * view, and the AudioManager used for the first set of route flags.
 */
class AudioRouteToggleListenerAlt(
    private val activity: MainActivity,
    private val animationView: LottieAnimationView,
    private val audioManager: AudioManager,

    ) : View.OnClickListener {


    /**
     * The flip happens first, and the route is chosen from the new value. For example, with
     * isActive true, the 0.5–1.0 half plays, isActive becomes false, and the headphone branch
     * runs.
     */
    override fun onClick(v: View) {

        // Plays one half of the toggle animation and flips the current mode
        if (activity.isActive) {
            animationView.setMinAndMaxProgress(0.5f, 1.0f)
            animationView.playAnimation()
            activity.isActive = false
        } else {
            animationView.setMinAndMaxProgress(0.0f, 0.5f)
            animationView.playAnimation()
            activity.isActive = true
        }
        // Uses the value written just above, not the one the click started with.
        if (activity.isActive) {
            audioManager.isSpeakerphoneOn = true
            audioManager.isWiredHeadsetOn = false
            audioManager.isSpeakerphoneOn = true
            // Checks the speakerphone flag after writing it. If it still reads off, only the OFF
            // toast shows and no notification is posted.
            if (audioManager.isSpeakerphoneOn) {
                Toast.makeText(activity, "SPEAKER Is ON", Toast.LENGTH_SHORT).show()

                // The audio service is fetched again from the activity, and the flags are set once
                // more after the mode changes to MODE_IN_COMMUNICATION.
                val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audio.mode = AudioManager.MODE_IN_COMMUNICATION
                audio.isSpeakerphoneOn = true

                audio.isWiredHeadsetOn = false

                // Speaker mode shows notification_bar2; headphone mode shows notification_bar.
                // Both layouts have the ButtonSpeaker and ButtonEarPhone ids.
                val views = RemoteViews(activity.packageName, R.layout.notification_bar2)

                // Request code 0 with action "left" and request code 1 with action "right" keep
                // the two PendingIntents separate. FLAG_UPDATE_CURRENT reuses a matching one, and
                // FLAG_IMMUTABLE fixes its intent.
                views.setOnClickPendingIntent(
                    R.id.ButtonSpeaker,
                    PendingIntent.getService(
                        activity,
                        0,
                        Intent(activity, NotificationIntentService::class.java).setAction("left"),

                        PendingIntent.FLAG_IMMUTABLE
                                or PendingIntent.FLAG_UPDATE_CURRENT
                    ))
                views.setOnClickPendingIntent(
                    R.id.ButtonEarPhone,
                    PendingIntent.getService(
                        activity,
                        1,
                        Intent(activity, NotificationIntentService::class.java).setAction("right"),
                        PendingIntent.FLAG_IMMUTABLE
                                or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )

                // NotificationChannel exists only from API 26, hence the guard. Registering an
                // existing channel id again does not create a duplicate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance: Int = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(activity.channelId, activity.channelName, importance)
                    mChannel.description = activity.channelDescription
                    val notifManager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifManager.createNotificationChannel(mChannel)

                }

                // Ongoing with auto-cancel off keeps the notification until it is replaced. It is
                // silent, and its content is the custom layout alone.
                val mBuilder = NotificationCompat.Builder(activity, activity.channelId)
                    .setSmallIcon(R.drawable.notifications)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(false)
                    .setSilent(true)
                    .setStyle(null)
                    .setCustomContentView(views)

                val notification: Notification = mBuilder.build()
                val notificationManager = NotificationManagerCompat.from(activity)
                // Every post uses id 1, so it replaces whatever notification either route posted
                // last.
                notificationManager.notify(1, notification)


            } else {
                Toast.makeText(activity, "SPEAKER Is OFF", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Inverse of the speaker route: speakerphone off and wired headset on.
            audioManager.isSpeakerphoneOn = false
            audioManager.isWiredHeadsetOn = true
            audioManager.isSpeakerphoneOn = false
            // The toast and notification below run only if speakerphone reads back as off;
            // otherwise the "Headphone Is OFF" toast shows.
            if (!audioManager.isSpeakerphoneOn) {
                Toast.makeText(activity, "Headphone Is ON ", Toast.LENGTH_SHORT).show()

                // As in the speaker branch, the mode change comes between two rounds of setting
                // the same flags.
                val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audio.mode = AudioManager.MODE_IN_COMMUNICATION
                audio.isSpeakerphoneOn = false
                audio.isWiredHeadsetOn = true

                // Uses notification_bar for this mode, with the same two button ids.
                val views = RemoteViews(activity.packageName, R.layout.notification_bar)

                // The flag operands are in reverse order here, but bitwise or gives the same
                // value.
                views.setOnClickPendingIntent(
                    R.id.ButtonSpeaker,
                    PendingIntent.getService(
                        activity,
                        0,
                        Intent(activity, NotificationIntentService::class.java).setAction("left"),

                        PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE
                    )

                )

                views.setOnClickPendingIntent(
                    R.id.ButtonEarPhone,
                    PendingIntent.getService(
                        activity,
                        1,
                        Intent(activity, NotificationIntentService::class.java).setAction("right"),
                        PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE

                    )
                )

                // Guarded for API 26, where NotificationChannel was introduced; repeating this
                // with the same id does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance: Int = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(activity.channelId, activity.channelName, importance)
                    mChannel.description = activity.channelDescription
                    val notifManager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifManager.createNotificationChannel(mChannel)

                }

                // Same builder settings as the speaker branch, so only the layout changes between
                // the two modes.
                val mBuilder = NotificationCompat.Builder(activity, activity.channelId)
                    .setSmallIcon(R.drawable.notifications)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(false)
                    .setSilent(true)
                    .setStyle(null)
                    .setCustomContentView(views)

                val notification: Notification = mBuilder.build()
                val notificationManager = NotificationManagerCompat.from(activity)
                // Reusing id 1 replaces the speaker-mode notification with this one.
                notificationManager.notify(1, notification)


            } else {
                Toast.makeText(
                    activity,
                    "Headphone Is OFF",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
