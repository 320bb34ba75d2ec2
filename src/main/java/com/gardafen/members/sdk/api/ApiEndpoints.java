package com.gardafen.members.sdk.api;

/**
 * Where the member API lives. baseUrl is a setting: the system property "members.baseUrl", or
 * MainActivity's "base_url" intent extra; member images load from it.
 */
public final class ApiEndpoints {
    public static String baseUrl = System.getProperty("members.baseUrl", "");

    private ApiEndpoints() {
    }
}
