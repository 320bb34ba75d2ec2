/*
 * Stores one field's error flag and message for hasError to read. The message must be set before
 * setErrorStatus(true) for it to be spoken.
 */
package ui;

import com.gardafen.members.sdk.data.FormField;

/** Error state of one field; turning the error on announces its message. */
public final class ErrorHandler {
    private final FormField field;
    private boolean error;
    private String errorMessage;

    public ErrorHandler(FormField field) {
        this.field = field;
    }

    public boolean hasError() {
        return error;
    }

    public void setErrorMessage(String text) {
        errorMessage = text;
    }

    public void setErrorStatus(boolean errorStatus) {
        error = errorStatus;
        // Clearing the error announces nothing, and so does having no message or no view yet.
        if (errorStatus && errorMessage != null && field.view != null) {
            field.view.announceForAccessibility(errorMessage);
        }
    }
}
