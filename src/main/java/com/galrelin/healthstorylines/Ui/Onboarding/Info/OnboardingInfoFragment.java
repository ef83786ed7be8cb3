/*
 * Collects the user's basic profile on the first onboarding step: a first name, a gender from a
 * radio group and a birth year from a spinner. The continue button checks that a gender is chosen
 * and the name is not blank, and it shows or hides the matching error labels. Only when both
 * checks pass does it build a CreateUserJSON, pass it to the hosting OnboardingActivity and
 * advance. Choosing a gender dismisses the keyboard. The sign-in link records an analytics event
 * and then leaves onboarding for the main activity. The view fields are assigned in onCreateView
 * and read later by the click handlers and helper methods.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Info;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.CreateUserJSON;
import com.galrelin.healthstorylines.Ui.Onboarding.HighlightSpinnerOnClickListener;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingFragment;

import java.util.Calendar;

public class OnboardingInfoFragment extends OnboardingFragment {

    /**
     * The number of years subtracted from the current year to get the value handed to the year
     * adapter.
     */
    public static final int YEARS_BACK = 18;

    private ImageView continueArrow;
    private ViewGroup continueButton;
    private TextView firstName;
    private RadioGroup genderGroup;
    private Spinner yearSpinner;

    /**
     * Stores the progress percentage under ARGS_PROGRESS in the arguments, so it survives the
     * system re-creating the fragment.
     */
    public static OnboardingInfoFragment newInstance(int percentage) {
        OnboardingInfoFragment frag = new OnboardingInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARGS_PROGRESS", percentage);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_onboarding_info, null);

        // Read from the device calendar each time the view is created, so the year list follows
        // the device clock.
        int currYear = Calendar.getInstance().get(Calendar.YEAR);

        ArrayAdapter<String> dataAdapter = createYearAdapter(currYear - YEARS_BACK);

        yearSpinner = (Spinner) view.findViewById(R.id.year_spinner);
        yearSpinner.setAdapter(dataAdapter);
        // Starts on the last entry; passing false skips the selection animation.
        yearSpinner.setSelection(dataAdapter.getCount() - 1, false);
        yearSpinner.setOnItemSelectedListener(new HighlightSpinnerOnClickListener(yearSpinner));
        int dropdownHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_spinner_dropdown_height);
        limitSpinnerDropdownHeight(yearSpinner, dropdownHeight);


        continueArrow = (ImageView) view.findViewById(R.id.continue_arrow);
        continueButton = (ViewGroup) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when no button is checked, which is how a
                // missing gender is detected. genderGroup and firstName are assigned further down
                // in onCreateView, and that is enough because clicks only arrive after it returns.
                int genderCheckedId = genderGroup.getCheckedRadioButtonId();
                String name = firstName.getText().toString();
                if (genderCheckedId == -1 || name == null || name.trim().isEmpty()) {
                    updateErrorMessages();
                } else {
                    // Also runs when both checks pass, so that error labels left from an earlier
                    // failed attempt are hidden before moving on.
                    updateErrorMessages();
                    OnboardingActivity activity = (OnboardingActivity) getActivity();
                    CreateUserJSON info = getInfo();
                    // The user info is handed over before next, so the following step already has
                    // it.
                    activity.updateUserInfo(info);
                    activity.next();
                }
            }
        });

        genderGroup = (RadioGroup) view.findViewById(R.id.gender_group);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dismissKeyboard();
            }
        });

        firstName = (TextView) view.findViewById(R.id.first_name);
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        View signIn = view.findViewById(R.id.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnboardingActivity activity = (OnboardingActivity) getActivity();
                activity.trackEvent(getString(R.string.analytics_onboarding_already_have_account));
                startMainActivity();
            }
        });

        enableContinueButton();
        return view;
    }

    @NonNull
    private CreateUserJSON getInfo() {
        CreateUserJSON info = new CreateUserJSON();
        int radioId = genderGroup.getCheckedRadioButtonId();
        if (radioId == R.id.male) {
            info.gender = getString(R.string.onboarding_submit_male);
        } else if (radioId == R.id.female) {
            info.gender = getString(R.string.onboarding_submit_female);
        } else if (radioId == R.id.other) {
            info.gender = getString(R.string.onboarding_submit_other);
        }

        // Spinner entries are strings, so the selection is parsed back into the integer birth
        // year.
        String yearStr = (String) yearSpinner.getSelectedItem();
        Integer year = Integer.valueOf(yearStr);
        info.birth_year = year;

        // Trimmed so that spaces around the name are not submitted, matching the trim used by the
        // blank-name check.
        info.first_name = firstName.getText().toString().trim();
        return info;
    }

    /**
     * Called at the end of onCreateView, so the button starts out enabled and the field checks
     * happen on click.
     */
    public void enableContinueButton() {
        setEnabled(continueButton, true);
        continueArrow.setImageResource(R.drawable.onboarding_white_arrow_25);
    }

    /**
     * Re-reads both fields itself instead of taking results from the caller. getView is null
     * before the view exists or after it has been destroyed, and then no label changes.
     */
    public void updateErrorMessages() {
        int gender = genderGroup.getCheckedRadioButtonId();
        String name = firstName.getText().toString();

        View view = getView();
        if (view != null) {
            if (gender == -1) {
                view.findViewById(R.id.gender_error).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.gender_error).setVisibility(View.GONE);
            }

            if (name == null || name.trim().isEmpty()) {
                view.findViewById(R.id.name_error).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.name_error).setVisibility(View.GONE);
            }
        }
    }
}
