package com.syvitia.sdk.error;

/**
 * The failure of a request to the account server: its cause, or none.
 */
public class IGGError {
    private final Exception exception;

    public IGGError(Exception exception)
    {
        this.exception = exception;
    }

    public boolean isOccurred()
    {
        return exception != null;
    }
}
