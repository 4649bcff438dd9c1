package app.core;

import android.os.IInterface;

/**
 * Marker interface that declares nothing beyond IInterface's asBinder().
 */
public interface RemoteCallback extends  IInterface {
}
