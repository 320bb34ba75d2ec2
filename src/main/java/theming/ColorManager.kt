/*
 * Turns a ColorRole into a colour int by resolving its colorRes resource through the held context.
 */
package theming

import android.content.Context
import androidx.core.content.ContextCompat
import colors.ColorRole

class ColorManager(private val context: Context) {
    fun getColor(role: ColorRole): Int = ContextCompat.getColor(context, role.colorRes)
}
