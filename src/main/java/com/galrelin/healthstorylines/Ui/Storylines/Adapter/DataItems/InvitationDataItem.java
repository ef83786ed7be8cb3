/*
 * Invitation cell pairing an invitation type string with an Objective; both are set once and
 * returned unchanged, and the item always reports invitation, ordinal 11.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;

/**
 * DataItem for invitation which maps to a single
 * cell in the Storylines RecyclerView.
 */

public class InvitationDataItem extends BaseDataItem {
    /**
     * Kept as a plain string; the constructor neither checks nor normalizes it, and null is
     * accepted.
     */
    private final String mInvitationType;
    private final Objective mObjectiveAdd;

    public InvitationDataItem(final String invitationType,
                              final Objective objectiveAdd) {
        mInvitationType = invitationType;
        mObjectiveAdd = objectiveAdd;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.invitation;
    }

    public String getInvitationType() {
        return mInvitationType;
    }

    public Objective getObjectiveAdd() {
        return mObjectiveAdd;
    }
}
