/*
 * Fetch failure that also carries a numeric status code, fixed at construction, while the text and
 * optional cause are passed to FetchException.
 */
package app.fetch.errors;

public class FetchStatusException extends FetchException {
    public final int statusCode;

    public FetchStatusException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
    }

    public FetchStatusException(int statusCode, String statusText, Throwable cause) {
        super(statusText, cause);
        this.statusCode = statusCode;
    }
}
