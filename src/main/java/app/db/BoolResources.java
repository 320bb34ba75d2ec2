package app.db;

import com.gardafen.members.sdk.R;

/** Resource ids of the app, each one an R value. */
public final class BoolResources {
    public static final int isLandscape = R.bool.isLandscape;
    public static final int isTablet = R.bool.isTablet;
}
