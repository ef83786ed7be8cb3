/*
 * When a bitmap arrives, it re-encodes it as a JPEG at quality 100 into an app-private file with
 * the given name, then inserts an image-asset record for the parent node. Failures and null
 * bitmaps are ignored.
 */
package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import android.content.Context;
import android.graphics.Bitmap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapRequestListener implements RequestListener<Bitmap> {

    private Context mContext;
    private String mFileName;
    private HSImageTreeNode mImageParent;

    public BitmapRequestListener(Context context, String fileName, HSImageTreeNode imageParent) {
        mContext = context;
        mFileName = fileName;
        mImageParent = imageParent;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
    }

    @Override
    public void onRequestSuccess(Bitmap bitmap) {
        // A null bitmap reaches here when BitmapRequest could not decode its file; nothing is
        // written or recorded.
        if (bitmap == null) {
            return;
        }
        // write bitmap to file
        try {
            OutputStream fileOutputStream = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            // The file is closed before the database insert, so the record is written only after
            // the image file is complete.
            fileOutputStream.close();

            // insert record into database
            HSContentProviderTablesTool.insertImageAsset(mContext, mImageParent);

        } catch (IOException e) {
        }
    }
}
