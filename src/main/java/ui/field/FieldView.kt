/*
 * Builds a vertical, bordered card from a form field's parsed data and adds one row per item, in
 * list order: a ListItemView for item entries and a plain coloured View for divider entries.
 * Border width, border colour, corner radius and fill come from the parsed data, with
 * dimension-resource or black fallbacks. When the field is collapsible, header rows are recorded
 * in headerViews and get a carrot and a click listener; a click animates a carrot rotation and
 * toggles every non-header row. The Factory builds the view, hands it to FieldRenderer for
 * placement, and applies constraints when the container is a ConstraintLayout.
 */
package ui.field

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.transition.AutoTransition
import android.transition.ChangeTransform
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.crypto.ColorUtils
import app.crypto.DimenUtils
import app.crypto.FieldDataParser
import app.crypto.FontProvider
import app.crypto.FormFieldView
import app.db.ColorRes
import app.db.DimenIds
import com.gardafen.members.sdk.data.FormField
import com.gardafen.members.sdk.data.ItemType
import com.gardafen.members.sdk.views.Margins
import rendering.FieldRenderer
import controllers.ControllerActions
import helpers.MarginHelper

/**
 * All content is set up once in init; toward the FormFieldView contract it reports a null value
 * and a zero bottom margin.
 */
class FieldView(context: Context, override val field: FormField, private val controllerActions: ControllerActions) :
    LinearLayout(context), FormFieldView {

    /**
     * Holds the rows that stay visible when the field collapses. It is filled in init in item
     * order and checked with `in` by hideNonHeaderViews.
     */
    private val headerViews = mutableListOf<View>()

    override val bottomMargin: Int
        get() = 0

    override var fieldValue: Any?
        get() = null
        set(value) {}

    init {
        // The card spans the full width and its height follows the rows. Side and top margins come
        // from dimension resources, and the bottom margin is zero.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).also {
            it.setMargins(
                DimenUtils.getDimenPx(context, DimenIds.fieldHorizontalMargin),
                DimenUtils.getDimenPx(context, DimenIds.fieldTopMargin),
                DimenUtils.getDimenPx(context, DimenIds.fieldHorizontalMargin),
                0
            )
        }

        orientation = VERTICAL

        // Parsed once here; every styling and item decision below reads from this result.
        val fieldData = FieldDataParser.parse(field.data)

        // apply border styles
        background = GradientDrawable().apply {
            val borderWidth = fieldData.borderWidth
            // A borderWidth in the data is taken as dp and converted to px, so 2 becomes 2 ×
            // density px. Otherwise the default dimension resource is used, which is already in
            // px.
            val borderThickness = if (borderWidth != null) {
                DimenUtils.dpToPx(context, borderWidth.toInt())
            } else {
                DimenUtils.getDimenPx(context, DimenIds.defaultBorderWidth)
            }
            val borderStroke = fieldData.borderColor
            val borderColor = if (borderStroke != null) {
                ColorUtils.resolveColor(context, borderStroke)
            } else {
                Color.BLACK
            }
            setStroke(borderThickness, borderColor)

            val radius = fieldData.cornerRadius
            // The corner radius follows the same dp-or-default rule. It is turned into a Float
            // only after the choice, because GradientDrawable takes a float radius.
            cornerRadius = if (radius != null) {
                DimenUtils.dpToPx(context, radius.toInt())
            } else {
                DimenUtils.getDimenPx(context, DimenIds.defaultCornerRadius)
            }.toFloat()

            val backgroundColor = fieldData.color
            // Without a colour, no fill is set on the drawable, so only the stroke is drawn.
            if (backgroundColor != null) {
                setColor(ColorUtils.resolveColor(context, backgroundColor))
            }
        }

        // A collapsible field's rows start hidden unless it has the not-collapsed option. A field
        // without the collapsible option gets no carrot and no click handling.
        val isCollapsible = field.params.contains("TDFieldOptionCollapsible")
        // Defaults to collapsed: only the explicit not-collapsed option makes this false, and it
        // only matters when isCollapsible is true.
        val isCollapsed = !field.params.contains("TDFieldOptionNotCollapsed")

        fieldData.items?.forEach {
            // Item padding is wrapped in Margins once. It is used as the row's margins and, for
            // items with an icon, as the start offset of the title and subtitle.
            val padding = it.padding?.let { padding -> Margins(padding) }
            when (it.type) {
                ItemType.ITEM.value -> {
                    val listItem = ListItemView(context, controllerActions = controllerActions)

                    // A missing title hides the title view instead of leaving it empty. The bold
                    // param switches it to the medium font at medium body size.
                    it.title?.let { title ->
                        listItem.setTitle(title.text)

                        if (title.params?.contains("bold") == true) {
                            listItem.setTitleFont(FontProvider.mediumFont().withMediumBodySize(context))
                        }
                    } ?: run {
                        listItem.setTitleVisible(false)
                    }

                    it.subtitle?.also { subtitle ->
                        listItem.setSubtitle(subtitle.text)

                        if (subtitle.params?.contains("bold") == true) {
                            // Unlike the title, bold subtitles and details get no size call
                            // chained, so they keep whatever size mediumFont() returns.
                            listItem.setSubtitleFont(FontProvider.mediumFont())
                        }

                        subtitle.textAlignment?.let { alignment ->
                            if (alignment.isNotBlank()) {
                                listItem.setSubtitleGravity(gravityFromAlignment(alignment))
                            }
                        }

                        // A null or blank textColor falls back to the default text colour
                        // resource, so a colour is always set explicitly.
                        listItem.setSubtitleTextColor(subtitle.textColor?.takeIf(String::isNotBlank)?.let { color ->
                            ColorUtils.resolveColor(context, color)
                        } ?: run {
                            ContextCompat.getColor(context, ColorRes.defaultTextColor)
                        })

                        // relativeWidth is passed on as a percent-of-constraint width, so 0.5
                        // makes the subtitle half of its constrained span.
                        subtitle.relativeWidth?.let { width ->
                            listItem.setSubtitleRelativeWidth(width.toFloat())
                        }
                    } ?: run {
                        listItem.setSubtitleVisible(false)
                    }

                    it.details?.let { details ->
                        listItem.setDetails(details.text)

                        if (details.params?.contains("bold") == true) {
                            listItem.setDetailsFont(FontProvider.mediumFont())
                        }

                        details.textAlignment?.let { alignment ->
                            if (alignment.isNotBlank()) {
                                listItem.setDetailsGravity(gravityFromAlignment(alignment))
                            }
                        }

                        listItem.setDetailsTextColor(details.textColor?.takeIf(String::isNotBlank)?.let { color ->
                            ColorUtils.resolveColor(context, color)
                        } ?: run {
                            ContextCompat.getColor(context, ColorRes.defaultTextColor)
                        })

                        val links = details.links
                        // Links are attached only when the list has entries; a null or empty list
                        // leaves the details as plain text.
                        if (!links.isNullOrEmpty()) {
                            listItem.setDetailsLinks(links)
                        }
                    } ?: run {
                        listItem.setDetailsVisible(false)
                    }

                    it.icon?.also { icon ->
                        icon.name?.let { name ->
                            listItem.setIconFromResourceName(name)
                        }

                        // A width that is not an integer string is ignored, and the layout's own
                        // width stays.
                        icon.width?.toIntOrNull()?.let { width ->
                            listItem.setIconWidth(width)
                        }

                        icon.color?.takeIf(String::isNotBlank)?.let { color ->
                            listItem.setIconColorFilter(ColorUtils.resolveColor(context, color))
                        }

                        // apply start margin to title/subtitle based on the item padding
                        padding?.let { margins ->
                            val startMarginPx = DimenUtils.dpToPx(context, margins.left)
                            // Only the left padding is used as the start offset, converted from
                            // dp. It is applied only when the item has an icon entry.
                            listItem.setTitleStartMargin(startMarginPx)
                            listItem.setSubtitleStartMargin(startMarginPx)
                        }
                    } ?: run {
                        listItem.setIconVisible(false)
                    }

                    // apply the item padding as margins of the row
                    padding?.let { MarginHelper.applyMargins(listItem, it) }

                    // Header rows are recorded in headerViews so that collapsing and expanding leave
                    // them visible. Only these rows get the carrot and a click listener.
                    if (isCollapsible && it.isHeader == true) {
                        headerViews.add(listItem)
                        listItem.setCarrotIconVisible(true)
                        listItem.setCarrotIconColorFilter(ContextCompat.getColor(context, ColorRes.carrotColor))

                        // A collapsed start rotates the carrot once, from 0 to 180 degrees. Its
                        // first click then brings it back to 0 as the rows appear.
                        if (isCollapsed) {
                            listItem.rotateCarrotIcon()
                        }

                        // The listener captures this FieldView and this row, so a click toggles
                        // only this field's own children.
                        listItem.setOnClickListener { view -> onHeaderClick(this@FieldView, listItem, view) }
                    }

                    this@FieldView.addView(listItem)
                }

                ItemType.DIVIDER.value -> {
                    val dividerView = View(context)

                    // Divider height is taken in dp from the data, or else the default dimension
                    // in px; a height of 1 on a 3x-density screen gives 3 px.
                    val height = it.height?.let { height -> DimenUtils.dpToPx(context, height.toInt()) }
                        ?: run {
                            DimenUtils.getDimenPx(context, DimenIds.defaultDividerHeight)
                        }

                    val dividerLayout = ViewGroup.MarginLayoutParams(
                        LayoutParams.MATCH_PARENT,
                        height
                    )

                    // For dividers, the padding becomes all four margins, each converted from dp.
                    padding?.let { margins ->
                        dividerLayout.setMargins(
                            DimenUtils.dpToPx(context, margins.left),
                            DimenUtils.dpToPx(context, margins.top),
                            DimenUtils.dpToPx(context, margins.right),
                            DimenUtils.dpToPx(context, margins.bottom)
                        )
                    }

                    dividerView.layoutParams = dividerLayout

                    // Dividers reuse the field's border colour so they match the frame, with black
                    // for a null or blank value.
                    dividerView.setBackgroundColor(fieldData.borderColor?.takeIf(String::isNotBlank)?.let { color ->
                        ColorUtils.resolveColor(context, color)
                    } ?: run {
                        Color.BLACK
                    })

                    this@FieldView.addView(dividerView)
                }
            }
        }

        // Runs after all rows are added, so every non-header child already exists. With no header
        // rows nothing is hidden, since no row would carry a click listener to expand the field
        // again.
        if (isCollapsible && isCollapsed && headerViews.isNotEmpty()) {
            hideNonHeaderViews(false)
        }

        // Stores this view back on the field object once its rows and collapsed state are in
        // place.
        field.view = this
    }

    /**
     * Without toggle, every non-header child is forced to GONE. With toggle, each non-header child
     * flips its own visibility, so one click on any header toggles every non-header row in the field.
     */
    private fun hideNonHeaderViews(toggle: Boolean) {
        children.forEach { view ->
            if (view !in headerViews) {
                view.visibility = if (toggle) {
                    // A child that is INVISIBLE counts as not visible here and becomes VISIBLE.
                    if (view.visibility == VISIBLE) {
                        GONE
                    } else {
                        VISIBLE
                    }
                } else {
                    GONE
                }
            }
        }
    }

    private fun onHeaderClick(view: FieldView, headerView: ListItemView, clickedView: View) {
        // The field must sit directly in a ViewGroup parent. The transition runs on that parent,
        // so siblings below move as this field's height changes.
        val parentFormView = view.parent as ViewGroup

        // beginDelayedTransition must run before the rotation and visibility changes so that they
        // are captured and animated on the next layout.
        TransitionManager.beginDelayedTransition(
            parentFormView,
            TransitionSet()
                .addTransition(
                    AutoTransition().also {
                        it.duration = 200
                    }
                )
                .addTransition(
                    ChangeTransform().also {
                        it.duration = 200
                        it.interpolator = AccelerateInterpolator()
                        // ChangeTransform targets only the carrot, so its rotation animates with
                        // acceleration, while AutoTransition animates the rows appearing,
                        // disappearing and resizing.
                        it.addTarget(headerView.carrotIconView)
                    }
                )
        )

        headerView.rotateCarrotIcon()

        view.hideNonHeaderViews(true)
    }

    private fun gravityFromAlignment(alignment: String): Int {
        // Only the exact lowercase values center and right are mapped; any other value, including
        // left, falls to START.
        return when (alignment) {
            "center" -> Gravity.CENTER
            "right" -> Gravity.END
            else -> Gravity.START
        }
    }

    override fun onRecycle() {}

    override fun onDestroy() {}

    companion object Factory {
        /**
         * Always returns true. The view is built, then placed at the given position by
         * FieldRenderer.
         */
        fun create(
            context: Context,
            container: ViewGroup,
            field: FormField,
            position: Int,
            controllerActions: ControllerActions
        ): Boolean {
            val fieldView = FieldView(context, field, controllerActions)

            val renderer = FieldRenderer
            renderer.addToRoot(fieldView, container, position)

            if (container is ConstraintLayout) {
                // Constraints are applied only when the container is a ConstraintLayout; for other
                // containers the field's own layout params are used.
                renderer.applyConstraints(context, field)
            }

            return true
        }
    }
}
