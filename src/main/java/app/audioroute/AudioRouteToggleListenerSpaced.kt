/*
 * On each tap, flips MainActivity's isActive flag, plays one half of a Lottie animation, and
 * routes audio to the speaker when the flag becomes true or to the wired headset when it becomes
 * false. A route first sets the AudioManager flags, reads the speakerphone flag back, switches to
 * MODE_IN_COMMUNICATION, and then posts an ongoing, silent notification with id 1. Its custom
 * layout has two buttons, which send "left" and "right" actions to NotificationIntentService. The
 * only shared state is the activity's isActive flag, which is read both before and after it is
 * flipped within a single click.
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
 * Receives the activity that holds isActive and the channel settings, the animation view to play,
 * and an AudioManager for the first round of route flags.
 */
class AudioRouteToggleListenerSpaced(
    private val activity: MainActivity,
    private val animationView: LottieAnimationView,
    private val audioManager: AudioManager,

    ) : View.OnClickListener {


    /**
     * Flips the flag before picking a route, so the second check acts on the new value. For
     * example, with isActive false, progress 0.0–0.5 plays, the flag becomes true, and speaker
     * mode is applied.
     */
    override fun onClick(v: View) {

        // Plays one half of the toggle animation and flips the current mode
        if (activity.isActive) {
            // Leaving the active state plays progress 0.5–1.0, the other half, so repeated taps
            // alternate between the halves.
            animationView.setMinAndMaxProgress(0.5f, 1.0f)
            animationView.playAnimation()
            activity.isActive = false
        } else {
            animationView.setMinAndMaxProgress(0.0f, 0.5f)
            animationView.playAnimation()
            activity.isActive = true
        }
        // Reads the flag as just written above.
        if (activity.isActive) {
            audioManager.isSpeakerphoneOn = true
            audioManager.isWiredHeadsetOn = false
            audioManager.isSpeakerphoneOn = true
            // Checks the value back after writing it. If speakerphone still reads off, the OFF
            // toast is shown and nothing is posted.
            if (audioManager.isSpeakerphoneOn) {
                Toast.makeText(activity, "SPEAKER Is ON ", Toast.LENGTH_SHORT).show()

                // Fetches the audio service from the activity, sets MODE_IN_COMMUNICATION, and
                // applies the speaker and headset flags again after the mode change.
                val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audio.mode = AudioManager.MODE_IN_COMMUNICATION
                audio.isSpeakerphoneOn = true

                audio.isWiredHeadsetOn = false



                // The speaker route uses notification_bar2; the headphone route uses
                // notification_bar with the same button ids.
                val views = RemoteViews(activity.packageName, R.layout.notification_bar2)
                // Distinct request codes (0 and 1) and actions ("left" and "right") keep the two
                // PendingIntents apart. FLAG_UPDATE_CURRENT reuses a matching existing one, and
                // FLAG_IMMUTABLE fixes its intent.
                views.setOnClickPendingIntent(
                    R.id.ButtonSpeaker,
                    PendingIntent.getService(
                        activity,
                        0,
                        Intent(activity, NotificationIntentService::class.java).setAction("left"),
                        PendingIntent.FLAG_IMMUTABLE
                                or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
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

                // NotificationChannel exists only from API 26. Re-creating an existing channel id
                // does not make a duplicate, so this runs on every click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance: Int = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(activity.channelId, activity.channelName, importance)
                    mChannel.description = activity.channelDescription
                    val notifManager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifManager.createNotificationChannel(mChannel)

                }

                // Ongoing with auto-cancel off keeps the notification until it is replaced. It is
                // silent, and the custom view supplies all its content.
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
                // Posting under id 1 replaces the previous notification from either route.
                notificationManager.notify(1, notification)


            } else {
                Toast.makeText(activity, "SPEAKER Is OFF", Toast.LENGTH_SHORT).show()
            }
        } else {
            // The headphone route inverts the speaker flags: speakerphone off, wired headset on.
            audioManager.isSpeakerphoneOn = false
            audioManager.isWiredHeadsetOn = true
            audioManager.isSpeakerphoneOn = false
            // Continues only when speakerphone reads back as off; otherwise just the OFF toast is
            // shown.
            if (!audioManager.isSpeakerphoneOn) {
                Toast.makeText(activity, "Headphone Is ON ", Toast.LENGTH_SHORT).show()

                // The mode switches to MODE_IN_COMMUNICATION between two rounds of the same flag
                // writes, as in the speaker branch.
                val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audio.mode = AudioManager.MODE_IN_COMMUNICATION
                audio.isSpeakerphoneOn = false
                audio.isWiredHeadsetOn = true


                // The buttons keep the speaker branch's actions and request codes; only the layout
                // differs.
                val views = RemoteViews(activity.packageName, R.layout.notification_bar)
                views.setOnClickPendingIntent(
                    R.id.ButtonSpeaker,
                    PendingIntent.getService(
                        activity,
                        0,
                        Intent(activity, NotificationIntentService::class.java).setAction("left"),

                        PendingIntent.FLAG_IMMUTABLE
                                or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                )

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


                // Guarded for API 26, where NotificationChannel appears; the same channel id is
                // reused on every click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance: Int = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(activity.channelId, activity.channelName, importance)
                    mChannel.description = activity.channelDescription
                    val notifManager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifManager.createNotificationChannel(mChannel)

                }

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
                // The same id 1 swaps out the speaker-mode notification for this one.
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
