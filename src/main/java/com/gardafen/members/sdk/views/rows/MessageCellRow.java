/*
 * Builds a message-center row from a ChatMessage. It inflates the row layout into this TableRow,
 * runs the base class's binding steps in a fixed order, then adds the row. Unlike StandardRow, it
 * also binds a thumbnail, sender and unread badge, parses links with parseLinksV2 and adds itself
 * through addRowView.
 */
package com.gardafen.members.sdk.views.rows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;

import rowdata.ChatMessage;

import app.db.LayoutIds;

import chat.ChatController;

/**
 * Message center row: thumbnail, sender, name, sub label (with its V2 links), time and the unread
 * thread badge.
 */
public final class MessageCellRow extends TableRow {

    public MessageCellRow(MainActivity activity, ChatMessage message, ChatController host, LinearLayout parentLayout, int position, boolean isSubScreen) {
        super(activity);
        // rowData and backgroundView are assigned before any binding step runs.
        this.rowData = message;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no root and then added directly as this row's child.
        this.backgroundView = inflater.inflate(LayoutIds.messageCellRow, null);
        this.addView(this.backgroundView);

        this.setupClick(host, message, this);
        this.bindCarrot(message);
        this.bindThumbnail(host, message);
        this.bindRightLabel(message);
        this.parseLinksV2(host, message);
        this.bindName(message);
        this.bindSender(message);
        this.bindSubLabel(message);
        this.bindUnreadBadge(message);
        this.applyBackground(host, message, position);
        // The index passed is the last child of host.container at the time the row is built, which
        // is -1 when the container is empty. position is passed separately.
        this.addRowView(host, message, position, parentLayout, host.container.getChildCount() - 1, isSubScreen);
    }
}
