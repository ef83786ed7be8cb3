/*
 * Shows a titleless dialog whose top message has its "100%" text drawn in the primary color at 1.5
 * times the normal size. It has one button that dismisses it. Both constructors go through init.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

/*
* Dialog displayed to user, when 100% of daily tasks is set to done
*/
public class ProgressCompleteDialog extends Dialog {

    private TextView mMessage;
    private View mButton;

    public ProgressCompleteDialog(Context context) {
        super(context);
        init();
    }

    public ProgressCompleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complete);
        String topMessage = getContext().getString(R.string.dialog_complete_top_message);
        // The string resource must contain "100%", since a missing match gives -1 as the span
        // start. For "You hit 100% today" the index is 8, so both spans cover 8 to 12, the four
        // characters of "100%".
        int colorStartIndex = topMessage.indexOf("100%");

        SpannableString topMessageSpan = new SpannableString(topMessage);
        topMessageSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.myPrimaryColor)), colorStartIndex, colorStartIndex + 4, 0);
        topMessageSpan.setSpan(new RelativeSizeSpan(1.5f), colorStartIndex, colorStartIndex + 4, 0);

        mMessage = (TextView) findViewById(R.id.topMessage);
        mMessage.setText(topMessageSpan);

        mButton = findViewById(R.id.gotIt);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Just Close the dialog
                dismiss();
            }
        });
    }
}
