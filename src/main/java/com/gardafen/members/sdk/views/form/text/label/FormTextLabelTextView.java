package com.gardafen.members.sdk.views.form.text.label;

import android.content.Context;
import android.graphics.Typeface;

import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.views.TDTextView;

import chat.ChatController;
import helpers.TextViewLinksKt;

/** A label of a form: plain text, or a field's title whose links open through the controller. */
public class FormTextLabelTextView extends TDTextView {
    public FormTextLabelTextView(Context context) {
        super(context, null);
    }

    public FormTextLabelTextView(Context context, FormField field, ChatController controller) {
        this(context);
        setText(field.title);
        if (!field.links.isEmpty()) {
            TextViewLinksKt.applyLinks(this, field.links, controller);
        }
    }

    public void setBold(boolean bold) {
        setTypeface(Typeface.create(getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
    }
}
