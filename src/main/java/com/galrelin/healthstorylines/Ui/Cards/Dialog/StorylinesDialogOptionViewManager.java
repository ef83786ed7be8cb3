/*
 * Fills in a single option detail view: icon background, name, and the back, edit and delete
 * buttons. There are two extra entry points. One first adds a formatted time and an edit-text
 * button; the other first shows a text value on the icon. Both then delegate to initialize for the
 * shared setup.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class StorylinesDialogOptionViewManager {

    /**
     * The listener is typed as the base interface. The edit-text press is forwarded only when the
     * object also implements StorylinesDialogMoodOptionListener; otherwise the button does
     * nothing.
     */
    public static <T extends StorylinesDialogOptionListener> void initializeMood(View root, Context context, Drawable background, String name, T listener, String timeStamp) {
        String timeFormat = context.getString(R.string.card_time_format_simple);
        // The timestamp is formatted with the simple card time pattern taken from string
        // resources.
        String formattedDate = DialogHelper.formatDate(timeStamp, timeFormat);
        TextView time = root.findViewById(R.id.time);
        time.setText(formattedDate);
        View editTextButton = root.findViewById(R.id.edit_text_button);
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && listener instanceof StorylinesDialogMoodOptionListener) {
                    StorylinesDialogMoodOptionListener l = (StorylinesDialogMoodOptionListener) listener;
                    l.editTextButtonPressed();
                }
            }
        });
        initialize(root, background, name, listener);
    }

    public static <T extends StorylinesDialogOptionListener> void initializeWithValue(View root, Drawable background, String name, T listener, String value) {
        // R.id.icon must be a TextView here. initialize then sets the background on this same
        // view, so the value text is drawn over the supplied drawable.
        TextView symptomTextView = root.findViewById(R.id.icon);
        symptomTextView.setText(value);
        initialize(root, background, name, listener);
    }

    public static <T extends StorylinesDialogOptionListener> void initialize(View root, Drawable background, String name, T listener) {
        View icon = root.findViewById(R.id.icon);
        TextView func = root.findViewById(R.id.name);
        View closeButton = root.findViewById(R.id.back_button);
        View editButton = root.findViewById(R.id.edit_button);
        View deleteButton = root.findViewById(R.id.delete_button);

        icon.setBackground(background);
        func.setText(name);

        // With a null listener the three buttons keep whatever click listeners they already had,
        // while the icon and name are still set.
        if(listener != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.backButtonPressed();
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.editButtonPressed();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.deleteButtonPressed();
                }
            });
        }
    }
}
