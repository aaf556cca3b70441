/*
 * Lets the user pick a sync mode for equipment and for classification, then stores each choice as
 * a numeric user setting. onCreate builds the three labels, setupSpinner loads the stored settings
 * into the two spinners, and spinnerInteraction keeps the current label of each spinner in a
 * field. When the save action is chosen, donePressed turns both labels back into numbers through
 * syncChoice and writes them, then the screen closes. Leaving by Home or Back saves nothing.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.models.TUserSetting;

import java.util.ArrayList;

public class SynchronisationConfigActivity extends Activity {
        Spinner equipmentSpinner, classificationSpinner;
        String companyID, equipmentChoice, notesID, classificationChoice;
        /**
         * Both spinner adapters share this list, so each label's position in it is the number
         * stored in the setting.
         */
        final ArrayList<String> optionList = new ArrayList<String>();
        /**
         * Position 2 is "Full sync", which is selected when no setting has been stored yet for a
         * key.
         */
        int defaultPosition = 2;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                AnalyticsAPIManager.SetupFlurry(this);
        		// Setup the exception handling
        		ExceptionHandler.setupExceptionHandling(this);

                setContentView(R.layout.syncconfig);
                equipmentSpinner = (Spinner) findViewById(R.id.equipmentSpinner);
                classificationSpinner = (Spinner) findViewById(R.id.classificationSpinner);

                ClikJobsUtil.setupActivity(this);

                getActionBar().setDisplayHomeAsUpEnabled(true);

                // The add order must match syncChoice, with Exclude at 0, Quick at 1 and Full at
                // 2, because setupSpinner selects by the stored number.
                optionList.add("Exclude from sync");
                optionList.add("Quick sync");
                optionList.add("Full sync");
                setupSpinner();
                spinnerInteraction();
        }

        private void setupSpinner() {
                ArrayAdapter<String> equipmentAdapter = new ArrayAdapter<String>(
                                SynchronisationConfigActivity.this,
                                R.layout.view_jobsheet_spinner_textview, optionList);
                // Each spinner gets its own adapter over the same list, so both show the same
                // three labels in the same order.
                equipmentSpinner.setAdapter(equipmentAdapter);

                ArrayAdapter<String> classificationAdapter = new ArrayAdapter<String>(
                    SynchronisationConfigActivity.this,
                    R.layout.view_jobsheet_spinner_textview, optionList);
            classificationSpinner.setAdapter(classificationAdapter);


                // The stored value is used directly as a spinner position, so a stored "1" selects
                // "Quick sync". The value must parse as an integer in 0..2, and Integer.parseInt
                // throws on anything that is not a number.
                TUserSetting eqSync = TUserSetting.getSync(this, "EquipmentSync");
                if(eqSync != null){
                        equipmentSpinner.setSelection(Integer.parseInt(eqSync.getValue()));
                }
                else{
                        equipmentSpinner.setSelection(defaultPosition);
                }

            // Same lookup and fallback as above, for the classification key.
            TUserSetting classSync = TUserSetting.getSync(this, "ClassificationSync");
            if(classSync != null){
                classificationSpinner.setSelection(Integer.parseInt(classSync.getValue()));
            }
            else{
                classificationSpinner.setSelection(defaultPosition);
            }

        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Inflate the menu; this adds items to the action bar if it is
                // present.
                getMenuInflater().inflate(R.menu.synconfigmenu, menu);
                return true;
        }

        /**
         * The listeners store the selected label text, not its index. donePressed reads
         * equipmentChoice and classificationChoice and turns them back into numbers through
         * syncChoice.
         */
        private void spinnerInteraction() {
                equipmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // getItemAtPosition returns the label from optionList, so position
                                // 0 gives "Exclude from sync".
                                equipmentChoice = equipmentSpinner.getItemAtPosition(position)
                                                .toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                });

                classificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        classificationChoice = classificationSpinner.getItemAtPosition(position)
                                        .toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();

                // Up navigation behaves like Back and leaves without saving.
                if (id == android.R.id.home) {
                        onBackPressed();
                        return true;
                }

                // Saves both settings and closes. The call then still falls through to the
                // superclass, and its return value is passed back.
                if (id == R.id.action_save_sync_config) {
                        donePressed();
                        finish();
                }

                return super.onOptionsItemSelected(item);
        }


        public void donePressed() {
                //equipment
                TUserSetting tEquipmentSetting;
                // Reuses the stored setting for this key when one exists, so createOrUpdate below
                // writes to that existing row.
                tEquipmentSetting = TUserSetting.getSync(this, "EquipmentSync");

                if (tEquipmentSetting != null) {
                        tEquipmentSetting.setValue(syncChoice(equipmentChoice));
                } else {
                        // A new setting needs its key and base fields set before it is saved
                        // below.
                        tEquipmentSetting = new TUserSetting();
                        tEquipmentSetting.setValue(syncChoice(equipmentChoice));
                        tEquipmentSetting.setKey("EquipmentSync");
                        tEquipmentSetting.createTBaseFields(this);

                }
                
              //classification
                TUserSetting tClassificationSetting;
                tClassificationSetting = TUserSetting.getSync(this, "ClassificationSync");

                if (tClassificationSetting != null) {
                    tClassificationSetting.setValue(syncChoice(classificationChoice));
                } else {
                        tClassificationSetting= new TUserSetting();
                        tClassificationSetting.setValue(syncChoice(classificationChoice));
                        tClassificationSetting.setKey("ClassificationSync");
                        tClassificationSetting.createTBaseFields(this);

                }
                // Nothing is persisted until here. Both settings, whether edited or new, are
                // written together.
                TUserSetting.getREDao(this).createOrUpdate(tEquipmentSetting);
                TUserSetting.getREDao(this).createOrUpdate(tClassificationSetting);

        }

        /**
         * Maps a label back to its stored number by substring, so "Quick sync" contains "Quick"
         * and gives "1". choice must not be null. A label matching none of the three words gives
         * "2", the same as Full sync.
         */
        private String syncChoice(String choice){
                if(choice.contains("Exclude")){
                        return String.valueOf(0);
                }else if(choice.contains("Quick")){
                     return String.valueOf(1);
                }else if(choice.contains("Full")){
                     return String.valueOf(2);
                }
                else return String.valueOf(2);
        }

}
