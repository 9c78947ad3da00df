/*
 * Toggles one feature flag by its key on each tap, then refreshes the whole flag list so every row
 * rebinds with its current value.
 */
package net.evvotec.anymeeting.ui.fragment

import android.view.View
import net.evvotec.anymeeting.janus.util.FeatureFlags

/** Flips the tapped flag and rebinds the flag list, which then shows the new value. */
class FlagClickListener(private val adapter: DebugSettingsFragment.FlagsAdapter, private val key: String) :
    View.OnClickListener {
    override fun onClick(view: View) {
        FeatureFlags.toggle(key)
        adapter.notifyDataSetChanged()
    }
}
