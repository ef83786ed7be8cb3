/*
 * Holds the app-wide singleton that builds every web-app and API address from the stored server
 * target, the company name and the build flavor, then wires analytics, deep linking, networking
 * and background services at start-up. onCreate runs in a fixed order: analytics and preferences
 * first, then the path, then the two URL sets built from it, then the Volley queue and the
 * services. The Volley stack reads the WebView cookies for the web-app URL on each request, so
 * network calls share the web login. Session state lives as a JSON string in private shared
 * preferences, read through Gson and written by setSession.
 */
package com.galrelin.healthstorylines;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.galrelin.healthstorylines.Firebase.MessagingService;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Sync.ProgressBarSyncHelper;
import com.galrelin.healthstorylines.Sync.Pubnub.PubnubService;
import com.galrelin.healthstorylines.Sync.Volley.LruBitmapCache;
import com.galrelin.healthstorylines.Ui.Analytics.HSABTesting;
import com.galrelin.healthstorylines.Ui.Analytics.HSMixpanelAPI;

import io.branch.referral.Branch;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.temp.Ln;

public class AndroidApplication extends Application {

    public static boolean TEST_FLAG = false;

    public static String REMOTE_TIMEZONE = "GMT";

    /**
     * Assigned in onCreate after both URL sets exist, so getInstance returns null before that
     * point.
     */
    private static AndroidApplication mInstance;
    public static String CSRF_TOKEN = "x-csrf-token";

    /**
     * Set in onCreate from HS_PATH; both the URL sets and the cookie lookup in setupVolley read
     * it.
     */
    public String HS_URL_APP;
    public String HS_URL_API;
    /**
     * Read from the hs_company string resource; an empty value is allowed and gives an empty
     * domain prefix.
     */
    public String HS_COMPANY;  //Similar to company name
    public String HS_COMPANY_DOMAIN;
    /**
     * Base server address without a trailing slash, since "/app/#/" and "/api/" are appended to
     * it.
     */
    public String HS_PATH;

    /**
     * Web-app page addresses, all resolved once when the object is built, so a later change to
     * HS_URL_APP does not reach an existing instance.
     */
    public class HSAPPURL {
        public final String ACTIVITYURL;
        public final String QUESTURL;
        public final String SHOW_MODAL_PARAM;
        public final String WEBLOGINURL;
        public final String USER_AGREEMENT_URL;
        public final String DASHBOARD_URL;
        public final String PROFILE_URL;
        public final String CIRCLEOFSUPPORT_URL;
        public final String QUESTS_URL;
        public final String MESSAGES_URL;
        public final String HISTORY_URL;
        public final String SUPPORT_URL;
        public final String LOGOUT_URL;
        public final String LOGIN_URL;
        public final String MY_STORYLINES_URL;
        public final String MY_STORYLINES_PRIORITY;
        public final String MY_STORYLINES_JUMP_TO;
        public final String PARAM_START;
        public final String PARAM_DELIMETER;

        /**
         * Must run after HS_URL_APP is set; with HS_PATH "P", DASHBOARD_URL is "P/app/#/" and
         * PROFILE_URL is "P/app/#/profile".
         */
        public HSAPPURL(AndroidApplication androidApplication) {
            ACTIVITYURL = androidApplication.HS_URL_APP + "activity/";
            QUESTURL = androidApplication.HS_URL_APP + "quest/";
            SHOW_MODAL_PARAM = "?showmodal=true";
            WEBLOGINURL = androidApplication.HS_URL_APP + "login";
            USER_AGREEMENT_URL = androidApplication.HS_URL_APP + "user_agreement";
            DASHBOARD_URL = androidApplication.HS_URL_APP;
            PROFILE_URL = DASHBOARD_URL + "profile";
            CIRCLEOFSUPPORT_URL = DASHBOARD_URL + "circleOfSupport";
            QUESTS_URL = DASHBOARD_URL + "activity/";
            MESSAGES_URL = DASHBOARD_URL + "messages/";
            HISTORY_URL = DASHBOARD_URL + "analytics";
            SUPPORT_URL = DASHBOARD_URL + "extra_pages/1";
            LOGOUT_URL = DASHBOARD_URL + "logout";
            LOGIN_URL = DASHBOARD_URL + "login";
            MY_STORYLINES_URL = DASHBOARD_URL + "history";
            // Query pieces are kept apart from the base URLs so callers can join them with
            // PARAM_START and PARAM_DELIMETER.
            MY_STORYLINES_PRIORITY = "priorityOrder=";
            MY_STORYLINES_JUMP_TO = "includedate=";
            PARAM_START = "?";
            PARAM_DELIMETER = "&";
        }
    }

    public HSAPPURL HS_APP_URLS;

    /**
     * REST endpoint addresses under HS_URL_API; some are templates that callers must fill with
     * String.format before use.
     */
    public class HSAPIURL {
        public final String LOGINURL;
        public final String LOGOUTURL;
        public final String CURRENT_SESSION_URL;
        public final String MESSAGES_URL;
        public final String QUESTS_URL;
        public final String THEME_URL;
        public final String USER_URL;
        public final String USER_HAS_NEW_POLLS_URL;
        public final String QUESTS_URL_FULL;
        public final String NOTIFICATIONSURL;
        public final String CONVERSATIONS_URL;
        public final String CONVERSATION_URL;
        public final String CONDITIONS_URL;
        public final String CONDITIONS_QUERY_PARAM;
        public final String MEDICATIONS_URL;
        public final String MEDICATIONS_QUERY_PARAM;
        public final String MEDICATIONS_PROVIDER_PARAM;
        public final String RESPONSES_URL;
        public final String ENTRIES_URL;
        public final String RESPONSES_WITH_ENTRIES_URL;
        public final String RESPONSES_WITH_ENTRIES_TIME_RANGE_URL;
        public final String NOTIFICATIONSEEN;
        public final String IMAGES_URL;
        public final String IMAGE_DOWNLOAD_URL;
        public final String HEALTHY_MOMENT_URL;
        public final String MENU_EXTRA_URL;
        public final String PROFILE_IMAGE_URL;
        public final String THEME_IMAGE_URL;

        /**
         * Must run after HS_URL_API is set; with HS_PATH "P", LOGINURL becomes
         * "P/api/sessions/login.json".
         */
        public HSAPIURL(AndroidApplication ctx) {
            LOGINURL = ctx.HS_URL_API + "sessions/login.json";
            LOGOUTURL = ctx.HS_URL_API + "sessions/logout.json";
            CURRENT_SESSION_URL = ctx.HS_URL_API + "sessions/current";
            MESSAGES_URL = ctx.HS_URL_API + "messages/";
            QUESTS_URL = ctx.HS_URL_API + "quests/";
            THEME_URL = ctx.HS_URL_API + "themes/current";
            USER_URL = ctx.HS_URL_API + "users";
            // Needs an integer user id, so user 42 gives ".../users/42/has_new_polls".
            USER_HAS_NEW_POLLS_URL = USER_URL + "/%d/has_new_polls";
            QUESTS_URL_FULL = QUESTS_URL + "?with_objectives=yes";
            NOTIFICATIONSURL = ctx.HS_URL_API + "reminders/get_active_reminders";
            CONVERSATIONS_URL = ctx.HS_URL_API + "conversations";
            // The %d id sits in front of the fixed query string, so the id goes into the path, not
            // the query.
            CONVERSATION_URL = ctx.HS_URL_API + "conversations/%d?get_conversation=true";
            CONDITIONS_URL = ctx.HS_URL_API + "condition_groups/";
            CONDITIONS_QUERY_PARAM = "search";
            MEDICATIONS_URL = ctx.HS_URL_API + "medications/";
            MEDICATIONS_QUERY_PARAM = "query";
            MEDICATIONS_PROVIDER_PARAM = "provider";
            RESPONSES_URL = ctx.HS_URL_API + "responses";
            ENTRIES_URL = ctx.HS_URL_API + "entries";
            RESPONSES_WITH_ENTRIES_URL = RESPONSES_URL + "/?with_entries=true";
            // Two positional string arguments, start date then end date, joined with "&" because
            // the base already has "?with_entries=true".
            RESPONSES_WITH_ENTRIES_TIME_RANGE_URL = RESPONSES_WITH_ENTRIES_URL +
                    "&start_date=%1$s&end_date=%2$s";
            // Uses the literal token REPLACE_ID, not a format specifier, so callers must swap in
            // the reminder id by string replacement.
            NOTIFICATIONSEEN = ctx.HS_URL_API + "reminders/REPLACE_ID/seen";
            IMAGES_URL = ctx.HS_URL_API + "images";
            // The first argument fills the path segment after "images/" and the second the file
            // name before ".jpg".
            IMAGE_DOWNLOAD_URL = IMAGES_URL + "/%1$s/%2$s.jpg";
            HEALTHY_MOMENT_URL = ctx.HS_URL_API + "healthy_moments";
            MENU_EXTRA_URL = ctx.HS_URL_API + "extra_pages/get_current_extra_pages";
            // Both image templates take an integer id.
            PROFILE_IMAGE_URL = ctx.HS_URL_API + "images/user/%d.jpg";
            THEME_IMAGE_URL = ctx.HS_URL_API + "images/theme_nav/%d.jpg";
        }

    }

    public HSAPIURL HS_API_URLS;

    public static AndroidApplication getInstance() {
        return mInstance;
    }

    protected RequestQueue mRequestQueue;
    protected ImageLoader mImageLoader;

    /**
     * Static, so the analytics objects are shared across instances; onCreate sets them.
     */
    protected static MixpanelAPI mMixPanel = null;
    protected static HSABTesting mMixPanelABTesting = null;

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onCreate() {
        // Logging is restricted before anything else so that later start-up steps log only errors.
        Ln.getConfig().setLoggingLevel(Log.ERROR);

        super.onCreate();

        Branch.enableLogging();

        // Branch object initialization
        Branch.getAutoInstance(this);

        ProgressBarSyncHelper.onCreate(this);

        mMixPanel = HSMixpanelAPI.getInstance(this);
        //Set the People Analytics - OS Name
        //Get the App Version and set it as a People property
        String userAppVersion = BuildConfig.VERSION_NAME;
        // If building the JSON fails, the people properties are skipped and start-up carries on.
        try {
            JSONObject props = new JSONObject();
            props.put(getString(R.string.analytics_mixpanel_os_token), getString(R.string.analytics_mixpanel_os_value));
            props.put(getString(R.string.analytics_mixpanel_app_version_token), userAppVersion);
            mMixPanel.getPeople().set(props);
        } catch (JSONException exception) {
        }

        //Initializing the Mixpanel AB testing library
        mMixPanelABTesting = new HSABTesting(this);

        //Get the Server URL from Shared Prefs
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // setDefaultValues with readAgain false fills only unset keys, so a server target the user
        // already chose is kept.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String appServerTarget = sharedPref.getString(getString(R.string.prefs_server_target_key), null);
        if (appServerTarget == null) {
            //No server target stored, fall back to the default
            appServerTarget = getString(R.string.prefs_server_target_default);
        }
        //Use hs_company if set, else assume an empty company
        String tempCompanyName = getString(R.string.hs_company);
        if (tempCompanyName == null) {
            tempCompanyName = "";
        }

        HS_COMPANY = tempCompanyName;

        // A non-empty company such as "acme" becomes "acme.", and the next line formats it into
        // the server target; an empty company inserts nothing.
        HS_COMPANY_DOMAIN = HS_COMPANY.isEmpty() ? "" : (HS_COMPANY + ".");

        //Insert the company domain into the server target
        HS_PATH = String.format(appServerTarget, HS_COMPANY_DOMAIN);
        // These flavor checks run after formatting, so a match replaces the formatted path
        // entirely and ignores the stored target and the company.
        if("staging".equals(BuildConfig.FLAVOR)) {
            HS_PATH = "http://staging.carejournal.example";
        }

        if("cmt".equals(BuildConfig.FLAVOR)) {
            HS_PATH = "http://staging.carejournal.example";
        }
        if("hfdemo".equals(BuildConfig.FLAVOR)) {
            HS_PATH = "http://demo.carejournal.example";
        }
        if("medicalert".equals(BuildConfig.FLAVOR)) {
        }
        // Both prefixes must be set here because the two URL constructors below read them.
        HS_URL_APP = HS_PATH + "/app/#/";
        HS_URL_API = HS_PATH + "/api/";

        HS_APP_URLS = new HSAPPURL(this);
        HS_API_URLS = new HSAPIURL(this);

        // set the default application instance
        mInstance = this;

        // Volley and the services are set up after the URLs exist, since the cookie lookup uses
        // HS_URL_APP.
        this.setupVolley();

        //Start the Services
        startServices();
    }

    /**
     * Fires three startService calls in a row; none of them waits for another.
     */
    private void startServices() {

        //Start the Pubnub service
        Intent intentPubnub = new Intent(this, PubnubService.class);
        startService(intentPubnub);

        //Start Firebase Service
        Intent intentFirebase = new Intent(this, MessagingService.class);
        startService(intentFirebase);

        //Start the Notification Sync Service
        Intent intent = new Intent(this, NotificationSyncService.class);
        // The retry flag travels as a boolean extra under a fixed key that the notification sync
        // service reads.
        Bundle bundle = new Bundle();
        //Important - Start the service with Retry set to true
        bundle.putBoolean("hs.scc.com.hs.NotificationSyncService.RETRY_AT_START", true);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Sets up the Volley requests
     * Creates a customized Volley object RequestQueue instead of
     * the default one
     */
    private void setupVolley() {
        String userAgent = "Android";

        AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent, this);
        // Wraps the Apache client stack so that every request, including image loads, goes through
        // the cookie injection below.
        mRequestQueue = Volley.newRequestQueue(this, new HttpClientStack(client) {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

                // Volley may pass null, so an empty map stands in before copying.
                if (additionalHeaders == null) {
                    additionalHeaders = new HashMap<String, String>();
                }
                // Headers are copied into a new map so the map Volley passed in is never modified.
                Map<String, String> mAdditionalHeaders = new HashMap<String, String>();
                mAdditionalHeaders.putAll(additionalHeaders);

                String loggedIn = "Cookie";
                // A Cookie header the request set itself wins; only when it is absent are the
                // WebView cookies for the web-app URL added, so API calls reuse the login made in
                // the web view.
                if (!mAdditionalHeaders.containsKey(loggedIn)) {
                    //Adding Cookies using Webkit CookiesManager
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieUrl = HS_URL_APP;
                    String cookieString = cookieManager.getCookie(cookieUrl);
                    mAdditionalHeaders.put(loggedIn, cookieString);
                }
                return super.performRequest(request, mAdditionalHeaders);
            }
        });
        // The image loader shares this queue, so image requests also carry the cookies.
        mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache(this));
    }

    /**
     * Returns null when no session JSON is stored, because Gson returns null for null input.
     */
    public HSSession getCurrentSession() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.session_shared_pref), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString(getString(R.string.session_shared_pref_json), null);
        HSSession api_session = gson.fromJson(json, HSSession.class);
        return api_session;
    }

    /**
     * Null means logout: the stored session is removed and the deep-link identity is cleared.
     * Otherwise user.id from the JSON becomes the deep-link identity, and the string is stored
     * even when that parse fails.
     */
    public void setSession(String api_session, boolean broadcast) {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.session_shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (api_session == null) {
            //User is being logged out, invalidate the session
            Branch.getInstance().logout();
            editor.remove(getString(R.string.session_shared_pref_json));
        } else {
            try {
                JSONObject user = new JSONObject(api_session).getJSONObject("user");
                Branch.getInstance().setIdentity(user.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.putString(getString(R.string.session_shared_pref_json), api_session);
        }
        // apply writes in the background, so a reader right after this call still sees the new
        // value from memory.
        editor.apply();
        // The session-synced broadcast goes out after the write, for both login and logout.
        if (broadcast) {
            Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED");
            sendBroadcast(intent);
        }
    }

    /**
     * Always broadcasts the change.
     */
    public void setSession(String api_session) {

        setSession(api_session, true);
    }

    /**
     * A stored session without a user counts as logged out.
     */
    public boolean hasSession() {
        HSSession api_session = getCurrentSession();
        if (api_session == null || api_session.getUser() == null) {
            return false;
        }
        return true;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public MixpanelAPI getMixPanelAPI() {
        return mMixPanel;
    }

    /**
     * Works only after onCreate has set the instance; before that getInstance returns null.
     */
    public static void trackMixPanelEvent(String eventName) {
        getInstance().getMixPanelAPI().track(eventName);
    }

    public HSABTesting getMixPanelABTesting() {
        return mMixPanelABTesting;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during start-up.
        MultiDex.install(this);
    }
}
