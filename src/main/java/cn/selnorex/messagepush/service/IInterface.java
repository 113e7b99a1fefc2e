/*
 * Binder contract the client service uses to call back into the notification listener: cancel all
 * notifications, cancel one, or list the active ones. MyBinder is the receiving stub; it registers
 * under the INotificationMonitorCallBack descriptor and turns transactions into calls of the
 * abstract methods. IIInterface is the sending proxy that writes the same transactions. Both sides
 * must agree on the codes and argument order: 1 cancels all, 2 cancels by package, tag and id, and
 * 3 returns the active array.
 */
package cn.selnorex.messagepush.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

public interface IInterface extends android.os.IInterface {
    void cancelNotify(String pkg, String tag, int id) throws RemoteException;

    void cancelNotify() throws RemoteException;

    StatusBarNotification[] getStatusArray() throws RemoteException;

    abstract class MyBinder extends Binder implements cn.selnorex.messagepush.service.IInterface {

        /**
         * Null binder gives null. A binder from this process yields the attached local object, so
         * calls skip parceling; any other binder is wrapped in the proxy.
         */
        public static cn.selnorex.messagepush.service.IInterface getInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iInterface = binder.queryLocalInterface("cn.selnorex.notification.core.INotificationMonitorCallBack");
            if ((iInterface != null) && (iInterface instanceof cn.selnorex.messagepush.service.IInterface)) {
                return (cn.selnorex.messagepush.service.IInterface) iInterface;
            }
            return new cn.selnorex.messagepush.service.IInterface.MyBinder.IIInterface(binder);
        }

        public MyBinder() {
            // Attaching under the descriptor is what lets queryLocalInterface in getInterface find
            // this object in-process.
            attachInterface(this, "cn.selnorex.notification.core.INotificationMonitorCallBack");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries from the framework with the same string the stub
                // attaches.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    return true;
                }
                case 1: {
                    // enforceInterface compares the token the proxy wrote with writeInterfaceToken
                    // and throws if it differs.
                    data.enforceInterface("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    cancelNotify();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    // Reads must follow the proxy's write order exactly: package, tag, then id.
                    String pkg = data.readString();
                    String tag = data.readString();
                    int id = data.readInt();
                    cancelNotify(pkg, tag, id);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    StatusBarNotification[] result = getStatusArray();
                    reply.writeNoException();
                    // Flag 1 marks a return value. A null array is written with length -1, and the
                    // proxy's createTypedArray turns that back into null.
                    reply.writeTypedArray(result, 1);
                    return true;
                }
            }
            // Codes other than 1 to 3 go to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class IIInterface implements cn.selnorex.messagepush.service.IInterface {
            private IBinder iBinder;

            IIInterface(IBinder iBinder) {
                this.iBinder = iBinder;
            }

            /**
             * Returns the wrapped remote binder, so the proxy can be passed on in another
             * transaction.
             */
            public final IBinder asBinder() {
                return iBinder;
            }

            public final void cancelNotify() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    iBinder.transact(1, data, reply, 0);
                    // Rethrows an exception that the stub side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void cancelNotify(String pkg, String tag, int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    // The write order here must match the stub's read order for code 2.
                    data.writeString(pkg);
                    data.writeString(tag);
                    data.writeInt(id);
                    iBinder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final StatusBarNotification[] getStatusArray() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                StatusBarNotification[] result = null;
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationMonitorCallBack");
                    iBinder.transact(3, data, reply, 0);
                    reply.readException();
                    // Read only after readException succeeds; a length of -1 yields a null result.
                    result = (StatusBarNotification[]) reply.createTypedArray(StatusBarNotification.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
