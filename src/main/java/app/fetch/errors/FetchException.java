package app.fetch.errors;

import app.core.ServiceException;

/**
 * Base type for fetch errors, so callers can catch every fetch failure together.
 */
public class FetchException extends ServiceException {
    public FetchException(String msg) { super(msg); }
    public FetchException(String msg, Throwable cause) { super(msg, cause); }
}
