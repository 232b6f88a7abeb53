// Stand-in for Google Play Games' SnapshotMetadataChange: this device has no Google Play services; only the
// "no change" value that the app's caller (TransactionManager) commits with.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
