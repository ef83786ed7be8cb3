/*
 * Shows a grid of mood options, each an image with a label, for one objective and reports the
 * tapped option to the dialog callback. The options are loaded once in onCreate from
 * ImageAnswerHelper, using the objective id from the fragment arguments. The inner adapter and the
 * click handler both read that same list by grid position. A tap enlarges the chosen cell and
 * fades the others, then after a delay builds a MultipleChoiceEntry and passes it to
 * mCallback.next, while the skip label passes null at once.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.Models.Native.ImageAnswerHelper;
import com.galrelin.healthstorylines.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseFragment;

import java.util.ArrayList;
import java.util.List;

public class HealthyMomentMoodFragment extends ResponseFragment {

    /**
     * Shared by ButtonAdapter and optionClicked, where a grid position is used directly as the
     * index, and replaced in setupMoods.
     */
    List<ImageAnswerHelper.ImageAnswer> mMoods = new ArrayList<>();
    public static final String ARGS_OBJECTIVE_ID = "ARGS_OBJECTIVE_ID";
    /**
     * Stays 0 when there are no arguments or the key is missing, and is copied into both the entry
     * and its answer.
     */
    private long mObjectiveId = 0;

    public HealthyMomentMoodFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the list is filled before onCreateView hands it to the adapter.
        setupMoods();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthy_moment_mood, container, false);
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) view.findViewById(R.id.healthy_moment_mood_grid_view);

        gridView.setExpanded(true);
        gridView.setFocusable(false);
        gridView.setAdapter(new ButtonAdapter(getActivity()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter count is mMoods.size(), so position is a valid index into mMoods.
                optionClicked(position);
            }
        });

        TextView skipButton = (TextView) view.findViewById(R.id.healthy_moment_mood_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null entry is the skip result; no answer is built.
                mCallback.next(null);
            }
        });
        return view;
    }

    private void setupMoods() {
        // Set up moods
        Bundle args = getArguments();
        if (args != null) {
            mObjectiveId = args.getLong(ARGS_OBJECTIVE_ID, 0);
        }
        mMoods = ImageAnswerHelper.setupImageAnswerList(getActivity(), mObjectiveId);
    }

    /**
     * The first call passes the guard, and every call then sets mDoubleTapPrevent, so later taps
     * are ignored until the delayed runnable clears it.
     */
    private void optionClicked(int position) {
        if (!mDoubleTapPrevent) {
            final ImageAnswerHelper.ImageAnswer moodOption = mMoods.get(position);
            View view = getView();
            if (view != null) {
                final ExpandableHeightGridView gridView = ((ExpandableHeightGridView) getView().findViewById(R.id.healthy_moment_mood_grid_view));
                View theView = gridView.getChildAt(position);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enlarge);
                // Fill-after keeps the chosen cell enlarged, and the others faded, until the entry
                // is sent.
                anim.setFillAfter(true);
                theView.startAnimation(anim);

                for (int c = 0; c < gridView.getChildCount(); c++) {
                    if (c != position) {
                        View buttonView = gridView.getChildAt(c);
                        // Every other cell fades from full to half opacity over the selection
                        // duration.
                        anim = new AlphaAnimation(1.0f, 0.5f);
                        anim.setFillAfter(true);
                        anim.setDuration(getResources().getInteger(R.integer.healthy_moment_selection_duration));
                        buttonView.startAnimation(anim);
                    }
                }
                Runnable r = new Runnable() {
                    public void run() {
                        Entry entry = new MultipleChoiceEntry();
                        EntryAnswer answer = new EntryAnswer();
                        answer.setObjective_remote_id(mObjectiveId);
                        // The answer's remote id is the mood's id, tying the chosen option to the
                        // objective.
                        answer.setRemote_id(moodOption.id);
                        // Text holds the id as a string and value holds the same id narrowed to
                        // int.
                        entry.setObjective_remote_id(mObjectiveId)
                                .setText(String.valueOf(moodOption.id))
                                .setValue((int) moodOption.id)
                                .addAnswer(answer);
                        // Cleared just before the entry is handed on, so the fragment accepts taps
                        // again if it is shown again.
                        mDoubleTapPrevent = false;
                        mCallback.next(entry);
                    }
                };
                // Waits twice the selection duration, so the fade ends before the entry is sent;
                // for example, a 300 ms duration gives a 600 ms delay.
                gridView.postDelayed(r, getResources().getInteger(R.integer.healthy_moment_selection_duration) * 2);
            }
        }
        mDoubleTapPrevent = true;
    }

    /**
     * getItem and getItemId return placeholders because selection is resolved by position through
     * mMoods, not through the adapter.
     */
    private class ButtonAdapter extends BaseAdapter {

        private Context mContext;

        public ButtonAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mMoods.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            ImageAnswerHelper.ImageAnswer mood = mMoods.get(position);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only a freshly inflated cell is filled and animated; a recycled convertView is
            // returned with the label, image and animation it was built with.
            if (convertView == null) {
                grid = inflater.inflate(R.layout.mood_grid_item, null);
                TextView textView = (TextView) grid.findViewById(R.id.mood_grid_item_text);
                ImageView imageView = (ImageView) grid.findViewById(R.id.mood_grid_item_image);
                textView.setText(mood.label);
                Bitmap moodBitmap = mMoods.get(position).bitmap;
                if (moodBitmap != null) {
                    BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), moodBitmap);

                    // setBackground exists from API 16; older devices use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        imageView.setBackground(bd);
                    } else {
                        imageView.setBackgroundDrawable(bd);
                    }
                }

                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom);
                anim.setFillAfter(true);
                // Entries are staggered by position; for example, a start offset of 100 and an
                // item offset of 50 make item 3 start at 250 ms.
                anim.setStartOffset(getResources().getInteger(R.integer.healthy_moment_entry_start_offset) + getResources().getInteger(R.integer.healthy_moment_entry_item_offset) * position);
                grid.startAnimation(anim);



            } else {
                grid = convertView;
            }
            return grid;
        }
    }



}
