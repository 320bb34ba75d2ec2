package com.gardafen.members.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gardafen.members.sdk.AppConfig;

import chat.ChatController;
import rowdata.ChatMessage;

/** The app's text view. */
public class TDTextView extends TextView {
    public TDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Link spans can't be tapped by a screen reader, so with TalkBack on a tap on the text opens
     * its first link.
     */
    public void setupLinks(ChatController chat, ChatMessage data) {
        final LinkSpan[] spans = data.subLabelLower.getSpans(0, data.subLabelLower.length(), LinkSpan.class);
        if (spans.length > 0 && AppConfig.isTalkBackOn()) {
            setOnClickListener(v -> spans[0].onClick(v));
        }
    }
}
