package app.crypto;

import com.gardafen.members.sdk.data.FormField;

/**
 * A view that shows one form field.
 */
public interface FieldView {

    FormField getField();

    Object getFieldValue();

    void setFieldValue(Object value);

    int getBottomMargin();

    default void refresh() {
    }

    default void reset() {
    }

    /** Fonts are applied again by refresh(). */
    default void updateFont() {
        refresh();
    }
}
