/*
 * Binder interface that clients use to add or remove an iBeaconServiceCallback on the service.
 * Stub is the service side: iBeaconService extends it, and onTransact turns the received binder
 * into a callback with iBeaconServiceCallback.Stub.asInterface before dispatching code 1 to
 * registerCallback and code 2 to unregisterCallback. Proxy is the client side; it writes the
 * callback's binder and sends the call one-way. A client registers before expecting getBeacon
 * calls and later unregisters the same callback object, because RemoteCallbackList matches entries
 * by binder.
 */
package jp.gartador.yakinikusakura.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ビーコンサービスへのコールバック登録・解除を行うBinderインタフェース
 * 
 */
public interface iBeaconServiceInterface extends IInterface {


	/**
	 * Adds the callback so that later scan results reach it.
	 */
	abstract public void registerCallback(iBeaconServiceCallback cb)
			throws RemoteException;

	/**
	 * Removes a callback added earlier; an unknown callback is not an error for
	 * RemoteCallbackList.
	 */
	abstract public void unregisterCallback(iBeaconServiceCallback cb)
			throws RemoteException;

	/**
	 * サービス側のスタブ
	 * 
	 */
	public static abstract class Stub extends Binder implements
			iBeaconServiceInterface {
		/**
		 * Written as the token by Proxy and checked by enforceInterface; both sides must use the
		 * same string.
		 */
		private static final String DESCRIPTOR = "jp.gartador.yakinikusakura.beacon.service.iBeaconServiceInterface";
		/**
		 * Codes 1 and 2 pick the method in onTransact and must match the values Proxy sends.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static iBeaconServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from this process yields the service's own Stub, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin == null)) || (!(iin instanceof iBeaconServiceInterface))) {
				return new Proxy(obj);
			}
			return ((iBeaconServiceInterface) iin);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);

				iBeaconServiceCallback _cb;
				// A null binder from the client gives a null callback here, and that null is
				// passed to registerCallback.
				_cb = iBeaconServiceCallback.Stub.asInterface(data
						.readStrongBinder());

				// No reply is written because the Proxy sends one-way.
				this.registerCallback(_cb);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);

				iBeaconServiceCallback _cb;
				_cb = iBeaconServiceCallback.Stub.asInterface(data
						.readStrongBinder());

				this.unregisterCallback(_cb);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements iBeaconServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(iBeaconServiceCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than throwing here.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					// One-way means the call returns before the service has registered the
					// callback, so a sighting just after this call can be missed.
					this.mRemote.transact(TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(iBeaconServiceCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					// Also one-way, so callbacks already under way may still arrive after this
					// call returns.
					this.mRemote.transact(TRANSACTION_unregisterCallback,
							_data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
