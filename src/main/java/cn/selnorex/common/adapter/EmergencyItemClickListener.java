/*
 * Opens a delete confirmation dialog for one emergency contact row. It hands the dialog a
 * DeleteContactCallback built from this listener, so the callback reaches the adapter and the
 * contact through the two public fields.
 */
package cn.selnorex.common.adapter;

import android.app.Activity;
import android.view.View;

import cn.selnorex.common.R;
import cn.selnorex.common.model.EmergencyInfo;
import cn.selnorex.common.utils.DialogUtil;

/**
 * The delete mark of an emergency contact row: asks for confirmation, then DeleteContactCallback
 * deletes the contact.
 */
public class EmergencyItemClickListener implements View.OnClickListener {

    public final EmergencyAdapter adapter;
    public final EmergencyInfo itemInfo;

    public EmergencyItemClickListener(EmergencyAdapter adapter, EmergencyInfo itemInfo) {
        this.adapter = adapter;
        this.itemInfo = itemInfo;
    }

    @Override
    public void onClick(View v) {
        // A row without a contact opens no dialog.
        if (itemInfo == null) {
            return;
        }
        // The cast requires the adapter's context to be an Activity; any other context throws
        // ClassCastException before the dialog opens.
        DialogUtil.INSTANCE.showChooseGrayGoogleDialog((Activity) adapter.getContext(), R.string.s_delete,
                R.string.s_determine_delete, new DeleteContactCallback(this), null);
    }
}
