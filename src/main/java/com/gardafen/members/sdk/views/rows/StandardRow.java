/*
 * Builds a plain list row from a ChatMessage. It inflates the standard row layout into this
 * TableRow and runs the base binding steps in order: click, caret, right label, V1 links, name,
 * sub label and background. It then adds itself to parentLayout through addRow.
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
 * Plain list row: name, sub label (with its V1 links), right label and caret; a tap goes to the
 * controller.
 */
public final class StandardRow extends TableRow {

    public StandardRow(MainActivity activity, ChatMessage message, ChatController host, LinearLayout parentLayout, int position) {
        super(activity);
        // rowData and backgroundView are assigned before any binding step runs.
        this.rowData = message;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundView = inflater.inflate(LayoutIds.standardRow, null);
        this.addView(this.backgroundView);

        this.setupClick(host, message, this);
        this.bindCarrot(message);
        this.bindRightLabel(message);
        this.parseLinksV1(host, message);
        this.bindName(message);
        this.bindSubLabel(message);
        this.applyBackground(host, message, position);
        this.addRow(host, message, position, parentLayout);
    }
}
