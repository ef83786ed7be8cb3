/*
 * Base fragment for the onboarding screens. It binds a RoboSpice SpiceManager to the fragment's
 * start and stop, and on every resume pushes the percentage stored under ARGS_PROGRESS in its
 * arguments to the progress bar. It also gives subclasses shared helpers for leaving onboarding,
 * showing the loading overlay, building year spinners and popup lists, and checking connectivity.
 * The arguments Bundle must be set before the fragment resumes. The host must be an
 * OnboardingActivity, because the loading helpers cast to it.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

abstract public class OnboardingFragment extends Fragment {
    /**
     * Lower bound of every year list built by createYearAdapter.
     */
    public static final int MIN_YEAR = 1900;
    protected static final String ARGS_PROGRESS = "ARGS_PROGRESS";

    /**
     * Bound to the activity in onStart and released in onStop, so subclasses should issue requests
     * only between those two calls.
     */
    protected SpiceManager mSpiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);

    /**
     * SRC_IN keeps the drawable's alpha and replaces its colour. Every visible pixel takes the
     * given colour and transparent areas stay transparent.
     */
    protected static Drawable getTintedDrawable(Context context, int drawableResId, int colorResId) {
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(drawableResId);
        int color = res.getColor(colorResId);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Silently does nothing before the view exists or when the layout has no progress_bar.
     */
    private void setProgress(int percentage) {
        View view = getView();
        if (view != null) {
            OnboardingProgress progress = (OnboardingProgress) view.findViewById(R.id.progress_bar);
            if (progress != null) {
                progress.setProgress(percentage);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // getArguments() must not be null here. A missing ARGS_PROGRESS key reads as 0, which
        // OnboardingProgress shows as an empty-remaining bar.
        setProgress(getArguments().getInt(ARGS_PROGRESS));
    }

    @Override
    public void onStop() {
        super.onStop();
        mSpiceManager.shouldStop();
    }

    protected void startMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP drops any activities above an existing MainActivity. Finishing the
            // onboarding activity afterwards keeps Back from returning to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            activity.finish();
        }
    }

    protected void dismissKeyboard() {
        KeyboardHelper.dismissKeyboard(getActivity());
    }

    /**
     * Only direct children are toggled. Views nested inside a child group keep their enabled
     * state.
     */
    protected void setEnabled(ViewGroup root, boolean enabled) {
        root.setEnabled(enabled);
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    protected void showLoading() {
        OnboardingActivity activity = (OnboardingActivity) getActivity();
        if (activity != null) {
            activity.showLoading();
        }
    }

    protected void hideLoading() {
        OnboardingActivity activity = (OnboardingActivity) getActivity();
        if (activity != null) {
            activity.hideLoading();
        }
    }

    protected ArrayAdapter<String> createYearAdapter() {
        // The current calendar year becomes the last entry, so the list grows by one each new
        // year.
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        return createYearAdapter(currYear) ;
    }

    /**
     * Builds an inclusive list of year strings from MIN_YEAR to maxYear. For example, maxYear 1902
     * gives "1900", "1901", "1902". A maxYear below 1900 gives an empty adapter.
     */
    protected ArrayAdapter<String> createYearAdapter(int maxYear) {
        List<String> list = new ArrayList<>();
        for (int i = MIN_YEAR; i <= maxYear; i++) {
            list.add(String.valueOf(i));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.onboarding_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.onboarding_spinner_dropdown_item);
        return dataAdapter;
    }

    protected void limitSpinnerDropdownHeight(Spinner spinner, int pixels) {
        // Spinner has no public API for the dropdown height, so its private popup is reached by reflection
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            // Any failure is swallowed, so the spinner just keeps its default dropdown height.
            // This covers a missing field, or a ClassCastException when the popup is not a
            // ListPopupWindow.
            popupWindow.setHeight(pixels);
        } catch (Throwable e) {
        }
    }

    /**
     * Inflates each string into the dropdown item layout and measures it unconstrained with
     * measure(0, 0). The popup is sized to the widest result, e.g. widths of 120 and 180 px give a
     * 180 px popup. The popup is white, anchored to the given view, and modal.
     */
    protected ListPopupWindow createList(View anchor, List<String> data) {
        int maxWidth = 0;
        for (String s : data) {
            TextView item = (TextView) View.inflate(getActivity(), R.layout.onboarding_spinner_dropdown_item, null);
            item.setText(s);
            item.measure(0, 0);
            maxWidth = Math.max(item.getMeasuredWidth(), maxWidth);
        }
        ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
        listPopupWindow.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.onboarding_spinner_dropdown_item, data));
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        listPopupWindow.setWidth(maxWidth);
        // setDropDownGravity exists only from API 19. Older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= 19) {
            listPopupWindow.setDropDownGravity(Gravity.RIGHT);
        }
        listPopupWindow.setModal(true);
        return listPopupWindow;
    }

    protected boolean isNetworkConnected() {
        // The application context is used, so this works even when the fragment is detached. Any
        // active network counts; it does not test whether that network actually reaches a server.
        ConnectivityManager cm = (ConnectivityManager) AndroidApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null);
    }

    protected void showNoInternetToast() {
        // getActivity() must be non-null here, or this call throws.
        Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.onboarding_no_internet), Toast.LENGTH_SHORT).show();
    }
}
