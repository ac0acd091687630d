/*
 * Stand-in for the binder interface woyou.aidlservice.jiuiv5.IWoyouService of the Sunmi printer
 * and display service on Sunmi devices (an AIDL interface that no Maven registry serves). Written
 * for this app from its caller SunmiConnectionService: only the call that puts a text on the
 * customer LCD. The transaction code must be the one the device service gives that call.
 */
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    /** shows the text on the device's customer LCD; the callback may be null */
    void sendLcdString(String text, IInterface callback) throws RemoteException;

    /** the service side; asInterface gives the caller side of a bound service */
    abstract class Stub extends Binder implements IWoyouService {

        static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        static final int TRANSACTION_sendLcdString = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** the interface of a bound service: the local object in the same process, else a proxy */
        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) {
                return (IWoyouService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendLcdString) {
                data.enforceInterface(DESCRIPTOR);
                final String text = data.readString();
                final IBinder callback = data.readStrongBinder();
                sendLcdString(text, callback != null ? callback.queryLocalInterface(callback.getInterfaceDescriptor()) : null);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWoyouService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendLcdString(String text, IInterface callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_sendLcdString, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
