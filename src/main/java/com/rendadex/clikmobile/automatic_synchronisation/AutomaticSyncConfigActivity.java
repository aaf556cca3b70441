/*
 * Lets the user choose a daily hour window, a sync frequency, a connection type and a charging
 * requirement, then switch scheduled sync on or off. onCreate loads the stored config row, or
 * marks that none exists, and fills the range bar, the frequency seek bar and both spinners from
 * that row, from defaults or from the saved instance bundle. It then attaches listeners that keep
 * minVal, maxVal, progress and selectedConnection in step with the widgets. The checkable menu
 * item toggles the shared IN_BACKGROUND_SYNC_MODE flag and calls setupAutoSyncing, which writes
 * these fields into config, creates or updates the row, and sets or cancels the start and stop
 * alarms.
 */
package com.rendadex.clikmobile.automatic_synchronisation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.R;
import com.zalvodex.models.TAndroidBackgroundSyncConfig;
import com.zalvodex.util.Config;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * class for the the user setting up their automatic synchronisation preferences
 */
public class AutomaticSyncConfigActivity extends Activity {

	//Variables
	private TextView textViewStartTime, textViewEndTime;
	private SeekBar seekBarEndTime;
	Spinner mConnectionSpinner, mPowerSpinner;
	String beginningText = "Automatic synchronisation will take place from ";
	String middleText = ":00 util ";
	String endText = ":00";

	int progress = 0, minVal = 0, maxVal = 0;
	boolean newRow = false;

	//Sync Frequency Strings
	String freqStart = "Clik Jobs will automatically synchronise ";
	String freqDaily = "daily";
	String freqHourly = "hourly";
	String freqHalfHourly = "half hourly";
	String freqFewHours = "every few hours";

	//Selected spinner values
	int selectedConnection = 0;
	String selectedPower = "";

	TAndroidBackgroundSyncConfig config = new TAndroidBackgroundSyncConfig();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set Layout
		setContentView(R.layout.activity_automatic_sync_config);
		// Views must be bound by initializeVariables before anything below touches seekBarEndTime,
		// the spinners or the text views, or those calls would hit null fields.
		ClikJobsUtil.setupActivity(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		initializeVariables();

		//Querying database for TAndroidBackgroundSyncConfig - should always be one row. If not then there is nothing set up yet.
		try {
			// With no stored row, newRow makes the first save use create instead of update, and
			// config stays the empty object made at construction.
			if(TAndroidBackgroundSyncConfig.getCount(getBaseContext()) <= 0){
				newRow = true;
			} else {
				// The null check below guards against this lookup handing back no object.
				config = TAndroidBackgroundSyncConfig.getSyncConfig(this);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		//Setup seek bar for time of day sync time sections
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 24, getBaseContext());

		if (savedInstanceState == null) {
			// A config without a date added is treated as never saved, so the defaults branch runs
			// instead.
			if (config != null && config.getDateAdded() != null) {

				//Set seeker slider to previously saved value
				seekBar.setSelectedMinValue(config.getStartTime());
				seekBar.setSelectedMaxValue(config.getEndTime());

				minVal = config.getStartTime();
				maxVal = config.getEndTime();

				// The frequency listener is not attached until later, so setProgress alone would
				// not refresh the label; the direct call does.
				syncFrequency(config.getFrequency());

				seekBarEndTime.setProgress(config.getFrequency());
				// Stored connection and charging values are spinner positions, so they depend on
				// the list order built in initializeVariables.
				mConnectionSpinner.setSelection(config.getConnection());
				mPowerSpinner.setSelection(config.getCharging());

				if (config.isSyncing()) {
					Config.Boolean.IN_BACKGROUND_SYNC_MODE = true;
				} else {
					Config.Boolean.IN_BACKGROUND_SYNC_MODE = false;
				}
			} else {

				// Defaults are frequency 4 ("every few hours"), a 6 to 18 window, connection
				// position 2 ("Mobile Data or Wi-Fi") and power position 1 ("No").
				seekBarEndTime.setProgress(4);
				syncFrequency(4);

				minVal = 6;
				maxVal = 18;

				seekBar.setSelectedMinValue(6);
				seekBar.setSelectedMaxValue(18);

				mConnectionSpinner.setSelection(2);
				mPowerSpinner.setSelection(1);
			}

		} else {
			//Retrieve data from savedInstanceState bundle
			minVal = savedInstanceState.getInt("MIN_VALUE");
			maxVal = savedInstanceState.getInt("MAX_VALUE");
			progress = savedInstanceState.getInt("SYNC_FREQ");

			seekBar.setSelectedMinValue(savedInstanceState.getInt("MIN_VALUE"));
			seekBar.setSelectedMaxValue(savedInstanceState.getInt("MAX_VALUE"));
			seekBarEndTime.setProgress(savedInstanceState.getInt("SYNC_FREQ"));
			syncFrequency(savedInstanceState.getInt("SYNC_FREQ"));

			mPowerSpinner.setSelection(savedInstanceState.getInt("CHARGING"));
			mConnectionSpinner.setSelection(savedInstanceState.getInt("CONNECTION"));
		}

		// Add seekBar to the custom layout
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.seekbar_placeholder);
		linearLayout.addView(seekBar);

		// A maximum of 7 gives positions 0 to 7, which syncFrequency maps two at a time onto four
		// labels.
		seekBarEndTime.setMax(7);
		seekBarEndTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				progress = progressValue;
				syncFrequency(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				syncFrequency(progress);
				Config.Boolean.IN_BACKGROUND_SYNC_MODE = false;
			}
		});

		// With 6 and 18 selected, the label reads from 6:00 to 18:00 using the fixed text pieces.
		textViewStartTime.setText(beginningText + seekBar.getSelectedMinValue() + middleText + seekBar.getSelectedMaxValue() + endText);
		textViewStartTime.setGravity(Gravity.CENTER);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// Selected values are turned to text and parsed back, giving plain ints for
				// saving.
				minVal = Integer.valueOf(bar.getSelectedMinValue().toString());
				maxVal = Integer.valueOf(bar.getSelectedMaxValue().toString());

				textViewStartTime.setText(beginningText + String.valueOf(bar.getSelectedMinValue()) + middleText + String.valueOf(bar.getSelectedMaxValue()) + endText);
				Config.Boolean.IN_BACKGROUND_SYNC_MODE = false;
			}

			// Unlike the callback above, this one leaves the sync flag unchanged.
			public void onProgressChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				minVal = Integer.valueOf(bar.getSelectedMinValue().toString());
				maxVal = Integer.valueOf(bar.getSelectedMaxValue().toString());

				textViewStartTime.setText(beginningText + String.valueOf(bar.getSelectedMinValue()) + middleText + String.valueOf(bar.getSelectedMaxValue()) + endText);
			}
		});

		//=============================
		// Drop down boxes
		//=============================
		mConnectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedConnection = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mPowerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
			                           View view, int position, long id) {
				// The label text is kept here, while setupAutoSyncing reads the power spinner's
				// position directly.
				selectedPower = (String) mPowerSpinner.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * setup variables for this class
	 */
	private void initializeVariables() {
		//Time of Day
		textViewStartTime = (TextView) findViewById(R.id.autoSyncTimes);

		//When will it sync
		seekBarEndTime = (SeekBar) findViewById(R.id.seekBarEndTime);
		textViewEndTime = (TextView) findViewById(R.id.autoSyncTimesFrequency);

		//Connection spinner
		mConnectionSpinner = (Spinner) findViewById(R.id.connectionSpinner);
		List<String> list = new ArrayList<String>();
		list.add("Mobile Data");
		list.add("Wi-Fi");
		list.add("Mobile Data or Wi-Fi");
		// Position in this list is the connection value saved to config: 0 Mobile Data, 1 Wi-Fi, 2
		// either.
		ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(getBaseContext(), R.layout.view_jobsheet_spinner_textview, list);
		mConnectionSpinner.setAdapter(adapter0);
		// This starting selection is replaced in onCreate by stored, default or restored values.
		mConnectionSpinner.setSelection(2);

		//Power spinner
		mPowerSpinner = (Spinner) findViewById(R.id.powerSpinner);
		List<String> list2 = new ArrayList<String>();
		list2.add("Yes");
		list2.add("No");
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getBaseContext(), R.layout.view_jobsheet_spinner_textview, list2);
		mPowerSpinner.setAdapter(adapter2);
		mPowerSpinner.setSelection(1);
	}

	/**
	 * action bar back button press
	 *
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// app icon in action bar clicked; go back
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.isCheckable()) {
			// On saves and schedules the settings shown; after any change the flag is off, so a
			// tap applies them.
			Config.Boolean.IN_BACKGROUND_SYNC_MODE = !Config.Boolean.IN_BACKGROUND_SYNC_MODE;
			item.setChecked(Config.Boolean.IN_BACKGROUND_SYNC_MODE);
			setupAutoSyncing(Config.Boolean.IN_BACKGROUND_SYNC_MODE);
		}
		// Both branches fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item's checked state mirrors the flag that onCreate set from the stored config's
		// syncing state.
		menu.add("Automatic sync").setCheckable(true).setChecked(Config.Boolean.IN_BACKGROUND_SYNC_MODE)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * save the current state of the form into savedInstanceState bundle
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// progress and the range values come from listener-kept fields, while the spinners are
		// read directly.
		savedInstanceState.putInt("SYNC_FREQ", progress);
		savedInstanceState.putInt("MIN_VALUE", minVal);
		savedInstanceState.putInt("MAX_VALUE", maxVal);
		savedInstanceState.putInt("CONNECTION", mConnectionSpinner.getSelectedItemPosition());
		savedInstanceState.putInt("CHARGING", mPowerSpinner.getSelectedItemPosition());
	}

	/**
	 * Set synchronisation time label to value based on sync frequency seekbar value
	 *
	 * @param progressFrequency
	 */
	private void syncFrequency(int progressFrequency) {
		// Pairs of positions share a label: 0-1 half hourly, 2-3 hourly, 4-5 every few hours, 6-7
		// daily. For example, 5 shows "...synchronise every few hours". Any other value leaves the
		// label as it was.
		switch (progressFrequency) {
			case 0:
				textViewEndTime.setText(freqStart + freqHalfHourly);
				break;
			case 1:
				textViewEndTime.setText(freqStart + freqHalfHourly);
				break;
			case 2:
				textViewEndTime.setText(freqStart + freqHourly);
				break;
			case 3:
				textViewEndTime.setText(freqStart + freqHourly);
				break;
			case 4:
				textViewEndTime.setText(freqStart + freqFewHours);
				break;
			case 5:
				textViewEndTime.setText(freqStart + freqFewHours);
				break;
			case 6:
				textViewEndTime.setText(freqStart + freqDaily);
				break;
			case 7:
				textViewEndTime.setText(freqStart + freqDaily);
				break;
			default:
				break;
		}
	}

	/**
	 * get the frequency label for a sync frequency seekbar value
	 *
	 * @param progressFrequency
	 * @return
	 */
	private String getSyncFrequency(int progressFrequency) {
		// Same mapping as syncFrequency but returns the bare word, and an empty string outside 0
		// to 7.
		switch (progressFrequency) {
			case 0:
				return freqHalfHourly;
			case 1:
				return freqHalfHourly;
			case 2:
				return freqHourly;
			case 3:
				return freqHourly;
			case 4:
				return freqFewHours;
			case 5:
				return freqFewHours;
			case 6:
				return freqDaily;
			case 7:
				return freqDaily;
			default:
				return "";
		}
	}


	/**
	 * Setup automatic sync schedule
	 * Saves and schedules, or switches off and cancels, the schedule based on activate value.
	 */
	public void setupAutoSyncing(boolean activate) {
		//Create alarm receivers
		AutomaticSyncCancelAlarmReceiver stopAlarm = new AutomaticSyncCancelAlarmReceiver();
		// Fresh receiver objects are enough here, as setting and cancelling go through the system
		// alarm service and the package manager.
		AutomaticSyncStartAlarmReceiver startAlarm = new AutomaticSyncStartAlarmReceiver();
		if (activate) {
			//Set values
			config.setStartTime(minVal);
			config.setEndTime(maxVal);
			// Frequency is read from the seek bar's position, not the progress field, so it
			// matches what is shown.
			config.setFrequency(seekBarEndTime.getProgress());
			config.setConnection(selectedConnection);
			// Charging is stored as a position: 0 for "Yes", 1 for "No".
			config.setCharging(mPowerSpinner.getSelectedItemPosition());
			config.setIsSyncing(true);
			// Switching on resets the fail counter to 0.
			config.setSyncFailCounter(0);
			config.createTBaseFields(getBaseContext());

			//Save to database
			if (newRow) {
				// After the first create, newRow is cleared so later toggles update the same row.
				TAndroidBackgroundSyncConfig.getREDao(this).create(config);
				newRow = false;
			} else {
				TAndroidBackgroundSyncConfig.getREDao(this).update(config);
			}

			//Set alarms
			stopAlarm.setAlarm(this);
			startAlarm.setAlarm(this);

		} else {

			// Switching off changes only the syncing state, so the stored window and options stay
			// for the next time.
			config.setIsSyncing(false);

			TAndroidBackgroundSyncConfig.getREDao(this).update(config);

			//Cancel alarms
			stopAlarm.cancelAlarm(this);
			startAlarm.cancelAlarm(this);
		}
	}
}
