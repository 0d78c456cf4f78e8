/*
 * Base type for the fetch exceptions here, extending FirebaseException and forwarding message and
 * optional cause unchanged.
 */
package app.fetch.errors;

import com.google.firebase.FirebaseException;

public class FetchException extends FirebaseException {
    public FetchException(String msg) { super(msg); }
    public FetchException(String msg, Throwable cause) { super(msg, cause); }
}
