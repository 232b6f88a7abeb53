// Stand-in for Google Play Games' SnapshotContents (the bytes of a saved game): this device has no Google
// Play services, so none exists; the reads and writes the app's caller (TransactionManager) makes.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    byte[] readFully() throws IOException;

    boolean writeBytes(byte[] content);
}
