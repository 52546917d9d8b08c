/*
 * Sets up the main screen. It restores the saved dark-mode choice, attaches listeners to the
 * dark-mode switch and the animated audio-route control, and posts ongoing notification 1, whose
 * buttons send "left" and "right" actions to NotificationIntentService. The same setup runs in
 * onCreate, again in onDestroy, and in the startForegroundService override before that override
 * delegates to the superclass. Shared state is the "sharedPrefs" file, whose editor goes to
 * DarkModeToggleListener, and notification id 1, which the service tasks also post under, so the
 * latest post is what is shown. createChannel runs before each build.
 */
package com.ixtatro.disableheadphoneprathamesh

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.audioroute.AudioRouteToggleListener
import app.audioroute.DarkModeToggleListener

import com.airbnb.lottie.LottieAnimationView

class MainActivity : AppCompatActivity() {
    var isActive = false;

    /**
     * The channel is keyed by channelId. Changing it creates a new channel beside the old one
     * instead of renaming it.
     */
    val channelId = "GFG"
    /**
     * channelName and channelDescription are the texts the system shows for the channel in
     * settings. Both are refreshed whenever createChannel runs again with the same id.
     */
    val channelName = "GFG ContentWriting"
    val channelDescription = "GFG NOTIFICATION"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val monsterSwitch = findViewById<LottieAnimationView>(R.id.monsterSwitch)
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The activity puts audio into communication mode at start, and AudioRouteToggleListener
        // later receives this same AudioManager instance.
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        val btnTogglDark = findViewById<Switch>(R.id.btnToggleDark)

        // A missing "isDarkModeOn" key reads as false, so a first launch starts in light mode.
        val sharedPreferencesData = getSharedPreferences("sharedPrefs", MODE_PRIVATE)
        // The editor is not committed in this method; it is handed to DarkModeToggleListener.
        val editor = sharedPreferencesData.edit()
        val isDarkModeOn = sharedPreferencesData.getBoolean("isDarkModeOn", false)
        if (isDarkModeOn) {
            // setDefaultNightMode applies to the whole app process, not only this activity. For
            // example, a stored true gives MODE_NIGHT_YES and a switch labelled "Disable Dark
            // Mode".
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            btnTogglDark.setText("Disable Dark Mode")
            btnTogglDark.setChecked(true)

        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            btnTogglDark.setText("Enable Dark Mode")
            btnTogglDark.setChecked(false)
        }

        btnTogglDark.setOnCheckedChangeListener(DarkModeToggleListener(btnTogglDark, editor))

        // Plays the Lottie animation at three times normal speed, so a 1-second animation finishes
        // in about a third of a second.
        monsterSwitch.setSpeed(3f)

        // The click listener gets this activity, the animated view and the AudioManager; what a
        // click does is decided in AudioRouteToggleListener.
        monsterSwitch.setOnClickListener(AudioRouteToggleListener(this, monsterSwitch, mAudioManager))

        // The notification always starts from notification_bar, the layout EnableEarpieceTask
        // uses, whatever the current route is.
        val expandedView = RemoteViews(packageName, R.layout.notification_bar);

        val intent2left = Intent(this, NotificationIntentService::class.java)
        intent2left.action = "left"
        expandedView.setOnClickPendingIntent(R.id.ButtonSpeaker,
            PendingIntent.getService(this, 0, intent2left, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val intent2right = Intent(this, NotificationIntentService::class.java)
        intent2right.action = "right"
        expandedView.setOnClickPendingIntent(R.id.ButtonEarPhone,
            PendingIntent.getService(this, 1, intent2right, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT));

        // On API 26 and later the channel must exist before notify, or a notification with this
        // channelId is not shown.
        createChannel()

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.notifications)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setOngoing(true)
        // With auto-cancel off, tapping the notification does not remove it.
        builder.setAutoCancel(false)
        builder.setSilent(true)
        builder.setStyle(null)
        builder.setOnlyAlertOnce(false)
        builder.setCustomContentView(expandedView)
        val n = builder.build()

        val notificationManager = NotificationManagerCompat.from(this)
        // The notification is posted under id 1 without startForeground; EnableEarpieceTask is
        // where this id is tied to a foreground service.
        notificationManager.notify(1, n)
    }

    override fun onDestroy() {
        // After super.onDestroy the whole onCreate setup runs again. The layout is reinflated,
        // night mode is reapplied from preferences, listeners are reattached, and notification 1
        // is rebuilt with notification_bar.
        super.onDestroy()
        Log.d("destroy", "destrupyed")
        setContentView(R.layout.activity_main)
        val monsterSwitch = findViewById<LottieAnimationView>(R.id.monsterSwitch)
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        val btnTogglDark = findViewById<Switch>(R.id.btnToggleDark)

        val sharedPreferencesData = getSharedPreferences("sharedPrefs", MODE_PRIVATE)
        val editor = sharedPreferencesData.edit()
        val isDarkModeOn = sharedPreferencesData.getBoolean("isDarkModeOn", false)
        if (isDarkModeOn) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            btnTogglDark.setText("Disable Dark Mode")
            // As in onCreate, the checked state is restored before DarkModeToggleListener is attached,
            // so no toggle event fires for it.
            btnTogglDark.setChecked(true)

        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            btnTogglDark.setText("Enable Dark Mode")
            btnTogglDark.setChecked(false)
        }

        btnTogglDark.setOnCheckedChangeListener(DarkModeToggleListener(btnTogglDark, editor))

        monsterSwitch.setSpeed(3f)

        monsterSwitch.setOnClickListener(AudioRouteToggleListener(this, monsterSwitch, mAudioManager))

        val expandedView = RemoteViews(packageName, R.layout.notification_bar);

        val intent2left = Intent(this, NotificationIntentService::class.java)
        intent2left.action = "left"
        expandedView.setOnClickPendingIntent(R.id.ButtonSpeaker,
            PendingIntent.getService(this, 0, intent2left, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val intent2right = Intent(this, NotificationIntentService::class.java)
        intent2right.action = "right"
        expandedView.setOnClickPendingIntent(R.id.ButtonEarPhone,
            PendingIntent.getService(this, 1, intent2right, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT));

        createChannel()

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.notifications)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setSilent(true)
        builder.setStyle(null)
        builder.setOnlyAlertOnce(false)
        builder.setCustomContentView(expandedView)
        val n = builder.build()

        val notificationManager = NotificationManagerCompat.from(this)
        // This repost replaces what notification 1 showed. For example, after EnableSpeakerTask
        // had switched it to notification_bar2, the notification_bar layout is back.
        notificationManager.notify(1, n)
    }

    /**
     * This overrides Context.startForegroundService. The same UI and notification setup runs
     * first, then the request goes to the superclass, whose result is returned: the started
     * service's ComponentName, or null.
     */
    override fun startForegroundService(service: Intent?): ComponentName? {
        setContentView(R.layout.activity_main)
        val monsterSwitch = findViewById<LottieAnimationView>(R.id.monsterSwitch)
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        val btnTogglDark = findViewById<Switch>(R.id.btnToggleDark)

        val sharedPreferencesData = getSharedPreferences("sharedPrefs", MODE_PRIVATE)
        val editor = sharedPreferencesData.edit()
        val isDarkModeOn = sharedPreferencesData.getBoolean("isDarkModeOn", false)
        if (isDarkModeOn) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            btnTogglDark.setText("Disable Dark Mode")
            btnTogglDark.setChecked(true)

        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            btnTogglDark.setText("Enable Dark Mode")
            btnTogglDark.setChecked(false)
        }

        btnTogglDark.setOnCheckedChangeListener(DarkModeToggleListener(btnTogglDark, editor))

        monsterSwitch.setSpeed(3f)

        monsterSwitch.setOnClickListener(AudioRouteToggleListener(this, monsterSwitch, mAudioManager))

        val expandedView = RemoteViews(packageName, R.layout.notification_bar);

        val intent2left = Intent(this, NotificationIntentService::class.java)
        intent2left.action = "left"
        expandedView.setOnClickPendingIntent(R.id.ButtonSpeaker,
            PendingIntent.getService(this, 0, intent2left, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val intent2right = Intent(this, NotificationIntentService::class.java)
        intent2right.action = "right"
        expandedView.setOnClickPendingIntent(R.id.ButtonEarPhone,
            PendingIntent.getService(this, 1, intent2right, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT));

        createChannel()

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.notifications)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setSilent(true)
        builder.setStyle(null)
        builder.setOnlyAlertOnce(false)
        builder.setCustomContentView(expandedView)
        val n = builder.build()

        val notificationManager = NotificationManagerCompat.from(this)
        // Notification 1 is reposted before super.startForegroundService, so it is already showing
        // when the service is asked to start.
        notificationManager.notify(1, n)

        return super.startForegroundService(service)
    }

    fun createChannel() {
        // Below API 26 this does nothing, and the builder's channelId is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.description = channelDescription

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Repeated calls with the same channelId make no duplicates. An existing channel keeps
            // its importance and only takes the new name and description.
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
}
