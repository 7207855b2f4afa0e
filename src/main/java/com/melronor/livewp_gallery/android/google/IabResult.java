/*
 * Pairs a billing response code with a readable message that is built once, at construction. 0 is
 * the only code that counts as success.
 */
package com.melronor.livewp_gallery.android.google;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public final class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(final int response,final String message) {
        mResponse = response;
        // A null or blank message falls back to IabHelper.getResponseDesc(response) alone.
        // Otherwise the description is appended: "Inventory refresh successful." with code 0
        // becomes that text followed by " (response: ", the description for 0, and ")".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    /**
     * @return {@code true} if the response code is 0.
     */
    public final boolean isSuccess() {
        return mResponse == 0;
    }
    /**
     * @return {@code true} if the response code is anything other than 0.
     */
    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + mMessage;
    }
}
