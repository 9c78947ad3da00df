/*
 * A single shared one-argument function that puts "method" = "user" into the Bundle it is given
 * and returns Unit; SettingsFragment passes it as the logout event's parameters.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AnalyticsMethodBundle extends Lambda<Unit> implements Function1<Bundle, Unit> {
    public static final AnalyticsMethodBundle INSTANCE = new AnalyticsMethodBundle();

    AnalyticsMethodBundle() {
        super(1);
    }

    @Override
    public Unit invoke(Bundle bundle) {
        bundle.putString("method", "user");
        return Unit.INSTANCE;
    }
}
