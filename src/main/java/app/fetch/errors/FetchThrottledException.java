/*
 * Signals a throttled fetch; the one-argument form supplies a fixed default message instead of a
 * caller-given one.
 */
package app.fetch.errors;

public class FetchThrottledException extends FetchException {
    public FetchThrottledException(long retryAfter) {
        super("Fetch was throttled.");
    }

    public FetchThrottledException(String message, long retryAfter) {
        super(message);
    }
}
