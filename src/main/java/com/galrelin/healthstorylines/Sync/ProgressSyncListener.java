package com.galrelin.healthstorylines.Sync;

/**
 * Allows getting updates to the progress animation on the UI
 */
public interface ProgressSyncListener {

    /**
     * Sets whether the caller's UI should be showing a progress animation
     * @param isActive True if the animation should be shown on the UI
     */
    public void setRefreshingAnimation(boolean isActive);

}
