/*
 * Feeds the meeting pager its pages in a fixed order: screen share, video tiles, attendees. The
 * screen-share page exists only while sharing is on. Page ids are enum ordinals rather than
 * positions, so when the screen-share page comes or goes, the pager keeps the other pages'
 * fragments.
 */
package net.evvotec.anymeeting.ui.fragment.pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import net.evvotec.anymeeting.ui.fragment.PagerMeetingFragment
import net.intermedia.newmeeting.R

/** The meeting's pages: the shared screen while someone shares it, the video tiles and the attendees. */
class MeetingPagerAdapter(fragment: PagerMeetingFragment, screenShareEnabled: Boolean) : FragmentStateAdapter(fragment) {

    enum class MeetingPage(val iconRes: Int) {
        SCREEN_SHARE(R.drawable.ic_page_screen_share), MARQUEE(R.drawable.ic_page_videos), ATTENDEE_LIST(R.drawable.ic_page_attendees)
    }

    private var pages = pagesOf(screenShareEnabled)

    private fun pagesOf(screenShare: Boolean) = MeetingPage.values().filter { screenShare || it != MeetingPage.SCREEN_SHARE }

    fun setScreenShareEnabled(enabled: Boolean) {
        val newPages = pagesOf(enabled)
        // Only a real change of the page set triggers a full refresh.
        if (newPages != pages) {
            pages = newPages
            notifyDataSetChanged()
        }
    }

    fun attachTo(pager: ViewPager2) {
        pager.adapter = this
    }

    fun pageAt(position: Int) = pages.getOrNull(position)

    /** -1 when the page is not shown. */
    fun positionOf(page: MeetingPage?) = pages.indexOf(page)

    /** Only the attendee list has a badge. */
    fun hasBadge(position: Int?) = position != null && pageAt(position) == MeetingPage.ATTENDEE_LIST

    fun getIconResId(position: Int) = pages[position].iconRes

    override fun getItemCount() = pages.size

    /**
     * For example, without screen share position 0 is MARQUEE with id 1. With it, the same page
     * moves to position 1 but keeps id 1.
     */
    override fun getItemId(position: Int) = pages[position].ordinal.toLong()

    /**
     * Must agree with getItemId so the pager can drop the fragment of a page no longer listed.
     */
    override fun containsItem(itemId: Long) = pages.any { it.ordinal.toLong() == itemId }

    override fun createFragment(position: Int): Fragment = when (pages[position]) {
        MeetingPage.SCREEN_SHARE -> ScreenSharePageFragment()
        MeetingPage.MARQUEE -> VideoTilesPageFragment()
        MeetingPage.ATTENDEE_LIST -> AttendeesPageFragment()
    }
}
