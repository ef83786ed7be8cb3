/*
 * Callback that delivers the finished list of BaseDataItem rows, together with lists of Objective
 * grouped under string keys as errorObjectives, for display.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.BaseDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Update the UI surface using the data returned
 */

public interface StorylinesAdapterBuilderListener {

    void updateUi(ArrayList<BaseDataItem> dataItems, Map<String, List<Objective>> errorObjectives);

}
