/*
 * Builds an about dialog from two string resources, renders the message as HTML, and adds a single
 * OK button with no listener, so pressing it just closes the dialog. The dialog is shown through
 * DialogUtil, so nothing appears if the activity is already finishing or destroyed.
 */
package com.lorbedex.oos.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import com.lorbedex.oos.android.R$string;

public abstract class AboutUtil {

    public static void showAboutDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R$string.aboutTitle);
        builder.setMessage(Html.fromHtml(activity.getString(R$string.aboutMessage)));
        builder.setNeutralButton(android.R.string.ok, null);
        DialogUtil.showDialog(builder.create(), activity);
    }
}
