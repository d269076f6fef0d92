package net.soltedex.gasi.statastic.basketball;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the app's name, its version and the address to write to.
 */
public class ActivityAbout extends StatasticBaseActivity {

    private static final String TAG = ActivityAbout.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
        }

        TextView tvName = findViewById(R.id.tv_about_app_name);
        TextView tvVersion = findViewById(R.id.tv_about_version);
        TextView tvContact = findViewById(R.id.tv_about_contact);
        tvName.setText(R.string.app_name);
        tvVersion.setText(String.format(getString(R.string.about_version), version));
        tvContact.setText(R.string.support_mail_address);
    }
}
