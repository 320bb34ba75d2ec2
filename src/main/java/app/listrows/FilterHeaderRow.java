/*
 * Shows a single filter header line in a chat-style list. The constructor inflates a fixed-height
 * layout, fills the header text from the row's raw data, and then inserts the row into the page.
 * If no parent layout is given, the row goes into the host's container, placed ahead of the
 * container's last three children. A bottom divider follows the row unless the row data asks for
 * it to be hidden. The call order matters: rowData must be assigned before bindHeader reads it,
 * and the layout must be inflated before bindHeader looks up its view.
 */
package app.listrows;

import rowdata.ChatMessage;
import rowdata.FilterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.rows.TableRow;

import app.crypto.FontProvider;

import app.db.LayoutIds;
import app.db.ViewIds;

import chat.ChatController;
import app.chat.ProviderAdapter;

public final class FilterHeaderRow extends TableRow {
    private TDTextView headerView;
    private MainActivity activity;
    private ChatController host;
    private LinearLayout parentLayout;
    private int position;

    public FilterHeaderRow(MainActivity activity, FilterItem chatMessage, ChatController host, LinearLayout parentLayout, int position) {
        super(activity);
        this.rowData = chatMessage;
        this.activity = activity;
        this.host = host;
        this.parentLayout = parentLayout;
        this.position = position;
        this.inflateContent();
        this.bindHeader();
    }

    private void inflateContent() {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundView = inflater.inflate(LayoutIds.filterHeaderRow, null);
        // The height is 55 dp in pixels; for example, density 3.0 gives 165 px.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(AppConfig.density * 55.0F));
        this.setLayoutParams(param);
        this.addView(this.backgroundView);
    }

    @Override
    protected void addRow(ChatController host, ChatMessage rowData, int position, LinearLayout parentLayout) {
        // With a parent layout the row is simply appended; otherwise its index is recomputed from
        // the current child count, so a container with 10 children receives the row at index 7.
        if (parentLayout != null) {
            parentLayout.addView(this);
        } else {
            // Insert above the last three children of the host container.
            int rowLoc = host.container.getChildCount() - 3;
            host.container.addView(this, rowLoc);
        }

        // The divider runs after the row is inserted, so the count-minus-three index it computes
        // lands right below the row: in the example, 11 children give index 8.
        this.addDivider(host, rowData, parentLayout);
    }

    @Override
    public void applyFonts() {
        super.applyFonts();
        // headerView stays null until bindHeader finds it, and also when the inflated layout has
        // no header view.
        if (this.headerView != null) {
            AppTypeface.setFont(this.headerView, FontProvider.headerFont());
        }

    }

    protected void addDivider(ChatController host, ChatMessage rowData, LinearLayout parentLayout) {
        // A null rowData or a set hideBottomDivider flag means no divider is added.
        if (rowData != null && !rowData.hideBottomDivider) {
            // The second flag passed to createDivider is true only when the host is a
            // ProviderAdapter.
            View divider = host.createDivider(false, host instanceof ProviderAdapter);
            if (parentLayout != null) {
                parentLayout.addView(divider);
            } else {
                host.container.addView(divider, host.container.getChildCount() - 3);
            }
        }
    }

    protected void bindHeader() {
        this.headerView = this.findViewById(ViewIds.filterSuperHeader);
        if (this.headerView != null) {
            this.headerView.setText(this.rowData.rawData.optString("filter_super_header"));
        }

        // Insertion comes last, so the row is attached only after its text is set.
        this.addRow(this.host, this.rowData, this.position, this.parentLayout);
    }
}
