/*
 * Builds the table row for one filter item. It inflates the filter layout as background, binds
 * click, carrot, name and sub label, styles the background by position, then adds itself through
 * the controller, and it records whether a super header exists for the builder.
 */
package app.listrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.views.rows.TableRow;

import rowdata.FilterItem;

import app.db.LayoutIds;

import chat.ChatController;

/**
 * Row for one filter. A filter with a "filter_super_header" has a header, which the builder adds
 * as a FilterHeaderRow.
 */
public final class FilterRow extends TableRow {
    public final boolean hasHeader;

    public FilterRow(MainActivity activity, FilterItem filter, ChatController host, LinearLayout parentLayout, int position) {
        super(activity);
        this.rowData = filter;
        // optString yields an empty string for a missing key, so an absent key and an empty header
        // both give false.
        this.hasHeader = !filter.rawData.optString("filter_super_header").isEmpty();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundView = inflater.inflate(LayoutIds.filterRow, null);
        this.addView(this.backgroundView);

        this.setupClick(host, filter, this);
        this.bindCarrot(filter);
        this.bindName(filter);
        this.bindSubLabel(filter);
        this.applyBackground(host, filter, position);
        this.addRow(host, filter, position, parentLayout);
    }
}
