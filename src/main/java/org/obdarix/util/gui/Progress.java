/*
 * Builds an indeterminate ProgressDialog from a string resource id; it is not cancelable, so the
 * caller must dismiss it.
 */
package org.obdarix.util.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Progress {

	public static Dialog create_progress_dialog(Context context, int message){
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setMessage(context.getResources().getText(message));
		dlg.setIndeterminate(true);
		dlg.setCancelable(false);
		return dlg;
	}
}
