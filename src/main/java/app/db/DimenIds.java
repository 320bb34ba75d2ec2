/*
 * Exposes the app's dimension resource ids as int constants. Each is an id, not a size: callers
 * resolve it to pixels through getDimensionPixelSize, as DimenUtils.getDimenPx and ChatController
 * do, so values follow the device's resource qualifiers.
 */
package app.db;

import com.gardafen.members.sdk.R;

/** Resource ids of the app, each one an R value. */
public final class DimenIds {
    /**
     * BOTTOM_MARGIN and LAST_BOTTOM_MARGIN are separate ids, so each can be sized independently.
     */
    public static final int BOTTOM_MARGIN = R.dimen.BOTTOM_MARGIN;
    public static final int BULLET_SIZE = R.dimen.BULLET_SIZE;
    public static final int CLEAR_BUTTON_WIDTH = R.dimen.CLEAR_BUTTON_WIDTH;
    public static final int DEFAULT_PADDING = R.dimen.DEFAULT_PADDING;
    public static final int DIVIDER_HEIGHT = R.dimen.DIVIDER_HEIGHT;
    public static final int DROPDOWN_TOP_MARGIN = R.dimen.DROPDOWN_TOP_MARGIN;
    public static final int LAST_BOTTOM_MARGIN = R.dimen.LAST_BOTTOM_MARGIN;
    public static final int MIN_HEIGHT = R.dimen.MIN_HEIGHT;
    public static final int TEXT_PADDING = R.dimen.TEXT_PADDING;
    public static final int accentBarWidth = R.dimen.accentBarWidth;
    public static final int actionMarginEnd = R.dimen.actionMarginEnd;
    public static final int actionMarginTop = R.dimen.actionMarginTop;
    public static final int attachmentIconPadding = R.dimen.attachmentIconPadding;
    public static final int attachmentMarginHorizontal = R.dimen.attachmentMarginHorizontal;
    public static final int availableNowTextSize = R.dimen.availableNowTextSize;
    public static final int cellSideMargin = R.dimen.cellSideMargin;
    /**
     * These are resource sizes, while FieldDataParser reads border widths and corner radii from
     * field data in dp.
     */
    public static final int defaultBorderWidth = R.dimen.defaultBorderWidth;
    public static final int defaultCornerRadius = R.dimen.defaultCornerRadius;
    public static final int defaultDividerHeight = R.dimen.defaultDividerHeight;
    public static final int dividerMargin = R.dimen.dividerMargin;
    /**
     * Height of every divider ChatController.createDivider builds.
     */
    public static final int dividerSize = R.dimen.dividerSize;
    public static final int fieldHorizontalMargin = R.dimen.fieldHorizontalMargin;
    public static final int fieldTopMargin = R.dimen.fieldTopMargin;
    /**
     * Side inset of those dividers unless they are full width or on a sub screen.
     */
    public static final int horizontalMargin = R.dimen.horizontalMargin;
    public static final int imageMarginEnd = R.dimen.imageMarginEnd;
    public static final int imagesGroupWidth = R.dimen.imagesGroupWidth;
    public static final int indicatorRightMargin = R.dimen.indicatorRightMargin;
    public static final int indicatorSize = R.dimen.indicatorSize;
    public static final int menuButtonHeight = R.dimen.menuButtonHeight;
    public static final int paddingSlim = R.dimen.paddingSlim;
    public static final int pagerTopMargin = R.dimen.pagerTopMargin;
    public static final int statusIconSize = R.dimen.statusIconSize;
    /**
     * Height of the spacer ChatController.render places after the fields; rows are inserted before
     * it.
     */
    public static final int verticalSpacing = R.dimen.verticalSpacing;
}
