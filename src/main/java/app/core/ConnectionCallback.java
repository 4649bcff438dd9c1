package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable marker sent with IExtListener.notifyEventWithInfo; it carries no data.
 */
public class ConnectionCallback implements Parcelable {

    public static final Creator<ConnectionCallback> CREATOR = new Creator<ConnectionCallback>() {
        @Override
        public ConnectionCallback createFromParcel(Parcel in) {
            // Nothing is written to the parcel, so nothing is read back. Each unparcel gives a
            // fresh, empty instance.
            return new ConnectionCallback();
        }

        @Override
        public ConnectionCallback[] newArray(int size) {
            return new ConnectionCallback[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
