package com.galrelin.healthstorylines.Ui.Dialog.Medication;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderQueue;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;
import com.galrelin.healthstorylines.Ui.Dialog.HSDialogActivity;
import com.galrelin.healthstorylines.Ui.Dialog.HSDialogFragment;
import com.galrelin.healthstorylines.Ui.Dialog.HSPostponeFragment;

/**
 * Reminder dialog for a medication: took, skip (with a reason) or postpone; after an answer the
 * entry is saved and the medication's last days are shown.
 */
public class HSMedicationDialogActivity extends HSDialogActivity {

    private static final String TAG = HSMedicationDialogActivity.class.getSimpleName();

    public enum DialogContents {
        MEDICATION,
        MEDICATION_SKIP,
        MEDICATION_POSTPONE,
        MEDICATION_TAKEN_FOLLOWUP,
        MEDICATION_SKIP_FOLLOWUP
    }

    private String mMedicationName;
    private long mQuestId;
    private long mObjectiveId;
    private int mReminderTime;
    private MedicationEntry.MedicationEntryStatus mStatus = MedicationEntry.MedicationEntryStatus.TAKEN;
    private String mEntryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        mReminderId = extras.getInt(getString(R.string.notifications_action_extra_reminder_id), 0);
        mMedicationName = extras.getString(getString(R.string.notifications_action_extra_reminder_notes));
        mQuestId = extras.getInt(getString(R.string.notifications_action_extra_reminder_quest_id), -1);
        mObjectiveId = extras.getInt(getString(R.string.notifications_action_extra_reminder_objective_id), -1);
        mReminderTime = extras.getInt(getString(R.string.notifications_action_extra_reminder_time), -1);

        mDialogFragment = new HSDialogFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mDialogFragment, TAG)
                .commit();
        showContent(DialogContents.MEDICATION);
        ReminderQueue.getInstance().remove(mReminderId);
    }

    @Override
    public void onStop() {
        // As in the healthy moment dialog: only a stop with the screen on and unlocked means the
        // user left the dialog.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (pm.isScreenOn() && !km.inKeyguardRestrictedInputMode()) {
            ReminderQueue.getInstance().modalDialogDismissed();
        }
        super.onStop();
    }

    public void showContent(DialogContents contents) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (contents) {
            case MEDICATION:
                transaction.replace(R.id.dialog_fragment_content_container, new MedicationDoFragment(), MedicationDoFragment.TAG);
                mTitleStack.push(mMedicationName == null ? "" : mMedicationName);
                break;
            case MEDICATION_SKIP:
                transaction.replace(R.id.dialog_fragment_content_container, new HSMedicationSkipFragment(), HSMedicationSkipFragment.TAG)
                        .addToBackStack(null);
                mTitleStack.push(getString(R.string.medication_dialog_skip_header));
                break;
            case MEDICATION_POSTPONE:
                HSPostponeFragment postponeFragment = new HSPostponeFragment();
                postponeFragment.set15MinAction(postponeAction(HSPostponeFragment.BUTTON_15MIN));
                postponeFragment.set30MinAction(postponeAction(HSPostponeFragment.BUTTON_30MIN));
                postponeFragment.set60MinAction(postponeAction(HSPostponeFragment.BUTTON_60MIN));
                transaction.replace(R.id.dialog_fragment_content_container, postponeFragment, HSPostponeFragment.TAG)
                        .addToBackStack(null);
                mTitleStack.push(getString(R.string.postpone_dialog_header));
                break;
            default:
                // The follow-ups show where this medication stands over the last days.
                final HSMedicationHistoryFragment history = HSMedicationHistoryFragment.newInstance();
                fm.popBackStackImmediate();
                transaction.replace(R.id.dialog_fragment_content_container, history);
                transaction.commit();
                fm.executePendingTransactions();
                history.addMedication(mMedicationName, mObjectiveId, mQuestId, mStatus.getValue());
                TextView storylinesButton = (TextView) history.getView().findViewById(R.id.medication_history_storylines_button);
                storylinesButton.setText(AndroidApplication.getInstance().getMixPanelABTesting().medStorylineButton.get());
                storylinesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        history.goToMystorylines();
                    }
                });
                return;
        }
        transaction.commit();
    }

    private Runnable postponeAction(final int minutes) {
        return new Runnable() {
            @Override
            public void run() {
                postponeDialog(minutes);
            }
        };
    }

    /**
     * The reason the medication was skipped.
     */
    public void setMedicationEntryText(String text) {
        mStatus = MedicationEntry.MedicationEntryStatus.SKIPPED;
        mEntryText = text;
    }

    /**
     * Saves today's entry for the reminder, taken or skipped, and clears its notification.
     */
    public void saveResponse() {
        MedicationEntry entry = new MedicationEntry(mObjectiveId, mStatus, mEntryText,
                CardsHelper.getReminderDateString(mReminderTime));
        ResponseSyncHelper.saveDailyResponse(this, mQuestId, entry, ResponseSyncHelper.getTodayDateString());
        dismissNotification();
    }

    private void medicationTaken() {
        mStatus = MedicationEntry.MedicationEntryStatus.TAKEN;
        mEntryText = null;
        saveResponse();
        showContent(DialogContents.MEDICATION_TAKEN_FOLLOWUP);
    }

    /**
     * The first page: the medication with its took, skip and postpone buttons.
     */
    public static class MedicationDoFragment extends Fragment {
        static final String TAG = MedicationDoFragment.class.getSimpleName();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_medication_dialog_do, container, false);
            final HSMedicationDialogActivity activity = (HSMedicationDialogActivity) getActivity();
            ((TextView) view.findViewById(R.id.dialog_fragment_title)).setText(activity.mMedicationName);
            ((TextView) view.findViewById(R.id.dialog_fragment_subtitle))
                    .setText(CardsHelper.getFormattedTime(CardsHelper.getReminderDateString(activity.mReminderTime), activity));

            MedicationReminderCardButton took = (MedicationReminderCardButton) view.findViewById(R.id.medication_dialog_took);
            took.setColor(R.color.medication_taken, R.color.medication_taken);
            took.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.medicationTaken();
                }
            });
            MedicationReminderCardButton skip = (MedicationReminderCardButton) view.findViewById(R.id.medication_dialog_skip);
            skip.setColor(R.color.medication_skip, R.color.medication_skip);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showContent(DialogContents.MEDICATION_SKIP);
                }
            });
            MedicationReminderCardButton postpone = (MedicationReminderCardButton) view.findViewById(R.id.medication_dialog_postpone);
            postpone.setColor(R.color.medication_postpone, R.color.medication_postpone);
            postpone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showContent(DialogContents.MEDICATION_POSTPONE);
                }
            });
            return view;
        }
    }
}
