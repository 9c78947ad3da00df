/*
 * A shared singleton function that unboxes each Boolean it receives and forwards it to
 * ScreenTracker.setAnalyticsEnabled; ProfileFragment binds it to the view model's
 * analytics-enabled flag.
 */
package net.evvotec.anymeeting.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;

final class AnalyticsToggleFunction extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public static final AnalyticsToggleFunction INSTANCE = new AnalyticsToggleFunction();

    AnalyticsToggleFunction() {
        super(1);
    }

    @Override
    public Unit invoke(Boolean enabled) {
        ScreenTracker.INSTANCE.setAnalyticsEnabled(enabled.booleanValue());
        return Unit.INSTANCE;
    }
}
