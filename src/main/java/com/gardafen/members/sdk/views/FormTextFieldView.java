/*
 * Shows a multi-line text input for a form field, with an optional label above, divider lines
 * around the input and an optional character counter below. A locked field gets a bold read-only
 * label instead of an EditText, so editText stays null and the input-only paths skip it. A
 * TextWatcher keeps field.text and the counter in step with typing, and any edit hides the clear
 * button and asks the activity to clear its errors. Validation checks for emptiness, the optional
 * flag and a regex option. setErrorStatus forwards to the ErrorHandler and also shows or hides the
 * clear button beside the input.
 */
package com.gardafen.members.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

import app.crypto.ColorUtils;
import app.crypto.DebugUtils;
import ui.ErrorHandler;
import app.crypto.FieldLimitUtils;
import app.crypto.FieldView;
import app.crypto.FontProvider;
import app.crypto.ValidatedField;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;

import units.DpUtils;

import rendering.FieldRenderer;

import validation.ValidationUtils;

import java.util.Locale;

public final class FormTextFieldView extends LinearLayout implements FieldView, ValidatedField {
    public static String TYPE_NAME = "formTextView";

    private final ErrorHandler errorHandler;
    private FormField field;
    private EditText editText;
    private CharacterCounterView counterView;
    /**
     * Stays null when the hosting Activity is not a MainActivity; hideClearButton checks for that
     * before clearing errors.
     */
    private MainActivity activity;
    private ImageView clearIcon;
    private FrameLayout clearButtonContainer;

    public FormTextFieldView(Activity activity, FormField field) {
        super(activity);

        float density = getResources().getDisplayMetrics().density;

        this.field = field;
        this.field.view = this;
        if (activity instanceof MainActivity) {
            this.activity = (MainActivity) activity;
        }

        errorHandler = new ErrorHandler(field);

        setOrientation(LinearLayout.VERTICAL);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String labelText = field.title;
        String fieldText = field.text;
        String placeholderText = field.placeholder;

        // Upper-casing uses a fixed English locale. fieldText is shown only in the locked branch,
        // because the EditText is never filled from it.
        if (field.params.contains("TDFieldOptionCapitalizeCharacters"))
            fieldText = fieldText.toUpperCase(Locale.ENGLISH);

        int padding = Math.round(8 * density);

        if (!labelText.isEmpty()) {
            FormTextLabelTextView labelTextView = new FormTextLabelTextView(activity);
            labelTextView.setText(labelText);
            labelTextView.setPadding(0, 0, 0, padding);
            AppTypeface.setFont(labelTextView, FontProvider.labelFont());
            addView(labelTextView);
        }

        addView(createDivider(activity));

        // The clear button container starts hidden and has a fixed width, which showClearButton
        // subtracts from the input's width.
        clearButtonContainer = new FrameLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(DimenIds.CLEAR_BUTTON_WIDTH),
                LayoutParams.MATCH_PARENT
        );
        clearButtonContainer.setLayoutParams(params);
        clearButtonContainer.setVisibility(GONE);

        clearIcon = new ImageView(activity);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.leftMargin = Math.round(9.5f * density);
        clearIcon.setLayoutParams(iconParams);
        clearIcon.setVisibility(GONE);
        clearIcon.setImageResource(DrawableRes.CLEAR_ICON);
        clearButtonContainer.addView(clearIcon);

        // Only unlocked fields get an editable input; the EditText and the clear container share
        // one horizontal row.
        if (!field.params.contains("TDFieldOptionLocked")) {
            LinearLayout inputWithClearContainer = new LinearLayout(activity);
            LayoutParams inputWrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            inputWithClearContainer.setOrientation(LinearLayout.HORIZONTAL);
            inputWithClearContainer.setLayoutParams(inputWrapperParams);

            EditText editText = new EditText(activity);
            LayoutParams paramsEditText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            editText.setLayoutParams(paramsEditText);
            editText.setPadding(padding, padding, padding, padding);
            editText.setBackgroundColor(getResources().getColor(ColorRes.FIELD_BACKGROUND));
            clearButtonContainer.setBackgroundColor(getResources().getColor(ColorRes.FIELD_BACKGROUND));
            // Six lines with top gravity make a text-area box in which text starts at the top.
            editText.setLines(6);
            editText.setTextColor(Color.BLACK);
            editText.setGravity(Gravity.TOP);
            // Autofill flags exist from API 26 on; the input takes part in autofill only when the
            // native autofill option is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (field.params.contains("TDFieldOptionNativeAutofill"))
                    editText.setImportantForAutofill(EditText.IMPORTANT_FOR_AUTOFILL_YES);
                else
                    editText.setImportantForAutofill(EditText.IMPORTANT_FOR_AUTOFILL_NO);
            }

            AppTypeface.setFont(editText, FontProvider.textFont());

            ColorUtils.applyTint(editText, field.screen == null ? null : field.screen.barColor);

            if (!placeholderText.isEmpty()) {
                editText.setHint(placeholderText);
            }

            // Each edit first hides the clear button, then copies the new text into field.text and
            // updates the counter. counterView is null until the constructor's last step, and
            // stays null when the counter option is off.
            editText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    hideClearButton();
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    field.text = s.toString();
                    if (counterView != null) {
                        counterView.setLength(s.toString().length());
                    }
                }
            });

            this.editText = editText;
            inputWithClearContainer.addView(this.editText);
            inputWithClearContainer.addView(clearButtonContainer);
            addView(inputWithClearContainer);

            // In debug builds the input gets a content description made of _FormTextField_ and the
            // field name, followed by a bar and the hint when there is one, e.g.
            // _FormTextField_email|Your email.
            if (AppConfig.DEBUG_ENABLED && field.name != null) {
                String hint = "";
                if (this.editText.getHint() != null && this.editText.getHint().length() > 0) {
                    hint = "|" + this.editText.getHint();
                }
                this.editText.setContentDescription("_FormTextField_" + field.name + hint);
            }
        } else {
            // A locked field with empty text shows nothing between the two dividers.
            if (!fieldText.isEmpty()) {
                // TextView for locked field
                FormTextLabelTextView textView = new FormTextLabelTextView(activity);
                textView.setBold(true);
                textView.setText(fieldText);
                textView.setPadding(padding, padding, padding, padding);
                textView.setBackgroundColor(getResources().getColor(ColorRes.FIELD_BACKGROUND));
                addView(textView);
            }
        }

        addView(createDivider(activity));

        // The counter is added after the second divider, so it sits at the bottom of the column.
        if (field.params.contains("TDFieldOptionShowCharacterCounter")) {
            counterView = createCharacterCounter(this.activity, field);
        }
    }

    private void hideClearButton() {
        // Does nothing when the button is already hidden. Otherwise it restores a full-width input
        // and clears the activity's errors, so errors go away as soon as the user edits.
        if (clearButtonContainer.getVisibility() == VISIBLE) {
            clearButtonContainer.setVisibility(GONE);
            clearIcon.setVisibility(GONE);

            editText.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));

            if (activity != null) {
                activity.clearErrors();
            }
        }
    }

    private void showClearButton() {
        // A locked field has no input box to clear.
        if (editText == null) return;
        // The input is narrowed by the button's width: a 1000px-wide row with a 120px button
        // leaves 880px for the input.
        int containerWidth = getWidth();
        int clearButtonWidth = getResources().getDimensionPixelSize(DimenIds.CLEAR_BUTTON_WIDTH);
        int remainingWidth = containerWidth - clearButtonWidth;
        editText.setLayoutParams(new LayoutParams(
                remainingWidth,
                LayoutParams.WRAP_CONTENT
        ));

        if (clearButtonContainer != null) {
            clearButtonContainer.setVisibility(VISIBLE);
        }

        if (clearIcon != null) {
            clearIcon.setVisibility(VISIBLE);
        }
    }

    public static boolean create(Activity activity, ViewGroup parent, FormField field,
                                 int attachPoint) {
        FormTextFieldView fieldView = new FormTextFieldView(activity, field);
        boolean attached = FieldRenderer.DEFAULT.render(activity, parent, attachPoint, fieldView, field);
        FieldRenderer.DEFAULT.finish(activity, field);
        return attached;
    }

    /**
     * A missing maximum becomes 0 before the counter is built; the minimum is passed on as given.
     * The counter is added to field.view, which the constructor set to this view, and is
     * right-aligned with a 4dp top gap.
     */
    private CharacterCounterView createCharacterCounter(MainActivity activity, FormField field) {
        Integer minLength = FieldLimitUtils.getMinLength(field);
        Integer maxLength = FieldLimitUtils.getMaxLength(field);

        if (maxLength == null)
            maxLength = 0;

        CharacterCounterView characterCounterView = new CharacterCounterView(activity, minLength, maxLength);

        ViewGroup formTextField = (ViewGroup) field.view;
        formTextField.addView(characterCounterView);

        characterCounterView.setGravity(Gravity.END);
        ((ViewGroup.MarginLayoutParams) characterCounterView.getLayoutParams()).topMargin = DpUtils.dpToPx(4);

        return characterCounterView;
    }

    private View createDivider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(ColorRes.SEPARATOR_COLOR));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(DimenIds.DIVIDER_HEIGHT));
        line.setLayoutParams(lineParams);
        return line;
    }

    /**
     * Locked fields count as filled. An empty unlocked input passes only with the optional flag
     * and fails otherwise. With the regex option, a filled value must also pass ValidationUtils;
     * an empty, non-optional field with the regex option returns false without running the regex.
     */
    @Override
    public boolean isValid() {
        boolean isFilled = true;
        if (editText != null) {
            boolean isEmpty = editText.getText().toString().isEmpty();

            if (isEmpty && field.params.contains("TDFieldOptionIsOptional"))
                return true;
            isFilled = !isEmpty;
        }
        if (field.params.contains("TDFieldOptionRegexValidation")) {
            return isFilled && ValidationUtils.validate(field, (String) this.getFieldValue()).first;
        }
        return isFilled;
    }

    /**
     * Returns the message half of the validation result, and only when the field is invalid and
     * has the regex option; otherwise returns null.
     */
    public String getRegexErrorMessage() {
        if (isValid())
            return null;
        if (field.params.contains("TDFieldOptionRegexValidation")) {
            return ValidationUtils.validate(field, (String) this.getFieldValue()).second;
        }
        return null;
    }

    /**
     * Builds the localized missing-field message from the display title; when a regex message
     * exists, it replaces that default.
     */
    @Override
    public String getFieldErrorMessage() {
        String fieldTitle = DebugUtils.toDisplayText(this.getField().title);
        String defaultErrorMessage = AppConfig.localizer.format("%s field is missing", fieldTitle);
        String regexErrorMessage = this.getRegexErrorMessage();
        if (regexErrorMessage != null) {
            if (!this.getField().params.contains("TDFieldOptionRegexValidation"))
                defaultErrorMessage += ": " + regexErrorMessage;
            else
                defaultErrorMessage = regexErrorMessage;
        }
        return defaultErrorMessage;
    }

    @Override
    public boolean hasError() {
        return errorHandler.hasError();
    }

    @Override
    public void setErrorMessage(String text) {
        errorHandler.setErrorMessage(text);
    }

    /**
     * Setting an error shows the clear button beside the input; clearing the error hides it.
     */
    @Override
    public void setErrorStatus(boolean errorStatus) {
        errorHandler.setErrorStatus(errorStatus);

        if (errorStatus) {
            showClearButton();
        } else {
            hideClearButton();
        }
    }

    @Override
    public FormField getField() {
        return field;
    }

    /**
     * Returns the EditText's text only when field.view is an EditText; otherwise returns
     * field.text, which the TextWatcher updates on each edit.
     */
    @Override
    public Object getFieldValue() {
        if (field.view != null && field.view instanceof EditText) {
            return ((EditText) field.view).getText().toString();
        }
        return field.text;
    }

    /**
     * Ignored for locked fields and for values that are not Strings. setText also fires the
     * TextWatcher, which updates field.text.
     */
    @Override
    public void setFieldValue(Object fieldValue) {
        if (editText != null) {
            if (fieldValue instanceof String) {
                String textValue = (String) fieldValue;
                editText.setText(textValue);
                if (counterView != null) {
                    counterView.setLength(textValue.length());
                }
            }
        }
    }

    @Override
    public int getBottomMargin() {
        return getResources().getDimensionPixelSize(DimenIds.BOTTOM_MARGIN);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void reset() {

    }
}
