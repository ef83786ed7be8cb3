/*
 * Hooks a detailed mood grid and its back and cancel buttons to a listener. One click handler is
 * handed to the helper for both grid columns. It turns a tapped item's tag into a mood id and
 * reports that id with the content type fixed at setup.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

import android.view.View;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;

public class DetailedMoodSelectionViewManager {

    public static void initialize(View detailedMoodSelectionLayout,
                                  final DetailedMoodSelectionViewListener listener,
                                  final MoodDialog.MoodDialogContentType contentType) {
        View leftColumn = detailedMoodSelectionLayout.findViewById(R.id.grid_left);
        View rightColumn = detailedMoodSelectionLayout.findViewById(R.id.grid_right);

        // A single handler instance serves both columns, so an item's identity comes only from its
        // view tag.
        final View.OnClickListener gridItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object dataObject = view.getTag();
                // Items whose tag is not a Long are ignored and produce no callback; this includes
                // untagged views, whose tag is null.
                if (!(dataObject instanceof Long)) return;
                Long detailedMoodId = (Long) dataObject;
                listener.onDetailedMoodSelected(detailedMoodId, contentType);
            }
        };

        DialogHelper.setGridItemListener(leftColumn, gridItemListener);
        DialogHelper.setGridItemListener(rightColumn, gridItemListener);

        View backButton = detailedMoodSelectionLayout.findViewById(R.id.dialog_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackButtonPressed();
            }
        });

        View cancelButton = detailedMoodSelectionLayout.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelButtonPressed();
            }
        });
    }

}
