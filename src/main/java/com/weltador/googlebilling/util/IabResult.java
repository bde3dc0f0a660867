package com.weltador.googlebilling.util;

// The outcome of a billing operation: the service's response code (0 = success) and a message.
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /**
     * Only exactly 0 is success; every negative helper code is a failure.
     */
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    /**
     * Shows the message only, not the response code.
     */
    public String toString() { return "IabResult: " + mMessage; }
}
