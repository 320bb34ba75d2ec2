package app.crypto;

import com.gardafen.members.sdk.data.FormField;

/**
 * A view that shows one form field. Views override either reset() or onReset(); reset() runs
 * onReset(), so both names reach the view's own reset.
 */
public interface FieldView {

    FormField getField();

    Object getFieldValue();

    void setFieldValue(Object value);

    int getBottomMargin();

    default void refresh() {
    }

    default void reset() {
        onReset();
    }

    default void onReset() {
    }

    /** Fonts are applied again by refresh(). */
    default void updateFont() {
        refresh();
    }
}
