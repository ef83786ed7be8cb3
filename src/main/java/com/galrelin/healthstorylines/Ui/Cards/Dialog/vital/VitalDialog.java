/*
 * Shows a header dialog for one vital objective on one date, switching between a list of entries,
 * an add or edit form, an options view for one entry and a delete confirmation. setContent must
 * run before showContent, because showContent does nothing without the objective and storage unit.
 * The list's option callback stores mSelectedEntry, and the option, edit and delete views then act
 * on that entry. Saves and deletes go through the sync helpers, and the dialog closes after save,
 * close, yes or no.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.vital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.EntrySyncHelper;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers.DailyVitalsEntry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.YesNoViewListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.YesNoViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialog;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogListManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionListener;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesDialogOptionViewManager;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.StorylinesHeaderDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;

import java.util.ArrayList;
import java.util.List;

public class VitalDialog extends StorylinesHeaderDialog implements VitalAddViewListener,
        StorylinesDialogListListener, YesNoViewListener, StorylinesDialogOptionListener
{
    /**
     * VITAL_EDIT and VITAL_ADD share one layout. The type passed back through saveButtonPressed
     * decides whether to create a new entry or update mSelectedEntry.
     */
    public enum VitalDialogContentType
    {
        VITAL_EDIT, VITAL_ADD, VITAL_LIST, VITAL_OPTION, VITAL_DELETE
    }
    private Context mContext;

    private String mDateString;

    private Objective mObjective;
    private HSAPIUnitTools.UNITS mSelectedUnit;
    private HSAPIUnitTools.UNITS mStorageUnit;

    /**
     * Set only by optionButtonPressed. The option and delete views are refused while it is null.
     */
    private Entry mSelectedEntry;

    /**
     * May be null when the single-date setContent overload is used, and the list view is refused
     * in that case.
     */
    private List<Entry> mEntries;

    @Override
    protected int getHeaderBackground() {
        return R.drawable.dialog_vital_header_background;
    }
    public VitalDialog(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * This overload passes no entries, so only the add and edit views can be shown afterwards.
     */
    public void setContent( Objective objective, HSAPIUnitTools.UNITS selectedUnit, String date )
    {
        setContent(objective, selectedUnit, date, null);
    }

    public void setContent( Objective objective, HSAPIUnitTools.UNITS selectedUnit, String date,
                            List<Entry> entries)
    {
        mObjective = objective;
        mDateString = date;

        mEntries = entries;

        // The objective must have a non-null storage unit string. It is upper-cased before lookup,
        // so a lower-case stored unit still resolves.
        final String storageUnit = objective.getStorage_unit().toUpperCase();

        // A null selectedUnit falls back to the storage unit, so the form starts in the unit
        // values are stored in.
        if ( selectedUnit != null )
        {
            mSelectedUnit = selectedUnit;
        }
        else
        {
            mSelectedUnit = HSAPIUnitTools.UNITS.getUnit(storageUnit);
        }

        mStorageUnit = HSAPIUnitTools.UNITS.getUnit(storageUnit);

        setDate( date, mContext );
        final String vitalHeaderString = mContext.getString(R.string.storylines_daily_vitals_header);
        setHeader(vitalHeaderString);
    }

    /**
     * The list view needs at least one entry, and the option and delete views need a selected
     * entry. For example, VITAL_OPTION with mSelectedEntry null shows nothing, while VITAL_ADD
     * passes both checks. Nothing is shown without an objective and storage unit either.
     */
    public void showContent( final VitalDialogContentType type )
    {
        final boolean isEntryInvalid = mEntries == null || mEntries.isEmpty();

        if( ( type != VitalDialogContentType.VITAL_LIST || !isEntryInvalid )
                && ( mSelectedEntry != null || ( type != VitalDialogContentType.VITAL_OPTION &&
                type != VitalDialogContentType.VITAL_DELETE ) ) )
        {
            if( mObjective != null && mStorageUnit != null )
            {
                final View content = getViewByType(type);
                // This is the inherited showContent(View) overload, not a recursive call.
                showContent(content);
            }
        }
    }

    private View getViewByType(VitalDialogContentType type)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from( mContext );
        // The parent is only used so inflation can apply layout parameters; each view is inflated
        // unattached.
        final ViewGroup parent = (ViewGroup)findViewById( R.id.storylines_dialog_main_container );

        View vitalListView= null;

        final String detail_name = mObjective.getDetail_name();
        switch( type )
        {
            case VITAL_EDIT:
            case VITAL_ADD:
                vitalListView =  layoutInflater.inflate( R.layout.vital_add, parent, false );
                VitalAddViewManager.initialize( vitalListView, mObjective, mSelectedUnit,
                        mStorageUnit, mContext, this, type);
                break;
            case VITAL_LIST:
            {
                vitalListView = layoutInflater.inflate(R.layout.storylines_dialog_list,
                        parent, false);

                final List<VitalDialogListDataItem> dataList = getVitalData(mEntries,
                        mSelectedUnit);
                // The add button appears only when the dialog's date is today, so past days can be
                // viewed and edited but not added to.
                final boolean showAddButton = StorylinesDialog.isToday( mDateString );
                StorylinesDialogListManager.initializeListWithTitle( showAddButton,
                        detail_name , mContext, vitalListView, this, dataList );
                break;
            }
            case VITAL_OPTION:
            {
                final View optionView = layoutInflater.inflate(R.layout.storylines_vital_dialog_option,
                        parent, false);

                final String value;
                // The entry value is formatted in the selected unit when there is one, otherwise
                // in the storage unit.
                if( mSelectedUnit != null )
                {
                    value = SmoothingGraphHelper.convertInString(mSelectedEntry, mSelectedUnit.getValue());
                }else
                {
                    value = SmoothingGraphHelper.convertInString(mSelectedEntry, mStorageUnit.getValue());
                }
                StorylinesDialogOptionViewManager.initializeWithValue(optionView, null,
                        detail_name, this, value);

                vitalListView = optionView;
                break;
            }
            case VITAL_DELETE:
            {
                final View deleteView = layoutInflater.inflate(R.layout.yes_no_vital_layout,
                        parent, false);

                final String message = mContext.getString( R.string
                        .delete_medication_message);
                YesNoViewManager.initialize(VitalDialogContentType.VITAL_DELETE, deleteView, message,
                        detail_name, this);
                vitalListView = deleteView;
                break;
            }
        }

        return vitalListView;
    }

    /**
     * Returns null rather than an empty list when there are no entries, and skips null entries.
     * Every row shares the same display unit.
     */
    private static List<VitalDialogListDataItem> getVitalData( List<Entry> entries,
                                                               HSAPIUnitTools.UNITS
            selectedUnit )
    {
        List<VitalDialogListDataItem> dataList = null;

        if( entries != null && !entries.isEmpty() )
        {
            dataList = new ArrayList<>();

            for( Entry entry : entries )
            {
                if( entry != null )
                {
                    final VitalDialogListDataItem dataItem = new VitalDialogListDataItem( entry,
                            selectedUnit );
                    dataList.add( dataItem );
                }
            }
        }
        return  dataList;
    }

    @Override
    public void saveButtonPressed(double newStoredValue
            , HSAPIUnitTools.UNITS selectedUnit, HSAPIUnitTools.UNITS storageUnit,
                                  VitalDialogContentType contentType)
    {
        // Values of zero or below, including the -1 that the form reports for bad input, are
        // dropped without saving, but the dialog still closes.
        if( newStoredValue > 0 )
        {
            String eventType;
            if (contentType == VitalDialogContentType.VITAL_ADD)
            {
                eventType = mContext.getString(R.string.analytics_ms_vital_add);
                AndroidApplication.trackMixPanelEvent( eventType );

                saveNewEntry(mObjective, newStoredValue, selectedUnit, storageUnit, mDateString, mContext);
            }
            else if (contentType == VitalDialogContentType.VITAL_EDIT && mSelectedUnit != null)
            {
                eventType = mContext.getString( R.string.analytics_ms_edit_entry_vital );
                AndroidApplication.trackMixPanelEvent( eventType );
                // The edit changes the selected entry in place and records the unit the user typed
                // in as its original unit, falling back to the storage unit when none was given.
                mSelectedEntry.setValue( newStoredValue );
                mSelectedEntry.setOriginal_unit((selectedUnit == null ? storageUnit :
                        selectedUnit).getValue());

                EntrySyncHelper.updateEntry( mContext, mSelectedEntry );
            }
        }

        this.dismiss();
    }

    @Override
    public void closeButtonPressed()
    {
        this.dismiss();
    }

    @Override
    public void optionButtonPressed( int position )
    {
        // The bounds check keeps a stale or out-of-range list position from selecting an entry.
        // The entry is stored before VITAL_OPTION is requested because showContent refuses that
        // view without it.
        if( mEntries != null && !mEntries.isEmpty() && position < mEntries.size() && position >= 0
                )
        {
            final String  eventType = mContext.getString(R.string
                    .analytics_ms_date_detail_option_vital);
            AndroidApplication.trackMixPanelEvent( eventType );

            mSelectedEntry = mEntries.get( position );
            showContent( VitalDialogContentType.VITAL_OPTION );
        }
    }

    @Override
    public void addButtonPressed()
    {
        showContent(VitalDialogContentType.VITAL_ADD);
    }

    @Override
    public void backButtonPressed()
    {
        // Goes back to the previously shown content view, as kept by the base dialog.
        showPreviousContent();
    }

    @Override
    public void editButtonPressed() {
        showContent( VitalDialogContentType.VITAL_EDIT );
    }

    @Override
    public void deleteButtonPressed()
    {
        showContent( VitalDialogContentType.VITAL_DELETE );
    }

    @Override
    public void yesButtonPressed( Object objectType )
    {
        // A delete only happens when the callback carries a content type and an entry is selected;
        // in every case the dialog then closes.
        if( objectType instanceof VitalDialogContentType && mSelectedEntry != null )
        {
            final String eventType;

            eventType = mContext.getString( R.string.analytics_ms_delete_entry_vital );
            AndroidApplication.trackMixPanelEvent( eventType );

            EntrySyncHelper.deleteEntry( mContext, mSelectedEntry );
        }

        this.dismiss();
    }

    @Override
    public void noButtonPressed( Object type )
    {
        this.dismiss();
    }

    /**
     * The new entry stores the value with the storage unit and the unit the user entered. It is
     * wrapped in a daily response for the dialog's date and handed to ResponseSyncHelper. Both
     * units must be non-null.
     */
    private static void saveNewEntry( Objective objective, double storedValue, HSAPIUnitTools
            .UNITS selectedUnit, HSAPIUnitTools.UNITS storageUnit, String dateString, Context context
    )
    {
        final Entry dailyVitalsEntry = new DailyVitalsEntry( objective, storedValue,
                storageUnit.getValue(), selectedUnit.getValue());

        final Response response =
                ResponseSyncHelper.createDailyResponse( objective, dateString, dailyVitalsEntry
                );
        ResponseSyncHelper.handleResponse( context, response );
    }
}
