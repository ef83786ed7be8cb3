/*
 * Saves fetched menu extras: the array is serialized back to JSON with Gson, written under a
 * string-resource key in a menu shared-preferences file, and a loaded broadcast whose action comes
 * from resources is sent. A failure stores and sends nothing.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.MenuExtraJSON;

public class MenuExtraRequestListener implements RequestListener<MenuExtraJSON[]> {

    private Context mContext;

    public MenuExtraRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(MenuExtraJSON[] menuExtraJSONs) {

        Gson gson = new Gson();
        // There is no null check here; Gson writes a null array as the JSON text null, which
        // replaces any stored menu.
        String json = gson.toJson(menuExtraJSONs);

        //store it in Shared Prefs

        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.menu_shared_pref), 0);
        SharedPreferences.Editor editor = settings.edit();
        String sharedPrefString = mContext.getString(R.string.menu_shared_pref_json);
        editor.putString(sharedPrefString, json);
        // apply() updates the in-memory preferences before returning, so receivers of the
        // broadcast in this process read the new JSON.
        editor.apply();

        String action = mContext.getString(R.string.action_menu_extra_loaded);
        Intent menuExtraLoaded = new Intent(action);
        mContext.sendBroadcast(menuExtraLoaded);
    }
}
