/*
 * Subclasses the scanner library's CaptureActivity without adding or overriding any member.
 */
package com.brarora.androidapp.fooddiary.presentation.common.zxing

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityPortrait : CaptureActivity()
