package com.galrelin.healthstorylines.Ui.Dialog;

/**
 * Builds Enclosed Responses.
 * e.g. An enclosed response for medication.
 */
public abstract class ResponseBuilder
{
    /**
     * Defaults to 0 until a subclass assigns it.
     */
    protected long mQuestRemoteId;

    public long getQuestRemoteId(){ return mQuestRemoteId; }

    public abstract void setReponseCallback(ResponseActivity.ResponseCallback callback);
}
