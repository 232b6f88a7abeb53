/*
 * Builds the app's home screen: four image buttons open the course, tools, custom-course and bank
 * screens, and a navigation drawer opens further screens through displayView. onCreate also sets
 * up the session, install and transaction managers. It starts a background premium-subscription
 * check and a premium alarm. It then shows an update snackbar when allowed and runs a premium
 * purchase check once. That check reads PurchasedData.txt and may revoke or re-grant premium
 * through the shared TransactionManager.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.model.PurchasedItem;
import com.caltalin.u_learn.receivers.PremiumServerTimeReceiver;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.casual.GPACalculator;
import com.caltalin.u_learn.view.custom.CustomCourseList;
import com.vungle.publisher.VunglePub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Receives drawer row taps through FragmentDrawerListener, and onDrawerItemSelected passes the row
 * position on to displayView.
 */
public class HomeActivity extends ThemedActivity implements FragmentDrawer.FragmentDrawerListener {

    private ImageView courseButton;
    private ImageView toolsButton;
    private ImageView customCourseButton;
    private ImageView getMedalsButton;
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private SharedPreferences settingsPrefs;
    SessionManager session;
    UserInstallManager install;
    /**
     * The VunglePub singleton is fetched once per activity instance, and onPause and onResume
     * forward the activity lifecycle to it.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    static String OLD_PREMIUM_SERVICE = "premiumService";
    TransactionManager transact;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mToolbar = findViewById(R.id.tool_bar_shadow);

        courseButton = findViewById(R.id.courseButton);
        toolsButton = findViewById(R.id.toolsButton);
        customCourseButton = findViewById(R.id.customCourseButton);
        getMedalsButton = findViewById(R.id.getMedalsButton);
        setSupportActionBar(mToolbar);

        // With readAgain false, the defaults from fragment_settings are written only if they were
        // never applied, so user changes survive. This runs before settingsPrefs is read, so a
        // fresh install sees the XML default for check_update_preference and not the false
        // fallback below.
        PreferenceManager.setDefaultValues(this, R.xml.fragment_settings, false);
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);

        // The drawer fragment is found in the layout set above, so setContentView must run first.
        // Registering this activity as its listener is what routes row taps to displayView.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer,
                findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // The managers get the application context, so none of them holds a reference to this
        // activity.
        session = new SessionManager(getApplicationContext());
        install = new UserInstallManager(getApplicationContext());
        transact = new TransactionManager(getApplicationContext());

        // changeEntryUsage is called only when isFirstEntry reports true.
        if(install.isFirstEntry()) {
            install.changeEntryUsage();
        }

        // Checks and updates the premium subscription in the background.
        Thread premiumThread = new Thread(new Runnable() {
            @Override
            public void run() {
                transact.checkAndUpdatePremiumSubscription();
            }
        });
        premiumThread.start();

        PremiumServerTimeReceiver.startAlarm(getApplicationContext());
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course button does not start a fixed screen; it hands this activity to
                // ThemeUtils.getCoursesByTheme, which picks what to open.
                ThemeUtils.getCoursesByTheme(HomeActivity.this);
            }
        });

        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, ToolsActivity.class);
                startActivity(i);
            }
        });

        customCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, CustomCourseList.class);
                startActivity(i);
            }
        });

        getMedalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, BankActivity.class);
                startActivity(i);
            }
        });

        // Displays a snackbar, giving users a heads-up on a new update.
        if(session.isDBUpdateAvailable() && settingsPrefs.getBoolean("check_update_preference", false)) {
            showUpdateMessage("New Database Version Available!");
        }
        // Checks once for a premium purchase recorded with no price paid.
        if(!install.isPremiumErrorChecked()) {
            if (isPremiumErrorFound()) {
                transact.revokePremium();
            }
            // This is called whether or not an error was found, so a clean result also counts as
            // checked and the guard above skips the file read once isPremiumErrorChecked reports
            // true.
            install.checkedPemiumError();
        }

    }

    /**
     * Scans PurchasedData.txt as records of four lines (info, date, type, price) and builds a
     * PurchasedItem from each one through an Intent. Only the first record tagged PRS decides the
     * result. For example, a PRS record priced "0 Gold" returns true. A PRS record with any other
     * price calls reInvokePremium and returns false. A missing file, a read error or no PRS record
     * also gives false.
     */
    private boolean isPremiumErrorFound() {
        boolean premiumErrorFound = false;
        BufferedReader purchaseReader = null;
        try {
            FileInputStream fis = openFileInput("PurchasedData.txt");
            purchaseReader = new BufferedReader(
                    new InputStreamReader(fis));
            PurchasedItem pItem;
            String purchaseInfo = null;

            do {
                purchaseInfo = purchaseReader.readLine();
                // A null first line means end of file. A record cut short after its first line
                // still goes through, with null date, type or price.
                if (purchaseInfo == null)
                    break;
                String date = purchaseReader.readLine();
                String type = purchaseReader.readLine();
                String price = purchaseReader.readLine();
                Intent intent = new Intent();
                PurchasedItem.packageIntent(intent, purchaseInfo, date, type, price);
                pItem = new PurchasedItem(intent);

                if (pItem.getItemTag().equals("PRS")) {
                    if(pItem.getPrice().equals("0 Gold")) {
                        premiumErrorFound = true;
                        break;
                    }
                    transact.reInvokePremium();
                    break;
                }


            } while (true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released on the early breaks and on the
            // error paths too; it stays null only when openFileInput threw.
            if (purchaseReader != null)
                try {
                    purchaseReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
        return premiumErrorFound;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Profile is handled here and consumes the event; every other item goes to the superclass.
        if (id == R.id.action_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps drawer positions 0 to 6 to their screens. Position 5 is not an in-app screen: it sends
     * an ACTION_VIEW intent for a web address to whatever app handles it.
     */
    private void displayView(int position) {
        Intent intent = null;

        switch (position) {
            case 0:
                intent = new Intent(this, GPACalculator.class);
                break;
            case 1:
                intent = new Intent(this, HighScoreActivity.class);
                break;
            case 2:
                intent = new Intent(this, PurchaseHistoryActivity.class);
                break;
            case 3:
                intent = new Intent(this, HelpTopicsActivity.class);
                break;
            case 4:
                intent = new Intent(this, CreditActivity.class);
                break;
            case 5:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learning-app.example/support.php"));
                break;
            case 6:
                intent = new Intent(this, AboutUsActivity.class);
                break;
        }
        startActivity(intent);
    }

    private void showUpdateMessage(String message) {
        // The snackbar uses getMedalsButton only as an anchor view to find a parent layout. Its
        // UPDATE action opens SettingsActivity and not a download.
        Snackbar.make(getMedalsButton, message, Snackbar.LENGTH_LONG).setAction("UPDATE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(settings);
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // vunglePub is paused after super.onPause and resumed after super.onResume, so it follows
        // the activity's own state changes.
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();
    }

}
