/*
 * Shows a mood check-in card: a 0–100 slider whose release point, or a tap on its minimum or
 * maximum end, picks the positive or negative set of mood answers, which then appear in a grid
 * dialog. Picking an option stores the matching Answer and moves the dialog to a comment step.
 * Submitting that comment sends the answer and optional text to the registered MoodCardListener.
 * setAnswers must run before any dialog opens, because the option arrays and answer lists are only
 * filled there.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog.GridOptionDialog;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Card;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardListener;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodCard extends Card implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Answer picked in the grid, held until the comment step finishes and it is passed on to the
	 * listener.
	 */
	private Answer mSelectedAnswer;
	private Collection<Answer> mAnswers;
	private GridOptionDialog mGridOptionDialog;
	/**
	 * positiveAnswers and positiveOptions share indices, as do the negative pair, so a grid index
	 * maps straight back to its Answer.
	 */
	private List<Answer> positiveAnswers;
	private List<Answer> negativeAnswers;
	private String[] positiveOptions;
	private String[] negativeOptions;

	private SeekBar mSeekBar;
	private View mMin;
	private View mMax;

	private MoodCardListener mListener;

	public MoodCard(Context context) {
		super(context);
		init();
	}

	public MoodCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setDividerVisibility(View.GONE);

		mMin = findViewById(R.id.symptoms_slider_minimum);
		mMax = findViewById(R.id.symptoms_slider_maximum);

		// Tapping an end moves the slider to that extreme and opens the matching set: minimum
		// gives negative moods, maximum gives positive ones.
		mMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSeekBar.setProgress(0);
				showDialog(false);
			}
		});

		mMax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSeekBar.setProgress(100);
				showDialog(true);
			}
		});

		mSeekBar = (SeekBar) findViewById(R.id.symptoms_slider_seek_bar);

		mSeekBar.setMax(100);
		// The slider starts at the midpoint, so releasing it untouched counts as positive (50 >
		// 45).
		mSeekBar.setProgress(50);

		mSeekBar.setOnSeekBarChangeListener(this);


	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A release above 45 gives the positive set: 46 is positive, 45 and below are negative.
		showDialog(seekBar.getProgress() > 45);
	}

	public void setListener(MoodCardListener listener) {
		mListener = listener;
	}

	private void showDialog(boolean mood) {
		// A dialog that is still showing is kept rather than replaced, so repeated slider releases
		// do not stack dialogs.
		if (mGridOptionDialog == null || !mGridOptionDialog.isShowing()) {
			createDialog(mood);
			mGridOptionDialog.show();
		}
	}

	private void createDialog(final boolean mood) {
		mGridOptionDialog = new GridOptionDialog(getContext(), false);
		mGridOptionDialog.setListener(new GridOptionDialog.CardDialogListOptionListener() {

			@Override
			public void onOptionSelected(int optionIndex) {
				if (mood) {
					// Relies on the index matching the order of the options array passed to
					// setContent below.
					mSelectedAnswer = positiveAnswers.get(optionIndex);
				} else {
					mSelectedAnswer = negativeAnswers.get(optionIndex);
				}
				mGridOptionDialog.gotToCommentResponseView();
			}

			@Override
			public void onSkip() {

			}

			@Override
			public void onTextInput(String input) {
				if (mListener != null) {
					// An empty comment is sent as null; the dialog closes only when a listener is
					// set.
					mListener.onActionCompleted(mSelectedAnswer, input.equals("")?null:input);
					mGridOptionDialog.dismiss();
				}
			}
		});
		mGridOptionDialog.setContent(
			mood ? positiveOptions : negativeOptions,
			R.color.tool_color_1,
			mood ? getResources().getString(R.string.positive) : getResources().getString(R.string.negative),
			getResources().getString(R.string.mood_dialog_message),
			mood ? R.drawable.mood_positive : R.drawable.mood_negative,
			getContext().getString(R.string.dialog_mood_comment_hint));
		// Key 0 is mapped to the neutral mood drawable for the dialog's resource lookup.
		Map<Integer, Integer> resourceMap = new HashMap<>();
		resourceMap.put(0, R.drawable.mood_neutral);
		mGridOptionDialog.setResourceMap(resourceMap);
	}

	@Override
	public View getContent() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the caller attaches the returned view.
		View contentView = inflater.inflate(R.layout.mood_card, null, true);
		return contentView;
	}

	public void setAnswers(Collection<Answer> answers) {
		// Answers are sorted first, so both filtered lists and their option labels keep that
		// order.
		mAnswers = MoodsHelper.getSortedAnswers(answers);
		positiveAnswers = MoodsHelper.getPositiveMoods(mAnswers, true);
		positiveOptions = new String[positiveAnswers.size()];
		for (int i = 0; i < positiveAnswers.size(); i++) {
			positiveOptions[i] = positiveAnswers.get(i).getAnswer_text();
		}
		negativeAnswers = MoodsHelper.getNegativeMoods(mAnswers, true);
		negativeOptions = new String[negativeAnswers.size()];
		for (int i = 0; i < negativeAnswers.size(); i++) {
			negativeOptions[i] = negativeAnswers.get(i).getAnswer_text();
		}
	}
}
