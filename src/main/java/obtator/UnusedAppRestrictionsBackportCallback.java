/*
 * Binder interface for a callback object. Stub is the local side, tagged with DESCRIPTOR.
 * asInterface turns any IBinder into this interface: it gives the same object back inside one
 * process and a Proxy wrapping the binder otherwise. The interface declares no calls of its own,
 * so Proxy only returns its binder.
 */
package obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder contract of the callback handed to UnusedAppRestrictionsService.setCallback.
 */
public interface UnusedAppRestrictionsBackportCallback extends IInterface {
    /**
     * Interface token that both sides must share; queryLocalInterface matches on it.
     */
    String DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback";

    public abstract static class Stub extends Binder implements UnusedAppRestrictionsBackportCallback {
        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets asInterface find it
            // locally.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process gives back its own callback, any other one a proxy.
         */
        public static UnusedAppRestrictionsBackportCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof UnusedAppRestrictionsBackportCallback) {
                return (UnusedAppRestrictionsBackportCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements UnusedAppRestrictionsBackportCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
