// Stand-in for Toasty (es.dmoral.toasty), which is not served here.
// Toasty makes plain platform Toasts with the message; the icons and tints of the styled toasts
// are not drawn.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {

    const val LENGTH_SHORT = Toast.LENGTH_SHORT

    @JvmStatic
    @JvmOverloads
    fun success(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun success(context: Context, message: Int, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun warning(context: Context, message: Int, duration: Int): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun custom(
        context: Context,
        message: CharSequence,
        iconRes: Int,
        tintColorRes: Int,
        duration: Int,
        withIcon: Boolean,
        shouldTint: Boolean
    ): Toast = Toast.makeText(context, message, duration)
}
