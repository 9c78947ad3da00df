package net.evvotec.anymeeting.ui.fragment;

import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

// One observer class for several meeting LiveData values; the selector picks which view state is bound.
public final class PagerMeetingFragment$ViewStateObserver<T> implements Observer {
    /**
     * Picks the branch in onChanged. Only 0 through 9 are handled.
     */
    public final int selector;
    /**
     * Every branch casts this to PagerMeetingFragment, so any other owner fails with
     * ClassCastException on the first change.
     */
    public final Object target;

    public PagerMeetingFragment$ViewStateObserver(int n2, Object object) {
        this.selector = n2;
        this.target = object;
    }

    @Override
    public final void onChanged(Object object) {
        // Any selector outside 0 to 9 throws a NullPointerException on the first value delivered.
        int n2 = this.selector;
        switch (n2) {
            case 0: {
                Boolean bl2 = (Boolean) object;
                ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleMicrophoneButton);
                // The value is inverted: true leaves the microphone button unselected, false
                // selects it. A null value throws when unboxed.
                imageView.setSelected(bl2 ^ true);
                return;
            }
            case 1: {
                Boolean bl2 = (Boolean) object;
                // The camera button is a LottieAnimationView, which is also an ImageView. It uses
                // the same inverted mapping as the microphone.
                ImageView imageView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleCameraButton);
                imageView.setSelected(bl2 ^ true);
                return;
            }
            case 2: {
                Boolean isInitialising = (Boolean) object;
                LottieAnimationView animationView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleCameraButton);
                // The button stays disabled while the value is true, so it can't be toggled during
                // initialisation.
                animationView.setEnabled(isInitialising ^ true);
                if (isInitialising) {
                    animationView.n(R.raw.dots_loader);
                    animationView.l();
                    return;
                }
                // When the value turns false, the button goes back to the on_off_camera_btn
                // drawable in place of the dots_loader resource.
                animationView.f();
                animationView.setImageResource(R.drawable.on_off_camera_btn);
                return;
            }
            case 3: {
                Boolean isVisible = (Boolean) object;
                LinearLayout linearLayout = (LinearLayout) ((PagerMeetingFragment) this.target).findViewCached(R.id.buttonsPanel);
                NavigationHelper.toggleVisibility(linearLayout, isVisible, R.dimen.overlay_button_size);
                return;
            }
            case 4: {
                Boolean isVisible = (Boolean) object;
                LinearLayout linearLayout = (LinearLayout) ((PagerMeetingFragment) this.target).findViewCached(R.id.connectingProgress);
                NavigationHelper.setVisible(linearLayout, isVisible);
                return;
            }
            case 5: {
                Boolean visible = (Boolean) object;
                View view = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleEmojiButton);
                // The emoji button is removed from layout when hidden (GONE), not just made
                // invisible, so the remaining buttons close the gap.
                view.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
                // The microphone margin switches between the three-button and two-button dimension
                // depending on whether the emoji button is shown.
                if (visible) {
                    ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleMicrophoneButton);
                    NavigationHelper.setHorizontalMargin(imageView, R.dimen.meeting_buttons_3_margin_horizontal, null, 2);
                } else {
                    ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleMicrophoneButton);
                    NavigationHelper.setHorizontalMargin(imageView, R.dimen.meeting_buttons_2_margin_horizontal, null, 2);
                }
                // An open emoji popup is dismissed on every change, whether the button is being
                // shown or hidden.
                PopupWindow popupWindow = PagerMeetingFragment.getEmojiPopup((PagerMeetingFragment) this.target);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return;
            }
            case 6: {
                Boolean enable = (Boolean) object;
                String string;
                if (enable) {
                    string = ((PagerMeetingFragment) this.target).getString(R.string.button_switch_to_grid);
                } else {
                    string = ((PagerMeetingFragment) this.target).getString(R.string.button_switch_to_active_talker);
                }
                ImageView imageView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleActiveTalkerMode);
                imageView.setContentDescription(string);
                // setTooltipText exists only from API 26. The content description is set on all
                // versions.
                if (Build.VERSION.SDK_INT >= 26) {
                    ImageView tooltipView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleActiveTalkerMode);
                    tooltipView.setTooltipText(string);
                }
                return;
            }
            case 7: {
                // Boolean.TRUE.equals treats null as unlocked, while the other branches unbox the
                // value and throw on null.
                if (Boolean.TRUE.equals((Boolean) object)) {
                    ((ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.lock)).setImageResource(R.drawable.ic_lock);
                    return;
                }
                ((ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.lock)).setImageResource(R.drawable.ic_unlock);
                return;
            }
            case 8: {
                Boolean bl2 = (Boolean) object;
                ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.lock);
                imageView.setEnabled(bl2);
                PopupMenu popupMenu = PagerMeetingFragment.getOptionsMenu((PagerMeetingFragment) this.target);
                // Without an options menu or its toggleLock item, only the lock icon follows the
                // value.
                if (popupMenu == null) return;
                Menu menu = popupMenu.getMenu();
                if (menu == null) return;
                MenuItem menuItem = menu.findItem(R.id.toggleLock);
                if (menuItem == null) return;
                menuItem.setEnabled(bl2);
                return;
            }
            case 9: {
                Boolean bl2 = (Boolean) object;
                ViewPager2 viewPager = (ViewPager2) ((PagerMeetingFragment) this.target).findViewCached(R.id.pager);
                // The value is inverted before it is passed to the pager.
                viewPager.p(bl2 ^ true);
                return;
            }
            default:
                throw null;
        }
    }
}
