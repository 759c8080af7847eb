/*
 * Defines a Binder interface with one call, setCallback, together with a server-side Stub that
 * unpacks incoming transactions. The descriptor is built at class load by replacing each '$' with
 * '.'; it is attached to the Stub and checked against the token of each call in the user range.
 * Subclasses implement setCallback, and onTransact maps the first call code to it and passes every
 * other code to Binder.
 */
package obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void setCallback(UnusedAppRestrictionsBackportCallback callback);

    public abstract static class Stub extends Binder implements UnusedAppRestrictionsService {
        public Stub() {
            // Registering this object under the descriptor lets a same-process queryLocalInterface
            // hand it back directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user call range carry an interface token to check.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it gets no token check and
            // simply answers with the descriptor.
            if(code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }else if(code == IBinder.FIRST_CALL_TRANSACTION) {
                // setCallback is the only call; the remote side passes the callback as a strong
                // binder.
                setCallback(UnusedAppRestrictionsBackportCallback.Stub.asInterface(data.readStrongBinder()));
                return true;
            }else {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
