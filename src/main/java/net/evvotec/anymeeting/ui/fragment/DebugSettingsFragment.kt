/*
 * Shows a debug settings screen with a hardware codec switch, an environment chooser, a list of
 * remote config flags and build details that can be shared. A pick in the environment dialog comes
 * back through onItemSelected and goes to the view model, which may then post a restart event. The
 * observer of that event schedules MainActivity to launch shortly and then ends the process, so
 * the app comes back in a new process. The switch and the chooser read and write their state
 * through the view model or Environment.
 */
package net.evvotec.anymeeting.ui.fragment

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.system.exitProcess
import net.intermedia.newmeeting.R
import net.evvotec.anymeeting.Environment
import net.evvotec.anymeeting.Environment.EnvironmentType
import net.evvotec.anymeeting.data.datasource.calls.share
import net.evvotec.anymeeting.janus.util.FeatureFlags
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper
import net.evvotec.anymeeting.ui.viewmodel.settings.DebugSettingsViewModel
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment
import okhttp3.internal.toLongOrDefault

@SuppressLint("SetTextI18n")
class DebugSettingsFragment : BaseMeetingFragment(
    R.layout.fragment_settings_debug,
    commonToolbarEnabled = true
), SingleChoiceDialogFragment.ResultListener {

    /**
     * NewInstanceFactory builds the view model through its no-argument constructor.
     */
    private val viewModel by viewModels<DebugSettingsViewModel> {
        ViewModelProvider.NewInstanceFactory()
    }

    /**
     * The output has minute precision and no time zone, and it is formatted in the device's
     * default zone.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getRestartEvent().observe(viewLifecycleOwner) {
            // Only content equal to true triggers a restart; null or false is ignored.
            if (it.getContent() == true) {
                // Without an attached context, nothing is scheduled and the process is not ended.
                val ctx = context ?: return@observe
                NavigationHelper.showToast(ctx, "Restarting app")
                // Schedule a relaunch of the main screen, then kill the process
                val mStartActivity = PendingIntent.getActivity(
                    ctx, 101,
                    Intent(ctx, MainActivity::class.java), Intent.FLAG_ACTIVITY_NEW_TASK
                )
                val mgr = ctx
                    .getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // RTC uses wall-clock time and does not wake a sleeping device; the launch is due
                // 100 ms after now, while exitProcess runs right away.
                mgr.set(
                    AlarmManager.RTC,
                    System.currentTimeMillis() + 100, mStartActivity
                )
                exitProcess(0)
            }
        }
        // The initial state is set before the listener is attached, so showing the stored value
        // does not write it back through setHardwareCodecsEnabled.
        requireView().findViewById<Switch>(R.id.useHardwareCodecs).let {
            it.isChecked = viewModel.isHardwareCodecsEnabled()
        }
        requireView().findViewById<Switch>(R.id.useHardwareCodecs).let {
            it.setOnCheckedChangeListener { _, checked ->
                viewModel.setHardwareCodecsEnabled(checked)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.environmentChooser).apply {
            // The chooser is shown only when more than one environment type exists.
            isVisible = EnvironmentType.values().size > 1
        }
        requireView().findViewById<TextView>(R.id.environmentChooserComment).apply {
            text = Environment.getCurrentEnvironment().getTitle()
        }
        requireView().findViewById<LinearLayout>(R.id.environmentChooser).apply {
            setOnClickListener {
                // Each item's value is its enum ordinal, and the current environment's ordinal is
                // preselected. The same tag names the dialog fragment and is handed back to
                // onItemSelected on this fragment.
                SingleChoiceDialogFragment.newInstance(
                    R.string.env_config_chooser_title,
                    EnvironmentType.values().map {
                        SingleChoiceDialogFragment.Item(
                            value = it.ordinal,
                            title = it.getTitle()
                        )
                    },
                    Environment.getCurrentEnvironment().ordinal,
                    DIALOG_ENV_CHOOSER,
                    this@DebugSettingsFragment
                ).show(childFragmentManager, DIALOG_ENV_CHOOSER)
            }
        }
        requireView().findViewById<TextView>(R.id.debugFlags).apply {
            setOnClickListener {
                // The dialog has no buttons, and a new FlagsAdapter is built each time it opens.
                AlertDialog.Builder(this@DebugSettingsFragment.context)
                    .setTitle(R.string.debug_flags_title)
                    .setView(RecyclerView(requireContext()).apply {
                        layoutManager = LinearLayoutManager(requireContext())
                        adapter = FlagsAdapter()
                    })
                    .create()
                    .show()
            }
        }
        requireView().findViewById<TextView>(R.id.buildInfo).apply {
            // Date takes milliseconds since the epoch; a string that is not a number falls back to
            // 0.
            text = "Branch: remotes/origin/release/1.218\nRevision: 5aca52f55d8477ceedb37cf00b39a4a8539dbecb\nTime: ${
                dateFormat.format(
                    Date("1619594204575".toLongOrDefault(0L))
                )
            }"
            setOnClickListener {
                this@DebugSettingsFragment.context?.run {
                    // The shared text is read back from the view and starts with two line breaks.
                    share(
                        subject = "Build report",
                        text = "\n\n${requireView().findViewById<TextView>(R.id.buildInfo).text}",
                        chooserTitle = getString(R.string.share_chooser_title)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemSelected(dialogTag: String?, item: SingleChoiceDialogFragment.Item?) {
        when (dialogTag) {
            DIALOG_ENV_CHOOSER -> {
                // A null item is passed on as -1.
                viewModel.selectEnvironment(item?.value ?: -1)
            }
        }
    }

    /**
     * Shows each remote config key as one row with the value FeatureFlags gives for it; clicking a
     * row passes the adapter and the key to FlagClickListener.
     */
    class FlagsAdapter : RecyclerView.Adapter<FlagsAdapter.FlagViewHolder>() {
        /**
         * Keys are copied once when the adapter is created, in whatever order the map's key set
         * yields.
         */
        @Suppress("UNCHECKED_CAST")
        private val keys =
            (Firebase.remoteConfig.all as HashMap<String, Any>).keys.toTypedArray()

        override fun getItemCount(): Int {
            return keys.size
        }

        /**
         * simple_list_item_1 has a TextView as its root, so the holder uses it as both its item
         * view and its text target.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): FlagViewHolder {
            return FlagViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        android.R.layout.simple_list_item_1,
                        parent,
                        false
                    ) as TextView
            )
        }

        override fun onBindViewHolder(
            holder: FlagViewHolder,
            position: Int
        ) {
            val key = keys[position]
            holder.textView.text = "$key = ${FeatureFlags.getFlagValue(key)}"
            holder.textView.setOnClickListener(FlagClickListener(this, key))
        }

        class FlagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    }

    companion object {
        private const val DIALOG_ENV_CHOOSER = "DIALOG_ENV_CHOOSER"
    }
}
