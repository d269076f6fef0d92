/*
 * Base activity for the app's screens. onCreate sets the shared context and analytics instance and
 * turns on the up arrow, which finishes the screen. Subclasses call the check methods to show
 * timed hint dialogs; each one records its shown date before showing, so its wait restarts whether
 * or not the user answers. initiateBilling opens the Play Billing connection, reads owned
 * purchases and then the yearly product, and each path ends in updateBillingUI on the UI thread.
 * An account chooser result feeds back into a quiet billing start.
 */
package net.soltedex.gasi.statastic.basketball;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.soltedex.gasi.statastic.basketball.billing.BillingManager;
import net.soltedex.gasi.statastic.basketball.billing.BillingProvider;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Base of every screen: context, analytics, toasts, the up arrow, the hint dialogs of the main
 * menu and the billing connection.
 */
public class StatasticBaseActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingProvider {

    private static final String TAG = StatasticBaseActivity.class.getName();

    /**
     * Lets onActivityResult recognise the result of the account chooser started in
     * initiateBilling.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 26717;
    /**
     * Day spans compared with DtsHelper.timeDiffDays in the hint checks below; a hint shows only
     * once the gap reaches its span.
     */
    private static final int DAYS_BETWEEN_PREMIUM_HINTS = 7;
    private static final int DAYS_UNTIL_BACKUP_IS_OLD = 30;
    private static final int DAYS_BETWEEN_BACKUP_HINTS = 7;
    private static final int DAYS_BETWEEN_TRANSLATION_HINTS = 90;
    private static final int DAYS_BETWEEN_SPONSORING_HINTS = 120;

    // Nothing sets these remotely: live tracking and overtime are on, and there are no ads.
    public static boolean liveTrackingRemotelyEnabled = true;
    public static String liveTrackingRemoteUrl = "https://live.statastic.example/game/";
    public static boolean overtimeRemotelyEnabled = true;
    public static boolean isAnyAdRemotelyEnabled = false;

    /**
     * Set to this activity in onCreate; null until then.
     */
    protected Context ctx;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds the last toast so that a new message cancels it instead of queuing behind it.
     */
    private Toast latestToast;
    private BillingManager billingManager;
    private SkuDetails skuYearly;
    /**
     * Keeps initiateBilling from opening the account chooser more than once in this activity
     * instance.
     */
    private boolean accountPickStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when billing was never started on this screen.
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and returns to whatever started it, rather than
        // navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data stores the account; a cancelled pick leaves the address
        // unset. The quiet restart does not ask again.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT && resultCode == RESULT_OK && data != null) {
            Settings.setGmailAddress(this, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            initiateBilling(true);
        }
    }

    public void toast(String msg) {
        // Cancelling first means that rapid calls show only the newest message.
        cancelLatestToast();
        latestToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        latestToast.show();
    }

    public void cancelLatestToast() {
        if (latestToast != null) {
            latestToast.cancel();
            latestToast = null;
        }
    }

    public void snackBar(String msg) {
        // Attached to the content root, so it works with any layout.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    public void startActivityByClass(Class<?> activityClass, long gameId) {
        Intent intent = new Intent(this, activityClass);
        // Target screens read the game from the "game_id" extra.
        intent.putExtra("game_id", gameId);
        startActivity(intent);
    }

//############################################## hint dialogs ###################################################################

    protected boolean checkPremiumHintDialog() {
        // Premium users never see it; otherwise it waits 7 days between showings, e.g. a gap of 5
        // returns false.
        if (Settings.hasAllFeaturesEnabled(this)
                || DtsHelper.timeDiffDays(Settings.getPremiumHintDialogLastShownDate(this), new Date()) < DAYS_BETWEEN_PREMIUM_HINTS) {
            return false;
        }
        // Stored before showing, so the next hint waits a full week even if this one is dismissed.
        Settings.setPremiumHintDialogLastShownDate(this, new Date());
        Helper.showPremiumVersionDialog(this, getString(R.string.premium_hint_text));
        return true;
    }

    protected boolean checkLastBackup() {
        // Example: last backup 40 days ago and hint last shown 10 days ago gives 40 ≥ 30 and 10 ≥
        // 7, so the dialog shows with 40 in its text.
        int daysSinceBackup = DtsHelper.timeDiffDays(Settings.getLastBackupDate(this), new Date());
        if (daysSinceBackup < DAYS_UNTIL_BACKUP_IS_OLD
                || DtsHelper.timeDiffDays(Settings.getLastBackupDialogShownDate(this), new Date()) < DAYS_BETWEEN_BACKUP_HINTS) {
            return false;
        }
        Settings.setLastBackupDialogShownDate(this, new Date());
        // Backups are managed in the settings, which keep the premium gate.
        new AlertDialog.Builder(this)
                .setTitle(R.string.backup_hint_title)
                .setMessage(String.format(getString(R.string.backup_hint_text), daysSinceBackup))
                .setPositiveButton(R.string.backup_hint_open_settings, (dialog, which) -> startActivity(new Intent(this, ActivitySettings.class)))
                .setNegativeButton(R.string.hint_later, null)
                .show();
        return true;
    }

    protected boolean checkAskForTranslationDialog() {
        String language = Locale.getDefault().getLanguage();
        // The languages the app is translated into are read through the hint text resource; asking
        // is skipped for them and otherwise happens at most every 90 days.
        if (Helper.getTranslatedLanguages(this, R.string.translation_hint_text).contains(language)
                || DtsHelper.timeDiffDays(Settings.getLastAskedForTranslationDialogShownDate(this), new Date()) < DAYS_BETWEEN_TRANSLATION_HINTS) {
            return false;
        }
        Settings.setLastAskedForTranslationDialogShownDate(this, new Date());
        new AlertDialog.Builder(this)
                .setTitle(R.string.translation_hint_title)
                .setMessage(String.format(getString(R.string.translation_hint_text), Locale.getDefault().getDisplayLanguage()))
                .setPositiveButton(R.string.hint_write_us, (dialog, which) -> writeToDevelopers(getString(R.string.translation_hint_title)))
                .setNegativeButton(R.string.hint_later, null)
                .show();
        return true;
    }

    protected boolean checkForSponsoringOfferDialog() {
        // The neutral button clears the flag, which stops this dialog for good; "later" only
        // restarts the 120-day wait.
        if (!Settings.getShouldAskForSponsoringAgain(this)
                || DtsHelper.timeDiffDays(Settings.getLastAskedForSponsoringDialogShownDate(this), new Date()) < DAYS_BETWEEN_SPONSORING_HINTS) {
            return false;
        }
        Settings.setLastAskedForSponsoringDialogShownDate(this, new Date());
        new AlertDialog.Builder(this)
                .setTitle(R.string.sponsoring_hint_title)
                .setMessage(R.string.sponsoring_hint_text)
                .setPositiveButton(R.string.hint_write_us, (dialog, which) -> writeToDevelopers(getString(R.string.sponsoring_hint_title)))
                .setNeutralButton(R.string.hint_dont_ask_again, (dialog, which) -> Settings.setShouldAskForSponsoringAgain(this, false))
                .setNegativeButton(R.string.hint_later, null)
                .show();
        return true;
    }

    protected boolean checkForAppUpdateAvailability() {
        // Update info comes only from the Play Store's in-app update service, which this build
        // does not reach, so there is never an update to offer.
        return false;
    }

    private void writeToDevelopers(String subject) {
        // A mailto URI with only the support address; the subject goes in as an extra and the user
        // picks the mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, getString(R.string.contact_developers)));
    }

//############################################## billing ########################################################################

    /**
     * Connects to Play Billing, reads the owned purchases and the yearly product, then refreshes
     * the billing views. Unless quiet, a missing account address is asked for first.
     */
    protected void initiateBilling(boolean quiet) {
        // The chooser runs alongside billing, not before it; its result comes back through
        // onActivityResult, which restarts billing quietly.
        if (!quiet && !Settings.hasGmailAddress(this) && !accountPickStarted) {
            accountPickStarted = true;
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
            startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        }
        // Reused on later calls, so a restart after the account pick keeps one manager, which
        // onDestroy releases.
        if (billingManager == null) {
            billingManager = new BillingManager(this, this);
        }
        // Connection, then owned purchases, then the yearly product, each step started from the
        // previous one's callback; the second callback given to startServiceConnection also
        // refreshes the billing views.
        billingManager.startServiceConnection(() -> billingManager.queryPurchases(() ->
                billingManager.querySkuYearly((result, skuDetailsList) -> {
                    // skuYearly keeps its earlier value unless the query answered OK with at least
                    // one product; in that case the first product is used.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        skuYearly = skuDetailsList.get(0);
                    }
                    refreshBillingUI();
                })), this::refreshBillingUI);
    }

    private void refreshBillingUI() {
        // Posted to the UI thread, so billing callbacks from any thread can update views.
        runOnUiThread(this::updateBillingUI);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any other response code is only logged; the views refresh either way.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingManager.handlePurchases(purchases);
        } else {
            Log.d(TAG, "Purchase not completed: " + billingResult.getResponseCode());
        }
        refreshBillingUI();
    }

    @Override
    public void updateBillingUI() {
        // Here it only logs the premium state.
        Log.d(TAG, "Premium: " + Settings.hasAllFeaturesEnabled(this));
    }

    @Override
    public SkuDetails getSkuYearly() {
        return skuYearly;
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }
}
