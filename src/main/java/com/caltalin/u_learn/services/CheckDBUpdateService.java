/*
 * Checks a fixed Google Drive file's version and, when asked, downloads it over the local course
 * database. Each start builds an OAuth2 credential and restores the account name saved under
 * "DBUpdateNamePref". It stops when there is no saved account, no accounts permission or no
 * network. Otherwise MakeRequestTask reads only the file's version in the background and asks
 * SessionManager whether an update is needed. In metadata mode, the only mode onStartCommand uses,
 * it records the version as the latest available. In download mode it overwrites the database file
 * and records the installed version. Every path ends in stopSelf.
 */
package com.caltalin.u_learn.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.caltalin.u_learn.managers.CourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.view.SettingsFragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CheckDBUpdateService extends Service {

    // Where the Drive client sends its requests; Google's Drive unless set.
    public static final String DRIVE_ROOT_URL_PROPERTY = "ulearn.drive.rooturl";

    SessionManager session;
    private GoogleAccountCredential mCredential;
    /**
     * Kept so that chooseAccount can retry getResultsFromApi with the same mode once the account
     * name is restored.
     */
    private boolean shouldDownload;

    public CheckDBUpdateService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        session = new SessionManager(this);
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SettingsFragment.SCOPES))
                .setBackOff(new ExponentialBackOff());

        getResultsFromApi(false);
        // If the process is killed, the service is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The account is resolved first; when chooseAccount sets one, it calls back into this method,
     * which then reaches the network check.
     */
    private void getResultsFromApi(boolean shouldDownload) {
        this.shouldDownload = shouldDownload;
        if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else {
            if (!BaseUtils.isDeviceOnline(this)) {
                Log.e("TAG", "No network connection available.");
                stopSelf();
            } else {
                new MakeRequestTask(mCredential).execute(shouldDownload);
            }
        }
    }

    /**
     * EasyPermissions calls this method again when permission request 1003 is granted.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                this, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getSharedPreferences("DBUpdateNamePref", Context.MODE_PRIVATE)
                    .getString("accountName", null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                // This cannot loop, because the credential now has an account name, so the call
                // goes on to the network branch.
                getResultsFromApi(shouldDownload);
                return;
            }
        }
        // Without the accounts permission or a saved name, the service stops with no request.
        stopSelf();
    }


    public class MakeRequestTask extends AsyncTask<Boolean, Void, Long> {
        private Drive mService = null;
        private Exception mLastError = null;
        /**
         * Separate from the outer field; it is set from the first execute argument.
         */
        private boolean shouldDownload;

        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.drive.Drive.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("U-Learn")
                    .setRootUrl(System.getProperty(DRIVE_ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL))
                    .build();
        }

        @Override
        protected Long doInBackground(Boolean... download) {
            shouldDownload = download[0];
            try {
                return shouldDownload ? getDataFromApi() : getMetaDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which logs
                // mLastError and stops the service.
                cancel(true);
                return null;
            }
        }

        private Long getDataFromApi() throws IOException {
            String fileId = "0BzXPmWoIc1MvVHZ6VVN2TVcxdk0";

            // Requesting only the version field keeps the metadata response small.
            File file = mService.files().get(fileId)
                    .setFields("version")
                    .execute();

            long dbFileVersion = file.getVersion();
            Log.e("TAG", "file: " + dbFileVersion);


            if (session.isDBUpdateRequiredForVersion(dbFileVersion)) {
                Log.e("Version:", "available");
                java.io.File updatedDBFile = new java.io.File(getApplicationContext().getFilesDir(), CourseDBHelper.DB_NAME);
                // Opening the stream truncates any existing database file before the download
                // writes into it.
                OutputStream dbOutputStream = new FileOutputStream(updatedDBFile);


                Drive.Files.Get request = mService.files().get(fileId);
                // Streams the file's content, not its metadata, into the database file.
                request.executeMediaAndDownloadTo(dbOutputStream);

                dbOutputStream.flush();
                dbOutputStream.close();
                // The version is recorded only after the stream is flushed and closed. If the
                // download throws, the stored version stays the same and a later run tries again.
                session.updateDBVersion(dbFileVersion);
            } else {
                Log.e("TAG", "You already have the latest version!");
            }
            return dbFileVersion;
        }

        private Long getMetaDataFromApi() throws IOException {
            String fileId = "0BzXPmWoIc1MvVHZ6VVN2TVcxdk0";

            File file = mService.files().get(fileId)
                    .setFields("version")
                    .execute();

            long dbFileVersion = file.getVersion();
            Log.e("TAG", "file: " + dbFileVersion);


            if (session.isDBUpdateRequiredForVersion(dbFileVersion)) {
                Log.e("Version:", "available");
                // Only notes that a newer version exists; nothing is downloaded in this mode.
                session.updateLastDBVersion(dbFileVersion);
            }
            return dbFileVersion;
        }


        @Override
        protected void onPreExecute() {
            Log.e("TAG", "Updating ...");
        }

        @Override
        protected void onPostExecute(Long output) {
            if (output == null) {
                Log.e("TAG", "No results returned.");
            } else {
                Log.e("TAG", "Update successful!");
            }
            // The service stops after each completed request, whether or not a version came back.
            stopSelf();
        }

        @Override
        protected void onCancelled() {
            if (mLastError != null) {
                Log.e("TAG", "The following error occurred:\n"
                        + mLastError.getMessage());
            } else {
                Log.e("TAG", "Request cancelled.");
            }
            stopSelf();
        }
    }
}
