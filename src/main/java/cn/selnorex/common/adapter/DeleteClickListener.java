/*
 * Opens a delete confirmation dialog for one SMS template row. It hands the dialog a
 * ConfirmDeleteCallback built from this listener, so the callback reaches the adapter and the
 * template through the two public fields.
 */
package cn.selnorex.common.adapter;

import android.app.Activity;
import android.view.View;

import cn.selnorex.common.R;
import cn.selnorex.common.model.SMSTemplateInfo;
import cn.selnorex.common.utils.DialogUtil;

/**
 * The delete mark of an SMS template row: asks for confirmation, then ConfirmDeleteCallback
 * deletes the template.
 */
public class DeleteClickListener implements View.OnClickListener {

    public final SMSTemplateAdapter adapter;
    public final SMSTemplateInfo itemInfo;

    public DeleteClickListener(SMSTemplateAdapter adapter, SMSTemplateInfo itemInfo) {
        this.adapter = adapter;
        this.itemInfo = itemInfo;
    }

    @Override
    public void onClick(View v) {
        // A row without a template opens no dialog.
        if (itemInfo == null) {
            return;
        }
        // The cast requires the adapter's context to be an Activity; any other context throws
        // ClassCastException before the dialog opens.
        DialogUtil.INSTANCE.showChooseGrayGoogleDialog((Activity) adapter.getContext(), R.string.s_delete,
                R.string.s_determine_delete, new ConfirmDeleteCallback(this), null);
    }
}
