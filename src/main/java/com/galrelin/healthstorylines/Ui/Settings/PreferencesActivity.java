/*
 * Shows the settings by placing a PreferencesFragment as the activity's content.
 */
package com.galrelin.healthstorylines.Ui.Settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings screen: hosts PreferencesFragment.
 */
public class PreferencesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager brings back the existing fragment, so adding one only
        // on first create avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }
}
