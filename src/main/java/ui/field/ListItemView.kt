/*
 * Wraps an inflated list-item layout that holds the title, subtitle, details, icon and carrot
 * views. It exposes setters that FieldView calls while building rows. Child views are looked up
 * once in init, where fonts also get regular-weight defaults that later setter calls override.
 * Detail links are applied through the applyLinks helper with the ControllerActions given at
 * construction. The carrot's collapsed or expanded state is kept only as its rotation angle.
 */
package ui.field

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.crypto.DimenUtils
import app.crypto.FontProvider
import app.db.LayoutIds
import app.db.ViewIds
import com.gardafen.members.sdk.data.FieldLink
import com.gardafen.members.sdk.views.TDTextView
import com.gardafen.members.sdk.data.AppTypeface
import controllers.ControllerActions
import helpers.applyLinks

class ListItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    private val controllerActions: ControllerActions,
) : ConstraintLayout(context, attrs, defStyle) {
    private val titleView: TDTextView
    private val subtitleView: TDTextView
    private val detailsView: TDTextView
    private val iconView: ImageView
    private val carrotIconImageView: ImageView

    /**
     * Exposed as a plain View so callers can target it in transitions without reaching the
     * ImageView itself.
     */
    val carrotIconView: View
        get() = carrotIconImageView

    init {
        // Inflates into this ConstraintLayout, so the findViewById calls below must come after it.
        inflate(context, LayoutIds.listItem, this)

        titleView = findViewById(ViewIds.titleTdTextView)
        subtitleView = findViewById(ViewIds.subtitleTdTextView)
        detailsView = findViewById(ViewIds.detailsTdTextView)
        iconView = findViewById(ViewIds.iconImageView)
        carrotIconImageView = findViewById(ViewIds.carrotIconImageView)

        // Default fonts: the title at medium body size, and the subtitle and details at regular
        // body size, all in regular weight.
        setTitleFont(FontProvider.regularFont().withMediumBodySize(context))
        setSubtitleFont(FontProvider.regularFont().withRegularBodySize(context))
        setDetailsFont(FontProvider.regularFont().withRegularBodySize(context))

        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    fun setTitle(text: String?) {
        titleView.text = text
    }

    fun setTitleVisible(visible: Boolean) {
        titleView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleFont(font: AppTypeface) {
        AppTypeface.setFont(titleView, font)
    }

    /**
     * The cast requires the title to be a direct child of this ConstraintLayout. The params are
     * changed in place and take effect on the next layout pass.
     */
    fun setTitleStartMargin(marginInPx: Int) {
        (titleView.layoutParams as LayoutParams).marginStart = marginInPx
    }

    fun setSubtitle(text: String?) {
        subtitleView.text = text
    }

    fun setSubtitleVisible(visible: Boolean) {
        subtitleView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSubtitleFont(font: AppTypeface) {
        AppTypeface.setFont(subtitleView, font)
    }

    fun setSubtitleStartMargin(marginInPx: Int) {
        (subtitleView.layoutParams as LayoutParams).marginStart = marginInPx
    }

    fun setSubtitleTextColor(color: Int) {
        subtitleView.setTextColor(color)
    }

    fun setSubtitleGravity(gravity: Int) {
        subtitleView.gravity = gravity
    }

    fun setSubtitleRelativeWidth(width: Float) {
        (subtitleView.layoutParams as LayoutParams).matchConstraintPercentWidth = width
        // Reassigning the same params object goes through setLayoutParams, so the percent width
        // change is picked up. requestLayout then schedules a new measurement.
        subtitleView.layoutParams = subtitleView.layoutParams
        subtitleView.invalidate()
        subtitleView.requestLayout()
    }

    fun setDetails(text: String?) {
        detailsView.text = text
    }

    fun setDetailsVisible(visible: Boolean) {
        detailsView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDetailsFont(font: AppTypeface) {
        AppTypeface.setFont(detailsView, font)
    }

    fun setDetailsTextColor(color: Int) {
        detailsView.setTextColor(color)
    }

    fun setDetailsGravity(gravity: Int) {
        detailsView.gravity = gravity
    }

    fun setDetailsLinks(links: List<FieldLink>) {
        detailsView.applyLinks(links, controllerActions = controllerActions)
    }

    fun setIconFromResourceName(resourceName: String) {
        // A name with no matching drawable in this package yields 0, and the current image is left
        // unchanged.
        val resId = resources.getIdentifier(resourceName, "drawable", context.packageName)
        if (resId != 0) iconView.setImageResource(resId)
    }

    fun setIconVisible(visible: Boolean) {
        iconView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setIconColorFilter(color: Int) {
        iconView.setColorFilter(color)
    }

    fun setIconWidth(widthDp: Int) {
        // The width is given in dp and converted to px; the existing params object is changed in
        // place.
        iconView.layoutParams.width = DimenUtils.dpToPx(context, widthDp)
    }

    fun setCarrotIconVisible(visible: Boolean) {
        carrotIconImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCarrotIconColorFilter(color: Int) {
        carrotIconImageView.setColorFilter(color)
    }

    fun rotateCarrotIcon() {
        // Flips between 0 and 180 degrees. The modulo keeps the value in 0..359, so 180 + 180 =
        // 360 becomes 0.
        carrotIconImageView.rotation = (carrotIconImageView.rotation + 180) % 360
    }
}
