package com.gardafen.members.sdk;

import android.app.Activity;

/**
 * Base of the app's activities; form views that need an Activity of the app take this.
 */
public abstract class BaseActivity extends Activity {
}
