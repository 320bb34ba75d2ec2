package controllers;

/**
 * What views may ask of the screen's controller: open a url (an in-app action is handled in the
 * app, a web address opens the browser) or handle an in-app action url.
 */
public interface ControllerActions {
    void openUrl(String url);

    void handleAction(String url);
}
