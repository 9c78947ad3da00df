/*
 * Applies String values from LoginViewModel to LoginFragment, with the index choosing the target.
 * Index 0 sets the title, 1 the Next button text and 2 the second subtitle, while 3 reports the
 * value to ScreenTracker as the screen name. Every branch shares the one cast of the value, and
 * any other index throws.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.heapanalytics.android.internal.HeapInternal;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class TextObserver<T> implements Observer {
    public final int index;
    public final Object owner;

    public TextObserver(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        String s = (String)value;
        if(this.index != 0) {
            if(this.index != 1) {
                if(this.index != 2) {
                    if(this.index != 3) {
                        throw null;
                    }
                    else {
                        ScreenTracker tracker = ScreenTracker.INSTANCE;
                        LoginFragment fragment = (LoginFragment)this.owner;
                        // The screen name must be non-null, because checkNotNullExpressionValue
                        // throws otherwise.
                        Intrinsics.checkNotNullExpressionValue(s, "name");
                        tracker.trackScreen(fragment, s);
                    }
                }
                else {
                    Intrinsics.checkNotNullExpressionValue(s, "it");
                    // isBlank also counts whitespace-only text, so a value of "  " takes the
                    // hiding path just as "" does. A non-blank value such as "Step 2" shows
                    // subtitleText2 and caps subtitleText at one line.
                    if(!StringsKt.isBlank(s)) {
                        TextView subtitleText2 = (TextView)((LoginFragment)this.owner).findCachedView(R.id.subtitleText2);
                        Intrinsics.checkNotNullExpressionValue(subtitleText2, "subtitleText2");
                        NavigationHelper.setVisible(subtitleText2, true);
                        // The lookup is repeated, and findCachedView returns the same cached
                        // instance.
                        subtitleText2 = (TextView)((LoginFragment)this.owner).findCachedView(R.id.subtitleText2);
                        Intrinsics.checkNotNullExpressionValue(subtitleText2, "subtitleText2");
                        HeapInternal.suppress_android_widget_TextView_setText(subtitleText2, s);
                        TextView subtitleText = (TextView)((LoginFragment)this.owner).findCachedView(R.id.subtitleText);
                        Intrinsics.checkNotNullExpressionValue(subtitleText, "subtitleText");
                        subtitleText.setMaxLines(1);
                        return;
                    }

                    // Otherwise the second subtitle is hidden and the first subtitle's cap is
                    // lifted: Integer.MAX_VALUE means no line limit.
                    TextView subtitleText2 = (TextView)((LoginFragment)this.owner).findCachedView(R.id.subtitleText2);
                    Intrinsics.checkNotNullExpressionValue(subtitleText2, "subtitleText2");
                    NavigationHelper.setVisible(subtitleText2, false);
                    TextView subtitleText = (TextView)((LoginFragment)this.owner).findCachedView(R.id.subtitleText);
                    Intrinsics.checkNotNullExpressionValue(subtitleText, "subtitleText");
                    subtitleText.setMaxLines(Integer.MAX_VALUE);
                }
            }
            else {
                Button buttonNext = (Button)((LoginFragment)this.owner).findCachedView(R.id.buttonNext);
                Intrinsics.checkNotNullExpressionValue(buttonNext, "buttonNext");
                // Index 1 replaces the Next button's label with the value.
                HeapInternal.suppress_android_widget_TextView_setText(buttonNext, s);
            }
        }
        else {
            TextView titleText = (TextView)((LoginFragment)this.owner).findCachedView(R.id.titleText);
            Intrinsics.checkNotNullExpressionValue(titleText, "titleText");
            // Index 0 sets the title text.
            HeapInternal.suppress_android_widget_TextView_setText(titleText, s);
        }
    }
}
