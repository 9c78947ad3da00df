package net.evvotec.anymeeting.ui.fragment;

import androidx.lifecycle.Observer;

import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;

final class PagerMeetingFragment$ValueLogObserver<T> implements Observer {
    /**
     * Holds no state, so one shared instance serves every observation. Each Integer is passed to
     * ScreenTracker.logValue.
     */
    public static final PagerMeetingFragment$ValueLogObserver instance = new PagerMeetingFragment$ValueLogObserver<>();

    @Override
    public void onChanged(Object object) {
        Integer n2 = (Integer) object;
        ScreenTracker screenTracker = ScreenTracker.instance;
        screenTracker.logValue(n2);
    }
}
