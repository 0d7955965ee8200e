/*
 * Treats a code as UPC when all of its characters are digits.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.qr

import android.text.TextUtils

object CheckBarcodeUsecase {
    fun isUpc(code: String): Boolean {
        return TextUtils.isDigitsOnly(code)
    }
}
