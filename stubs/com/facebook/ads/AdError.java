// Stand-in for Facebook Audience Network's AdError: no network; see README.
package com.facebook.ads;

/** Why a load failed. The stand-ins report NO_FILL_ERROR_CODE for an empty placement id. */
public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
