package util;

import androidx.core.util.Consumer;

/**
 * Receives values through Consumer.accept.
 */
public interface ValueListener<T> extends Consumer<T> {
}
