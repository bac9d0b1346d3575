package com.cysarel.constants;

/**
 * States an ad resource can be in after a preload.
 */
public final class StatusCode {
    public static final int PRELOAD_FINISHED = 17;
    public static final int REQUIRE_STORAGE_PERMISSION = 18;
    public static final int NETWORK_ERROR = 19;
    public static final int UNKNOWN = 20;
}
