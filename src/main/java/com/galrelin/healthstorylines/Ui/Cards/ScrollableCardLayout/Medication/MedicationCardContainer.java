package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.AddCardsView;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainer;

import java.util.List;

/**
 * Holds one MedicationCard per medication due at the item's reminder time, plus a footer that
 * opens the tool web view. Taking or skipping saves today's entry, carrying the reminder time, so
 * that the reminder is not offered again today; postponing hands the minutes to the listener.
 */
public class MedicationCardContainer extends CardContainer<MedicationCardContainerItem> {
    private Context mContext;
    private View mItemView;
    private MedicationCardContainerListener mListener;
    private MedicationCardContainerItem mCardContainerItem;

    public MedicationCardContainer(View view) {
        super(view);
        mItemView = view;
        mContext = view.getContext();

        AddCardsView cardsView = new AddCardsView(mContext);
        cardsView.setText(mContext.getResources().getString(R.string.add_medication_container));
        cardsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolWebView();
            }
        });
        setFooter(cardsView);
    }

    @Override
    public void setItem(MedicationCardContainerItem item) {
        mCardContainerItem = item;

        int time = item.getMedicationTime();
        setReminderTime(time == -1 ? mContext.getString(R.string.no_reminder)
                : CardsHelper.getFormattedTime(CardsHelper.getReminderDateString(time), mContext));

        for (final Objective objective : item.getObjectives()) {
            MedicationCard card = mListener != null ? mListener.getMedicationReminderCard() : new MedicationCard(mContext);
            card.setContent(objective, item.getReminder(objective.getRemote_id()));
            card.setListener(new MedicationCard.MedicationCardListener() {
                @Override
                public void onTaken(MedicationCard card) {
                    complete(card, MedicationEntry.MedicationEntryStatus.TAKEN, null);
                }

                @Override
                public void onSkipped(MedicationCard card, String reason) {
                    complete(card, MedicationEntry.MedicationEntryStatus.SKIPPED, reason);
                }

                @Override
                public void onPostponed(MedicationCard card, int minutes) {
                    if (mListener != null) {
                        mListener.postponeMedicationReminder(minutes, card.getReminder(), mCardContainerItem.getQuest(), objective);
                    }
                    removeCard(card);
                }
            });
            addView(card);
        }

        setContainerExpanded(item.isExpanded(), false);
    }

    private void complete(MedicationCard card, MedicationEntry.MedicationEntryStatus status, String reason) {
        Objective objective = card.getObjective();
        MedicationEntry entry = new MedicationEntry(objective.getRemote_id(), status, reason,
                CardsHelper.getReminderDateString(mCardContainerItem.getMedicationTime()));
        ResponseSyncHelper.saveDailyResponse(mContext, objective, entry, ResponseSyncHelper.getTodayDateString());
        if (mListener != null) {
            mListener.onCardCompletion(mCardContainerItem.getQuest(), card.getReminder(), objective, entry);
        }
        removeCard(card);
    }

    public void setListener(MedicationCardContainerListener listener) {
        mListener = listener;
    }

    public interface MedicationCardContainerListener extends CardContainer.CardContainerListener {
        void onCardCompletion(Quest quest, Reminder reminder, Objective objective, Entry entry);
        void postponeMedicationReminder(int minutes, Reminder reminder, Quest quest, Objective objective);
        MedicationCard getMedicationReminderCard();
    }

    private void showToolWebView() {
        if (mListener != null && mCardContainerItem != null && mCardContainerItem.getQuest() != null) {
            Quest quest = mCardContainerItem.getQuest();
            mListener.showWebView(CardContainer.getFormattedUrl(quest.getCategory_name(), quest.getRemote_id(), mContext));
        }
    }

    @Override
    public String getContainerTypeName(Context context) {
        return context.getString(R.string.medication);
    }

    @Override
    public int getColor() {
        return R.color.tool_color_3;
    }

    @Override
    public void onContentToggled(boolean expanded) {
        if (mListener != null) {
            mListener.onContentToggled(mItemView, mCardContainerItem, expanded);
        }
    }

    @Override
    public void onEditButtonClicked() {
        showToolWebView();
    }

    /**
     * Returns the container's views recycled under MedicationCard's simple class name.
     */
    public static List<View> recycleViews(MedicationCardContainer viewHolder) {
        return viewHolder.recycleViews(MedicationCard.class.getSimpleName());
    }
}
