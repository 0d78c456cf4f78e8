/*
 * Stateless Supplier reached through the shared instance field, so callers can reuse one object
 * instead of allocating.
 */
package app.fetch.errors;

import java.util.function.Supplier;

public final class ClockSupplier implements Supplier<Object> {
    public static final ClockSupplier instance = new ClockSupplier();

    // Always yields null.
    @Override
    public final Object get() {
        return null;
    }
}
