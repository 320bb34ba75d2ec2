package app.chat;

import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.FormScreen;

import chat.ChatController;

/**
 * The controller of a provider list; its filter header dividers run the full width.
 */
public class ProviderAdapter extends ChatController {
    public ProviderAdapter(MainActivity activity, FormScreen screen, LinearLayout container) {
        super(activity, screen, container);
    }
}
