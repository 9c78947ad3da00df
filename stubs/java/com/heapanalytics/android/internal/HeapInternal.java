// Stand-in for the analytics SDK's build-time instrumentation: the wrapped view calls run, captures are only logged.
package com.heapanalytics.android.internal;

import android.app.Activity;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Stateless static hooks: the text calls pass unchanged to the given TextView, and the init, click
 * and checked calls only write a debug log line.
 */
public final class HeapInternal {
    private static final String TAG = "HeapInternal";

    private HeapInternal() {
    }

    public static void autoInit(Activity activity) {
        Log.d(TAG, "init " + activity);
    }

    public static void suppress_android_widget_TextView_setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    public static void suppress_android_widget_TextView_setText(TextView view, int resId) {
        view.setText(resId);
    }

    public static void instrument_android_widget_TextView_addTextChangedListener(TextView view, TextWatcher watcher) {
        view.addTextChangedListener(watcher);
    }

    public static void capture_android_view_View_OnClickListener_onClick(View view) {
        Log.d(TAG, "click " + view);
    }

    public static void capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(CompoundButton button, boolean checked) {
        Log.d(TAG, "checked " + button + " " + checked);
    }
}
