/*
 * Drives a form screen: render hands each field to the factory FIELD_TYPES holds for its type,
 * appending views in field order, then adds a bottom spacer and has ChatMessage add the rows
 * before it. registerRow and getRowInfo keep the row built for each message. Taps on fields and
 * rows all end in handleAction(String), which runs in-app actions named under ACTION_PREFIX and
 * opens any other url in the browser.
 */
package chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.data.FormScreen;
import com.gardafen.members.sdk.views.FormBulletView;
import com.gardafen.members.sdk.views.FormTextFieldView;
import com.gardafen.members.sdk.views.MenuButtonView;
import com.gardafen.members.sdk.views.PageCarouselFieldView;
import com.gardafen.members.sdk.views.TabBarView;
import com.gardafen.members.sdk.views.CellWithSubtitleView;
import com.gardafen.members.sdk.views.calendar.CalendarPickerField;
import com.gardafen.members.sdk.views.chat.AttachmentViews;
import com.gardafen.members.sdk.views.rows.TableRow;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;
import app.listrows.MessageDetailRow;
import controllers.ControllerActions;
import rendering.FieldRenderer;
import rowdata.ChatMessage;
import rowdata.FilterItem;
import screens.ScreenController;

/**
 * Joins a screen's data and its views: renders the fields (through the type registry) and rows
 * into container, and performs the actions their taps ask for.
 */
public class ChatController extends ScreenController implements ControllerActions {
    /**
     * Action urls use this prefix, and their path segments are then action and the action name,
     * which handleAction reads at index 1, e.g. openScreen with a name query parameter.
     */
    public static final String ACTION_PREFIX = "http://gardafen/action/";

    /** Builds a field's view into the controller's container at index. */
    public interface FieldFactory {
        /**
         * Returns whether a view was built; render ignores the result.
         */
        boolean create(ChatController controller, FormField field, int index);
    }

    /** Field type -> the view class's own create/bind/attachTo. Unknown types are skipped. */
    public static final Map<String, FieldFactory> FIELD_TYPES = new HashMap<>();

    static {
        FIELD_TYPES.put(MenuButtonView.TYPE, (c, f, i) -> MenuButtonView.bind(c.activity, c.container, f, i));
        FIELD_TYPES.put(FormTextFieldView.TYPE_NAME, (c, f, i) -> FormTextFieldView.create(c.activity, c.container, f, i));
        FIELD_TYPES.put(FormBulletView.TYPE_NAME, (c, f, i) -> FormBulletView.create(c.activity, c.container, f, i));
        FIELD_TYPES.put(TabBarView.TYPE, (c, f, i) -> TabBarView.bind(c.activity, c.container, f, i, c));
        FIELD_TYPES.put(CellWithSubtitleView.TYPE, (c, f, i) -> CellWithSubtitleView.bind(c.activity, c.container, f, i));
        FIELD_TYPES.put(PageCarouselFieldView.TYPE, (c, f, i) -> PageCarouselFieldView.create(c.activity, c.container, f, i));
        FIELD_TYPES.put("calendarPicker", (c, f, i) -> CalendarPickerField.Companion.attachTo(c.activity, c.container, f, i, c));
        // Rows of this type always report success once attached through the default FieldRenderer.
        FIELD_TYPES.put("messageDetail", (c, f, i) -> {
            FieldRenderer.DEFAULT.attach(new MessageDetailRow(c.activity, f, c), c.container, i);
            return true;
        });
        // borderedList views come from the ui.field FieldView factory, not the app.crypto
        // FieldView interface.
        FIELD_TYPES.put("borderedList", (c, f, i) -> ui.field.FieldView.Factory.create(c.activity, c.container, f, i, c));
        FIELD_TYPES.put("chatMessage", (c, f, i) -> AttachmentViews.attachTo(c.activity, c.container, f, i));
    }

    /** Width the rows measure themselves at before they are attached. */
    public static class ViewController {
        /**
         * Set to the display width in pixels when the controller is built.
         */
        public int width;

        public ViewController getRootController() {
            return this;
        }
    }

    public final MainActivity activity;
    public final Context context;
    public final LinearLayout container;
    public final FormScreen screen;
    public final ArrayList<FilterItem> filters = new ArrayList<>();
    public int placeholder = DrawableRes.placeholder;
    public ViewController viewController = new ViewController();
    /**
     * LinkedHashMap keeps registration order; registering a message again keeps its place but maps
     * it to the newer row.
     */
    private final Map<ChatMessage, TableRow> rows = new LinkedHashMap<>();

    public ChatController(MainActivity activity, FormScreen screen, LinearLayout container) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.screen = screen;
        this.container = container;
        // Uses the whole display width, independent of the container's padding.
        viewController.width = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Renders the screen's fields, a bottom spacer, then its rows above that spacer. */
    public void render() {
        for (final FormField field : screen.fields) {
            // Only fields with an action get a listener; others keep what they had, and the
            // listener dispatches the field's own action.
            if (field.action != null) {
                field.clickActionListener = f -> handleAction(f.action, f);
            }
            FieldFactory factory = FIELD_TYPES.get(field.type);
            if (factory != null) {
                // Passing the child count appends each view at the end, so views follow the order
                // of screen.fields.
                factory.create(this, field, container.getChildCount());
            } else {
                // Unknown types are logged and skipped; rendering goes on with the next field.
                Log.w("ChatController", "skipping field of unknown type " + field.type);
            }
        }
        // Rows insert themselves before the container's last child (TableRow.addRow).
        View spacer = new View(activity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(DimenIds.verticalSpacing)));
        // The spacer must be in place before addRows runs, or rows would be inserted ahead of the
        // last field instead.
        container.addView(spacer);
        ChatMessage.addRows(activity, this, screen.rows);
    }

    public void registerRow(TableRow row, ChatMessage message) {
        rows.put(message, row);
    }

    /** The row built for message, or null when none is registered yet. */
    public TableRow getRowInfo(ChatMessage message) {
        return rows.get(message);
    }

    /** A horizontal line between rows, in LinearLayout params; inset from the sides unless fullWidth or on a sub screen. */
    public View createDivider(boolean fullWidth, boolean subScreen) {
        View divider = new View(activity);
        // The colour comes from the divider resource and the height from dividerSize.
        divider.setBackgroundColor(activity.getResources().getColor(ColorRes.divider));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(DimenIds.dividerSize));
        if (!fullWidth && !subScreen) {
            params.leftMargin = params.rightMargin = activity.getResources().getDimensionPixelSize(DimenIds.horizontalMargin);
        }
        divider.setLayoutParams(params);
        return divider;
    }

    /** An in-app action url does what it names; any other url opens the browser. */
    @Override
    public void handleAction(String url) {
        // Null or empty urls are ignored.
        if (url == null || url.isEmpty()) return;
        if (!url.startsWith(ACTION_PREFIX)) {
            // Any other url, whatever its scheme, goes to ACTION_VIEW; startActivity throws
            // ActivityNotFoundException when no app can handle it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        Uri uri = Uri.parse(url);
        // A url with only the prefix has one segment, so the empty name reaches default and is
        // logged.
        String name = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        switch (name) {
            case "openScreen":
                // The name query parameter is null when absent, and is passed on as is.
                activity.openScreen(uri.getQueryParameter("name"));
                break;
            case "close":
                activity.finish();
                break;
            case "submit":
                // Submit closes only when validateFields returns true; otherwise the screen stays
                // open.
                if (activity.validateFields()) {
                    activity.finish();
                }
                break;
            default:
                Log.w("ChatController", "unknown action " + url);
        }
    }

    public void handleAction(FormField.Action action, FormField field) {
        // Field listeners land here; a null action is ignored further down.
        performAction(action, field);
    }

    @Override
    public void performAction(FormField.Action action, FormField field) {
        // Performing an action only opens its url; the field argument plays no part in it.
        if (action != null) {
            handleAction(action.url);
        }
    }

    @Override
    public void openUrl(String url) {
        handleAction(url);
    }

    /** A tapped row performs the "action" of its raw data. */
    public void onRowClicked(TableRow row) {
        ChatMessage data = row.getRowData();
        if (data != null && data.rawData != null) {
            // A row has no FormField, so null is passed; rows without an action object give
            // fromJson a null.
            performAction(FormField.Action.fromJson(data.rawData.optJSONObject("action")), null);
        }
    }

    /** Opens a provider's profile: the "profile_url" of its raw data. */
    public void openProfileData(JSONObject rawData) {
        // A missing profile_url gives an empty string, which handleAction ignores.
        handleAction(rawData.optString("profile_url"));
    }
}
