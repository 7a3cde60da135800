/*
 * Hands out ids from one process-wide atomic counter, starting at 1, so concurrent calls get
 * distinct values.
 */
package mobi.oneway.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each OnewayAd instance its own identifierId, so two instances never share a placement.
 */
public class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger();

    public static Integer generate() {
        return next.incrementAndGet();
    }
}
