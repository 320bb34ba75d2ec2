package app.crypto;

/** A field view that checks its own value and shows an error state. */
public interface ValidatedField {

    boolean isValid();

    String getFieldErrorMessage();

    boolean hasError();

    void setErrorMessage(String text);

    void setErrorStatus(boolean errorStatus);
}
