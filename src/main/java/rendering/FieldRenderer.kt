package rendering

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.gardafen.members.sdk.data.FormField

/**
 * Puts a field's view into its parent at an index. In a ConstraintLayout the view is then
 * constrained to the parent's start and end.
 */
object FieldRenderer {

    interface Attacher {
        fun attach(view: View, parent: ViewGroup, index: Int)
        fun attachConstraints(context: Context, field: FormField)
    }

    class Default : Attacher {
        override fun attach(view: View, parent: ViewGroup, index: Int) = addToRoot(view, parent, index)

        override fun attachConstraints(context: Context, field: FormField) = applyConstraints(context, field)

        /** Adds the view; true when it is now in parent. */
        fun render(context: Context, parent: ViewGroup, index: Int, view: View, field: FormField): Boolean {
            addToRoot(view, parent, index)
            return view.parent === parent
        }

        /** Constrains the field's view when its parent is a ConstraintLayout. */
        fun finish(context: Context, field: FormField) {
            if (field.view?.parent is ConstraintLayout) applyConstraints(context, field)
        }
    }

    @JvmField
    val DEFAULT = Default()

    @JvmStatic
    fun addToRoot(view: View, root: ViewGroup, index: Int) {
        root.addView(view, index)
    }

    @JvmStatic
    fun applyConstraints(context: Context, field: FormField) {
        val view = field.view ?: return
        val params = view.layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        view.layoutParams = params
    }
}
