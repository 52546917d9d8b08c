/*
 * Handles each notification button press on the IntentService worker thread, choosing a route
 * runnable by the intent's action and calling its run() directly, with the service itself as the
 * constructor argument.
 */
package com.ixtatro.disableheadphoneprathamesh

import android.app.IntentService
import android.content.Intent

import app.audioroute.HeadphoneModeRunnable
import app.audioroute.SpeakerModeRunnable

/**
 * Target of the notification's buttons: "left" (ButtonSpeaker) routes audio to the speakerphone,
 * "right" (ButtonEarPhone) to the wired headset. The runnables redraw the notification.
 */
class NotificationIntentService : IntentService("NotificationIntentService") {

    // The one channel, with the same values MainActivity uses.
    val channelId = "GFG"
    val channelName = "GFG ContentWriting"
    val channelDescription = "GFG NOTIFICATION"

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or any other action matches no branch, so nothing happens.
        when (intent?.action) {
            "left" -> SpeakerModeRunnable(this).run()
            "right" -> HeadphoneModeRunnable(this).run()
        }
    }
}
