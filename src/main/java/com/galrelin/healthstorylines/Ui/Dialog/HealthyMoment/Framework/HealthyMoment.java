/*
 * Defines one step of a healthy-moment dialog: a ResponseBuilder that owns a single fragment and
 * pages through count() items with next() and prev(). Subclasses must assign mFragment in their
 * constructors, because setReponseCallback passes the callback straight to it.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework;

import android.support.v4.app.Fragment;

import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseActivity;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseBuilder;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseFragment;

public abstract class HealthyMoment extends ResponseBuilder {

    protected long mId;
    protected ResponseFragment mFragment = null;




    public HealthyMoment(long id, HealthyMomentQuestJSON questJSON) {
        mId = id;
        // Copies the quest's id into the inherited mQuestRemoteId field.
        mQuestRemoteId = questJSON.getQuest_id();
    }

    @Override
    public void setReponseCallback(ResponseActivity.ResponseCallback callback) {
        // Throws NullPointerException if called before a subclass constructor has assigned
        // mFragment, since the field starts null.
        mFragment.setReponseCallback(callback);
    }


    public abstract String getTag();
    public abstract boolean hasNext();
    public abstract boolean hasPrev();
    public abstract void next();
    public abstract void prev();
    public abstract int count();

    public Fragment getFragment() { return mFragment; }
    public long getId() { return mId; }
    public void setId(long id) { mId = id; }


}
