/*
 * Adapts tab and pager callbacks into simpler hooks. The visibility listener must be registered
 * both as a page-change callback on a ViewPager2 and as an observer of a lifecycle. It combines
 * the selected position with whether that lifecycle is resumed, so a page hears it is hidden on
 * pause and shown on resume.
 */
package net.evvotec.anymeeting.ui.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/** Passes each newly selected tab to [onTabSelected]. */
class TabSelectedListenerAdapter(private val onTabSelected: (TabLayout.Tab?) -> Unit) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) = onTabSelected.invoke(tab)

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}

/**
 * Tells which pager page the user sees: the selected page while the observed lifecycle is resumed. Each
 * change reaches [onPageVisibilityChange], the page that goes out of sight first.
 */
open class PageVisibilityChangeListener : ViewPager2.OnPageChangeCallback(), LifecycleObserver {
    /**
     * Stays -1 until a page is first selected.
     */
    private var current = -1
    private var resumed = false

    open fun onPageVisibilityChange(position: Int, visible: Boolean) {}

    override fun onPageSelected(position: Int) {
        if (position == current) return
        // While paused, a selection only updates current and reports nothing, and onResume reports
        // it later.
        if (resumed && current >= 0) onPageVisibilityChange(current, false)
        current = position
        if (resumed) onPageVisibilityChange(position, true)
    }

    /** Reports the selected page again, as [visible] while resumed. */
    fun updateCurrentVisibility(visible: Boolean) {
        if (current >= 0) onPageVisibilityChange(current, visible && resumed)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Set before reporting, otherwise visible && resumed would still be false.
        resumed = true
        updateCurrentVisibility(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        updateCurrentVisibility(false)
        resumed = false
    }
}
