/*
 * Boots the real app under Robolectric the way a launcher would: it resolves the entry activity
 * from the launch intent instead of naming it, builds and sets it up with that intent, then prints
 * the dark-mode switch label, the audio mode and the channel and layout of notification 1.
 */
package com.ixtatro.disableheadphoneprathamesh

import android.app.Activity
import android.app.NotificationManager
import android.media.AudioManager
import android.os.Looper
import android.widget.Switch

import com.airbnb.lottie.LottieTask

import java.util.concurrent.Executor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches the app in its host, Robolectric, from the package's launch intent (the
 * manifest's launcher entry) and prints what it shows. Run by the README's start command; its name
 * keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Lottie loads animations on this executor, and running its tasks inline lets loading
        // finish during setup, before anything is printed.
        LottieTask.EXECUTOR = Executor { it.run() }
        val app = RuntimeEnvironment.getApplication()
        // The !! ends the run at once if the package has no launcher entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Runs the main-thread work queued during launch, so the audio mode and notification
        // reflect it.
        shadowOf(Looper.getMainLooper()).idle()

        val mode = app.getSystemService(AudioManager::class.java).mode
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        println("Screen ${activityClass.simpleName}: switch \"" + activity.findViewById<Switch>(R.id.btnToggleDark).text + "\"")
        // The mode is a bare int, so the constant is printed beside it for comparison.
        println("Audio mode: $mode (MODE_IN_COMMUNICATION is ${AudioManager.MODE_IN_COMMUNICATION})")
        println("Notification 1: channel ${n.channelId}, layout " + app.resources.getResourceEntryName(n.contentView.layoutId))
    }
}
