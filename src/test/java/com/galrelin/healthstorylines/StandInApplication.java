package com.galrelin.healthstorylines;

import android.preference.PreferenceManager;

import java.io.IOException;

import server.StandInServer;

/**
 * The host's part before the app starts: the server stand-in runs, and the server-target
 * preference, as a user would have set it, points the app at it.
 */
public class StandInApplication extends AndroidApplication {
    static StandInServer sServer;

    @Override
    public void onCreate() {
        try {
            if (sServer == null) {
                sServer = StandInServer.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.prefs_server_target_key), sServer.getServerTarget())
                .commit();
        super.onCreate();
    }
}
