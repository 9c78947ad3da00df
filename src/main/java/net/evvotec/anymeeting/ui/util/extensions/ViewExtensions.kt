/*
 * Extension shortcuts for fragments, views and contexts: navigateUp calls the fragment's
 * NavHostFragment controller directly, while the other three pass their receiver and arguments on
 * to NavigationHelper.
 */
package net.evvotec.anymeeting.ui.util.extensions

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

fun Fragment.navigateUp() = NavHostFragment.findNavController(this).navigateUp()

fun Fragment.navigateBack() = NavigationHelper.navigateBack(this)

fun View.showIfTrue(visible: Boolean) = NavigationHelper.setVisible(this, visible)

fun Context.showToast(@StringRes resId: Int) = NavigationHelper.showToast(this, resId)
