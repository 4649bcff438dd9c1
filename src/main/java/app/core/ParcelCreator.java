package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mobads.model.ParcelData;

/**
 * ParcelData.CREATOR: rebuilds a ParcelData from its Parcel.
 */
public class ParcelCreator implements Parcelable.Creator<ParcelData> {

    @Override
    public ParcelData createFromParcel(Parcel in) {
        // Hands this creator to the ParcelData constructor along with the parcel.
        return new ParcelData(in, this);
    }

    @Override
    public ParcelData[] newArray(int size) {
        return new ParcelData[size];
    }
}
