// Stand-in for kennyc BottomSheet (com.kennyc.bottomsheet), which is not served here.
// BottomSheetMenuDialogFragment is a material bottom sheet dialog that lists the items of a menu
// resource (icon and title) under an optional title. Tapping an item tells the listener and
// closes the sheet. The Builder makes and shows one.
package com.kennyc.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists the visible items of the menu resource as icon-and-title rows, under the title if one was
 * set, in a material bottom sheet. A tap on a row tells the listener, then dismisses the sheet
 * with the item-selected event; any other dismissal reports the swipe event. Every listener call
 * gets null as its object, unlike kennyc's sheet, which passes the object set with its Builder's
 * setObject.
 */
class BottomSheetMenuDialogFragment : BottomSheetDialogFragment() {

    private var listener: BottomSheetListener? = null
    private var dismissEvent = DISMISS_EVENT_SWIPE

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener { listener?.onSheetShown(this@BottomSheetMenuDialogFragment, null) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val arguments = requireArguments()
        val menu = MenuBuilder(context)
        MenuInflater(context).inflate(arguments.getInt(ARG_SHEET), menu)

        fun dp(value: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
        val selectable = TypedValue().also { context.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true) }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(8), 0, dp(8))
            arguments.getCharSequence(ARG_TITLE)?.let { title ->
                addView(TextView(context).apply {
                    text = title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setPadding(dp(16), dp(8), dp(16), dp(8))
                })
            }
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                if (!item.isVisible) continue
                addView(TextView(context).apply {
                    text = item.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    gravity = Gravity.CENTER_VERTICAL
                    minHeight = dp(48)
                    setPadding(dp(16), 0, dp(16), 0)
                    compoundDrawablePadding = dp(32)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null)
                    setBackgroundResource(selectable.resourceId)
                    setOnClickListener {
                        dismissEvent = DISMISS_EVENT_ITEM_SELECTED
                        listener?.onSheetItemSelected(this@BottomSheetMenuDialogFragment, item, null)
                        dismiss()
                    }
                })
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onSheetDismissed(this, null, dismissEvent)
    }

    class Builder(private val context: Context) {
        private var sheet = 0
        private var title: CharSequence? = null
        private var listener: BottomSheetListener? = null

        fun setSheet(menuRes: Int) = apply { sheet = menuRes }

        fun setTitle(title: String) = apply { this.title = title }

        fun setTitle(titleRes: Int) = apply { title = context.getString(titleRes) }

        fun setListener(listener: BottomSheetListener) = apply { this.listener = listener }

        fun show(manager: FragmentManager) {
            BottomSheetMenuDialogFragment().also {
                it.arguments = Bundle().apply {
                    putInt(ARG_SHEET, sheet)
                    putCharSequence(ARG_TITLE, title)
                }
                it.listener = listener
            }.show(manager, TAG)
        }
    }

    private companion object {
        const val TAG = "BottomSheetMenuDialogFragment"
        const val ARG_SHEET = "sheet"
        const val ARG_TITLE = "title"
        const val DISMISS_EVENT_SWIPE = 0
        const val DISMISS_EVENT_ITEM_SELECTED = 1
    }
}
