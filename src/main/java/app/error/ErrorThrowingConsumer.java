package app.error;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Accepts only a Throwable and never returns normally.
 */
public final class ErrorThrowingConsumer implements Consumer {
    public ErrorThrowingConsumer(ListCache.Cacheable cacheable) {
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        // Rethrows the given throwable (checked ones wrapped); a non-Throwable argument fails the
        // cast first with ClassCastException.
        throw Exceptions.propagate(th);
    }
}
