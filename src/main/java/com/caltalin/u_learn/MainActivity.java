/*
 * Runs the login screen, where the user either types a username or signs in with Google and then
 * continues to the home screen. Theme colour and theme name come from the launching intent's
 * extras and style the views. The Google path runs signInClicked, then connect, then
 * onConnectionFailed, which starts a resolution activity whose result returns to onActivityResult
 * and reconnects. On success, onConnected checks the GET_ACCOUNTS permission, and
 * getAndLoadProfileInformation fills in the name and email and starts LoadProfilePhotoTask, which
 * saves the photo to internal storage. The flags isConnecting, mSignInClicked and
 * mResolvingConnectionFailure, which these callbacks share, stop duplicate connects and
 * resolutions.
 */
package com.caltalin.u_learn;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.HomeActivity;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own permission and connection listener, so EasyPermissions results and
 * GoogleApiClient events all arrive as methods of this class.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    // Track whether the sign-in button has been clicked to ensure that
    // we process our sign-in results only when needed
    private boolean mSignInClicked = false;

    /**
     * Built in onCreate but connected only after a sign-in click or a successful resolution, and
     * disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in onConnectionFailed just before resolveSignInError reads it, and null until the first
     * resolvable failure.
     */
    private ConnectionResult mConnectionResult;

    // Request code used when starting the sign-in resolution activity
    private static final int RC_SIGN_IN = 9001;

    private static final int PLAY_SERVICE_UPDATE = 1;
    // This flag keeps track of whether or not the phone is trying to resolve
    // an issue connecting with the Google Api, in order to prevent redundant
    // onConnect calls
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first resolvable failure be resolved even without a click; it is cleared on that
     * first use, so later failures are resolved only if mSignInClicked is set.
     */
    private boolean mAutoStartSignInFlow = true;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    private boolean isGoogleSignedIn;
    private Uri profilePhotoUrl;
    private static final int PROFILE_PIC_SIZE = 400;
    /**
     * True from signInClicked until onConnected, a cancelled resolution or an unresolvable
     * failure; it gates the sign-in button and is kept across recreation.
     */
    private boolean isConnecting;

    //UI components
    private Button learnButton;
    private SignInButton signInBtn;
    private EditText usernameEdit;
    private ImageView ulogo;
    private TextView emailEdit;
    private ProgressBar loadProgressBar;
    private RelativeLayout mains;
    private ScrollView elements;
    private TextView orTextView;
    private String sessionTheme;

    /**
     * Mirrors the username field through the listeners below; it is null until the user types or a
     * Google display name fills it.
     */
    private String userName;
    private String userEmail;
    /**
     * Absolute path of the saved profile photo, or null if no photo was loaded; it is passed to
     * the session as is.
     */
    private String profilePhoto;
    private int color;
    TransactionManager purchase;

    SessionManager session;
    UserInstallManager install;
    Animation fadeInZoomIn, move, no_move;
    final VunglePub vunglePub = VunglePub.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so this activity must be started
        // with "color" and "theme" extras.
        color = extras.getInt("color");
        sessionTheme = extras.getString("theme");

        session = new SessionManager(getApplicationContext());
        purchase = new TransactionManager(this);

        elements = findViewById(R.id.elementScroll);
        usernameEdit = findViewById(R.id.usernameEdit);
        orTextView = findViewById(R.id.or_text);
        emailEdit = findViewById(R.id.emailEdit);
        learnButton = findViewById(R.id.learnButton);
        ulogo = findViewById(R.id.ulogo);
        loadProgressBar = findViewById(R.id.loadProgressBar);
        signInBtn = findViewById(R.id.sign_in_button);

        orTextView.setTextColor(color);
        // Drawables are looked up by base name plus the session theme, so each theme needs its own
        // "startButton" and "ulearnBlack" resources.
        learnButton.setBackgroundResource(ThemeUtils.obtainUnThemedDrawable(MainActivity.this,"startButton",sessionTheme));
        ulogo.setImageResource(ThemeUtils.obtainUnThemedDrawable(MainActivity.this,"ulearnBlack",sessionTheme));
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // The field starts unfocusable so the keyboard does not open on launch; the touch listener
        // restores focus on first touch and returns false so the touch is still handled normally.
        usernameEdit.setFocusable(false);

        usernameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usernameEdit.setFocusableInTouchMode(true);
                return false;
            }
        });

        // If reading the session throws, isGoogleSignedIn keeps its default false and the screen
        // shows the signed-out layout.
        try {
            isGoogleSignedIn = session.isGoogleSignedIn();

        } catch (Exception e) {
            Log.e(null, e.toString());
        }
        // userName is still null here because onRestoreInstanceState runs after onCreate, so
        // updateUI fills only the email for a returning Google user.
        if (isGoogleSignedIn) {
            HashMap<String, String> user = session.getUserDetails();
            userEmail = user.get("userEmail");
        }
        updateUI(isGoogleSignedIn);


        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                .build();

        // Returns false so the editor's default action, such as closing the keyboard, still runs
        // after the name is captured.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                userName = usernameEdit.getText().toString();

                return false;
            }
        });

        // Each callback re-reads the whole field, so userName always matches the current text,
        // including after deletions.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                userName = usernameEdit.getText().toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userName = usernameEdit.getText().toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = usernameEdit.getText().toString();

            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isConnecting check stops a second connect while one is still pending.
                if (!isConnecting) {
                    signInClicked();
                    Toast.makeText(MainActivity.this, "Connecting...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Still Connecting...", Toast.LENGTH_SHORT).show();
                }


            }


        });

        signInBtn.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_LIGHT, new Scope[]{Plus.SCOPE_PLUS_LOGIN});

        learnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a non-empty name lets the user continue; email and photo may still be null
                // when the user skipped Google sign-in.
                if (!(userName == null) && !userName.equals("")) {
                    session.createLoginSession(userName, userEmail, profilePhoto,sessionTheme);
                    purchase.initiateTransactions();

                    Intent home = new Intent(MainActivity.this, HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the
                    // home screen does not return to login.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(home);
                    finish();
                } else {
                    usernameEdit.setHint("Please enter a username");
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both flags are reset so later failures can start a new resolution; RESULT_OK reconnects,
        // and any other result ends the attempt.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();

            } else {
                isConnecting = false;
                Toast.makeText(MainActivity.this, "Unable to sign in.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Connecting usually fails first for an unsigned user, and that failure drives the resolution
     * flow in onConnectionFailed.
     */
    private void signInClicked() {
        mSignInClicked = true;
        isConnecting = true;
        mGoogleApiClient.connect();
    }

    /**
     * Only the signed-in case changes views; passing false leaves the layout's default signed-out
     * state.
     */
    private void updateUI(boolean isSignedIn) {
        if (isSignedIn) {
            if (userName != null) {
                usernameEdit.setText(userName);
            }
            emailEdit.setVisibility(View.VISIBLE);
            signInBtn.setVisibility(View.GONE);
            orTextView.setText(" E-mail ");
            emailEdit.setText(userEmail);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The username and connecting flag survive recreation; both are read back in
        // onRestoreInstanceState.
        savedInstanceState.putString("username", userName);
        savedInstanceState.putBoolean("isConnecting", isConnecting);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        userName = savedInstanceState.getString("username");
        isConnecting = savedInstanceState.getBoolean("isConnecting");

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards lifecycle events to the Vungle ad SDK, which expects onPause and onResume from
        // the host activity.
        vunglePub.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();

    }

    /**
     * Does nothing without a resolution; otherwise the resolution activity reports back to
     * onActivityResult under RC_SIGN_IN, and if it cannot be launched the flag is cleared and
     * connect retried.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mResolvingConnectionFailure = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Clears the connection flags and disables the sign-in button so a connected user cannot
        // start another sign-in.
        isConnecting = false;
        mSignInClicked = false;
        Toast.makeText(this, "Connection Successful", Toast.LENGTH_LONG).show();
        signInBtn.setEnabled(false);
        // If the permission is missing, a grant later makes EasyPermissions call
        // getAndLoadProfileInformation through its annotation.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // Have get accounts permission. Load the profile
            getAndLoadProfileInformation();
        } else {
            // Request Get Accounts permission
            EasyPermissions.requestPermissions(this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // While a resolution activity is pending, further failures are ignored so only one
        // resolution runs at a time.
        if (!mResolvingConnectionFailure) {
            // With no resolution, Play services shows its own error dialog; request code 0 is not
            // handled in onActivityResult.
            if (!connectionResult.hasResolution()) {
                try {
                    GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
                } catch (WindowManager.BadTokenException e) {
                    // don't crash if trying to display dialog from killed app
                }
                isConnecting = false;
            } else if (mSignInClicked || mAutoStartSignInFlow) {
                mAutoStartSignInFlow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;

                // Save the result and resolve the connection failure.
                mConnectionResult = connectionResult;
                Toast.makeText(this, "Please Wait...", Toast.LENGTH_SHORT).show();
                resolveSignInError();
            } else {
                isConnecting = false;
                Toast.makeText(this, "Something went wrong, Register with Username for now and try again later", Toast.LENGTH_SHORT).show();
            }




        }
    }

   /**
    * The annotation makes EasyPermissions call this method again once GET_ACCOUNTS is granted
    * under this request code.
    */
   @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void getAndLoadProfileInformation() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

                String personName = currentUser.getDisplayName();
                String personPhotoUrlStr = currentUser.getImage().getUrl();
                String personGooglePlusProfile = currentUser.getUrl();
                String personEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

                // A username already typed wins over the Google display name, while the email is
                // always replaced by the account name.
                if (userName == null || userName.equals("")) {

                    userName = personName;
                }
                userEmail = personEmail;

                    // Replace the size suffix of the photo URL with the wanted size
                    personPhotoUrlStr = personPhotoUrlStr.substring(
                            0, personPhotoUrlStr.length() - 2
                    ) + PROFILE_PIC_SIZE;

                    profilePhotoUrl = Uri.parse(personPhotoUrlStr);
                    updateUI(true);
                    // The photo is downloaded on a background thread, and the learn button stays
                    // hidden until it finishes.
                    new LoadProfilePhotoTask().execute(profilePhotoUrl);


            } else {
                Toast.makeText(getApplicationContext(), "Google+ Information is empty", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            // Any failure here is only printed, so fields set before the exception keep their new
            // values.
            e.printStackTrace();
        }
    }

    /**
     * Inner task that uses the activity's views and files directory; hiding the learn button keeps
     * the user from continuing before profilePhoto is set.
     */
    class LoadProfilePhotoTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected void onPreExecute() {
            loadProgressBar.setVisibility(View.VISIBLE);
            learnButton.setVisibility(View.GONE);
        }

        protected String doInBackground(Uri... photoUrls) {
            String result = null;
            Bitmap bmp = null;
            Uri photoUri = photoUrls[0];

            try {
                // A download failure returns null at once; decodeStream returns null for
                // undecodable data, so compress then throws and is caught below, giving a null
                // result as well.
                InputStream in = new java.net.URL(photoUri.toString()).openStream();

                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("First", "Couldn't Load Profile Photo");
                return result;
            }
            FileOutputStream out = null;
            // Each sign-in overwrites the same file in internal storage; the bytes are PNG, and
            // quality 100 has no effect for PNG.
            File theFile = new File(getFilesDir(), "photoFile.jpg");
            try {
                out = new FileOutputStream(theFile.getAbsolutePath());
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                result = theFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e("Second", "Couldn't Load Profile Photo");
            } finally {
                try {
                    if (out != null) {
                        out.close();

                    }
                } catch (IOException e) {
                }
            }

            return result;
        }

        /**
         * Runs on the UI thread, so the views can be updated here; a null result means the photo
         * could not be saved and the session gets no photo path.
         */
        protected void onPostExecute(String result) {
            profilePhoto = result;
            loadProgressBar.setVisibility(View.GONE);
            learnButton.setVisibility(View.VISIBLE);

            if (profilePhoto == null) {
                Toast.makeText(getApplicationContext(), "Couldn't load profile photo", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Successfully Signed in", Toast.LENGTH_SHORT).show();
            }


        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied and
        // to the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial does not block login; the user can still continue with a typed username.
        switch (requestCode) {
            case REQUEST_PERMISSION_GET_ACCOUNTS:
                Toast.makeText(this, "Login with a username or grant permission to access accounts", Toast.LENGTH_LONG).show();
                break;
        }


    }

}
