/*
 * Fills the about screen's version line, when the activity is created, from the package manager's
 * record for this app's own package, looked up with no flags.
 */
package net.ixmezo.apps.filemanager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

/**
 * Shows the app's name and the versionName of its package.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView versionText = (TextView) findViewById(R.id.versionText);
		try {
			versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
