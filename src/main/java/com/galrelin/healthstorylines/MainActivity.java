/*
 * Hosts the app's single screen. A retained web fragment and native fragments (cards, storylines)
 * take turns in one container beneath a bottom bar. Intents, bottom-bar presses and broadcasts
 * from the sync service all lead either to loadUrl, which brings the web fragment forward, or to
 * setNativeFragment, which hides the web fragment behind a blank cover and adds a native one.
 * mCurrentNativeFragment records which of the two is visible, and back handling, button
 * highlighting and the delayed removal of the blank cover all read it. The broadcast receiver is
 * registered only between onResume and onPause, and the web callbacks are set only between onStart
 * and onStop.
 */
package com.galrelin.healthstorylines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.galrelin.healthstorylines.Sync.Models.Json.Conversation;
import com.galrelin.healthstorylines.Sync.Models.Json.ConversationList;
import com.galrelin.healthstorylines.Sync.Models.Json.HasNewPollsJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Ui.Analytics.HSFlurrySessions;
import com.galrelin.healthstorylines.Ui.Analytics.HSMixpanelAPI;
import com.galrelin.healthstorylines.Ui.Cards.CardsFragment;
import com.galrelin.healthstorylines.Ui.Menu.BottomBarLayout;
import com.galrelin.healthstorylines.Ui.Menu.MenuFragment;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesFragment;
import com.galrelin.healthstorylines.Ui.Webframe.OfflineFragment;
import com.galrelin.healthstorylines.Ui.Webframe.WebFragment;
import com.galrelin.healthstorylines.Ui.Webframe.WebFragmentUrlHelper;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {
    /**
     * Milliseconds that hideBlankDelayed waits before uncovering the web fragment, which leaves
     * time for a native fragment to be set in between.
     */
    private static final long BLANK_HACK_DELAY = 600L;
    /**
     * Static so isAppResumed() can be asked without an instance. Set in onResume and cleared in
     * onPause.
     */
    private static boolean mIsResumed = false;

    private FragmentManager mFragmentManager;
    private WebFragment mWebFragment;
    private OfflineFragment mOfflineFragment;
    private BottomBarLayout mBottomBarLayout;

    /**
     * True while the global layout listener judges the soft keyboard to be open;
     * updateBottomBarState hides the bar while this is set.
     */
    private boolean mIsKeyboardUp;

    /**
     * Static so that getCurrentWebUrl can be read without an instance; it starts empty and only
     * setCurrentWebUrl writes it.
     */
    private static String currentWebUrl = "";

    /**
     * Set by retryConnection and cleared by either web callback; while it is set, a second retry
     * and web back navigation are both refused.
     */
    private boolean mIsRetrying = false;
    /**
     * Set when a page load fails; onResume turns it into the offline screen and then clears it.
     */
    private boolean mLoadFailedInBackground = false;
    /**
     * Mirrors the web fragment's edit mode; setToggleEnabled keeps the two in step, and a back
     * press turns edit mode off before it does anything else.
     */
    private boolean mEditModeEnabled = false;

    MixpanelAPI mMixPanel = null;
    /**
     * The native fragment currently added over the hidden web fragment, or null while the web
     * fragment is the visible one.
     */
    private Fragment mCurrentNativeFragment;


    /**
     * Receives exactly the actions listed in makeIntentFilter, and each branch maps one action to
     * one UI update.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED")) {
                refreshSession();
            } else if (getString(R.string.action_open_menu).equals(action)) {
                mBottomBarLayout.openMenu();
                // Opening the menu also leaves edit mode.
                setToggleEnabled(false);
            } else if (getString(R.string.action_close_menu).equals(action)) {
                mBottomBarLayout.closeMenu();
            } else if (getString(R.string.action_open_url).equals(action)) {
                String urlExtra = intent.getStringExtra(getString(R.string.extra_webview_url));
                // The logout URL is never loaded itself: a logged-out broadcast goes out and the
                // login page is loaded instead. Any other value, null included, is passed to
                // loadUrl unchanged.
                if (urlExtra != null && urlExtra.equals(AndroidApplication.getInstance().HS_APP_URLS.LOGOUT_URL)) {
                    Intent intentToSend = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT");
                    if (AndroidApplication.getInstance() != null) {
                        AndroidApplication.getInstance()
                                          .sendBroadcast(intentToSend);
                    }
                    loadUrl(AndroidApplication.getInstance().HS_APP_URLS.LOGIN_URL);
                } else {
                    loadUrl(urlExtra);
                }

                mBottomBarLayout.closeMenu();
            } else if (getString(R.string.action_new_polls_status_loaded).equals(action)) {
                updateNewPollStatus();
            } else if("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED".equals(action)) {
                updateMessageNumber();
            } else if ("hs.scc.com.hs.NotificationSyncService.ACTION_CONNECTIVITY_OFFLINE".equals(action)) {
                showOfflineFragment();
            }
        }
    };

    /**
     * Handed to the web fragment in onStart and removed in onStop, so load results that arrive
     * while the activity is stopped are not delivered here.
     */
    private final WebFragment.HSWebEventsCallback mWebEventsCallback = new WebFragment.HSWebEventsCallback() {
        @Override
        public void pageLoadSuccess() {
            hideOfflineFragment();
            mIsRetrying = false;
        }

        @Override
        public void pageLoadFail() {
            mIsRetrying = false;
            // The offline screen is not shown at this point; onResume shows it on the next resume.
            mLoadFailedInBackground = true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the layout is inflated.
        Fabric.with(this, new Crashlytics());


        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();
        // The web fragment must exist before setupBottomBar, whose showCardsLayout path hides
        // mWebFragment, and before handleIntent, which may call loadUrl.
        initWebFragment();
        initOfflineFragment();
        setupBottomBar();
        Intent intent = getIntent();
        handleIntent(intent);


        // MixPanel Initialization
        mMixPanel = HSMixpanelAPI.getInstance(this);

        //
        // Setup a global layout listener to handle keyboard display.
        //
        setUpKeyboardListener();
    }

    /**
     * Treats the keyboard as up when the root height minus the content height exceeds 15% of the
     * root height. For example, with a 2000 px root the threshold is 300; content of 1400 px gives
     * a difference of 600, so the keyboard counts as up.
     */
    private void setUpKeyboardListener() {
        final View view = findViewById(R.id.activity_main);
        view.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int heightDiff = view.getRootView()
                                         .getHeight() - view.getHeight();
                    float threshold = view.getRootView()
                                          .getHeight() * 0.15f;

                    // The bar is updated only when the keyboard state changes, not on every layout
                    // pass.
                    if (mIsKeyboardUp != heightDiff > threshold) {
                        mIsKeyboardUp = heightDiff > threshold;
                        updateBottomBarState();
                    }

                    mIsKeyboardUp = heightDiff > threshold;
                }
            });
    }

    /**
     * A VIEW intent with data loads the URL built from the data's fragment part. The storylines
     * action shows storylines, passing the intent extras as arguments. Any other intent loads the
     * URL found in the extras.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Ensures that getUrlFromExtras and the storylines arguments always receive a Bundle.
        if(extras==null) {
            extras = new Bundle();
            intent.putExtras(extras);
        }
        if(intent.getData()!=null && "android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            String fragment = data.getEncodedFragment();
            String urlToLoad = WebFragmentUrlHelper.getCustomUrl(this, fragment);
            loadUrl(urlToLoad);
        } else if(getString(R.string.action_show_storylines).equals(intent.getAction())) {
            StorylinesFragment fragment = new StorylinesFragment();
            fragment.setArguments(intent.getExtras());
            setNativeFragment(fragment);
            mBottomBarLayout.setBottomButtonSelected(R.id.storylineButton);
        }  else {
            String urlToLoad = WebFragmentUrlHelper.getUrlFromExtras(this, extras);
            // A null URL is still loaded when no native fragment is added, which brings the web
            // fragment forward. When a native fragment is already added (for example cards from
            // onCreate), a null URL leaves it in place.
            if (urlToLoad != null || mCurrentNativeFragment == null || !mCurrentNativeFragment.isAdded()) {
                loadUrl(urlToLoad);
            }
        }
    }

    /**
     * Starts with home selected. showCardsLayout then adds cards if a session exists, and the
     * bar's visibility is set from the session and keyboard state.
     */
    private void setupBottomBar() {
        mBottomBarLayout = (BottomBarLayout) findViewById(R.id.bottom_bar_layout);
        mBottomBarLayout.setBottomButtonSelected(R.id.homeButton);
        mBottomBarLayout.setBottomBarListener(new BottomBarLayout.BottomBarLayoutListener() {
            @Override
            public void onButtonPressed(int buttonId) {
                // Pressing the button that is already selected only closes the menu. Storylines
                // and home open native fragments; polls and messages load a path appended to the
                // app base URL.
                if(mBottomBarLayout.getSelectedButton()!=buttonId) {
                    setToggleEnabled(false);
                    String eventType = null;
                    String baseUrl = AndroidApplication.getInstance().HS_URL_APP;
                    if (buttonId == R.id.storylineButton) {
                        eventType = getString(R.string.analytics_bottombar_ms);
                        setNativeFragment(new StorylinesFragment());
                        mBottomBarLayout.setBottomButtonSelected(buttonId);
                    } else if(buttonId==R.id.homeButton) {
                        eventType = getString(R.string.analytics_bottombar_home);
                        setCardsFragment();
                        mBottomBarLayout.setBottomButtonSelected(buttonId);
                    } else if(buttonId==R.id.pollsButton) {
                        eventType = getString(R.string.analytics_bottombar_polls);
                        loadUrl(baseUrl+getString(R.string.extra_polls));
                        mBottomBarLayout.setBottomButtonSelected(buttonId);
                    } else if(buttonId==R.id.messagesButton) {
                        eventType = getString(R.string.analytics_bottombar_messages);
                        loadUrl(baseUrl + getString(R.string.extra_messages));
                        mBottomBarLayout.setBottomButtonSelected(buttonId);
                    }
                    if (eventType != null) {
                        AndroidApplication.trackMixPanelEvent(eventType);
                    }

                }
                mBottomBarLayout.closeMenu();
            }

            @Override
            public void onMenuButtonPressed() {
                String eventType = getString(R.string.analytics_bottombar_menu);
                AndroidApplication.trackMixPanelEvent(eventType);
                setToggleEnabled(false);
            }
        });

        showCardsLayout();

        updateBottomBarState();
    }

    private void setToggleEnabled(boolean enabled){
        mEditModeEnabled = enabled;
        mWebFragment.setEditMode(mEditModeEnabled);
    }

    /**
     * Reads the polls status stored as JSON in shared preferences. When nothing is stored the
     * badge is left as it is; otherwise it gets the "new" text or is cleared with an empty string.
     */
    private void updateNewPollStatus() {
        SharedPreferences settings = getSharedPreferences(
                getString(R.string.polls_shared_pref), MODE_PRIVATE);
        String key = getString(R.string.polls_shared_pref_json);
        String json = settings.getString(key, null);
        if (json != null) {
            Gson gson = new Gson();
            HasNewPollsJSON hasNewPolls = gson.fromJson(json, HasNewPollsJSON.class);
            boolean hasNew = hasNewPolls.has_new_polls;
            if (hasNew) {
                mBottomBarLayout.setNotification(R.id.pollsButton, getString(R.string.menu_item_polls_new));
            } else {
                mBottomBarLayout.setNotification(R.id.pollsButton, "");
            }
        }
    }

    private void updateBottomBarState() {
        AndroidApplication app = AndroidApplication.getInstance();
        // The bar shows only when there is a session and the keyboard is down.
        if (app.hasSession() && !mIsKeyboardUp) {
            mBottomBarLayout.showBottomBar();
        } else {
            mBottomBarLayout.hideBottomBar();
        }
    }

    /**
     * Cookies are accepted before any page loads. The retained instance keeps the web fragment
     * across configuration changes, and replace leaves it as the only fragment in the container.
     */
    private void initWebFragment() {
        CookieManager.getInstance().setAcceptCookie(true);
        mWebFragment = new WebFragment();
        mWebFragment.setRetainInstance(true);

        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container, mWebFragment, WebFragment.TAG);
        fragmentTransaction.commit();
    }

    private void initOfflineFragment() {
        // The offline fragment is declared in the layout, found by id and hidden at start; it
        // covers the content only after showOfflineFragment runs.
        mOfflineFragment = (OfflineFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.offline_fragment);
        hideOfflineFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        HSFlurrySessions.startSession(this);
        if (mWebFragment != null) {
            mWebFragment.setWebEventsCallback(mWebEventsCallback);
        }
    }

    @Override
    public void onStop() {
        HSFlurrySessions.stopSession(this);
        if (mWebFragment != null) {
            mWebFragment.clearWebEventsCallback();
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent rather than the one that started
        // the activity.
        setIntent(intent);
        handleIntent(intent);
        if (mBottomBarLayout != null) {
            mBottomBarLayout.closeMenu();
        }
    }

    /**
     * When the requested URL is already the current one, the blank cover comes off at once before
     * the load. setWebFragment then removes any native fragment and shows the web fragment.
     */
    private void loadUrl(String url) {
        if(url!=null&&url.equals(mWebFragment.getCurrentUrl())) {
            mWebFragment.hideBlank();
        }
        mWebFragment.loadUrl(url);
        setWebFragment();
    }

    /**
     * The native fragment is removed and the field cleared in the same transaction that shows the
     * web fragment, so mCurrentNativeFragment is null exactly when the web fragment is visible.
     */
    private void setWebFragment() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if(mCurrentNativeFragment!=null){
            fragmentTransaction.remove(mCurrentNativeFragment);
            mCurrentNativeFragment=null;
        }
        fragmentTransaction.show(mWebFragment);
        fragmentTransaction.commit();
    }

    private void setNativeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        //If a native fragment was already shown
        if(mCurrentNativeFragment!=null){
            //return if it is the same kind of fragment
            if(mCurrentNativeFragment.getClass().equals(fragment.getClass())) {
                return;
            }
            //remove fragment
            fragmentTransaction.remove(mCurrentNativeFragment);
            mCurrentNativeFragment = null;
        }
        //show fragment
        fragmentTransaction.add(R.id.container, fragment, WebFragment.TAG);
        fragmentTransaction.hide(mWebFragment);
        fragmentTransaction.commit();
        mCurrentNativeFragment = fragment;
        // The web fragment stays covered by a blank view until hideBlankDelayed finds no native
        // fragment, or until loadUrl targets the current URL.
        showBlank();
    }

    //Cover webFragment with a blank view
    private void showBlank() {
        mWebFragment.showBlank();
    }

    //Hide the blank cover after a delay if no native fragment is shown by then
    private void hideBlankDelayed() {
        // After 600 ms the cover comes off only if no native fragment was added in the meantime.
        // For example, if setCardsFragment runs within that delay, the cover stays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mCurrentNativeFragment==null) {
                    mWebFragment.hideBlank();
                }
            }
        }, BLANK_HACK_DELAY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with the C2D_MESSAGE permission, so only senders holding that permission
        // reach the receiver.
        registerReceiver(mBroadcastReceiver, makeIntentFilter(),
                Manifest.permission.C2D_MESSAGE, null);
        mIsResumed = true;

        // Tell the background service to resume its retry timer

        Intent retryIntent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_RESUME_RETRY");
        sendBroadcast(retryIntent);

        // With a network and no pending retry or background failure, a pending Mixpanel in-app
        // notification is shown. Otherwise the offline screen is shown and the failure flag is
        // reset, so one background failure shows the screen once.
        if (NotificationSyncService.isNetworkAvailable(this)) {
            if (!mIsRetrying && !mLoadFailedInBackground) {

                //
                // Show a pending in-app notification, if any
                //
                mMixPanel.getPeople()
                         .showNotificationIfAvailable(this);


            } else {
                // Assume that the server is still not available.
                showOfflineFragment();
                mLoadFailedInBackground = false;
            }
        } else {
            showOfflineFragment();
            mLoadFailedInBackground = false;
        }
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        unregisterReceiver(mBroadcastReceiver);
        // Save Cookie
        SharedPreferences settings = getSharedPreferences("COOKIES",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("session", CookieManager.getInstance()
                .getCookie(AndroidApplication.getInstance().HS_URL_APP));
        editor.commit();

        // Counterpart of the resume-retry broadcast sent in onResume.
        Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_PAUSE_RETRY");
        sendBroadcast(intent);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMixPanel.flush();
        super.onDestroy();
    }

    public WebFragment getWebFragment() {
        return mWebFragment;
    }

    /**
     * Ignored while a retry is running or when there is no network. The argument tells the web
     * fragment whether a native fragment is currently added.
     */
    public void retryConnection() {
        if (!mIsRetrying && NotificationSyncService.isNetworkAvailable(this)) {
            mIsRetrying = true;
            mWebFragment.reload(mCurrentNativeFragment!=null &&
                    mCurrentNativeFragment.isAdded());
        }
    }

    public void showOfflineFragment() {
        /* Only show the offline fragment if it's not already showing. */
        if (mOfflineFragment.isHidden()) {
            final FragmentTransaction fragmentTransaction = mFragmentManager
                    .beginTransaction();
            fragmentTransaction.show(mOfflineFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Hides the offline fragment unconditionally, whereas showOfflineFragment first checks
     * isHidden.
     */
    public void hideOfflineFragment() {
        final FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        fragmentTransaction.hide(mOfflineFragment);
        fragmentTransaction.commit();
    }

    /**
     * Back is handled in this order: close the menu, leave edit mode, step back from a native
     * fragment, go back in web history, and otherwise use the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if(mBottomBarLayout.isMenuOpen()) {
            mBottomBarLayout.closeMenu();
        } else if (mEditModeEnabled){
            setToggleEnabled(false);
        } else if(mCurrentNativeFragment!=null) {
            boolean cardsSlideLeft = false;
            if(mCurrentNativeFragment instanceof CardsFragment) {
                cardsSlideLeft = ((CardsFragment)mCurrentNativeFragment).onBackPressed();
            }
            // If cards used the back press itself, nothing more happens. Otherwise, when the web
            // URL trims to empty (the base URL itself), the default back runs; for any other URL
            // the web fragment returns, its button is selected and the cover is scheduled to come
            // off.
            if(!cardsSlideLeft) {
                if (getTrimmedUrl(mWebFragment.getCurrentUrl()).equals("")) {
                    super.onBackPressed();
                } else {
                    setWebFragment();
                    setMatchingButtonSelected(mWebFragment.getCurrentUrl());
                    hideBlankDelayed();
                }
            }
        }else if(!mIsRetrying && mWebFragment.isVisible() && mWebFragment.canGoBack()) {
            mWebFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on a session sync: the bar's visibility is recomputed, and if the web fragment is on
     * the base URL, cards are shown when a session exists.
     */
    private void refreshSession() {
        updateBottomBarState();
        if(mWebFragment!=null) {
            String url = mWebFragment.getCurrentUrl();
            if (url != null) {
                String cardsUrl = getTrimmedUrl(url);
                if(cardsUrl.equals("")) {
                    showCardsLayout();
                }
            }
        }
    }

    /**
     * Must list every action the receiver branches on; an action missing here never reaches
     * onReceive.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED");
        intentFilter.addAction(getString(R.string.action_open_menu));
        intentFilter.addAction(getString(R.string.action_close_menu));
        intentFilter.addAction(getString(R.string.action_open_url));
        intentFilter.addAction(getString(R.string.action_new_polls_status_loaded));
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_CONNECTIVITY_OFFLINE");

        return intentFilter;
    }

    /**
     * Sums the unread counts from the stored conversation list JSON. With nothing stored the total
     * is 0 and the badge is cleared; for example, counts of 2 and 3 give a badge of 5.
     */
    private void updateMessageNumber() {
        SharedPreferences settings = getSharedPreferences(
                getString(R.string.conversations_shared_pref), MODE_PRIVATE);
        String json = settings.getString(getString(R.string.conversations_shared_pref_json_remote), null);

        int unreadCount = 0;
        if (json != null) {
            Gson gson = new Gson();
            ConversationList conversations = gson.fromJson(json, ConversationList.class);
            for(Conversation c : conversations) {
                unreadCount += c.getUnread_count();
            }
        }

        if(unreadCount == 0) {
            mBottomBarLayout.setNotification(R.id.messagesButton, "");
        } else {
            mBottomBarLayout.setNotification(R.id.messagesButton, unreadCount);
        }
    }

    /**
     * Called with each web URL: selects the matching button, schedules the cover's removal and
     * leaves edit mode.
     */
    public void setCurrentWebUrl(String url) {
        currentWebUrl = url;
        setMatchingButtonSelected(url);
        hideBlankDelayed();
        setToggleEnabled(false);
    }

    public static String getCurrentWebUrl() {
        return currentWebUrl;
    }

    public static boolean isAppResumed() {
        return mIsResumed;
    }

    /**
     * Menu entries are tried first. Next comes the empty path (home, highlighted only if cards
     * could be shown), then the polls and messages paths. Any other URL deselects both menu and
     * bottom buttons, and a null URL changes nothing.
     */
    public void setMatchingButtonSelected(String url) {
        if(url!=null) {
            String trimmedUrl = getTrimmedUrl(url);

            MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.menuFragment);
            int menuMatched = menuFragment.matchUrl(trimmedUrl);
            if (menuMatched != -1) {
                mBottomBarLayout.setMenuButtonSelected(menuMatched);
            } else if(trimmedUrl.equals("")) {
                if(showCardsLayout()) {
                    mBottomBarLayout.setBottomButtonSelected(R.id.homeButton);
                }
            } else if(trimmedUrl.equals(getString(R.string.extra_polls))) {
                mBottomBarLayout.setBottomButtonSelected(R.id.pollsButton);
            } else if(trimmedUrl.equals(getString(R.string.extra_messages))) {
                mBottomBarLayout.setBottomButtonSelected(R.id.messagesButton);
            } else {
                mBottomBarLayout.setMenuButtonSelected(-1);
                mBottomBarLayout.setBottomButtonSelected(-1);
            }
        }
    }

    /**
     * Removes every occurrence of the app base URL. The base URL plus the polls path yields just
     * the polls path, and the base URL alone yields an empty string.
     */
    public static String getTrimmedUrl(String url) {
        return url.replace(AndroidApplication.getInstance().HS_URL_APP, "");
    }

    /**
     * Cards are shown only with a session and when storylines is not the current native fragment.
     * The return value tells setMatchingButtonSelected whether to highlight home.
     */
    public boolean showCardsLayout() {
        AndroidApplication app = AndroidApplication.getInstance();
        if (app.hasSession() && !(mCurrentNativeFragment!=null&&mCurrentNativeFragment instanceof StorylinesFragment)) {
            setCardsFragment();
            mBottomBarLayout.setBottomButtonSelected(R.id.homeButton);
            return true;
        }

        return false;
    }

    /**
     * Adds a new CardsFragment unless one is already current and added.
     */
    private void setCardsFragment() {
        if(mCurrentNativeFragment==null ||
                !(mCurrentNativeFragment instanceof CardsFragment) ||
                !mCurrentNativeFragment.isAdded()) {
            setNativeFragment(new CardsFragment());
        }
    }


}
