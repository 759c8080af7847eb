package contextcompat;

import androidx.core.util.Consumer;

/**
 * Registers and unregisters a Consumer used as a callback.
 */
public interface CallbackRegistrar {
    void addCallback(Consumer callback);

    void removeCallback(Consumer callback);
}
