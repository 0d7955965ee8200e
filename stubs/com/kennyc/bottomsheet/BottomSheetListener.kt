// Stand-in for kennyc BottomSheet (com.kennyc.bottomsheet), which is not served here.
// BottomSheetListener hears when a menu sheet shows, when one of its items is tapped, and when
// it is dismissed.
package com.kennyc.bottomsheet

import android.view.MenuItem

interface BottomSheetListener {
    fun onSheetShown(bottomSheet: BottomSheetMenuDialogFragment, `object`: Any?)
    fun onSheetItemSelected(bottomSheet: BottomSheetMenuDialogFragment, item: MenuItem, `object`: Any?)
    fun onSheetDismissed(bottomSheet: BottomSheetMenuDialogFragment, `object`: Any?, dismissEvent: Int)
}
