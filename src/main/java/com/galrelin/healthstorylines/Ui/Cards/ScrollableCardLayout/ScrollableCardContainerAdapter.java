/*
 * Shows a vertical list whose first positions are onboarding tips and whose later positions are
 * card containers for medication, symptom and mood quests, so each container index is the adapter
 * position minus the onboarding count. Each container holder gets a listener that forwards
 * completion, postponement, web view and expand events to the AdapterListener, and on completion
 * or postponement removes the matching card or objective from the item list. Card views are pooled
 * per kind: recycling a holder pushes its cards onto a stack, and later containers pop from it
 * before building new ones. Onboarding tips come from resource arrays, filtered by
 * SharedPreferences flags that a dismissal clears.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Cards.Onboarding.OnboardingCard;
import com.galrelin.healthstorylines.Ui.Cards.Onboarding.OnboardingItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationCard;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationCardContainer;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationCardContainerItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.MoodCard;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.MoodCardContainer;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.MoodCardContainerItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardContainerListener;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Symptom.SymptomCard;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Symptom.SymptomCardContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ScrollableCardContainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Quest titles that getItemViewType and onBindViewHolder compare against getQuestTitle(); both
     * mood titles map to the one MOOD view type.
     */
    public static final String MOOD = "Daily Mood";
    public static final String MOODS = "Daily Moods";

    public static final String MEDICATION = "Medication Tracker";
    public static final String SYMPTOM = "Symptom Tracker";
    private final Context mContext;
    /**
     * Occupies adapter positions 0 to size-1, so its size is the offset subtracted from every
     * position before indexing mCardContainerItems.
     */
    private List<OnboardingItem> onboardingItemList = new ArrayList<>();

    /**
     * Filled only by recycleViewHolder and drained only by the container listeners' card getters,
     * so card views are handed from recycled holders to new ones.
     */
    private Stack<MedicationCard> mMedicationCardViewPool = new Stack<>();
    private Stack<SymptomCard> mSymptomCardViewPool = new Stack<>();
    private Stack<MoodCard> mMoodCardViewPool = new Stack<>();

        private AdapterListener mListener ;
    /**
     * Built by the constructor and changed by remove and contentToggled; the caller's list is
     * never touched.
     */
    private List<CardContainerItem> mCardContainerItems = new ArrayList<>();

    /**
     * A new item is built from each input through the constructor of its own subtype, so a
     * medication entry stays a MedicationCardContainerItem, which onBindViewHolder later casts to.
     */
    public ScrollableCardContainerAdapter(List<CardContainerItem> cardContainerItemObjectives, AdapterListener listener, Context context) {
        for (CardContainerItem item : cardContainerItemObjectives) {
            if (item instanceof MedicationCardContainerItem) {
                mCardContainerItems.add(new MedicationCardContainerItem((MedicationCardContainerItem) item));
            } else if (item instanceof MoodCardContainerItem) {
                mCardContainerItems.add(new MoodCardContainerItem((MoodCardContainerItem) item));
            } else {
                mCardContainerItems.add(new CardContainerItem(item));
            }
        }
        this.mListener = listener;
        mContext = context;
        // Must come after mContext is set, since it reads resources and preferences through that
        // context.
        initializeOnboarding();
    }
    @Override
    public int getItemViewType(int position) {
        int val = -1;
        if ((position >= 0) && (position < onboardingItemList.size())) {
            val = CardContainerType.ONBOARDING.getValue();
        } else {
            int containerIndex = position - onboardingItemList.size();
            CardContainerItem item = mCardContainerItems.get(containerIndex);
            if (item != null && item.getQuest() != null && item.getQuestTitle() != null) {
                switch (item.getQuestTitle()) {
                    case MEDICATION:
                        val = CardContainerType.MEDICATION.getValue();
                        break;
                    case SYMPTOM:
                        val = CardContainerType.SYMPTOM.getValue();
                        break;
                    case MOOD:
                        val = CardContainerType.MOOD.getValue();
                        break;
                    case MOODS:
                        val = CardContainerType.MOOD.getValue();
                        break;
                }
            }
        }
        return val;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == CardContainerType.MEDICATION.getValue()) {
            View v = MedicationCardContainer.getView(parent);
            // The container is captured by the listener. getAdapterPosition is read when a
            // callback fires, not here, because positions shift as cards are removed.
            final MedicationCardContainer medicationCardContainer = new MedicationCardContainer(v);
            MedicationCardContainer.MedicationCardContainerListener medicationCardContainerListener = new MedicationCardContainer.MedicationCardContainerListener() {
                @Override
                public void onCardCompletion(Quest quest, Reminder reminder, Objective objective, Entry entry) {
                    // The outer listener hears of the completion before the card is removed, so
                    // the progress list that opens when the last card goes holds its answer.
                    mListener.onMedicationCardCompleted(quest, reminder, objective, entry);
                    remove(medicationCardContainer.getAdapterPosition(), quest, objective, reminder);
                }

                @Override
                public void postponeMedicationReminder(int fdiffMin, Reminder reminder, Quest quest, Objective objective) {
                    // Here the card is removed before the outer listener hears of the
                    // postponement, the reverse of the completion order above.
                    remove(medicationCardContainer.getAdapterPosition(), quest, objective, reminder);
                    mListener.postponeMedicationReminder(fdiffMin, reminder, quest, objective);
                }

                @Override
                public MedicationCard getMedicationReminderCard() {
                    // A popped card is returned as it is, with no content set here, while a
                    // symptom card gets its objective on reuse.
                    MedicationCard medicationCard = null;
                    if (mMedicationCardViewPool.size() > 0) {
                        medicationCard = mMedicationCardViewPool.pop();
                    } else {
                        medicationCard = new MedicationCard(parent.getContext());
                    }
                    return medicationCard;
                }

                @Override
                public void showWebView(String urlExtra) {
                    mListener.showWebViewForTool(urlExtra);
                }

                @Override
                public void onContentToggled(View child, CardContainerItem item, boolean isExapnded) {
                    contentToggled(child, item, isExapnded);
                }
            };
            medicationCardContainer.setListener(medicationCardContainerListener);
            vh = medicationCardContainer;
        } else if (viewType == CardContainerType.SYMPTOM.getValue()) {
            View v = SymptomCardContainer.getView(parent);
            final SymptomCardContainer symptomCardContainer = new SymptomCardContainer(v);
            SymptomCardContainer.SymptomCardContainerListener symptomCardContainerListener = new SymptomCardContainer.SymptomCardContainerListener() {
                @Override
                public void onCardCompletion(Quest quest, Objective objective, Entry entry) {
                    mListener.onSymptomCardCompleted(quest, objective, entry);
                    remove(symptomCardContainer.getAdapterPosition(), quest, objective);
                }

                @Override
                public SymptomCard getSymptomCard(Objective objective) {
                    SymptomCard symptomCard = null;
                    if (mSymptomCardViewPool.size() > 0) {
                        // A pooled card takes the objective it will show.
                        symptomCard = mSymptomCardViewPool.pop();
                        symptomCard.setObjective(objective);
                    } else {
                        symptomCard = new SymptomCard(parent.getContext(), objective);
                    }
                    return symptomCard;
                }

                @Override
                public void showWebView(String urlExtra) {
                    mListener.showWebViewForTool(urlExtra);
                }

                @Override
                public void onContentToggled(View child, CardContainerItem item, boolean isExapnded) {
                    contentToggled(child, item, isExapnded);
                }
            };
            symptomCardContainer.setListener(symptomCardContainerListener);
            vh = symptomCardContainer;
        } else if (viewType == CardContainerType.MOOD.getValue()) {
            View v = MoodCardContainer.getView(parent);
            final MoodCardContainer moodCardContainer = new MoodCardContainer(v);
            MoodCardContainerListener moodCardContainerListener = new MoodCardContainerListener() {
                @Override
                public void onCardCompletion(Quest quest, Objective objective, Entry entry) {
                    // The position is read before the outer listener runs, so remove gets the
                    // holder position as it was when the card completed.
                    int position = moodCardContainer.getAdapterPosition();
                    mListener.onMoodCardCompleted(quest, objective, entry);
                    remove(position, quest, objective);

                }

                @Override
                public MoodCard getMoodCard() {
                    MoodCard moodCard = null;
                    if (mMoodCardViewPool.size() > 0) {
                        moodCard = mMoodCardViewPool.pop();
                    } else {
                        moodCard = new MoodCard(parent.getContext());
                    }
                    return moodCard;
                }

                @Override
                public void showWebView(String urlExtra) {

                }

                @Override
                public void onContentToggled(View child, CardContainerItem item, boolean isExapnded) {
                    contentToggled(child, item, isExapnded);
                }
            };
            moodCardContainer.setListener(moodCardContainerListener);
            vh = moodCardContainer;
        } else if (viewType == CardContainerType.ONBOARDING.getValue()) {
            // Dismissal stores false under the tip's title, which initializeOnboarding reads next
            // time to skip that tip. Because tips fill the first positions, the list index found
            // by indexOf is also the adapter position passed to notifyItemRemoved.
            SharedPreferences sharedPref = parent.getContext().getSharedPreferences(parent.getContext().getString
                    (R.string
                            .card_pref), Context.MODE_PRIVATE);
            OnboardingCard onboardingCard = new OnboardingCard(OnboardingCard.getView(parent));
            onboardingCard.setListener(new OnboardingCard.OnboardingCardListener() {
                @Override
                public void onDoneListener(OnboardingItem item) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(item.getTitle(), false);
                    editor.apply();
                    int index = onboardingItemList.indexOf(item);
                    onboardingItemList.remove(index);
                    notifyItemRemoved(index);
                }
            });
            vh = onboardingCard;
        }
        if (vh == null) {
            // Items with no known type are shown as an empty placeholder view.
            vh = new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Onboarding positions index the tip list directly, while container positions are shifted
        // by the tip count. A container is bound only when its kind matches the item title, and
        // every item titled MEDICATION must be a MedicationCardContainerItem or the cast throws.
        if (holder instanceof OnboardingCard) {
            OnboardingItem item = onboardingItemList.get(position);
            OnboardingCard onboardingCard = (OnboardingCard) holder;
            onboardingCard.setContent(item);
        } else if (holder instanceof MedicationCardContainer || holder instanceof SymptomCardContainer
                || holder instanceof MoodCardContainer) {
            int containerIndex = position - onboardingItemList.size();
            CardContainerItem item = mCardContainerItems.get(containerIndex);
            String title = item.getQuestTitle();
            if (holder instanceof MedicationCardContainer && title.equals(MEDICATION)) {
                final MedicationCardContainer cardContainer = (MedicationCardContainer) holder;
                MedicationCardContainerItem cardContainerItem = (MedicationCardContainerItem) item;
                cardContainer.setItem(cardContainerItem);
            } else if (holder instanceof SymptomCardContainer && title.equals(SYMPTOM)) {
                SymptomCardContainer cardContainer = (SymptomCardContainer) holder;
                cardContainer.setItem(item);
            } else if (holder instanceof MoodCardContainer && (title.equals(MOOD) || title.equals(MOODS))) {
                MoodCardContainer cardContainer = (MoodCardContainer) holder;
                cardContainer.setItem(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Tips and containers together; the placeholder positions with unknown titles count as
        // well.
        return mCardContainerItems.size() + onboardingItemList.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleViewHolder(holder);
    }

    /**
     * when a content of card is toggled
     */
    private void contentToggled(View child, CardContainerItem item, boolean isExpanded) {
        if (mCardContainerItems.contains(item)) {
            CardContainerItem containerItem = mCardContainerItems.get(mCardContainerItems.indexOf(item));
            containerItem.setExpanded(isExpanded);
        }
        if (isExpanded) {
            mListener.scrollView(child.getY(), child.getY() + child.getHeight());
        } else {
            mListener.onContentHeightChange(false);
        }
    }

    /**
     * remove the matching card, or only its objective when the card holds several
     */
    private void remove(int position, Quest quest, Objective objective) {
        // A null reminder makes the medication time test in the four-argument form pass for every
        // item.
        remove(position, quest, objective, null);
    }

    /**
     * An item matches when its quest equals the given quest, it holds the objective's remote id,
     * and, for a medication item with a reminder, its medication time equals
     * reminder.legacyGetTime(); every item must have a non-null quest. A matching item with one
     * objective or a mood title is dropped whole and notified at the caller's adapter position,
     * not at i, since positions include the onboarding offset: with 2 tips, item 1 sits at
     * position 3. Otherwise only the objective is removed, with no adapter notification. Each
     * match reports a height change.
     */
    private void remove(int position, Quest quest, Objective objective, Reminder reminder) {
        for (int i = 0; i < mCardContainerItems.size(); i++) {
            if (mCardContainerItems.get(i).getQuest().equals(quest)) {
                if (mCardContainerItems.get(i).containsObjectiveId(objective.getRemote_id()) &&
                        (reminder == null || !(mCardContainerItems.get(i) instanceof MedicationCardContainerItem) || ((MedicationCardContainerItem) mCardContainerItems.get(i)).getMedicationTime() == reminder.legacyGetTime())) {
                    if (mCardContainerItems.get(i).getObjectiveCount() == 1 || mCardContainerItems.get(i).getQuestTitle()
                            .equals(MOODS) || mCardContainerItems.get(i).getQuestTitle().equals
                            (MOOD)) {
                        mCardContainerItems.remove(i);
                        notifyItemRemoved(position);
                    } else {
                        mCardContainerItems.get(i).removeObjective(objective.getRemote_id());
                    }
                    mListener.onContentHeightChange(true);
                }

            }
        }

    }

    /**
     * returns the card views of a recycled container to their pools
     */
    private void recycleViewHolder(RecyclerView.ViewHolder holder) {
        // Each container's static recycleViews hands back its card views; only views of that
        // container's card class are pushed, and null or empty lists add nothing.
        if (holder instanceof MedicationCardContainer) {
            List<View> cardViews = MedicationCardContainer.recycleViews((MedicationCardContainer) holder);
            if (cardViews != null && cardViews.size() > 0) {
                for (View v : cardViews) {
                    if (v instanceof MedicationCard) {
                        mMedicationCardViewPool.add((MedicationCard) v);
                    }
                }

            }
        } else if (holder instanceof SymptomCardContainer) {
            List<View> cardViews = SymptomCardContainer.recycleViews((SymptomCardContainer) holder);
            if (cardViews != null && cardViews.size() > 0) {
                for (View v : cardViews) {
                    if (v instanceof SymptomCard) {
                        mSymptomCardViewPool.add((SymptomCard) v);
                    }
                }
            }
        } else if (holder instanceof MoodCardContainer) {
            List<View> cardViews = MoodCardContainer.recycleViews((MoodCardContainer) holder);
            if (cardViews != null && cardViews.size() > 0) {
                for (View v : cardViews) {
                    if (v instanceof MoodCard) {
                        mMoodCardViewPool.add((MoodCard) v);
                    }
                }
            }
        }
    }

    private void initializeOnboarding() {
        // A title with no stored flag defaults to true, so every tip shows until dismissed.
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.card_pref), Context
                .MODE_PRIVATE);
        String[] title = mContext.getResources().getStringArray(R.array.card_onboarding_titles);
        String[] message = mContext.getResources().getStringArray(R.array.card_onboarding_messages);
        TypedArray images = mContext.getResources().obtainTypedArray(R.array.card_onboarding_images);
        // The three arrays are read by the same index, so the message and image arrays must be at
        // least as long as the title array; a missing image id becomes -1.
        for (int i = 0; i < title.length; i++) {
            if (sharedPref.getBoolean(title[i], true)) {
                OnboardingItem item = new OnboardingItem();
                item.setTitle(title[i]);
                item.setMessage(message[i]);
                item.setImageResource(images.getResourceId(i,-1));
                onboardingItemList.add(item);
            }
        }
        // The TypedArray is released once its resource ids have been copied into the items.
        images.recycle();
    }

    /**
     * Integer view types passed between getItemViewType and onCreateViewHolder; the -1 used for
     * unknown titles matches no constant and yields the placeholder holder.
     */
    public enum CardContainerType {
        MEDICATION(100),
        SYMPTOM(101),
        MOOD(102),
        ONBOARDING(103);
        private final int value;

        private CardContainerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Implemented by the host of the list. onContentHeightChange gets true after a removal and
     * false after a collapse, and scrollView gets the expanded child's top and bottom y.
     */
    public interface AdapterListener {
        void onContentHeightChange(boolean increased);
        void scrollView(float newY,float parentHeight);
        void showWebViewForTool(String url);
        void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry);
        void postponeMedicationReminder(int fdiffMin, Reminder reminder, Quest quest, Objective objective);
        void onMoodCardCompleted(Quest quest, Objective objective, Entry entry);
        void onSymptomCardCompleted(Quest quest, Objective objective, Entry entry);
    }


}
