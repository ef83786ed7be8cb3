/*
 * Callbacks from the vital add/edit form to its host dialog: a save carrying the value converted
 * to the storage unit, or a close.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.vital;

import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;

public interface VitalAddViewListener
{
    void saveButtonPressed( double newStoredValue, HSAPIUnitTools.UNITS selectedUnit, HSAPIUnitTools
            .UNITS storageUnit, VitalDialog
            .VitalDialogContentType
            contentType );
    void closeButtonPressed();
}
