/*
 * A RecyclerView view holder for an invitation row. newItem inflates the row and finds its title
 * and subtitle views. bind fills those views by formatting two string resources with the data
 * item's invitation type, then makes the whole row tappable so it opens the add-objective screen.
 * The context given at construction supplies both the strings and the launch.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.InvitationDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.StorylinesAdapterHelper;

public class InvitationItem extends BaseItem {

    private final View mRootContainer;
    private final Context mContext;
    private final TextView mInvitationTitle;
    private final TextView mInvitationSubTitle;

    /**
     * Constructor for the item.
     *
     * @param rootContainer the top most view.
     */
    public InvitationItem(Context context, View rootContainer, TextView invitationTitle, TextView invitationSubTitle) {
        super(rootContainer);
        this.mContext = context;
        this.mRootContainer = rootContainer;
        this.mInvitationTitle = invitationTitle;
        this.mInvitationSubTitle = invitationSubTitle;
    }

    /**
     * Static factory method for the item.
     *
     * @param inflater the layout inflater.
     * @param parent the parent view for the item.
     * @return new item.
     */
    public static InvitationItem newItem( Context context, LayoutInflater inflater, ViewGroup parent) {
        // The row is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View dayContainer = inflater.inflate(R.layout.storylines_daily_invitation, parent, false);
        TextView titleTv = (TextView) dayContainer.findViewById(R.id.invitation_title);
        TextView subTitleTv = (TextView) dayContainer.findViewById(R.id.invitation_sub_title);
        return new InvitationItem(context, dayContainer, titleTv, subTitleTv);
    }

    /**
     * Binds the data to the item.
     *
     * @param invitationDataItem the data to bind.
     */
    public void bind( final InvitationDataItem invitationDataItem) {
        String title = mContext.getString(R.string.storylines_daily_invitation_title);
        String subTitle = mContext.getString(R.string.storylines_daily_invitation_sub_title);
        // The type fills the title as given and the subtitle in lower case; a null type would make
        // toLowerCase throw.
        String type = invitationDataItem.getInvitationType();
        String titleTxt = String.format(title, type);
        String subtitleTxt = String.format(subTitle, type.toLowerCase());

        mInvitationTitle.setText(titleTxt);
        mInvitationSubTitle.setText(subtitleTxt);

        // The listener is replaced on every bind, so a recycled row launches with the objective of
        // the item bound last, captured through the final parameter.
        mRootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorylinesAdapterHelper.launchAddObjectiveActivity(invitationDataItem.getObjectiveAdd(), mContext);
            }
        });
    }
}
