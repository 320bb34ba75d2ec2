package com.gardafen.members.sdk.views;

import com.gardafen.members.sdk.data.FormField;

/** Runs a field's action when its view is tapped. */
public interface ActionClickListener {
    void onActionClick(FormField field);
}
