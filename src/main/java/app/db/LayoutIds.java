/*
 * Exposes layout resource ids as camel-case constants named after their snake-case layout files,
 * such as filterRow for filter_row.
 */
package app.db;

import com.gardafen.members.sdk.R;

/** Resource ids of the app, each one an R value. */
public final class LayoutIds {
    public static final int attachmentDocumentView = R.layout.attachment_document_view;
    public static final int attachmentImageView = R.layout.attachment_image_view;
    public static final int calendarPickerField = R.layout.calendar_picker_field;
    public static final int filterHeaderRow = R.layout.filter_header_row;
    public static final int listItem = R.layout.list_item;
    public static final int messageDetailHeader = R.layout.message_detail_header;
    public static final int messageRow = R.layout.message_row;
    public static final int optionsDialog = R.layout.options_dialog;
    public static final int providerRow = R.layout.provider_row;
    /**
     * FilterRow inflates this as its background view; sublabelRow is inflated the same way by
     * SublabelRow.
     */
    public static final int filterRow = R.layout.filter_row;
    public static final int sublabelRow = R.layout.sublabel_row;
    public static final int standardRow = R.layout.standard_row;
    /**
     * Listed after the others rather than alphabetically; order has no effect on the ids.
     */
    public static final int messageCellRow = R.layout.message_cell_row;
}
