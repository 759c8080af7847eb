/*
 * Calls UnusedAppRestrictionsService.Stub through raw Binder `transact` calls.
 * INTERFACE_TRANSACTION must write the descriptor into the reply. Transaction 1 must read an
 * interface token and a callback binder, then pass the callback to `setCallback`.
 */
package obtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnusedAppRestrictionsServiceTest {

    @Test
    public void stubAnswersDescriptorAndHandsSetCallbackTheParcelledCallback() throws Exception {
        // A one-slot array lets the anonymous subclass record the callback it receives.
        final UnusedAppRestrictionsBackportCallback[] received = new UnusedAppRestrictionsBackportCallback[1];
        UnusedAppRestrictionsService.Stub service = new UnusedAppRestrictionsService.Stub() {
            @Override
            public void setCallback(UnusedAppRestrictionsBackportCallback callback) {
                received[0] = callback;
            }
        };
        UnusedAppRestrictionsBackportCallback callback = new UnusedAppRestrictionsBackportCallback.Stub() {
        };

        Parcel reply = Parcel.obtain();
        service.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService",
                reply.readString());

        Parcel data = Parcel.obtain();
        // The interface token precedes the arguments, as Binder transactions expect.
        data.writeInterfaceToken(UnusedAppRestrictionsService.DESCRIPTOR);
        data.writeStrongBinder(callback.asBinder());
        service.transact(1, data, Parcel.obtain(), 0);
        // Within one process the passed binder resolves to the same callback object, so identity
        // holds, not just equality.
        assertSame(callback, received[0]);
    }
}
