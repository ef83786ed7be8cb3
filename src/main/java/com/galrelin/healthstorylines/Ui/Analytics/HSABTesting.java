/*
 * Registers Mixpanel A/B test tweaks for healthy-moment, storyline and onboarding text, plus one
 * flag for showing onboarding. Constructing an instance fills the public static fields from
 * MixpanelAPI.stringTweak and booleanTweak, each with a default from the given context's string
 * resources. Until a constructor runs, every field is null, and each further construction replaces
 * all of them.
 */
package com.galrelin.healthstorylines.Ui.Analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;
import com.galrelin.healthstorylines.R;

/**
 * A/B test tweaks registered with Mixpanel
 */
public class HSABTesting {

    /**
     * These fields are static, so all instances share them and readers need no reference to an
     * HSABTesting object.
     */
    public static Tweak<String> hmDialogTitle;
    public static Tweak<String> hmNotificationTitle;
    public static Tweak<String> hmNotificationSubTitle;
    public static Tweak<String> storyViewMore;
    public static Tweak<String> medStorylineButton;
    public static Tweak<String> agreementFull;
    public static Tweak<String> agreementLink;
    public static Tweak<String> agreementCreateAccount;
    public static Tweak<String> introSignUp;
    public static Tweak<String> introSignIn;

    /**
     * The only boolean tweak; the constructor gives it a default of false.
     */
    public static Tweak<Boolean> showOnboarding;

    /**
     * These are the names Mixpanel uses to identify each tweak. Renaming one makes it a different
     * tweak, and the resource default applies until a value is set under the new name.
     */
    private static final String ABTESTING_HM_DIALOG_TITLE_KEY = "HM_DIALOG_TITLE";
    private static final String ABTESTING_HM_NOTIFICATION_TITLE_KEY = "HM_NOTIFICATION_TITLE";
    private static final String ABTESTING_HM_NOTIFICATION_SUBTITLE_KEY = "HM_NOTIFICATION_SUBTITLE";
    private static final String ABTESTING_STORYLINES_INVITATION_MORE_KEY = "STORYLINES_INVITATION_MORE";
    private static final String ABTESTING_MED_STORYLINES_BUTTON_KEY = "MED_STORYLINES_BUTTON_KEY";
    private static final String ABTESTING_ONBOARDING_AGREEMENT_FULL = "ONBOARDING_AGREEMENT_TEXT";
    private static final String ABTESTING_ONBOARDING_AGREEMENT_LINK = "ONBOARDING_AGREEMENT_LINK";
    private static final String ABTESTING_ONBOARDING_CREATE_ACCOUNT = "ONBOARDING_CREATE_ACCOUNT_BUTTON";

    private static final String ABTESTING_INTRO_SIGN_UP_TEXT = "ONBOARDING_INTRO_SIGN_UP_TEXT";
    private static final String ABTESTING_INTRO_SIGN_IN_TEXT = "ONBOARDING_INTRO_SIGN_IN_TEXT";

    private static final String ABTESTING_ONBOARDING_SHOW = "ONBOARDING_SHOW";

    /**
     * The context is used only to resolve the default strings; no reference to it is kept.
     */
    public HSABTesting(Context context) {

        hmDialogTitle = MixpanelAPI.stringTweak(ABTESTING_HM_DIALOG_TITLE_KEY,
                context.getString(R.string.healthy_moment_dialog_title));
        // This defaults to the same string as the dialog title, so the two titles match unless one
        // is tweaked.
        hmNotificationTitle = MixpanelAPI.stringTweak(ABTESTING_HM_NOTIFICATION_TITLE_KEY,
                context.getString(R.string.healthy_moment_dialog_title));
        hmNotificationSubTitle = MixpanelAPI.stringTweak(ABTESTING_HM_NOTIFICATION_SUBTITLE_KEY,
                context.getString(R.string.healthy_moment_notification_subtitle));
        storyViewMore = MixpanelAPI.stringTweak(ABTESTING_STORYLINES_INVITATION_MORE_KEY,
                context.getString(R.string.storylines_view_more));
        medStorylineButton = MixpanelAPI.stringTweak(ABTESTING_MED_STORYLINES_BUTTON_KEY,
                context.getString(R.string.my_storylines_button));

        showOnboarding = MixpanelAPI.booleanTweak(ABTESTING_ONBOARDING_SHOW, false);

        agreementFull = MixpanelAPI.stringTweak(ABTESTING_ONBOARDING_AGREEMENT_FULL,
                context.getString(R.string.onboarding_i_agree));
        agreementLink = MixpanelAPI.stringTweak(ABTESTING_ONBOARDING_AGREEMENT_LINK,
                context.getString(R.string.onboarding_app_user_agreement));
        agreementCreateAccount = MixpanelAPI.stringTweak(ABTESTING_ONBOARDING_CREATE_ACCOUNT,
                context.getString(R.string.onboarding_create_account));

        introSignUp = MixpanelAPI.stringTweak(ABTESTING_INTRO_SIGN_UP_TEXT,
                context.getString(R.string.intro_signup));
        introSignIn = MixpanelAPI.stringTweak(ABTESTING_INTRO_SIGN_IN_TEXT,
                context.getString(R.string.onboarding_already_have_an_account));

    }

}
