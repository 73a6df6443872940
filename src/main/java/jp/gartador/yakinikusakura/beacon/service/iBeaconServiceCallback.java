/*
 * Binder interface the service uses to push each beacon sighting to a client: uuid, major, minor
 * and two ints. Stub is the receiving side; its onTransact unpacks transaction 1 and calls
 * getBeacon. Proxy is the sending side, writing the same fields in the same order and sending them
 * one-way. asInterface returns the local object when the binder lives in the same process and
 * wraps it in a Proxy otherwise.
 */
package jp.gartador.yakinikusakura.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ビーコン取得を通知するコールバックのBinderインタフェース
 * 
 */
public interface iBeaconServiceCallback extends IInterface {

	/**
	 * Proxy writes power before rssi and onTransact reads them in that order, so both must keep
	 * this argument order.
	 */
	abstract public void getBeacon(String uuid, String major, String minor,
			int power, int rssi) throws RemoteException;

	/**
	 * コールバックのスタブ
	 * 
	 */
	public static abstract class Stub extends Binder implements
			iBeaconServiceCallback {
		/**
		 * Proxy writes this as the interface token and onTransact checks it, so both sides must
		 * use the identical string.
		 */
		private static final String DESCRIPTOR = "jp.gartador.yakinikusakura.beacon.service.iBeaconServiceCallback";
		/**
		 * Code 1 equals FIRST_CALL_TRANSACTION, the lowest code free for user calls.
		 */
		static final int TRANSACTION_getBeacon = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static iBeaconServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns the object itself when it is in this process, which
			// skips parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin == null)) || (!(iin instanceof iBeaconServiceCallback))) {
				return new Proxy(obj);
			}
			return ((iBeaconServiceCallback) iin);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the system's interface query with the descriptor string.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getBeacon: {
				// enforceInterface throws SecurityException when the caller's token does not match
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);

				String uuid;
				String major;
				String minor;
				int rssi;
				int power;

				uuid = data.readString();
				major = data.readString();
				minor = data.readString();
				power = data.readInt();
				rssi = data.readInt();

				// No reply is written, which matches the one-way send in Proxy.
				this.getBeacon(uuid, major, minor, power, rssi);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements iBeaconServiceCallback {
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
			public void getBeacon(String uuid, String major, String minor,
					int power, int rssi) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uuid);
					_data.writeString(major);
					_data.writeString(minor);
					_data.writeInt(power);
					_data.writeInt(rssi);

					// FLAG_ONEWAY returns without waiting for the client, and the reply parcel is
					// null, so errors raised in the client's getBeacon do not come back here.
					this.mRemote.transact(TRANSACTION_getBeacon, _data, null, FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}
		}
	}
}
