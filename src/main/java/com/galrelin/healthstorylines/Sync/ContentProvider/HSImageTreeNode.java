package com.galrelin.healthstorylines.Sync.ContentProvider;

import android.content.Context;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ImageAsset;

/**
 * Interface for anything that can be part of the tree of image assets.
 */

public interface HSImageTreeNode {
    /**
     * @param context A context used to resolve the app specific file path for itself and all children
     */
    public void downloadAssociatedImages(Context context);

    /**
     * @return The file name associated with the image. If null, there is no associated image
     */
    public String getAssociatedImageFileName();

    /**
     * @return The ImageAsset if this is an ImageAsset, null otherwise
     */
    public ImageAsset asImageAsset();
}
