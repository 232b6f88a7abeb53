// Stand-in for Google Play Games' Snapshot (a saved game): this device has no Google Play services, so no
// snapshot is ever opened; the type the app's caller (TransactionManager) reads from an open result.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
