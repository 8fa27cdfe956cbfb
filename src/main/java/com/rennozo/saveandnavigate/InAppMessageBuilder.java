/*
 * Shows a limited-run announcement dialog driven by a stored configuration record.
 * checkAndShowMessage reads the record and, while its show count is above zero, saves the
 * decremented count before building the dialog. getMessageByLocale picks the message text from a
 * JSON array of per-language entries, falling back to the raw text. A dialog with a URL offers a
 * button that opens it, and one without a URL offers only a dismiss button.
 */
package com.rennozo.saveandnavigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rennozo.saveandnavigate.dao.ConfigurationDAO;
import com.rennozo.saveandnavigate.entity.ConfigurationEntity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppMessageBuilder {
    private static InAppMessageBuilder instance;

    private InAppMessageBuilder() {
    }

    public static synchronized InAppMessageBuilder getInstance() {
        if (instance == null) {
            instance = new InAppMessageBuilder();
        }
        return (instance);
    }

    public synchronized void checkAndShowMessage(final Context ctx) {
        try {
            final ConfigurationDAO dao = new ConfigurationDAO(ctx);
            // The DAO is opened and closed around each access rather than held open for the
            // dialog's lifetime.
            dao.open();
            final ConfigurationEntity configurationEntity = dao.getConfiguration();
            dao.close();
            // The count is saved before the dialog is shown, so each call uses up one showing: a
            // stored count of 3 allows three dialogs across three calls.
            if (configurationEntity.getShowCount() > 0L) {
                dao.open();
                configurationEntity.setShowCount(configurationEntity.getShowCount() - 1L);
                dao.updateConfiguration(configurationEntity);
                dao.close();
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
                alertBuilder.setMessage(getMessageByLocale(configurationEntity.getAlertText()));
                // A null or whitespace-only URL leaves the dialog with just one button that closes
                // it.
                if (configurationEntity.getAlertUrl() == null || "".equals(configurationEntity.getAlertUrl().trim())) {
                    // Not cancelable, so the user must press a button to dismiss it.
                    alertBuilder.setCancelable(false);
                    alertBuilder.setNegativeButton(ctx.getString(R.string.dialogOkButtonLabel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                } else {
                    alertBuilder.setCancelable(false);
                    alertBuilder.setNegativeButton(ctx.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    alertBuilder.setPositiveButton(ctx.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The URL is trimmed again here because the stored value may carry
                            // surrounding spaces.
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(configurationEntity.getAlertUrl().trim()));
                            ctx.startActivity(intent);
                        }
                    });
                }
                final AlertDialog alert = alertBuilder.create();
                alert.show();

            }
        } catch (final Exception ex) {
            // Any exception, including one from the DAO, is printed and swallowed, so the caller
            // sees no error and no dialog appears.
            ex.printStackTrace();
        }
    }

    /**
     * The first entry is the default, and any later entry whose language matches the device's
     * overrides it. With entries for "en" then "de" on a "de" device the second description is
     * returned, and on an "fr" device the first.
     */
    private CharSequence getMessageByLocale(final String alertText) {
        String tempAlertText = alertText;
        try {
            final String currentLanguage = Locale.getDefault().getLanguage();
            final JSONArray jArray = new JSONArray(alertText);
            for (int i = 0; i < jArray.length(); i++) {
                final JSONObject jObject = jArray.getJSONObject(i);
                if (i == 0 || (currentLanguage != null && currentLanguage.equals(jObject.getString(ConfigurationEntity.ALERT_TEXT_LANG)))) {
                    tempAlertText = jObject.getString(ConfigurationEntity.ALERT_TEXT_DESCR);
                }
            }

        } catch (final Exception ex) {
            // Text that is not a JSON array fails to parse and is returned unchanged.
            ex.printStackTrace();
        }
        return (tempAlertText);
    }
}
