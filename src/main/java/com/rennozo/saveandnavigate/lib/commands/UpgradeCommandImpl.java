/*
 * Each execution either asks the billing singleton for the upgrade purchase at once or first shows
 * a confirmation dialog. In the dialog only the positive button requests the purchase. The dialog
 * cannot be cancelled by back or by touching outside it, so one of its two buttons always closes
 * it.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.utils.BillingManager;

/**
 * Starts the premium upgrade purchase. With justMessage, used where a premium feature is refused,
 * it first tells the user that the feature needs the upgrade and buys only on yes.
 */
public class UpgradeCommandImpl implements Command {

    private Context context;
    private boolean justMessage;

    public UpgradeCommandImpl(Context context, boolean justMessage) {
        this.context = context;
        this.justMessage = justMessage;
    }

    @Override
    public void execute() {
        // Without the message the purchase flow starts straight away and no dialog is built.
        if (!justMessage) {
            BillingManager.getInstance().requestUpgrade();
            return;
        }
        // The context has to be able to show a dialog, for example an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.messageUpgradeRequired))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BillingManager.getInstance().requestUpgrade();
                    }
                })
                .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The negative button only closes the dialog; no purchase is requested.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
