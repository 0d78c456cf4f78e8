/*
 * Plain FetchException subtype that only forwards a message and an optional cause.
 */
package app.fetch.errors;

public class SimpleFetchException extends FetchException {
    public SimpleFetchException(String msg) { super(msg); }
    public SimpleFetchException(String msg, Throwable cause) { super(msg, cause); }
}
