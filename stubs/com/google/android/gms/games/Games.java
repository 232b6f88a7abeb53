// Stand-in for Google Play Games' Games entry point: this device has no Google Play services. API and
// SCOPE_GAMES are only names for GoogleApiClient.Builder; Snapshots answers every call with a finished,
// failed result (status API_NOT_CONNECTED, no snapshot), as for a client that is not connected, so callers
// that await() or set a callback see a failure rather than a crash. Written from the app's callers
// (MainActivity, TransactionManager); only the members they use.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Snapshots Snapshots = new DisconnectedSnapshots();

    private Games() {
    }

    private static Status notConnected() {
        return new Status(Status.API_NOT_CONNECTED, "GoogleApiClient is not connected yet.");
    }

    private static final class FailedOpen implements Snapshots.OpenSnapshotResult {
        private final Status status = notConnected();

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Snapshot getSnapshot() {
            return null;
        }

        @Override
        public Snapshot getConflictingSnapshot() {
            return null;
        }

        @Override
        public String getConflictId() {
            return null;
        }
    }

    private static final class FailedCommit implements Snapshots.CommitSnapshotResult {
        private final Status status = notConnected();

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private static final class DisconnectedSnapshots implements Snapshots {
        @Override
        public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName,
                                                      boolean createIfNotFound) {
            return new PendingResult<OpenSnapshotResult>(new FailedOpen());
        }

        @Override
        public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
                                                                  SnapshotMetadataChange metadataChange) {
            return new PendingResult<CommitSnapshotResult>(new FailedCommit());
        }

        @Override
        public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
                                                                 Snapshot snapshot) {
            return new PendingResult<OpenSnapshotResult>(new FailedOpen());
        }
    }
}
