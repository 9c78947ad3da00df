/*
 * Shows a list dialog where the user picks one item, then reports the pick to a listener.
 * newInstance puts the title, tag, items and preselected index into the argument bundle, and sets
 * the listener directly on the fragment. onCreateDialog reads the items back from the bundle and
 * builds the list. A click passes the dialog's tag and the picked Item to the listener, then
 * closes the dialog. The tag the dialog is shown under is the tag the listener receives.
 */
package net.evvotec.anymeeting.ui.widgets.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.intermedia.newmeeting.R

class SingleChoiceDialogFragment() : DialogFragment() {
    private lateinit var resultListener: ResultListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the system recreated was handed no listener: the fragment that shows it takes the result.
        if (!::resultListener.isInitialized) resultListener = requireParentFragment() as ResultListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a stored index the value is -1, so the list opens with no row checked.
        val selectedItem = arguments?.getInt(ARG_SELECTED_ITEM, -1) ?: -1
        // A bundle restored from a parcel holds a Parcelable[], so each item is cast on its own.
        val items =
            (arguments?.getParcelableArray(ARG_ITEMS) as Array<*>).map { it as Item }

        val list = items.map { it.title }.toTypedArray()

        return AlertDialog.Builder(activity, R.style.AlertDialogCustom)
            .setTitle(arguments?.getInt(ARG_TITLE) ?: 0)
            .setSingleChoiceItems(list, selectedItem) { _, which ->
                resultListener.onItemSelected(tag, items.getOrNull(which))
                // This closes the dialog even if the host's state has already been saved, when a
                // plain dismiss would throw.
                dismissAllowingStateLoss()
            }
            .create()
    }

    interface ResultListener {
        fun onItemSelected(tag: String?, item: Item?)
    }

    class Item(val value: Int, val title: String) : Parcelable {

        /**
         * createFromParcel reads the fields in this same order, value then title, so the two must
         * change together.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeInt(value)
            parcel?.writeString(title)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                val value = parcel.readInt()
                // A title that was written as null makes this throw.
                val title = parcel.readString()!!
                return Item(value, title)
            }

            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A null tag falls back to the one stored by newInstance, so the listener still gets the
        // caller's tag.
        super.show(manager, tag ?: arguments?.getString(ARG_TAG))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_TAG = "arg_tag"
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_SELECTED_ITEM = "arg_selected_item"

        @JvmStatic
        fun newInstance(
            @StringRes title: Int,
            items: Collection<Item>,
            selectedItem: Int?,
            tag: String,
            resultListener: ResultListener
        ): SingleChoiceDialogFragment {
            val fragment = SingleChoiceDialogFragment()
            // The listener is not in the bundle, so it is lost when the system recreates the
            // dialog.
            fragment.resultListener = resultListener
            val args = Bundle()
            args.putInt(ARG_TITLE, title)
            args.putString(ARG_TAG, tag)
            args.putParcelableArray(ARG_ITEMS, items.toTypedArray())
            // A null selectedItem leaves the key out, and the read then falls back to -1.
            selectedItem?.let { args.putInt(ARG_SELECTED_ITEM, it) }
            fragment.arguments = args
            return fragment
        }
    }
}
