package contextcompat;

import util.ValueListener;

/**
 * Registers and unregisters a ValueListener used as a callback.
 */
public interface CallbackRegistrar {
    void addCallback(ValueListener callback);

    void removeCallback(ValueListener callback);
}
