/*
 * Shows the main settings menu as a list of four options with descriptions, and opens the matching
 * settings screen when one is tapped. onCreate sets up the toolbar and then calls the private
 * findViewById(), which builds a SettingAdapters from two parallel arrays. Clicks are routed by
 * the title text at the tapped position.
 */
package com.briravio.callrecorder.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briravio.callrecorder.R;
import com.briravio.callrecorder.adapters.SettingAdapters;

public class SettingActivity extends AppCompatActivity {

    /**
     * Titles and descriptions are parallel arrays, so index i of one describes index i of the
     * other. The titles also serve as the case labels in the click switch, so renaming a title
     * requires changing the matching case.
     */
    String[] arrayOfOptions = {"Recording Settings", "Uploads Settings", "App Lock", "Backup Settings"};
    String[] arrayOfOptionsDesc = {"Record ON/OFF, Recording format, Call Type Recording, Audio Source, Recording Limit, Call Sound", "Automatic Upload, Delete on Upload, Google Drive Folder Name", "App Lock ON/OFF, App Lock PIN, Recovery Email, Recovery Number", "Automatic Backup to SD Card, Delete on Backup, Folder Location, Separate Folder Setting, Backup Before Delete"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        /*OnCreate(is called by android) to initialize view and set layout for this activity :  */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);

        //Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Calling findViewById() method to initializing and set click listeners on view components(listView)
        findViewById();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*Initializing and set click listeners on view components(listView)*/
    private void findViewById() {

        //Initialization ListView for setting options
        ListView lvSetting = (ListView) findViewById(R.id.settingListView);

        //set custom adapter for ListView which consist of setting options and there description.
        SettingAdapters adapter = new SettingAdapters(SettingActivity.this, arrayOfOptions, arrayOfOptionsDesc);

        //AttachingAdapter to list view to show options and description as a list items
        lvSetting.setAdapter(adapter);

        /*SetClickListener of list items in ListView
         *On click of any item start respective setting Activity for given item
         */
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrayOfOptions, which relies on the adapter listing items
                // in array order. For example, position 2 gives App Lock, which opens
                // AppLockSetting.
                String clickedItem = arrayOfOptions[position];
                switch (clickedItem) {

                    case "Recording Settings":
                        startActivity(new Intent(getApplicationContext(), RecordingSettings.class));
                        break;
                    case "Uploads Settings":
                        startActivity(new Intent(getApplicationContext(), UploadSetting.class));
                        break;
                    case "Backup Settings":
                        startActivity(new Intent(getApplicationContext(), BackupSettings.class));
                        break;
                    case "App Lock":
                        startActivity(new Intent(getApplicationContext(), AppLockSetting.class));
                        break;
                    // A title with no matching case starts nothing.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button, and returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }
}
