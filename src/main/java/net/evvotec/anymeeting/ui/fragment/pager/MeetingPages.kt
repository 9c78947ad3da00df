/*
 * Builds the meeting pager's three pages in code, without layouts. Each page reaches the shared
 * MeetingViewModel through its parent PagerMeetingFragment and observes its LiveData with the view
 * lifecycle. Pages fill generic RowsAdapter rows, whose bind function adds the row's child views
 * anew at every binding.
 */
package net.evvotec.anymeeting.ui.fragment.pager

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.anymeeting.janus.data.model.Participant
import net.evvotec.anymeeting.ui.fragment.MeetingViewModel
import net.evvotec.anymeeting.ui.fragment.PagerMeetingFragment
import net.intermedia.newmeeting.R

/** A page of the meeting screen, showing the meeting screen's view model. */
abstract class MeetingPageFragment : Fragment() {
    /**
     * Read anew on each use, so the page must sit under a PagerMeetingFragment, or
     * requireParentFragment or the cast throws.
     */
    protected val viewModel: MeetingViewModel
        get() = PagerMeetingFragment.viewModelOf(requireParentFragment() as PagerMeetingFragment)
}

/** A list whose rows [bind] fills in. */
class RowsAdapter<T>(private val bind: (LinearLayout, T) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every assignment redraws the whole list, with no diffing.
     */
    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LinearLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(24, 16, 24, 16)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        // Rows are recycled, so the previous item's views are cleared before bind adds this item's
        // views.
        row.removeAllViews()
        bind(row, items[position])
    }
}

/**
 * Adds a white text view with a share of the row's width. Width 0 lets the weights split the
 * space, so two texts of weight 1 get half each.
 */
private fun LinearLayout.text(text: String, weight: Float = 1f) = TextView(context).also {
    it.text = text
    it.setTextColor(Color.WHITE)
    addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight))
}

/**
 * Joins the mic state, the camera state and, for hosts only, the host label with a middle dot;
 * listOfNotNull drops the host entry for everyone else.
 */
private fun Participant.state(fragment: Fragment) = listOfNotNull(
    fragment.getString(if (audio) R.string.participant_mic_on else R.string.participant_mic_off),
    fragment.getString(if (video) R.string.participant_camera_on else R.string.participant_camera_off),
    if (isHost) fragment.getString(R.string.participant_host) else null
).joinToString(" · ")

/** Whose screen is shared. */
class ScreenSharePageFragment : MeetingPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(requireContext()).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) }
        // A null sharer fills the placeholder with an empty string.
        viewModel.screenSharer.observe(viewLifecycleOwner) { view.text = getString(R.string.screen_shared_by, it.orEmpty()) }
        return view
    }
}

/** A tile for each participant, or only the active talker's in active-talker mode. */
class VideoTilesPageFragment : MeetingPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tiles = RowsAdapter<Participant> { row, p ->
            row.minimumHeight = resources.getDimensionPixelSize(R.dimen.video_tile_height)
            // Every tile is at least the fixed tile height, and its colour shows whether the
            // participant's camera is on.
            row.setBackgroundColor(requireContext().getColor(if (p.video) R.color.tile_video_on else R.color.tile_video_off))
            row.text(p.display + "\n" + p.state(this)).gravity = Gravity.CENTER
        }
        val list = RecyclerView(requireContext()).apply { adapter = tiles }
        viewModel.videoTiles.observe(viewLifecycleOwner) { tiles.items = it }
        // A new column count swaps in a new grid layout manager. Until the first value arrives the
        // list has no layout manager and lays out nothing.
        viewModel.tileColumns.observe(viewLifecycleOwner) { list.layoutManager = GridLayoutManager(context, it) }
        return list
    }
}

/** The join requests, which the host admits or declines, and the attendees. */
class AttendeesPageFragment : MeetingPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each item pairs a participant with whether it waits to join. Waiting rows get the
        // request text plus admit and decline buttons that send the participant id. Other rows
        // show the name and state side by side.
        val rows = RowsAdapter<Pair<Participant, Boolean>> { row, (p, waiting) ->
            if (waiting) {
                row.text(getString(R.string.join_request_from, p.display))
                row.addView(Button(row.context).apply { setText(R.string.admit); setOnClickListener { viewModel.admit(p.id) } })
                row.addView(Button(row.context).apply { setText(R.string.decline); setOnClickListener { viewModel.decline(p.id) } })
            } else {
                row.text(p.display)
                row.text(p.state(this))
            }
        }
        viewModel.attendees.observe(viewLifecycleOwner) { rows.items = it }
        return RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context); adapter = rows }
    }
}
