package com.torrinor.pdm.util;

/**
 * The outcome of an in-app billing operation: the store's response code (0 is success, the
 * helper's own errors are negative) and a message for the log.
 */
public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        String description = IabHelper.getResponseDesc(response);
        this.message = message == null || message.trim().length() == 0
                ? description : message + " (response: " + description + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
