/*
 * Exposes drawable resource ids as constants whose names can differ from the snake-case file
 * names, e.g. CLEAR_ICON refers to clear_icon and expandArrow to expand_arrow.
 */
package app.db;

import com.gardafen.members.sdk.R;

/** Resource ids of the app, each one an R value. */
public final class DrawableRes {
    /**
     * Constant names mix upper snake case and camel case; only the R value matters.
     */
    public static final int CLEAR_ICON = R.drawable.clear_icon;
    public static final int FIELD_BACKGROUND = R.drawable.field_background;
    public static final int arrow = R.drawable.arrow;
    public static final int attachmentDocumentIcon = R.drawable.attachment_document_icon;
    public static final int attachmentIconBackground = R.drawable.attachment_icon_background;
    public static final int expandArrow = R.drawable.expand_arrow;
    public static final int menuButtonBackground = R.drawable.menu_button_background;
    public static final int newMessageBackground = R.drawable.new_message_background;
    /**
     * ChatController.placeholder starts out as this drawable.
     */
    public static final int placeholder = R.drawable.placeholder;
    public static final int rowBackground = R.drawable.row_background;
    public static final int statusCheck = R.drawable.status_check;
    public static final int tabBackground = R.drawable.tab_background;
}
