/*
 * Shows the premium purchase screen and keeps it in step with the billing state. On every resume
 * it looks up its views, starts billing through the inherited initiateBilling and lets
 * updateBillingUI redraw. The redraw runs on the main thread and shows either a bought state, a
 * free-trial offer or a plain yearly price box, depending on Settings and the yearly SkuDetails.
 * Clicks on the price box or the trial area start the purchase flow through the BillingManager and
 * log a begin_checkout analytics event. Menu items open a logout dialog, which clears the stored
 * account and purchase and restarts the activity, or a license-key dialog, which stores a manual
 * license date.
 */
package net.soltedex.gasi.statastic.basketball;

import com.android.billingclient.api.PurchasesUpdatedListener;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.SkuDetails;

import java.util.Date;

import net.soltedex.gasi.statastic.basketball.billing.BillingManager;
import net.soltedex.gasi.statastic.basketball.billing.BillingProvider;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * The activity is itself the PurchasesUpdatedListener and BillingProvider. getBillingManager,
 * getSkuYearly, initiateBilling, ctx, isAnyAdRemotelyEnabled and mFirebaseAnalytics are not
 * declared here and are used as inherited members.
 */
public class ActivityBilling
        extends StatasticBaseActivity
        implements PurchasesUpdatedListener, BillingProvider {

    private static final String TAG = ActivityBilling.class.getName();

    private TextView tv_gmailAddress;
    private Button btn_buy_trial;
    /**
     * All view references stay null until onResume assigns them, and they are looked up again on
     * every resume, so onPause and updateBillingUI rely on onResume having run first.
     */
    private LinearLayout ll_buy_trial, ll_bought_product, ll_pricebox_1, ll_debug_settings, ll_buy_buttons;
    private TextView txv_subscription_info, txv_bought_product, txv_price_1, txv_frequency_1, tv_premium_subtitle;
    private SwitchCompat sw_has_all_pro_features_debug;
    /**
     * Loaded fresh in each onResume and cancelled and reset in onPause, so every resume starts the
     * pulse from the beginning.
     */
    private Animation pulsatingAnim;










//############################################# Purchase-Buttons #################################################################
//################################################################################################################################


    public void onClickBeginCheckout(View view) {
        // Both the yearly price box and the trial area start the same yearly purchase; an id not
        // listed here passes through the switch with no effect.
        switch (view.getId()) {
            case R.id.ll_pricebox_1:
            case R.id.ll_buy_trial:
                // Without yearly SkuDetails the purchase flow is not started and only a toast is
                // shown.
                if (getSkuYearly() != null) {
                    getBillingManager().initiatePurchaseFlow(getSkuYearly());
                    logBeginCheckoutEvent(getSkuYearly());
                } else {
                    toast("SkuDetails for yearly product not available");
                }
                break;
            case R.id.ll_pricebox_2:
                // The second price box only logs and starts no purchase.
                Log.d(TAG, "Nothing happening here");
                break;
        }
    }










//####################################### Only for debugging Purposes ############################################################
//################################################################################################################################

    public void onClickConsumeProduct(View view) {
        // The consume dialog is offered only when the stored purchased SKU equals the full premium
        // product id; any other SKU only logs.
        if (Settings.getPurchasedSku(ctx).equals("info.statastic.full_premium"))  {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.premium_features);
            // Set an EditText view to get user input.
            final EditText input = new EditText(this);
            alert.setView(input);
            // The password variation masks the typed text.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            alert.setNeutralButton(android.R.string.ok, (dialog, whichButton) -> {
                        // Only the exact expected code consumes the stored purchase token and
                        // closes the activity; any other input shows the error string and leaves
                        // the purchase untouched.
                        if ("1357".equals(input.getText().toString())) {
                            getBillingManager().consumeAsync(Settings.getPurchasedToken(ctx));
                            finish();
                            toast("Your in-app product should be consumed now!");
                        } else {
                            toast(getString(R.string.dts_CPW));
                        }
                    }
            );
            alert.show();
        } else {
            Log.d(TAG, "A nice click but nothing should happen in the UI... (XY)");
        }
    }

    public void onClickEmail(View view) {
        // Tapping the e-mail address opens the same logout confirmation as the logout menu item.
        logoutDialog();
    }


//######################################## basic activity stuff ###################################################################
//#################################################################################################################################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up in onResume.
        setContentView(R.layout.activity_billing);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_billing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.getItemId() == android.R.id.home) {
            this.finish();
            // The Up button finishes and returns false; every other item, whether handled or not,
            // returns true.
            return false;
        }
        if (item.getItemId() == R.id.action_logout) {
            logoutDialog();
        } else if (item.getItemId() == R.id.action_enter_license_key) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.enter_license_key);
            // Set an EditText view to get user input.
            final EditText input = new EditText(this);
            alert.setView(input);
            alert.setNegativeButton(android.R.string.cancel,
                    (dialog, whichButton) -> {   }
            );
            alert.setPositiveButton(android.R.string.ok,
                    (dialog, whichButton) -> {
                        String license_key = input.getText().toString();
                        // Validity and expiry are both derived from the key together with the
                        // stored Gmail address, so the result depends on which account is
                        // currently saved.
                        if (SimpleLicenseMgr.isLicenseKeyValid(license_key, Settings.getGmailAddress(ctx))) {
                            Date validUntil = SimpleLicenseMgr.getValidUntil(license_key, Settings.getGmailAddress(ctx));
                            Settings.setManualLicenseValidUntilDate(ctx, validUntil);
                            String date = DtsHelper.format(null, validUntil, "yyyy-MM-dd");
                            toast("Your license is valid until " + date);
                        }
                        else {
                            // An invalid key overwrites the manual license date with the current
                            // moment instead of keeping an earlier date.
                            Settings.setManualLicenseValidUntilDate(ctx, new Date());
                            toast(getString(R.string.dts_CPW));
                        }
                        // Runs after either branch, so the purchase section reflects the newly
                        // stored license date.
                        updateBillingUI();
                    }
            );
            alert.show();
        }
        return true;
    }

    private void logoutDialog() {
        // One listener serves both buttons, and only the positive button acts, so choosing No just
        // closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //erase email address, remove possible purchase and restart this activity
                Settings.setGmailAddress(this, "");
                Settings.clearPurchase(this);
                // The intent is taken before finish so that the same activity, with the same
                // extras, starts again with an empty account and no purchase.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.log_out_explanation).setTitle(R.string.purchase).setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    @Override
    protected void onPause() {
        // Stops the pulse before pausing; onResume creates a new animation, so nothing here has to
        // survive the pause.
        btn_buy_trial.clearAnimation();
        pulsatingAnim.cancel();
        pulsatingAnim.reset();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // These lookups must come before the animation and billing calls below, because those use
        // the fields assigned here.
        tv_premium_subtitle = findViewById(R.id.premium_subtitle);
        ll_buy_trial = findViewById(R.id.ll_buy_trial);
        btn_buy_trial = findViewById(R.id.btn_buy_trial);
        txv_subscription_info = findViewById(R.id.subscription_info);

        LinearLayout ll_no_ads = findViewById(R.id.ll_no_ads);
        ll_buy_buttons = findViewById(R.id.ll_buy_buttons);
        ll_pricebox_1 = findViewById(R.id.ll_pricebox_1);
        txv_price_1 = findViewById(R.id.price_1);
        txv_frequency_1 = findViewById(R.id.frequency_1);
        ll_bought_product = findViewById(R.id.ll_bought_product);
        tv_gmailAddress = findViewById(R.id.gmailAddress);
        ll_debug_settings = findViewById(R.id.ll_debug_settings);
        sw_has_all_pro_features_debug = findViewById(R.id.sw_has_all_pro_features_debug);
        txv_bought_product = findViewById(R.id.bought_product);

        //create the pulsating animation used on the trial button and attach it to the button
        pulsatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.pulse_btn_buy_trial);
        btn_buy_trial.startAnimation(pulsatingAnim);

        // The no-ads row is shown only when the inherited remote ad flag is set.
        if (isAnyAdRemotelyEnabled) {
            ll_no_ads.setVisibility(View.VISIBLE);
        } else {
            ll_no_ads.setVisibility(View.GONE);
        }

        // Billing is started on every resume, with false as its argument, once the views exist.
        initiateBilling(false);
        super.onResume();
    }

    private void updateDebugSettings() {

        //DEBUG: the debug settings are always hidden
        Settings.getPurchasedSku(ctx);
        // The debug panel is hidden unconditionally, but the switch inside it is still kept in
        // sync with the stored debug flag.
        ll_debug_settings.setVisibility(View.GONE);

        //DEBUG: Mit diesem Schalter kann man Premium-Features ein- und ausschalten zum direkten Testen/Debuggen
        sw_has_all_pro_features_debug.setChecked(Settings.hasAllFeaturesEnabledDebug (this));
    }




//############################################## billing & licensing ##############################################################
//#################################################################################################################################



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Receiving a successful result from the AccountPicker
        if (requestCode == 26717 && resultCode == RESULT_OK) {
            String mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            //save email address in preferences
            Settings.setGmailAddress(ctx, mEmail);
            initiateBilling(false);
        } else super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void updateBillingUI() {
        Handler handler = findUiHandler();
        // Posting to a main-Looper Handler lets any thread request a redraw, while the view
        // changes themselves always run on the main thread.
        handler.post(() -> {

            // The superclass refresh runs first, inside the posted task.
            super.updateBillingUI();

            // The listener is reattached on every refresh: toggling stores the debug flag and
            // posts another refresh. Because updateDebugSettings calls setChecked afterwards, a
            // stored value that differs from the switch fires this listener once; that stores the
            // same value and ends in one extra refresh.
            sw_has_all_pro_features_debug.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Settings.setHasAllFeaturesEnabledDebug(this, isChecked);
                updateBillingUI();
            });

            //########## The Gmailaddress Part ##########

            tv_gmailAddress.setText(Settings.getGmailAddress(ctx));

            //########## The Purchase Part ##########

            if (Settings.hasAllFeaturesEnabled(ctx)) {
                // In the bought state every purchase option is hidden and the bought product is
                // shown, with " (manual license)" appended while that license is valid.
                tv_premium_subtitle.setVisibility(View.GONE);
                ll_buy_buttons.setVisibility(View.GONE);
                ll_bought_product.setVisibility(View.VISIBLE);
                ll_buy_trial.setVisibility(View.GONE);
                String boughtProduct = getString(R.string.premium_features) + (Settings.hasValidManualLicense(ctx) ? " (manual license)" : "");
                txv_bought_product.setText(boughtProduct);
            } else {
                //Product not bought
                tv_premium_subtitle.setVisibility(View.VISIBLE);
                ll_bought_product.setVisibility(View.GONE);
                //update the ui with subscription data:

                SkuDetails skuDetailsSubscription = getSkuYearly();
                if (skuDetailsSubscription != null) {

                    String fullPrice = BillingManager.getPrice(skuDetailsSubscription);
                    String freq = getString(R.string.frequency_per_year);

                    // The trial day count picks the layout. For example, 7 shows the trial area
                    // with the price, the yearly frequency and 7 formatted into buy_trial_desc,
                    // while 0 shows the plain price box instead.
                    int freeTrialDays = BillingManager.getFreeTrialPeriod(skuDetailsSubscription);

                    if (freeTrialDays > 0) {
                        //free trial
                        ll_buy_trial.setVisibility(View.VISIBLE);
                        ll_buy_buttons.setVisibility(View.GONE);
                        String txt = String.format(getString(R.string.buy_trial_desc), fullPrice, freq, freeTrialDays);
                        txv_subscription_info.setText(txt);

                    } else {
                        //normal purchase
                        ll_buy_buttons.setVisibility(View.VISIBLE);
                        ll_pricebox_1.setVisibility(View.VISIBLE);
                        ll_buy_trial.setVisibility(View.GONE);
                        txv_price_1.setText(fullPrice);
                        txv_frequency_1.setText(freq);
                    }
                } else {
                    // Without yearly SkuDetails no price view is updated; only an analytics event
                    // is logged.
                    logNoSkuAvailableEvent();
                }
            }
            // Runs in both branches, after the switch listener above has been attached.
            updateDebugSettings();
        });
    }

    @NonNull
    private Handler findUiHandler() {
        // Creates a new Handler on each call, bound to the main Looper.
        return new Handler(Looper.getMainLooper());
    }

    private void logBeginCheckoutEvent(SkuDetails skuDetails) {
        // Reports begin_checkout to Firebase Analytics with the SKU id, the title, a quantity of 1
        // and the formatted price, all passed as strings.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", skuDetails.getSku());
        bundle.putString("item_name", skuDetails.getTitle());
        bundle.putString("quantity", "1");
        bundle.putString("price", BillingManager.getPrice(skuDetails));
        mFirebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    private void logNoSkuAvailableEvent() {
        Bundle bundle = new Bundle();
        // The parameter bundle is empty, so only the event name carries information.
        mFirebaseAnalytics.logEvent("NO_SKU_AVAILABLE_TO_BUY", bundle);
    }
}
