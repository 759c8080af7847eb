package contextcompat;

import util.ValueListener;

/**
 * Registers and unregisters a ValueListener for value updates.
 */
public interface ListenerRegistrar {
    void addListener(ValueListener listener);

    void removeListener(ValueListener listener);
}
