/*
 * Shows the settings layout with a single switch that reads and writes the tracking setting
 * through the injected TrackerService.
 */
package com.rallelio.walsworth.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.analytics.TrackerService;

import javax.inject.Inject;

/** The settings screen: one switch for the analytics tracking setting. */
public class SettingsActivity extends Activity {

	@Inject
	TrackerService _trackerService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before the switch is set up, because _trackerService is read right
		// after.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setContentView(R.layout.settings);

		Switch analyticsSwitch = (Switch) findViewById(R.id.settings_analytics_switch);
		analyticsSwitch.setChecked(_trackerService.getTrackerEnabled());
		analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is passed on at once, so the setting changes as the user flips the
				// switch.
				_trackerService.setTrackerEnabled(isChecked);
			}
		});
	}
}
