/*
 * Builds the launcher screen from JSON and acts as the host that other code reaches through the
 * static instance. onCreate stores itself in instance and sets density and uiScale from the
 * display before parsing, so code that reads AppConfig while rendering sees the display's values.
 * It then reads the screen and builds a FrameLayout that holds a ScreenScrollView around a
 * vertical container. It hands the screen and the container to a ChatController, which renders the
 * rows. validateFields and clearErrors walk the controller's screen fields, so they need onCreate
 * to have run first. showAlert and createDialog share the one dialog field and each dismisses the
 * previous dialog first, so at most one dialog is held at a time.
 */
package com.gardafen.members.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.api.ApiEndpoints;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.data.FormScreen;
import com.gardafen.members.sdk.views.ScreenScrollView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.crypto.ColorUtils;
import app.crypto.ValidatedField;
import app.db.LayoutIds;
import chat.ChatController;
import sh.ImageLoadCallback;

/**
 * The launcher: shows the screen JSON it is started with (extra "screen_json", or a file path in
 * "screen_file") in a vertical container inside a ScreenScrollView, through one ChatController.
 */
public class MainActivity extends BaseActivity {
    /**
     * EXTRA_SCREEN_JSON wins over EXTRA_SCREEN_FILE when both are set, and EXTRA_BASE_URL, when
     * present, replaces ApiEndpoints.baseUrl.
     */
    public static final String EXTRA_SCREEN_JSON = "screen_json";
    public static final String EXTRA_SCREEN_FILE = "screen_file";
    public static final String EXTRA_BASE_URL = "base_url";

    /**
     * Set in onCreate to the most recently created MainActivity; AppConfig reads resources and the
     * accessibility service through it and treats null as meaning no activity.
     */
    public static MainActivity instance;

    public ChatController controller;
    private FrameLayout rootLayout;
    private Dialog dialog;
    /**
     * The folder that openScreen resolves screen names against; it stays the working directory
     * unless the screen was read from a file.
     */
    private File screensDir = new File(".");
    /**
     * Posts image results back to the main thread, because views may only be touched there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Both get the display density, e.g. 2.0 on a 320 dpi screen, so the 16 dp padding in
        // showAlert becomes 32 px.
        AppConfig.density = AppConfig.uiScale = getResources().getDisplayMetrics().density;
        if (getIntent().getStringExtra(EXTRA_BASE_URL) != null) {
            ApiEndpoints.baseUrl = getIntent().getStringExtra(EXTRA_BASE_URL);
        }
        // The screen is parsed before any view is built, so an unreadable screen throws out of
        // onCreate.
        FormScreen screen = FormScreen.fromJson(readScreen());

        rootLayout = new FrameLayout(this);
        ScreenScrollView scrollView = new ScreenScrollView(this);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Only a non-empty colour is resolved; otherwise the layout keeps its default background.
        if (!screen.backgroundColor.isEmpty()) {
            rootLayout.setBackgroundColor(ColorUtils.resolveColor(this, screen.backgroundColor));
        }
        setTitle(screen.name);
        setContentView(rootLayout);

        // The controller gets the container rather than the scroll view, so rows stack vertically
        // and scroll together.
        controller = new ChatController(this, screen, container);
        controller.render();
    }

    private JSONObject readScreen() {
        String json = getIntent().getStringExtra(EXTRA_SCREEN_JSON);
        String path = getIntent().getStringExtra(EXTRA_SCREEN_FILE);
        try {
            // A file is read only when no inline JSON is given, and its parent folder becomes
            // screensDir so openScreen can find screens beside it.
            if (json == null && path != null) {
                File file = new File(path);
                screensDir = file.getAbsoluteFile().getParentFile();
                json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            }
            // With neither extra set, an empty object gives a FormScreen with empty default values
            // and no fields.
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (IOException | JSONException e) {
            // Read and parse failures both become one unchecked exception that names the path, or
            // the word JSON for inline text.
            throw new IllegalArgumentException("cannot read the screen " + (path != null ? path : "JSON"), e);
        }
    }

    /** Opens the screen named name: name.json beside this screen's file, in a new MainActivity. */
    public void openScreen(String name) {
        Intent intent = new Intent(this, MainActivity.class);
        // For example, the name profile, opened from screens/home.json, gives
        // screens/profile.json.
        intent.putExtra(EXTRA_SCREEN_FILE, new File(screensDir, name + ".json").getPath());
        startActivity(intent);
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public int getDimensionSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /** Takes the error state off every field of the screen. */
    public void clearErrors() {
        // Only fields whose view is a ValidatedField currently in error are reset; all other
        // fields are left as they are.
        for (FormField field : controller.screen.fields) {
            if (field.view instanceof ValidatedField && ((ValidatedField) field.view).hasError()) {
                ((ValidatedField) field.view).setErrorStatus(false);
            }
        }
    }

    /**
     * Puts every field of the screen whose value breaks its rules into its error state and shows
     * their messages in one alert; true when all fields are valid.
     */
    public boolean validateFields() {
        // Errors from an earlier pass are cleared first, so fields that were fixed since then lose
        // their error state.
        clearErrors();
        StringBuilder messages = new StringBuilder();
        for (FormField field : controller.screen.fields) {
            if (field.view instanceof ValidatedField && !((ValidatedField) field.view).isValid()) {
                ValidatedField view = (ValidatedField) field.view;
                view.setErrorMessage(view.getFieldErrorMessage());
                view.setErrorStatus(true);
                // No newline goes before the first message, so two invalid fields give their two
                // messages on two lines.
                messages.append(messages.length() > 0 ? "\n" : "").append(view.getFieldErrorMessage());
            }
        }
        if (messages.length() > 0) {
            showAlert(AppConfig.localizer.translate("Please check the form"), null, messages.toString(),
                    getString(android.R.string.ok), new ArrayList<>(), true, null);
        }
        return messages.length() == 0;
    }

    /** The options dialog (dialogTitle, dialogSubtitle, dialogCancel, dialogOptions, dialogConfirm), not shown yet. */
    public Dialog createDialog() {
        // Any open dialog is closed first, because dialog tracks only one.
        dismissDialog();
        dialog = new Dialog(this);
        dialog.setContentView(LayoutIds.optionsDialog);
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference lets later calls skip a dialog that was already dismissed.
            dialog = null;
        }
    }

    /**
     * Shows title, subtitle and body (each when given), a cancel button, and one button per field;
     * a field's button closes the alert and calls its clickActionListener.
     */
    public void showAlert(String title, String subtitle, String body, String cancelText, List<FormField> buttons,
                          boolean cancelable, DialogInterface.OnDismissListener onDismiss) {
        dismissDialog();
        // Kept in dialog so the buttons and later calls can close it through dismissDialog.
        final Dialog alert = dialog = new Dialog(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 48 at a density of 3.
        int padding = Math.round(16 * AppConfig.density);
        box.setPadding(padding, padding, padding, padding);
        // Null or empty texts are skipped, so a body-only alert shows a single text line above its
        // buttons.
        for (String text : new String[]{title, subtitle, body}) {
            if (text != null && !text.isEmpty()) {
                TextView view = new TextView(this);
                view.setText(text);
                box.addView(view);
            }
        }
        Button cancel = new Button(this);
        cancel.setText(cancelText);
        // The cancel button is added every time, even when buttons is empty, as it is in
        // validateFields.
        cancel.setOnClickListener(v -> dismissDialog());
        box.addView(cancel);
        for (final FormField field : buttons) {
            Button button = new Button(this);
            button.setText(field.title);
            if (!field.color.isEmpty()) {
                button.setTextColor(ColorUtils.resolveColor(this, field.color));
            }
            // The alert closes before the listener runs; if dismissDialog ran afterwards, it would
            // close any dialog the listener had just opened.
            button.setOnClickListener(v -> {
                dismissDialog();
                if (field.clickActionListener != null) {
                    field.clickActionListener.onActionClick(field);
                }
            });
            box.addView(button);
        }
        alert.setContentView(box);
        alert.setCancelable(cancelable);
        // onDismiss runs however the alert closes, including through the cancel button and the
        // field buttons.
        alert.setOnDismissListener(onDismiss);
        alert.show();
    }

    /**
     * Loads url over HTTP on a background thread and shows it in view on the main thread. The
     * last flag changes nothing: nothing is cached, so every load is fresh.
     */
    public void loadImage(final String url, final ImageView view, final ImageLoadCallback callback, boolean reload) {
        // The network read runs off the main thread, because Android forbids network access there.
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, and that null takes the
                    // same failure path as an IOException.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.w("MainActivity", "image " + url + " failed: " + e);
            }
            // Copied into a final local so the posted lambda can capture it.
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                // The image is set only on success, while the callback hears of either outcome,
                // both on the main thread.
                if (result != null && view != null) {
                    view.setImageBitmap(result);
                }
                if (callback != null) {
                    if (result != null) callback.onLoaded(result);
                    else callback.onFailed();
                }
            });
        }).start();
    }
}
