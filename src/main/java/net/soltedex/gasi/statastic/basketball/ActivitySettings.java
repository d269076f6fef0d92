/*
 * Settings screen that mirrors stored preferences into switches and text fields and writes them
 * back. Views are looked up in onResume and filled from Settings by updateUI. Every value is
 * written back by savePreferences in onPause, so edits persist whenever the screen leaves the
 * foreground. updateUI also builds one court-position switch per trackable event type. The
 * debug-mail action first checks write permissions and requests any that are missing with request
 * code 2. onRequestPermissionsResult reruns the action once access is granted, and the action then
 * copies the database and shares it with device and purchase details.
 */
package net.soltedex.gasi.statastic.basketball;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.MySQLiteHelper;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

public class ActivitySettings extends StatasticBaseActivity {
    private final static String TAG = ActivitySettings.class.getName();

    EditText etNumberOfFouls;
    EditText etNumberStatisticsPerDurationMinutes;
    SwitchCompat swAutoStartTimeOnNewEvent;
    SwitchCompat swSettingShowCourtForOpponent;
    SwitchCompat swAutoPauseTimeOnFouls;
    SwitchCompat swSuggestSubstitutionAtNfouls;
    SwitchCompat swAskForFoulSpecification;
    SwitchCompat swAskForTurnOverSpecification;
    LinearLayout ll_settings_show_court_for_events;
    SwitchCompat swAskForRebounderAfterAttempt;
    SwitchCompat swAskForTurnovererAfterSteal;
    SwitchCompat swAskForAssisterAfterScore;
    SwitchCompat swAskForFoulerAfterFoulReceived;
    SwitchCompat swHintForWrongPlayerCount;

    /**
     * Copies the current state of every widget into Settings. The two text fields are passed as
     * raw strings, so parsing them, including empty or non-numeric input, is left to Settings.
     * Runs from onPause, which the lifecycle only calls after onResume has bound the fields.
     */
    private void savePreferences() {
        Settings.setAutoStartTimeOnNewEvent(this, swAutoStartTimeOnNewEvent.isChecked());
        Settings.setRecordCourtPositionForOpponent(this, swSettingShowCourtForOpponent.isChecked());

        Settings.setAutoPauseTimeOnFouls(this, swAutoPauseTimeOnFouls.isChecked());

        Settings.setSubstitutionSuggestionAfterNfoulsEnabled(
                this,
                swSuggestSubstitutionAtNfouls.isChecked()
        );
        Settings.setNumberOfFoulsWhenToSuggestSubstitution(
                this,
                etNumberOfFouls.getText().toString()
        );

        Settings.setAskForFoulSpecification(
                this,
                swAskForFoulSpecification.isChecked()
        );

        Settings.setAskForTurnOverSpecification(
                this,
                swAskForTurnOverSpecification.isChecked()
        );

        Settings.setAskForRebounderAfterAttempt(
                this,
                swAskForRebounderAfterAttempt.isChecked()
        );

        Settings.setAskForAssisterAfterScore(
                this,
                swAskForAssisterAfterScore.isChecked()
        );

        Settings.setAskForTurnovererAfterSteal(
                this,
                swAskForTurnovererAfterSteal.isChecked()
        );

        Settings.setAskForFoulerAfterFoulReceived(
                this,
                swAskForFoulerAfterFoulReceived.isChecked()
        );

        Settings.setShouldHintWrongPlayerCount(this, swHintForWrongPlayerCount.isChecked());

        Settings.setStatisticsPerDurationMinutes(
                this,
                etNumberStatisticsPerDurationMinutes.getText().toString()
        );
    }

    /**
     * Works in the opposite direction to savePreferences: it reads each stored value and sets the
     * matching widget, then rebuilds the per-event court-position list.
     */
    private void updateUI() {
        swAutoStartTimeOnNewEvent.setChecked(Settings.isAutoStartTimeOnNewEvent(this));
        swSettingShowCourtForOpponent.setChecked(
                Settings.getTrackCourtPositionForAwayTeam(this)
        );

        swAutoPauseTimeOnFouls.setChecked(Settings.isAutoPauseTimeOnFouls(this));

        swSuggestSubstitutionAtNfouls.setChecked(
                Settings.isSubstitutionSuggestionAfterNfoulsEnabled(this)
        );
        String numberOfFouls = String.valueOf(
                Settings.getNumberOfFoulsWhenToSuggestSubstitution(this)
        );
        etNumberOfFouls.setText(numberOfFouls);
        // Needed in addition to the listener set in onResume, because setChecked fires no listener
        // when the state does not change, and the field would otherwise keep its previous enabled
        // state.
        etNumberOfFouls.setEnabled(swSuggestSubstitutionAtNfouls.isChecked());

        swAskForFoulSpecification.setChecked(
                Settings.getAskForFoulSpecification(ctx)
        );

        swAskForTurnOverSpecification.setChecked(
                Settings.getAskForTurnOverSpecification(ctx)
        );

        swAskForRebounderAfterAttempt.setChecked(
                Settings.getAskForRebounderAfterAttempt(ctx)
        );

        swAskForAssisterAfterScore.setChecked(
                Settings.getAskForAssisterAfterScore(ctx)
        );

        swAskForTurnovererAfterSteal.setChecked(
                Settings.getAskForTurnovererAfterSteal(ctx)
        );

        swAskForFoulerAfterFoulReceived.setChecked(
                Settings.getAskForFoulerAfterFoulReceived(ctx)
        );

        swHintForWrongPlayerCount.setChecked(
                Settings.getShouldHintWrongPlayerCountEver(ctx)
        );

        // The stored value is cast to int so the field shows a plain whole number.
        int statisticsPerDurationMinutes = (int) Settings.getStatisticsPerDurationMinutes(ctx);
        etNumberStatisticsPerDurationMinutes.setText(String.valueOf(statisticsPerDurationMinutes));

        LinearLayout ll =
                findViewById(R.id.ll_settings_show_court_for_events);
        // Cleared first because updateUI runs on every onResume; without this, each return to the
        // screen would append another copy of every row.
        ll.removeAllViews();

        // Only event types whose isCourtPositionTrackable returns true get a row, in enum order.
        for (EventType et: EventType.values()) {
            if (!et.isCourtPositionTrackable()) {
                continue;
            }
            View v = getLayoutInflater().inflate(
                    R.layout.listitem_switch_activity,
                    ll,
                    false
            );
            TextView tv = v.findViewById(R.id.li_tv_eventname);
            tv.setText(getString(et.getEventStrFullId()));
            SwitchCompat sw = v.findViewById(R.id.li_sw_courtpositiontracking);
            // the switch id holds the event type's ordinal
            sw.setId(et.ordinal());
            sw.setChecked(Settings.getTrackCourtPositionForEventType(this, et));
            sw.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> {
                        // Recovers the event type from the id. For example, the row for the event
                        // with ordinal 3 has id 3 and maps back to EventType.values()[3], so this
                        // depends on the enum order staying the same between building the row and
                        // clicking it.
                        int position = buttonView.getId();
                        Settings.setRecordCourtPositionForEvent(
                                ActivitySettings.this,
                                EventType.values()[position],
                                isChecked
                        );

                        // The choice has already been saved at this point; the premium dialog only
                        // follows when not all features are enabled, and it does not undo the
                        // change.
                        if (!Settings.hasAllFeaturesEnabled(this)) {
                            Helper.showPremiumVersionDialog(
                                    this,
                                    getString(R.string.add_court_position_define)
                            );
                        }
                    }
            );

            ll.addView(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the layout; view lookup and loading happen in onResume, so the values are
        // refreshed each time the screen comes back.
        setContentView(R.layout.activity_settings_2);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause means there is no explicit save action: leaving by back, by the up
        // button or by opening another activity all persist the widgets.
        savePreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        swAutoStartTimeOnNewEvent = findViewById(R.id.sw_settings_auto_start_time_on_new_event);
        swSettingShowCourtForOpponent = findViewById(R.id.sw_settings_track_court_position_for_away);
        swAutoPauseTimeOnFouls = findViewById(R.id.sw_settings_auto_pause_time_on_fouls);

        etNumberOfFouls = findViewById(R.id.et_settings_number_of_fouls);
        swSuggestSubstitutionAtNfouls = findViewById(R.id.sw_settings_suggest_substitution_at_n_fouls);
        // Keeps the fouls count editable only while the substitution suggestion is switched on.
        swSuggestSubstitutionAtNfouls.setOnCheckedChangeListener(
                (buttonView, isChecked) -> etNumberOfFouls.setEnabled(isChecked)
        );

        swAskForFoulSpecification = findViewById(R.id.sw_settings_ask_for_foul_specification);
        swAskForTurnOverSpecification = findViewById(R.id.sw_settings_ask_for_turnover_specification);
        swAskForRebounderAfterAttempt = findViewById(R.id.sw_settings_ask_for_rebounder_after_attempt);
        swAskForAssisterAfterScore = findViewById(R.id.sw_settings_ask_for_assister_after_score);
        swAskForTurnovererAfterSteal = findViewById(R.id.sw_settings_ask_for_turnoverer_after_steal);
        swAskForFoulerAfterFoulReceived = findViewById(R.id.sw_settings_ask_for_fouler_after_foul_received);
        swHintForWrongPlayerCount = findViewById(R.id.sw_settings_hint_for_wrong_player_count);
        etNumberStatisticsPerDurationMinutes = findViewById(R.id.et_settings_statistics_per_duration_minutes);

        ll_settings_show_court_for_events =
                findViewById(R.id.ll_settings_show_court_for_events);

        updateUI();
    }

    public void onClickManageBackups(View view) {
        // Backup management is only opened when all features are enabled; otherwise the premium
        // dialog is shown and nothing else happens.
        if (!Settings.hasAllFeaturesEnabled(this)) {
            Helper.showPremiumVersionDialog(
                    this,
                    getString(R.string.statastic_not_available_in_free_version)
            );
            return;
        }

        startActivity(new Intent(this, ActivityBackupMgmt.class));
    }

    public void onClickChangeColumnOrder(View view) {
        startActivity(new Intent(this, ActivityStatisticsColumnOrder.class));
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Request code 2 is the one passed by handleDebuginfomail2Devs; every other code goes to
        // the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first result decides the outcome. On a grant, the debug mail is retried
                // with a null view, which that method never reads.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleDebuginfomail2Devs(null);

                } else {
                    // If the system still recommends a rationale, a toast explains why write
                    // access is needed and nothing else happens. Otherwise the screen closes and
                    // the user is sent to the app's details page in system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        toast(getString(R.string.req_write_access_for_debug_file));

                    } else {
                        toast(getString(R.string.req_granting_write_access_from_user));
                        toast(getString(R.string.req_granting_write_access_from_user));
                        toast(getString(R.string.req_granting_write_access_from_user));

                        finish();

                        // open the app's system settings page
                        Intent i = new Intent();
                        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }
                }
                break;
            }
            // other 'case' lines to check for other
            // permissions this app might request.
            default: { super.onRequestPermissionsResult(requestCode, permissions, grantResults); }
        }
    }

    /**
     * Called from a view click, and also from onRequestPermissionsResult once access is granted,
     * so the view argument is not used.
     */
    public void handleDebuginfomail2Devs(View view) {
        String[] neededRuntimePermissions = Helper.getUngrantedPermissions(
                getApplicationContext(),
                HelperFS.getListOfPermissionsForWritingImages()
        );

        // Any missing permission ends this run. The missing list is computed again for the
        // request, and the flow resumes in onRequestPermissionsResult under code 2.
        if (neededRuntimePermissions.length > 0) {
            Log.d(TAG, "There are ungranted permissions, asking for them...");
            ActivityCompat.requestPermissions(
                    this,
                    Helper.getUngrantedPermissions(
                            getApplicationContext(),
                            HelperFS.getListOfPermissionsForWritingImages()
                    ),
                    2
            );
            return;
        }

        // Fills the four placeholders of the debuginfos_text resource: the API level, a version
        // label, a purchase summary line, and the granted permissions, one per line.
        String debuginfos = String.format(
                getString(R.string.debuginfos_text),
                "Android: " + Build.VERSION.SDK_INT,
                "v259",
                String.format(
                        "%s, Sku: %s, By %s, OrderId %s",
                        Settings.hasAllFeaturesEnabled(this),
                        Settings.getPurchasedSku(this),
                        Settings.getGmailAddress(this),
                        Settings.getPurchasedOrderId(this)
                ),
                TextUtils.join(
                        "\n",
                        Helper.getGrantedPermissions(this)
                )
        );

        // Copies the database into the debug export directory first, so the copy is present when
        // the attachments are collected.
        File backup = createDbBackup("debug");
        File backupBaseDir = HelperFS.getStatisticExportDirectory(this, "debug");
        String[] attachments;
        if (backupBaseDir != null) {
            // The attachments are all files in the debug directory that share the backup's
            // extension, taken from its name debuginfo.sta, so any other file there with that
            // extension is attached too.
            attachments = HelperFS.findFilesByExtension(
                    backupBaseDir.getAbsolutePath(),
                    new String[]{
                            MimeTypeMap.getFileExtensionFromUrl(backup.getName())
                    }
            );
        } else {
            // Without a directory the share still goes ahead, with no attachments and a note
            // appended to the body.
            snackBar("File system error 8262! Please try again or contact the developers!");
            debuginfos = debuginfos + "\n\nAttention File system error 8262: I could not " +
                    "attach the debug-file.";
            attachments = null;
        }

        // Passes the content provider authority from resources, one recipient, a subject, the
        // body, the attachments and the SQLite MIME type to Helper.shareContents.
        Helper.shareContents(
                ActivitySettings.this,
                ctx.getString(R.string.content_provider),
                new String[]{getString(R.string.debuginfos_email)},
                getString(R.string.app_name) + " Debug infos",
                debuginfos,
                attachments,
                "application/vnd.sqlite3"
        );
    }

    /**
     * Copies the live database file byte for byte into debuginfo.sta inside the export directory
     * for the given type, overwriting any earlier copy. An IOException is only logged, and the
     * target File is returned either way.
     */
    private File createDbBackup(String type) {
        File sdCardDir = HelperFS.getStatisticExportDirectory(this, type);
        File currentDb = MySQLiteHelper.getDbFile(this);
        File backupDB = new File(sdCardDir, "debuginfo.sta");

        try (FileChannel src = new FileInputStream(currentDb).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // transferFrom, starting at position 0 for src.size() bytes, copies the whole file;
            // try-with-resources closes both channels even when the copy fails.
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            Log.e(TAG, "Error creating backup of database", e);
        }

        return backupDB;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes the screen, which also triggers onPause and so
            // saves the settings.
            case android.R.id.home:
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
