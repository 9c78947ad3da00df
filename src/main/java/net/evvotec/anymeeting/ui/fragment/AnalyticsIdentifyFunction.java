/*
 * A shared singleton function object that takes an e-mail string and passes it through three
 * analytics calls in a fixed order. It then records the e-mail as the only user property, under
 * the key "Email".
 */
package net.evvotec.anymeeting.ui.fragment;

import com.heapanalytics.android.internal.t0;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

final class AnalyticsIdentifyFunction extends Lambda<Unit> implements Function1<String, Unit> {
    public static final AnalyticsIdentifyFunction INSTANCE = new AnalyticsIdentifyFunction();

    AnalyticsIdentifyFunction() {
        super(1);
    }

    // Resets the analytics identity and identifies the user by e-mail
    @Override
    public Unit invoke(String email) {
        Map<String, String> map;
        Timber.d("Analytics reset identity");
        t0.k();
        Timber.d("Analytics identify " + email);
        // Each Timber line comes just before the call it describes, so the debug log shows the
        // sequence step by step.
        t0.g(email);
        Timber.d("Analytics user properties: Email, " + email);
        map = MapsKt.mapOf(new Pair<>("Email", email));
        t0.a(map);
        return Unit.INSTANCE;
    }
}
