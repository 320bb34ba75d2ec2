/*
 * Shows a yes/no form cell whose title, subtitle, status icon and opacity reflect whether the
 * field's "Y" option or its "N" option is selected. The active flag starts false when an "N"
 * option is selected, and selectYes and selectNo keep that flag, the Y/N option flags, the title
 * text, the icon and the OptionPicker's text in step. Tapping the cell opens a dialog with two
 * radio buttons. On tablets a choice is applied only through a confirm button, while on other
 * devices tapping a radio applies it at once. getFieldValue reports the action data for treatment
 * fields, or else the selected option's value.
 */
package com.gardafen.members.sdk.views;

import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.FormField;

import app.crypto.DebugUtils;
import app.crypto.FontProvider;
import app.crypto.TypefaceSpan;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;
import app.db.ViewIds;

import rendering.FieldRenderer;

import picker.OptionPicker;

public final class CellWithSubtitleView extends AbstractFormFieldView {
    public static String TYPE = "cellWithSubtitle";

    private final OptionPicker optionPicker;
    private ImageView statusIcon;
    /**
     * Starts true and becomes false in the constructor when an "N" option is already selected.
     */
    private boolean active = true;

    public CellWithSubtitleView(MainActivity activity, FormField field) {
        super(activity, field);

        // This runs before optionPicker is assigned, which is why setActive checks optionPicker
        // for null.
        for (FieldOption option : field.options) {
            if (option.name.equals("N") && option.selected) {
                setActive(false);
            }
        }

        // Layout
        applyLayoutParams();

        // TextView
        createDefaultTitle();
        // This needs titleView from createDefaultTitle, because updateTitleText returns early
        // while titleView is null.
        updateTitleText();

        // Status Icon
        statusIcon = new ImageView(activity);
        int statusIconSize = getResources().getDimensionPixelSize(DimenIds.statusIconSize);
        RelativeLayout.LayoutParams statusIconParams = new RelativeLayout.LayoutParams(statusIconSize, statusIconSize);
        // The right margin equals the icon's own size, so the icon sits one icon width in from the
        // right edge, centred vertically.
        statusIconParams.rightMargin = statusIconSize;
        statusIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        statusIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        statusIcon.setLayoutParams(statusIconParams);
        addView(statusIcon);
        updateIcon();

        addTopDivider();
        addBottomDivider();
        setOnClickListener(v -> onCellClick(v));

        // Option picker
        optionPicker = new OptionPicker(this, field, titleView, isToggleable());
        optionPicker.setSelectedText(getCurrentSelectedOption());
        ViewCompat.setAccessibilityDelegate(this, optionPicker);
    }

    /**
     * Rows that can't be toggled ignore taps, so no dialog opens for them.
     */
    private void onCellClick(View view) {
        if (!isToggleable()) {
            return;
        }

        showDialog();
    }

    /**
     * The state and visuals are updated first and the option flags after. getCurrentSelectedOption
     * reads those flags, so updating the picker text must come last.
     */
    private void selectNo() {
        setActive(false);
        updateTitleText();
        updateIcon();

        activity.dismissDialog();
        for (FieldOption option : field.options) {
            if (option.name.equals("Y")) option.selected = false;
            if (option.name.equals("N")) option.selected = true;
        }

        optionPicker.setSelectedText(getCurrentSelectedOption());
    }

    /**
     * The check mark shows only for an active row with a title; any other row shows a transparent
     * image, so the icon's space stays reserved.
     */
    private void updateIcon() {
        if (this.active && !field.title.isEmpty()) {
            statusIcon.setImageResource(DrawableRes.statusCheck);
        } else {
            statusIcon.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Builds one spannable: the uppercased title in the title typeface, then a newline and
     * field.text in the subtitle typeface. For example, title "peanut" and text "Hives" give
     * "PEANUT\nHives", with the subtitle span covering 6..12.
     */
    private void updateTitleText() {
        if (titleView == null) return;

        String title = field.title.toUpperCase();
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        text.setSpan(new TypefaceSpan(FontProvider.title().getTypeface()), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!field.text.isEmpty()) {
            int length = text.length();
            String subtitle = "\n" + field.text;
            // With an empty title the leading newline is dropped, so text "Daily" alone becomes
            // "Daily" with its span covering 0..5.
            if (length == 0) subtitle = subtitle.replace("\n", "");
            text.append(subtitle);
            text.setSpan(new TypefaceSpan(FontProvider.subtitle().getTypeface()), length, length + subtitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The cast assumes the layout params set earlier by applyLayoutParams are
            // LinearLayout.LayoutParams. A subtitle-only row is fixed at 40 dp, which is 120 px at
            // density 3.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (field.title.isEmpty()) {
                params.height = Math.round(40f * density);
            } else {
                params.height = LayoutParams.WRAP_CONTENT;
            }
        }

        if (this.active && !field.title.isEmpty()) {
            titleView.setAlpha(1.0f);
        } else{
            // Inactive rows and rows without a title are drawn at half opacity.
            titleView.setAlpha(0.5f);
        }

        // The whole view gets the subtitle font, and the spans set above then override it per
        // range.
        AppTypeface.setFont(titleView, FontProvider.subtitle());
        titleView.setText(text);
    }

    /**
     * Every selected option overwrites the result, so the last selected option's text wins. The
     * translated "Unknown status" is used when none is selected.
     */
    private String getCurrentSelectedOption() {
        String selectedOption = AppConfig.localizer.translate("Unknown status");
        for (FieldOption option : field.options) {
            if (option.selected) {
                selectedOption = option.text;
            }
        }
        return selectedOption;
    }

    private void selectYes() {
        setActive(true);
        updateTitleText();
        updateIcon();

        activity.dismissDialog();
        for (FieldOption option : field.options) {
            if (option.name.equals("Y")) option.selected = true;
            if (option.name.equals("N")) option.selected = false;
        }

        optionPicker.setSelectedText(getCurrentSelectedOption());

    }

    /**
     * Builds the cell and attaches it at the given index with the default renderer. Constraints
     * are added only when the parent is a ConstraintLayout, and the method always returns true.
     */
    public static boolean bind(MainActivity activity, ViewGroup parent, FormField field, int index) {
        CellWithSubtitleView v = new CellWithSubtitleView(activity, field);

        FieldRenderer.Attacher renderer = FieldRenderer.DEFAULT;
        renderer.attach(v, parent, index);

        if (parent instanceof ConstraintLayout) {
            renderer.attachConstraints(activity, field);
        }

        return true;
    }

    private void showDialog() {
        // No dialog for an empty title, or unless a "Y" option and another option both have text.
        // Any name other than "Y" fills noText, and the last such one wins.
        if (field.title.isEmpty()) {
            return;
        }

        String yesText = "";
        String noText = "";
        for (FieldOption option : field.options) {
            if (option.name.equals("Y")) {
                yesText = option.text;
            } else {
                noText = option.text;
            }
        }
        if (yesText.isEmpty() || noText.isEmpty()) {
            return;
        }

        Dialog dialog = activity.createDialog();
        // The dialog is shown before its views are looked up, so that its content is in place when
        // findViewById runs.
        dialog.show();

        TextView message = dialog.findViewById(ViewIds.dialogTitle);
        message.setText(getDialogMessage());

        TextView subtitle = dialog.findViewById(ViewIds.dialogSubtitle);
        final String updateLabel = getUpdateLabel();
        // The subtitle appears only for allergy or medicine fields, and it is marked as an
        // accessibility heading.
        if (subtitle != null && updateLabel != null) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(updateLabel);
            ViewCompat.setAccessibilityDelegate(subtitle, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }

        TextView cancel = dialog.findViewById(ViewIds.dialogCancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismissDialog();
            }
        });

        // The first radio button is the "N" option, the second the "Y" option
        RadioGroup radios = dialog.findViewById(ViewIds.dialogOptions);
        RadioButton noRadio = DebugUtils.createRadioButton(activity);
        noRadio.setText(noText);
        noRadio.setTextColor(getResources().getColor(ColorRes.optionText));
        radios.addView(noRadio);
        RadioButton yesRadio = DebugUtils.createRadioButton(activity);
        yesRadio.setText(yesText);
        radios.addView(yesRadio);

        // On tablets the confirm button becomes visible once a radio is checked, and pressing it
        // applies the choice. On other devices a tap on either radio applies its choice at once.
        if (AppConfig.isTablet()) {
            final TextView confirm = dialog.findViewById(ViewIds.dialogConfirm);
            radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    updateConfirmVisibility(confirm, group, checkedId);
                }
            });

            confirm.setOnClickListener(v -> onOptionConfirmed(noRadio, v));
        } else {
            noRadio.setOnClickListener(v -> onNoClicked(v));
            yesRadio.setOnClickListener(v -> onYesClicked(v));
        }

        // This runs after the listeners are installed, so on tablets this initial check already
        // reveals the confirm button. setChecked does not fire the click listeners used on other
        // devices.
        if (active) {
            yesRadio.setChecked(true);
        } else {
            noRadio.setChecked(true);
        }
    }

    /**
     * The picker's toggleable state is recomputed on each change, because isToggleable depends on
     * active.
     */
    private void setActive(boolean active) {
        this.active = active;

        if (optionPicker != null) {
            optionPicker.setToggleable(isToggleable());
        }
    }

    private String getUpdateLabel() {
        String result = null;
        if (field.params.contains("TDFieldOptionIsAllergy")) {
            result = AppConfig.localizer.translate("Update Allergy");
        } else if (field.params.contains("TDFieldOptionIsMedicine")) {
            result = AppConfig.localizer.translate("Update Medication");
        }
        return result;
    }

    private String getDialogMessage() {
        String message = "";
        // Allergy fields show field.text as the reaction. Other fields split the text on ", ", so
        // "2 tablets, twice daily" gives Quantity "2 tablets" and Frequency "twice daily". Parts
        // after the second are ignored, and fewer than two parts leave the message empty.
        if (field.params.contains("TDFieldOptionIsAllergy")) {
            message = field.title + "\n" + AppConfig.localizer.translate("Reaction") + ": " + field.text;
        } else {
            String[] parts = field.text.split(", ");
            if (parts.length > 1) {
                message = field.title + "\n" + AppConfig.localizer.translate("Quantity") + ": " + parts[0] + "\n"
                        + AppConfig.localizer.translate("Frequency") + ": " + parts[1];
            }
        }
        return message;
    }

    private static void updateConfirmVisibility(TextView confirm, RadioGroup radios, int optionId) {
        // With no radio checked, the confirm button stays hidden.
        if (optionId != View.NO_ID) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(GONE);
        }
    }

    /**
     * The no-radio's checked state decides the result, so any other checked state counts as yes.
     */
    private void onOptionConfirmed(RadioButton noRadio, View v) {
        if (noRadio.isChecked()) {
            selectNo();
        } else {
            selectYes();
        }
        activity.dismissDialog();
    }

    @Override
    public Object getFieldValue() {
        // Treatment fields with an action report the action's data instead of an option value.
        if (field.params.contains("TDFieldOptionIsTreatment") && this.field.action != null) {
            return this.field.action.data;
        }

        // Unlike getCurrentSelectedOption, which keeps the last match, this returns the first
        // selected option's value. It falls back to "Y" when no option is selected.
        for (FieldOption option : this.field.options) {
            if (option.selected) {
                return option.value;
            }
        }
        return "Y";
    }

    /**
     * Only an inactive medicine row is locked: an active row, or any non-medicine row, can be
     * toggled.
     */
    private boolean isToggleable() {
        return active || !field.params.contains("TDFieldOptionIsMedicine");
    }

    private void onNoClicked(View v) {
        selectNo();
    }

    private void onYesClicked(View v) {
        selectYes();
    }

    @Override
    public void setFieldValue(Object value) {

    }

    @Override
    public void reset() {

    }

}
