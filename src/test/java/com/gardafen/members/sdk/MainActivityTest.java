/*
 * Robolectric tests that start MainActivity through the Screens helper, from either a screen file
 * or inline JSON, and then drive its views and ChatController directly. They check the order of
 * views in the controller's container and that taps start a new MainActivity or an ACTION_VIEW
 * intent. They also check that a web link waits for a confirming dialog, how action URLs are
 * routed, and that loadImage reports both success and failure against a local HTTP server. Started
 * activities are read back from the Robolectric shadow, one intent per getNextStartedActivity
 * call.
 */
package com.gardafen.members.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.api.ApiEndpoints;
import com.gardafen.members.sdk.views.CellWithSubtitleView;
import com.gardafen.members.sdk.views.FormBulletView;
import com.gardafen.members.sdk.views.FormTextFieldView;
import com.gardafen.members.sdk.views.LinkSpan;
import com.gardafen.members.sdk.views.MenuButtonView;
import com.gardafen.members.sdk.views.TabBarView;
import com.gardafen.members.sdk.views.rows.MessageRow;
import com.gardafen.members.sdk.views.rows.StandardRow;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.db.ViewIds;
import app.listrows.ProviderRow;
import chat.ChatController;
import sh.ImageLoadCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheScreenAndItsTapsDoWhatTheyName() {
        // setup() runs create, start, resume and visible in turn, so the container is filled
        // before any assertion.
        MainActivity activity = Screens.build(MainActivity.EXTRA_SCREEN_FILE, "src/test/resources/screens/example.json").setup().get();
        LinearLayout container = activity.controller.container;

        // Fields in order through the registry; the unknown type is skipped.
        assertTrue(container.getChildAt(0) instanceof MenuButtonView);
        assertTrue(container.getChildAt(1) instanceof FormBulletView);
        assertTrue(container.getChildAt(2) instanceof FormTextFieldView);
        assertTrue(container.getChildAt(3) instanceof CellWithSubtitleView);
        assertTrue(container.getChildAt(4) instanceof TabBarView);
        // Then the rows, each followed by its divider.
        StandardRow row = (StandardRow) container.getChildAt(10);
        assertTrue(container.getChildAt(12) instanceof ProviderRow);
        assertTrue(container.getChildAt(14) instanceof MessageRow);

        // The menu button's and the row's in-app actions open the screens they name.
        container.getChildAt(0).performClick();
        assertOpens(activity, "screens/detail.json");
        // Each assertOpens takes one queued intent, so this check reads the intent from the row
        // tap, not the one from the menu button.
        row.performClick();
        assertOpens(activity, "screens/team.json");

        // A web link in the row asks first, then opens the browser.
        TextView subLabel = row.findViewById(ViewIds.subLabel);
        Spanned text = (Spanned) subLabel.getText();
        // Calls the first LinkSpan's onClick directly, as a tap on that span of the sub label
        // would.
        text.getSpans(0, text.length(), LinkSpan.class)[0].onClick(subLabel);
        // Null here shows the link started nothing before the dialog's Okay was pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ViewGroup alert = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> okay = new ArrayList<>();
        // findViewsWithText finds the button by its visible text inside the latest dialog's
        // window.
        alert.findViewsWithText(okay, "Okay", View.FIND_VIEWS_WITH_TEXT);
        okay.get(0).performClick();
        assertEquals("https://privacy.example.org/", Screens.nextUrl(activity));
    }

    /**
     * Reads the next started intent and checks that it targets MainActivity with a screen file
     * ending in the given path. endsWith lets the extra carry any directory in front of that path.
     */
    private static void assertOpens(MainActivity activity, String screenFile) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(MainActivity.EXTRA_SCREEN_FILE).endsWith(screenFile));
    }

    @Test
    public void actionsRouteByTheirUrl() throws Exception {
        MainActivity activity = Screens.start("{\"name\":\"Empty\"}");
        ChatController controller = activity.controller;

        // An action name with no handler must start nothing and throw nothing.
        controller.handleAction("http://gardafen/action/noSuchAction");
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.openUrl("https://example.org/plan");
        assertEquals("https://example.org/plan", Screens.nextUrl(activity));

        // A profile_url holding the close action URL is acted on rather than opened in a browser,
        // so the activity finishes.
        controller.openProfileData(new JSONObject().put("profile_url", "http://gardafen/action/close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsImagesFromTheBaseUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free loopback port, which getAddress reads back to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // baseUrl is a static field, so its old value is kept here and put back in finally to
        // leave other tests unaffected.
        String baseUrl = ApiEndpoints.baseUrl;
        try {
            ApiEndpoints.baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            MainActivity activity = Screens.start("{}");
            ImageView image = new ImageView(activity);
            final String[] results = new String[2];
            activity.loadImage(ApiEndpoints.baseUrl + "/image.png", image, callback(results, 0), false);
            // No context serves /missing.png, so HttpServer answers 404 and this load must fail.
            activity.loadImage(ApiEndpoints.baseUrl + "/missing.png", new ImageView(activity), callback(results, 1), false);
            // The callbacks arrive on the main thread, which Robolectric runs only when told. Each
            // pass sleeps 10 ms and then runs the due main-looper tasks, and 500 passes cap the
            // wait at about 5 s.
            for (int i = 0; i < 500 && (results[0] == null || results[1] == null); i++) {
                Thread.sleep(10);
                Screens.idle(0);
            }
            assertEquals("loaded", results[0]);
            assertEquals("failed", results[1]);
            assertTrue(image.getDrawable() != null);
        } finally {
            ApiEndpoints.baseUrl = baseUrl;
            server.stop(0);
        }
    }

    /**
     * Each callback writes "loaded" or "failed" into its own slot of the shared array, which the
     * polling loop reads.
     */
    private static ImageLoadCallback callback(String[] results, int index) {
        return new ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bmp) {
                results[index] = "loaded";
            }

            @Override
            public void onFailed() {
                results[index] = "failed";
            }
        };
    }
}
