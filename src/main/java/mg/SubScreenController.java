package mg;

import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.FormScreen;

import chat.ChatController;

/**
 * The controller of a screen shown inside another; its rows' dividers run the full width.
 */
public class SubScreenController extends ChatController {
    public SubScreenController(MainActivity activity, FormScreen screen, LinearLayout container) {
        super(activity, screen, container);
    }
}
