/*
 * Drives MainActivity under Robolectric and checks its visible effects: the audio mode and route,
 * notification 1 and its layout, toasts, the Lottie switch's progress, and the saved dark-mode
 * flag. Most tests start through launch(), which records the controller so that tearDown destroys
 * any activity a test leaves alive. Before each assertion, idle() lets posted work and animations
 * run. setUp resets the static night mode and makes Lottie load inline, because otherwise both
 * would carry over between tests or delay them.
 */
package com.ixtatro.disableheadphoneprathamesh

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Switch

import androidx.appcompat.app.AppCompatDelegate

import app.audioroute.AudioRouteToggleListenerAlt

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieTask

import java.time.Duration
import java.util.concurrent.Executor

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Filled only by launch(), and emptied of live activities by tearDown.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        // AppCompatDelegate keeps night mode in a static, so a value set by one test would reach
        // the next test's launch.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        LottieTask.EXECUTOR = Executor { it.run() }
    }

    @After
    fun tearDown() {
        // Skips controllers a test already destroyed itself, such as the first one in
        // darkModeSwitchIsSavedAndRestored.
        controllers.filter { !it.get().isDestroyed }.forEach { it.destroy() }
    }

    private fun launch(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += controller
        idle()
        return controller.get()
    }

    /**
     * Advances the paused main looper by two seconds and runs everything due in that window,
     * delayed posts included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Reads the latest posting under id 1, so after a reroute it shows the redrawn layout.
     */
    private fun notification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)

    private fun tapSwitch(activity: MainActivity): LottieAnimationView {
        val monsterSwitch = activity.findViewById<LottieAnimationView>(R.id.monsterSwitch)
        monsterSwitch.performClick()
        idle()
        return monsterSwitch
    }

    @Test
    fun launchSetsCommunicationModeAndPostsNotification() {
        launch()
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertEquals("GFG", notification().channelId)
        assertEquals(R.layout.notification_bar, notification().contentView.layoutId)
    }

    @Test
    fun switchTogglesBetweenSpeakerAndHeadphone() {
        val activity = launch()
        // The app launches in headphone mode, so the first tap selects the speaker. The animation
        // stops halfway, at 0.5, and the layout becomes notification_bar2.
        val monsterSwitch = tapSwitch(activity)
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals("SPEAKER Is ON", ShadowToast.getTextOfLatestToast())
        assertEquals(0.5f, monsterSwitch.progress, 0.001f)
        assertEquals(R.layout.notification_bar2, notification().contentView.layoutId)

        // The second tap returns to headphone, with full progress and the first layout.
        tapSwitch(activity)
        assertTrue(audio.isWiredHeadsetOn)
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals("Headphone Is ON", ShadowToast.getTextOfLatestToast())
        assertEquals(1.0f, monsterSwitch.progress, 0.001f)
        assertEquals(R.layout.notification_bar, notification().contentView.layoutId)
    }

    @Test
    fun altListenerHeadphoneButtonsAreImmutable() { // Android 12+ refuses mutable-by-default ones
        val activity = launch()
        val monsterSwitch = activity.findViewById<LottieAnimationView>(R.id.monsterSwitch)
        // Replaces the activity's listener, so only the alternative one handles the taps below.
        monsterSwitch.setOnClickListener(AudioRouteToggleListenerAlt(activity, monsterSwitch, audio))
        tapSwitch(activity)
        tapSwitch(activity)
        assertEquals(R.layout.notification_bar, notification().contentView.layoutId)
        // With FLAG_NO_CREATE, getService only looks up and never creates. Request codes 0 and 1
        // pair with "left" and "right", and each lookup, made without FLAG_IMMUTABLE, must find
        // nothing.
        for ((code, action) in listOf(0 to "left", 1 to "right")) {
            val intent = Intent(app, NotificationIntentService::class.java).setAction(action)
            assertNull(PendingIntent.getService(app, code, intent, PendingIntent.FLAG_NO_CREATE))
        }
    }

    @Test
    fun notificationButtonsRerouteThroughTheService() {
        launch()
        // Pairs each button with the layout expected after it: speaker gives notification_bar2,
        // earphone gives notification_bar again.
        for ((button, layout) in listOf(R.id.ButtonSpeaker to R.layout.notification_bar2,
                R.id.ButtonEarPhone to R.layout.notification_bar)) {
            // Inflates the current RemoteViews into a spare parent, so the button can be clicked
            // as in the shade.
            val view = notification().contentView.apply(app, FrameLayout(app))
            view.findViewById<Button>(button).performClick()
            // The click records a service start on the shadow application. That intent is then run
            // through onHandleIntent by hand.
            val intent = shadowOf(app).nextStartedService
            val service = Robolectric.buildIntentService(NotificationIntentService::class.java, intent)
                .create().handleIntent().get()
            assertEquals(button == R.id.ButtonSpeaker, audio.isSpeakerphoneOn)
            assertEquals(button == R.id.ButtonEarPhone, audio.isWiredHeadsetOn)
            assertEquals(layout, notification().contentView.layoutId)
            // Handling the intent put the service in the foreground under id 1, the same id that
            // notification() reads.
            assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        }
    }

    @Test
    fun darkModeSwitchIsSavedAndRestored() {
        val prefs = app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
        val first = launch().findViewById<Switch>(R.id.btnToggleDark)
        // Setting isChecked fires the toggle listener, as a user toggle would.
        first.isChecked = true
        idle()
        assertTrue(prefs.getBoolean("isDarkModeOn", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Disable Dark Mode", first.text)

        controllers.single().destroy() // AppCompat recreates every live activity in a loop
        // The second launch restores the saved flag, so the switch starts checked with the
        // dark-mode label.
        val second = launch().findViewById<Switch>(R.id.btnToggleDark)
        assertTrue(second.isChecked)
        assertEquals("Disable Dark Mode", second.text)
        second.isChecked = false
        idle()
        assertFalse(prefs.getBoolean("isDarkModeOn", true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Enable Dark Mode", second.text)
    }

    @Test
    fun startForegroundServiceStartsItAndRebindsTheSwitch() {
        val activity = launch()
        // The service is only requested here, never run. The test checks the recorded start and
        // that the switch still routes to the speaker afterwards.
        activity.startForegroundService(Intent(activity, NotificationIntentService::class.java))
        assertEquals(NotificationIntentService::class.java.name,
            shadowOf(app).nextStartedService.component?.className)
        tapSwitch(activity)
        assertTrue(audio.isSpeakerphoneOn)
    }

    @Test
    fun notificationStaysAfterDestroy() {
        // Built without launch(), so tearDown does not destroy it a second time after the explicit
        // destroy below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        tapSwitch(controller.get())
        controller.destroy()
        // After one tap put up the speaker layout, destroying the activity leaves notification 1
        // posted with notification_bar.
        assertEquals(R.layout.notification_bar, notification().contentView.layoutId)
    }
}
