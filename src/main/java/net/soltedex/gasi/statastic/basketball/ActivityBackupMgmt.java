package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.MySQLiteHelper;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Copies the database file into the backup folder, lists the copies and copies a chosen one back.
 * Opened from the settings, which keep the premium gate.
 */
public class ActivityBackupMgmt extends StatasticBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = ActivityBackupMgmt.class.getName();
    private static final String BACKUP_FOLDERNAME = "backups";

    private ListView lvBackups;
    private TextView tvLastBackup;
    private final List<String> backupNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_mgmt);
        tvLastBackup = findViewById(R.id.tv_last_backup);
        lvBackups = findViewById(R.id.lv_backups);
        lvBackups.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        String lastBackup = DtsHelper.format(null, Settings.getLastBackupDate(this), "yyyy-MM-dd");
        tvLastBackup.setText(String.format(getString(R.string.backup_last_date), lastBackup));

        backupNames.clear();
        File dir = HelperFS.getStatisticExportDirectory(this, BACKUP_FOLDERNAME);
        String[] files = dir == null ? null : dir.list((d, name) -> name.endsWith(".sta"));
        if (files != null) {
            backupNames.addAll(Arrays.asList(files));
        }
        // The names start with the date, so the newest backup comes first.
        Collections.sort(backupNames, Collections.reverseOrder());
        lvBackups.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, backupNames));
    }

    public void onClickCreateBackup(View view) {
        File dir = HelperFS.getStatisticExportDirectory(this, BACKUP_FOLDERNAME);
        if (dir == null) {
            snackBar(getString(R.string.backup_failed));
            return;
        }
        String name = "statastic_" + DtsHelper.format(null, new Date(), "yyyy-MM-dd_HH-mm-ss") + ".sta";
        try {
            copyFile(closedDbFile(), new File(dir, name));
            Settings.setLastBackupDate(this, new Date());
            snackBar(String.format(getString(R.string.backup_created), name));
        } catch (IOException e) {
            Log.e(TAG, "Error creating backup of database", e);
            snackBar(getString(R.string.backup_failed));
        }
        updateUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String name = backupNames.get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.backup_restore_title)
                .setMessage(String.format(getString(R.string.backup_restore_question), name))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> restoreBackup(name))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void restoreBackup(String name) {
        File backup = new File(HelperFS.getStatisticExportDirectory(this, BACKUP_FOLDERNAME), name);
        try {
            File dbFile = closedDbFile();
            // A log or journal left from the current database would be replayed onto the copy.
            for (String suffix : new String[]{"-wal", "-shm", "-journal"}) {
                new File(dbFile.getPath() + suffix).delete();
            }
            copyFile(backup, dbFile);
            snackBar(getString(R.string.backup_restored));
        } catch (IOException e) {
            Log.e(TAG, "Error restoring backup of database", e);
            snackBar(getString(R.string.backup_failed));
        }
    }

    /**
     * The database file with every change written into it: closing the helper's connection ends
     * any write-ahead log.
     */
    private File closedDbFile() {
        MySQLiteHelper helper = new MySQLiteHelper(this);
        File dbFile = new File(helper.getWritableDatabase().getPath());
        helper.close();
        return dbFile;
    }

    private static void copyFile(File from, File to) throws IOException {
        try (FileChannel src = new FileInputStream(from).getChannel();
             FileChannel dst = new FileOutputStream(to).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        }
    }
}
