package contextcompat;

import androidx.core.util.Consumer;

/**
 * Registers and unregisters a Consumer for value updates.
 */
public interface ListenerRegistrar {
    void addListener(Consumer listener);

    void removeListener(Consumer listener);
}
