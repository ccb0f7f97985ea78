package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's IronSourceError (not the real SDK): a code and a message.
 */
public class IronSourceError {
    private int mErrorCode;
    private String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
