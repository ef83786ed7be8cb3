/*
 * Builds the drawer's item list in a fixed order: the app's fixed pages, then the extra pages
 * cached as JSON in shared preferences, then settings and logout. A click either opens the
 * settings screen or sends an open-url broadcast. While resumed, it listens for the
 * menu-extra-loaded broadcast and rebuilds the list when that arrives. With a session, it also
 * requests the extras so the cache is refreshed. mItemPages maps each item's view id to its page
 * for matchUrl, and mSelectedId remembers the selection across rebuilds.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.NetworkFragment;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Models.Json.MenuExtraJSON;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.MenuExtraRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.MenuExtraRequestListener;
import com.galrelin.healthstorylines.Ui.Settings.PreferencesActivity;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The menu drawer: the user's picture, the app's pages, the extra pages the server lists, the
 * settings and logout. A page opens through the open-url broadcast, which MainActivity handles
 * (the logout page logs out).
 */
public class MenuFragment extends NetworkFragment {
    /**
     * Joined to the dashboard URL and an extra's id, so extra 7 opens DASHBOARD_URL followed by
     * "extra_pages/7".
     */
    private static final String EXTRA_PAGE_PREFIX = "extra_pages/";

    // Item id to the URL of the page it opens; null opens the settings.
    private final Map<Integer, String> mItemPages = new LinkedHashMap<>();
    private LinearLayout mItemContainer;
    /**
     * The selected item's id, stored so a selection made before the views exist, or before a
     * rebuild, is applied by showItems; -1 means none.
     */
    private int mSelectedId = -1;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras JSON has just been saved, so the list is rebuilt from it.
            showItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mItemContainer = (LinearLayout) view.findViewById(R.id.menu_items);
        // mItemContainer has to be set first, because showItems adds the items into it.
        showItems();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only from onResume to onPause, so rebuilds from the broadcast
        // happen only while the fragment is resumed.
        getActivity().registerReceiver(mReceiver, new IntentFilter(getString(R.string.action_menu_extra_loaded)));
        showProfileImage();
        // Without a session no request is made, and the cached extras stay as they are.
        if (AndroidApplication.getInstance().hasSession()) {
            getSpiceManager().execute(new MenuExtraRequest(), new MenuExtraRequestListener(getActivity().getApplicationContext()));
        }
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    private void showProfileImage() {
        CircleNetworkImageView profileImage = (CircleNetworkImageView) getView().findViewById(R.id.menu_profile_image);
        profileImage.setDefaultImageResId(R.drawable.progress_bar_profile);
        HSSession session = AndroidApplication.getInstance().getCurrentSession();
        // With no session, no user or an image id of 0, the default image stays in place.
        if (session != null && session.getUser() != null && session.getUser().getImage_id() != 0) {
            String url = String.format(AndroidApplication.getInstance().HS_API_URLS.PROFILE_IMAGE_URL, session.getUser().getImage_id());
            profileImage.setImageUrl(url, AndroidApplication.getInstance().getImageLoader());
        }
    }

    private void showItems() {
        // Views and map are both cleared first, so a rebuild leaves no duplicates or stale pages
        // behind.
        mItemContainer.removeAllViews();
        mItemPages.clear();
        AndroidApplication.HSAPPURL urls = AndroidApplication.getInstance().HS_APP_URLS;
        addItem(R.id.menu_item_profile, getString(R.string.menu_item_profile), null, urls.PROFILE_URL);
        addItem(R.id.menu_item_circle_of_support, getString(R.string.menu_item_circle_of_support), null, urls.CIRCLEOFSUPPORT_URL);
        addItem(R.id.menu_item_messages, getString(R.string.menu_item_messages), null, urls.MESSAGES_URL);
        addItem(R.id.menu_item_history, getString(R.string.menu_item_history), null, urls.HISTORY_URL);

        String json = getActivity().getSharedPreferences(getString(R.string.menu_shared_pref), 0)
                .getString(getString(R.string.menu_shared_pref_json), null);
        // With no saved JSON there are no extra items, and the list runs from History straight to
        // Settings.
        MenuExtraJSON[] extras = json == null ? null : new Gson().fromJson(json, MenuExtraJSON[].class);
        if (extras != null) {
            for (MenuExtraJSON extra : extras) {
                // Extras have no fixed id, so each gets a fresh generated view id on every
                // rebuild.
                addItem(View.generateViewId(), extra.title, IconFont.getIcon(getActivity(), extra.icon), urls.DASHBOARD_URL + EXTRA_PAGE_PREFIX + extra.id);
            }
        }

        addItem(R.id.menu_item_settings, getString(R.string.menu_item_settings), null, null);
        addItem(R.id.menu_item_logout, getString(R.string.menu_item_logout), null, urls.LOGOUT_URL);
        // Applies the remembered selection to the newly built views.
        setMenuItemSelected(mSelectedId);
    }

    private void addItem(int id, String title, IconFont icon, final String page) {
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.menu_item, mItemContainer, false);
        item.setId(id);
        ((TextView) item.findViewById(R.id.menu_item_title)).setText(title);
        TextView iconView = (TextView) item.findViewById(R.id.menu_item_icon);
        // Without an icon or a font file, the icon view keeps what its layout gives it.
        if (icon != null && icon.fontFile != null) {
            iconView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), icon.fontFile));
            iconView.setText(icon.iconCharacter);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(page);
            }
        });
        // Ids map to pages in the order the items were added, and matchUrl walks them in that
        // order.
        mItemPages.put(id, page);
        mItemContainer.addView(item);
    }

    private void openPage(String page) {
        // A null page is the settings item; opening settings also broadcasts that the menu should
        // close.
        if (page == null) {
            startActivity(new Intent(getActivity(), PreferencesActivity.class));
            getActivity().sendBroadcast(new Intent(getString(R.string.action_close_menu)));
            return;
        }
        Intent openUrl = new Intent(getString(R.string.action_open_url));
        openUrl.putExtra(getString(R.string.extra_webview_url), page);
        getActivity().sendBroadcast(openUrl);
    }

    /**
     * The id of the item that opens the page, given as the URL after the app URL, or -1.
     */
    public int matchUrl(String trimmedUrl) {
        // The first item in menu order whose trimmed page equals the argument wins. The settings
        // item has no page, so it is never matched.
        for (Map.Entry<Integer, String> item : mItemPages.entrySet()) {
            if (item.getValue() != null && MainActivity.getTrimmedUrl(item.getValue()).equals(trimmedUrl)) {
                return item.getKey();
            }
        }
        return -1;
    }

    /**
     * Marks the item with this id as selected; -1 selects none.
     */
    public void setMenuItemSelected(int id) {
        mSelectedId = id;
        // Before onCreateView there are no items yet; the id is still stored, and showItems
        // applies it later.
        if (mItemContainer == null) {
            return;
        }
        for (int i = 0; i < mItemContainer.getChildCount(); i++) {
            View item = mItemContainer.getChildAt(i);
            item.setSelected(item.getId() == id);
        }
    }
}
