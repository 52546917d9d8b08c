/*
 * Reacts to each checked change of a Switch by writing the state through the given preferences
 * editor, setting the app-wide AppCompat night mode and relabelling that same switch with the
 * action its next toggle will take.
 */
package app.audioroute

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.Switch

import androidx.appcompat.app.AppCompatDelegate

/**
 * Switches night mode and saves it as "isDarkModeOn", which MainActivity restores at launch.
 */
class DarkModeToggleListener(
    private val button: Switch,
    private val editor: SharedPreferences.Editor,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Saved before the night mode changes, since that recreates the activity, which reads it.
        editor.putBoolean("isDarkModeOn", isChecked)
        // apply() queues the write and returns at once, so the toggle never waits on disk.
        editor.apply()
        if (isChecked) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            // Checked means dark is on, so the label offers the opposite action.
            button.setText("Disable Dark Mode")
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            button.setText("Enable Dark Mode")
        }
    }
}
