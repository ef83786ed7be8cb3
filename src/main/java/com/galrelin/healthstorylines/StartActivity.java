package com.galrelin.healthstorylines;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Ui.Analytics.HSABTesting;
import com.galrelin.healthstorylines.Ui.Analytics.HSFlurrySessions;
import com.galrelin.healthstorylines.Ui.Onboarding.Intro.IntroActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity simply containing the splash screen as background and
 * shows onboarding or storylines page
 *
 */
public class StartActivity extends Activity {
    /**
     * Delays are in milliseconds; the progress bar appears only if the activity is still showing
     * after 2 s.
     */
    private static final long PROGRESS_DELAY = 2000;
    private static final long SPLASH_WAIT_TIME = 1500;
    /**
     * Upper bound on waiting for Mixpanel A/B data for a new user before starting anyway.
     */
    private static final long WAIT_MIXPANEL_UPDATE = 3 * 1000;
    private static final long WAIT_AB_DATA = 1 * 1000;

    private Handler mDelayHandler;

    /**
     * Resolved when the activity is constructed, so the application instance must already exist.
     */
    private MixpanelAPI mMixpanel = AndroidApplication.getInstance().getMixPanelAPI();
    private OnMixpanelUpdatesReceivedListener mMixPanelListener = new OnMixpanelUpdatesReceivedListener() {

        @Override
        public void onMixpanelUpdatesReceived() {
            // Fires when Mixpanel updates arrive; the start is delayed by another WAIT_AB_DATA to
            // give the experiment data time to apply.
            mMixpanel.getPeople().joinExperimentIfAvailable();
            startAppDelayed(WAIT_AB_DATA);
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        // Need to set the intent for the Branch data to be available in the onStart method
        this.setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelayHandler = new Handler();

        setContentView(R.layout.activity_start);

        //prepare adda sync account
        createSyncAccount(this);

        // If no session and network available (Mixpanel is ready) we wait the fetch of AB data

        if (!AndroidApplication.getInstance().hasSession() && NotificationSyncService.isNetworkAvailable(this)) {

            // call startApp after WAIT_MIXPANEL_UPDATE
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Timeout path: tracked so launches without A/B data can be counted. Whichever
                    // of this and the listener runs startApp first cancels the other.
                    mMixpanel.track(getString(R.string.analytics_intro_ab_timeout));
                    startApp();
                }
            }, WAIT_MIXPANEL_UPDATE);

            // and when listener received flag, launch with the delay of WAIT_AB_DATA

            mMixpanel.getPeople().addOnMixpanelUpdatesReceivedListener(mMixPanelListener);
            mMixpanel.track(getString(R.string.analytics_intro_new_user));
        } else {
            // otherwise we use delay of 1.5sec before start activity
            startAppDelayed(SPLASH_WAIT_TIME);
        }

        // Set up progress bar visible in corner if activity is stuck
        mDelayHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                View view = findViewById(R.id.web_fragment_progress_bar);
                if (view != null)
                    view.setVisibility(View.VISIBLE);
            }
        }, PROGRESS_DELAY);
    }

    @Override
    public void onStart() {
        super.onStart();

        HSFlurrySessions.startSession(this);

        // Init Branch session
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    getCompanyData(referringParams);

                    Log.i("BRANCH SDK", referringParams.toString());
                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        // Read synchronously so install-time referral data is saved even before the session
        // callback returns.
        JSONObject installParams = Branch.getInstance().getFirstReferringParams();
        getCompanyData(installParams);
    }

    private void getCompanyData(JSONObject referringParams) {
        try {
            // Writes only when the params exist and contain "company"; otherwise the stored value
            // is left unchanged.
            if(referringParams != null && referringParams.has("company")) {
                String company = referringParams.getString("company");

                // Get preferences / shared preferences
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.company), company);
                // apply() writes asynchronously, so the value may not be on disk when the next
                // activity starts.
                editor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {

        HSFlurrySessions.stopSession(this);

        // remove background image to avoid blur effect in transition animation
        ImageView splashView = (ImageView) findViewById(R.id.splash);
        splashView.setImageDrawable(null);
        super.onStop();
    }

    private void startAppDelayed(long delay) {
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startApp();
            }
        }, delay);
    }

    /**
     * Method starting the main application activity and finishing current activity.
     */
    private void startApp(){
        // Clears every pending runnable on this handler (timeout, delayed starts, progress bar),
        // so startApp runs once per path, and nothing fires after finish.
        mDelayHandler.removeCallbacksAndMessages(null);

        Class nextActivity;
        if (AndroidApplication.getInstance().hasSession())
            nextActivity = MainActivity.class;
        else {
            // Called before the showOnboarding flag is read.
            AndroidApplication.getInstance().getMixPanelABTesting();
            if (HSABTesting.showOnboarding.get()) {
                if(IntroActivity.shouldShow(this))
                    nextActivity = IntroActivity.class;
                else
                    nextActivity = OnboardingActivity.class;
            }
            else
                nextActivity = MainActivity.class;
        }

        // Removed so later Mixpanel updates no longer post another delayed start.
        mMixpanel.getPeople().removeOnMixpanelUpdatesReceivedListener(mMixPanelListener);

        Intent intent = new Intent(this, nextActivity);
        // NEW_TASK with CLEAR_TOP lets the next activity start on top without this splash staying
        // beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        this.finish();
        // Set again after finish() so a transition is also applied to closing this activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Method for creating the sync account for adda service synchronisation. If the account
     * already exists, it returns it.
     *
     * @param ctx the context
     * @return adda sync account
     */
    public static Account createSyncAccount(Context ctx) {
        // Create account
        Account newAccount = new Account("Health Storylines Account", "healthstorylines.com");

        // ACCOUNT_SERVICE is the Context constant inherited through Activity.
        AccountManager accountManager = (AccountManager) ctx.getSystemService(
                ACCOUNT_SERVICE);
        if (accountManager != null) {
            try {
                // Returns false when the account already exists; syncability is then left as it is
                // and the same Account value is still returned.
                if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                    ContentResolver.setIsSyncable(newAccount, "com.galrelin.healthstorylines.adda.provider", 1);
                }
            } catch( SecurityException ignored ) {
            }
        }
        return newAccount;
    }
}
