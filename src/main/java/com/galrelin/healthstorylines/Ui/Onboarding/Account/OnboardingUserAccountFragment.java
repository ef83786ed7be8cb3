/*
 * Runs the onboarding step where the user enters an email and password, accepts a linked agreement
 * and creates an account on the server. Typing in either field re-checks whether the create button
 * is enabled and rearranges the layout. Submitting posts a create-user request, guarded by the
 * shared registering flag. On success, the response cookies are copied into the WebView cookie
 * store and, if needed, a second request stores the user's medications. Every outcome after a
 * successful account creation ends in startMainActivity. A failed account creation shows
 * field-level or generic errors.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Account;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.CreateUserJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.CreateUserResponseJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationQuestJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.QuestJSON;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PostCreateUserRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.PutMedicationQuestRequest;
import com.galrelin.healthstorylines.Ui.Analytics.HSABTesting;
import com.galrelin.healthstorylines.Ui.Onboarding.CustomTextView;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingFragment;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OnboardingUserAccountFragment extends OnboardingFragment {
    private ViewGroup createButton;
    private EditText email;
    private EditText password;
    private TextView errorPassword;
    private TextView errorEmail;
    /**
     * True while a create-account flow is in progress; createAccount ignores clicks while it is
     * set, so repeated taps or IME actions cannot send duplicate requests. It is cleared on
     * request failure, in registrationDone and in onRegisterMedicationError.
     */
    private boolean registering;

    public OnboardingUserAccountFragment() {

    }

    /**
     * Stores the progress value in the fragment arguments under "ARGS_PROGRESS" instead of a
     * constructor field, because arguments survive the framework re-creating the fragment through
     * the empty constructor.
     */
    public static OnboardingUserAccountFragment newInstance(int progressPercentage) {
        OnboardingUserAccountFragment fragment = new OnboardingUserAccountFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("ARGS_PROGRESS", progressPercentage);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = View.inflate(getActivity(), R.layout.fragment_onboarding_user_account, null);

        this.email = (EditText) view.findViewById(R.id.email);
        this.password = (EditText) view.findViewById(R.id.password);

        this.createButton = (ViewGroup) view.findViewById(R.id.create_button);
        this.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });

        // Both watchers act only in afterTextChanged, so every edit to either field re-evaluates
        // the button state and applies the compact layout.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCreateButton();
                bringButtonsUp(view);
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCreateButton();
                bringButtonsUp(view);
            }
        });

        // Submitting from the password keyboard creates the account only when the button is
        // enabled, meaning both fields are non-empty; otherwise it just closes the keyboard.
        // Returning true consumes every editor action, including ones other than GO.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (createButton.isEnabled()) {
                        createAccount();
                    } else {
                        dismissKeyboard();
                    }
                }
                return true;
            }
        });

        this.errorPassword = (TextView) view.findViewById(R.id.error_password);
        this.errorEmail = (TextView) view.findViewById(R.id.error_email);

        final TextView iAgree = (TextView) view.findViewById(R.id.i_agree_text);
        final String useAgreement = HSABTesting.agreementLink.get();
        final String iAgreeString = HSABTesting.agreementFull.get();

        Spannable span = Spannable.Factory.getInstance().newSpannable(iAgreeString);

        int termsStart = iAgreeString.indexOf(useAgreement);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the agreement page needs the network, so without a connection only a
                // toast is shown and nothing is tracked.
                if (!isNetworkConnected()) {
                    showNoInternetToast();
                } else {
                    OnboardingActivity activity = (OnboardingActivity) getActivity();
                    activity.trackEvent(getString(R.string.analytics_onboarding_agreements));
                    AndroidApplication androidApplication = AndroidApplication.getInstance();
                    WebDialog.show(getActivity(), androidApplication.HS_APP_URLS.USER_AGREEMENT_URL);
                }
            }
        }, termsStart, termsStart + useAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colours the same range as the click span white, so the link stands out from the rest of
        // the sentence.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), termsStart,
                termsStart + useAgreement.length(), 0);

        iAgree.setText(span);
        // LinkMovementMethod is what lets a TextView send taps to the ClickableSpan; without it
        // the link text would not respond.
        iAgree.setMovementMethod(LinkMovementMethod.getInstance());

        CustomTextView createAccountButton = (CustomTextView) view.findViewById(R.id.create_button_text);
        createAccountButton.setText(HSABTesting.agreementCreateAccount.get());

        // Sets the initial enabled state, because the text watchers only fire on later edits.
        updateCreateButton();

        return view;
    }

    /**
     * Hides the header and, on API 17 and later, restacks the views so the agreement sits below
     * the account details and the create button sits below the agreement, instead of pinned to the
     * bottom. removeRule exists only from API 17. On older versions only the header is hidden and
     * the params are set back unchanged.
     */
    private void bringButtonsUp(View view) {

        View scrollview = view.findViewById(R.id.header);
        scrollview.setVisibility(View.GONE);

        LinearLayout createButton = (LinearLayout) view.findViewById(R.id.create_button);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) createButton.getLayoutParams();

        View agreement = view.findViewById(R.id.agreement);
        RelativeLayout.LayoutParams paramsAgreement = (RelativeLayout.LayoutParams) agreement.getLayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paramsAgreement.removeRule(RelativeLayout.ABOVE);
            paramsAgreement.addRule(RelativeLayout.BELOW, R.id.account_details);

            int marginTop = (int) getResources().getDimension(R.dimen.onboarding_margin_regular);
            int marginBottom = (int) getResources().getDimension(R.dimen.onboarding_margin_small);
            paramsAgreement.setMargins(0, marginTop, 0, marginBottom);

            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, R.id.agreement);
        }

        // Setting the params again makes the view apply the changed rules and margins.
        createButton.setLayoutParams(params);
        agreement.setLayoutParams(paramsAgreement);
    }

    /**
     * Sends the create-user request built by the activity, filled with the typed credentials. The
     * confirmation field gets the same password, since the form has only one password box.
     */
    private void createAccount() {
        if (!registering) {

            OnboardingActivity activity = (OnboardingActivity) getActivity();
            activity.trackEvent(getString(R.string.analytics_onboarding_create_account));

            // The analytics event above is tracked even when there is no connection and no request
            // is sent.
            if (!isNetworkConnected()) {
                showNoInternetToast();
            } else {
                registering = true;
                CreateUserJSON createUserJSON = activity.makeCreateUserJSON();
                createUserJSON.email = email.getText().toString();
                createUserJSON.password = password.getText().toString();
                createUserJSON.password_confirmation = password.getText().toString();

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

                // A company saved in the default preferences is sent only when it is non-null and
                // non-empty, so a blank value leaves whatever makeCreateUserJSON set.
                String company = sharedPref.getString(getString(R.string.company), null);
                if (company != null && !company.isEmpty()) {
                    createUserJSON.company = company;
                }

                // Clears error messages from an earlier attempt before showing the loading state,
                // so stale errors never show next to a new result.
                errorEmail.setVisibility(View.GONE);
                errorPassword.setVisibility(View.GONE);

                showLoading();

                mSpiceManager.execute(new PostCreateUserRequest(createUserJSON, false), new RequestListener<CreateUserResponseJSON>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        registering = false;
                        hideLoading();

                        // The response can arrive after the fragment has left its activity; the
                        // error handler uses getActivity for toasts, so it is skipped then. The
                        // flag and loading state are still reset.
                        if (getActivity() != null) {
                            handleRegistrationError(spiceException);
                        }
                    }

                    @Override
                    public void onRequestSuccess(CreateUserResponseJSON result) {
                        if (getActivity() != null) {
                            handleRegistrationSuccess(result);
                            // The cookies are stored first, so the account session is in the
                            // WebView store before the medication request runs.
                            registerMedications(result.medication_quest, result.csrfToken, result.id);
                        }
                    }
                });

                dismissKeyboard();
            }

        }
    }

    /**
     * Decides how to finish after the account exists. A missing quest or CSRF token, or a quest
     * with no objectives, goes to the error path. An activity with no medications finishes
     * directly. Otherwise a PUT stores the medications under the first objective's id and order.
     * Both outcomes of the PUT finish onboarding.
     */
    private void registerMedications(MedicationQuestJSON medication_quest, final List<String> csrfToken, long userId) {
        if (medication_quest == null || csrfToken == null) {
            onRegisterMedicationError();
        } else {
            if (medication_quest.objectives.length == 0) {
                onRegisterMedicationError();
            } else {

                OnboardingActivity activity = (OnboardingActivity) getActivity();
                if (activity.getMedications().size() == 0) {
                    registrationDone();
                } else {

                    MedicationQuestJSON medicationQuestJSON = activity.makeMedicationQuestJSON(
                            medication_quest.id,
                            userId,
                            medication_quest.objectives[0].id,
                            medication_quest.objectives[0].order
                    );

                    mSpiceManager.execute(new PutMedicationQuestRequest(medicationQuestJSON, csrfToken), new RequestListener<QuestJSON>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            onRegisterMedicationError();
                        }

                        @Override
                        public void onRequestSuccess(QuestJSON questJSON) {
                            registrationDone();
                        }
                    });
                }
            }
        }
    }

    /**
     * Ends the flow by clearing the busy state and opening the main screen. Tracking is skipped
     * when the fragment is detached, but navigation still runs.
     */
    private void registrationDone() {

        OnboardingActivity activity = (OnboardingActivity) getActivity();
        if (activity != null) {
            activity.trackEvent(getString(R.string.analytics_onboarding_create_account_completed));
        }

        registering = false;
        hideLoading();
        startMainActivity();
    }

    /**
     * The account was created even though medications were not saved, so this tracks the same
     * completed event as registrationDone. It also shows a failure toast when an activity is
     * present and still proceeds to the main screen.
     */
    private void onRegisterMedicationError() {
        OnboardingActivity activity = (OnboardingActivity) getActivity();
        if (activity != null) {
            activity.trackEvent(getString(R.string.analytics_onboarding_create_account_completed));
        }

        registering = false;
        hideLoading();
        if (activity != null) {
            Toast.makeText(activity, activity.getResources().getText(R.string.onboarding_medication_registration_failure), Toast.LENGTH_LONG).show();
        }
        startMainActivity();
    }

    /**
     * Copies each cookie from the create-user response into the WebView cookie store for the app
     * URL, so web content opened later shares the new session. CookieSyncManager.createInstance is
     * called before CookieManager is used, as older Android versions require.
     */
    private void handleRegistrationSuccess(CreateUserResponseJSON result) {
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : result.cookies) {
            cookieManager.setCookie(AndroidApplication.getInstance().HS_URL_APP, cookie);
        }
    }

    /**
     * Server validation errors come wrapped as the cause of the SpiceException. An error for
     * "email" or "password" shows its message under that field plus a general toast. Any other
     * field name, including null, and any other cause shows only the unknown-error toast.
     */
    private void handleRegistrationError(SpiceException spiceException) {
        Throwable cause = spiceException.getCause();

        if (cause instanceof PostCreateUserRequest.CreateUserException) {

            PostCreateUserRequest.CreateUserException exception = (PostCreateUserRequest.CreateUserException) cause;

            if ("email".equals(exception.fieldName)) {
                errorEmail.setVisibility(View.VISIBLE);
                errorEmail.setText(exception.displayMessage);
                Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.onboarding_create_error), Toast.LENGTH_LONG).show();

            } else if ("password".equals(exception.fieldName)) {
                errorPassword.setVisibility(View.VISIBLE);
                errorPassword.setText(exception.displayMessage);
                Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.onboarding_create_error), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.onboarding_unknown_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.onboarding_unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The button is enabled only when both fields are non-empty. StringUtils.isEmpty does not
     * trim, so text made only of spaces counts as filled in.
     */
    public void updateCreateButton() {

        String email = this.email.getText().toString();
        String password = this.password.getText().toString();

        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            setEnabled(createButton, false);
        } else {
            setEnabled(createButton, true);
        }
    }
}
