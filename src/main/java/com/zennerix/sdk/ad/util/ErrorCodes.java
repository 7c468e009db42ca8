package com.zennerix.sdk.ad.util;

/**
 * Negative integer error codes whose constant names repeat their absolute values, from -1000 to
 * -1003.
 */
public class ErrorCodes {
    public static final int ERROR_CODE_1000 = -1000;
    public static final int ERROR_CODE_1001 = -1001;
    public static final int ERROR_CODE_1002 = -1002;
    public static final int ERROR_CODE_1003 = -1003;
}
