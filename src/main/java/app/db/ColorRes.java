/*
 * Exposes the app's colour resource ids as constants under one class.
 */
package app.db;

import com.gardafen.members.sdk.R;

/** Resource ids of the app, each one an R value. */
public final class ColorRes {
    /**
     * Each value is a resource id, not a colour; it must be resolved through Resources, as
     * ChatController.createDivider does with divider.
     */
    public static final int DIVIDER_COLOR = R.color.DIVIDER_COLOR;
    public static final int FIELD_BACKGROUND = R.color.FIELD_BACKGROUND;
    public static final int HIGHLIGHT_COLOR = R.color.HIGHLIGHT_COLOR;
    public static final int SEPARATOR_COLOR = R.color.SEPARATOR_COLOR;
    public static final int alert = R.color.alert;
    public static final int carrotColor = R.color.carrotColor;
    public static final int defaultTextColor = R.color.defaultTextColor;
    /**
     * divider is distinct from DIVIDER_COLOR and SEPARATOR_COLOR; each points at its own colour
     * resource.
     */
    public static final int divider = R.color.divider;
    public static final int documentBackground = R.color.documentBackground;
    public static final int headerSubtitle = R.color.headerSubtitle;
    public static final int notAcceptingPatientsText = R.color.notAcceptingPatientsText;
    public static final int optionText = R.color.optionText;
    public static final int vpcpIconTint = R.color.vpcpIconTint;
}
