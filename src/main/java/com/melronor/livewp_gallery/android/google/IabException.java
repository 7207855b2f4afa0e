/*
 * A checked exception that carries an IabResult. Each public constructor builds that result from a
 * response code and a message, and the exception's own message is the result's formatted message,
 * so getMessage and getResult describe the same error.
 */
package com.melronor.livewp_gallery.android.google;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IabResult (an error). To get the IAB result that caused this exception to be
 * thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Set once, in the constructor, and never null, because every constructor path passes a newly
     * built IabResult.
     */
    IabResult mResult;

    private IabException(IabResult r) {
        this(r,null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    private IabException(IabResult r, Exception cause) {
		super(r.mMessage, cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public final IabResult getResult() { return mResult; }
}
