package app.listrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.views.rows.TableRow;

import rowdata.ChatMessage;

import app.db.LayoutIds;

import chat.ChatController;

/**
 * Header-like row: the name centred vertically and the lower sub label as its body (TableRow
 * hides the sub label and centres the name for this class).
 */
public final class SublabelRow extends TableRow {

    /**
     * @param nextRow the row registered for the message after this one, if any
     */
    public SublabelRow(MainActivity activity, ChatMessage message, ChatController host, LinearLayout parentLayout, int position, TableRow nextRow) {
        super(activity);
        this.rowData = message;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundView = inflater.inflate(LayoutIds.sublabelRow, null);
        this.addView(this.backgroundView);

        this.setupClick(host, message, this);
        this.bindCarrot(message);
        this.parseLinksV1(host, message);
        this.bindName(message);
        this.bindSubLabel(message);
        this.bindBody(message, host);
        this.applyBackground(host, message, position);
        this.bindBodyEllipsize(message);
        this.addRow(host, message, position, parentLayout);
    }
}
