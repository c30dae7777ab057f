/*
 * Builds Android AlertDialogs from plain arguments: alerts with two or three buttons, and an edit
 * dialog whose text field comes from a caller-supplied layout. Listeners and labels go straight to
 * AlertDialog.Builder, and each method returns the dialog without showing it, so the caller must
 * call show. The edit dialog and get_text work as a pair: the positive listener receives the
 * dialog and reads the entered text back through the same view id.
 */
package org.obdarix.util.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AlertDialogs {

	/**
	 * Two-button alert with positive and negative buttons; cancelListener fires only when
	 * cancelable lets the dialog be cancelled by back press.
	 */
	public static AlertDialog createAlert(
			Context context,
			String title,
			int iconResourceId,
			String message,
			String buttonPositiveName,
			DialogInterface.OnClickListener positiveListener,
			String buttonNegativeName,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener,
			boolean cancelable) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

		alertBuilder.setTitle(title);
		// An icon id of 0 means no icon, so resources are not looked up for it.
		if (iconResourceId != 0) {
			alertBuilder.setIcon(context.getResources().getDrawable(iconResourceId));
		}
		alertBuilder.setMessage(message);

		alertBuilder.setPositiveButton(buttonPositiveName, positiveListener);
		alertBuilder.setNegativeButton(buttonNegativeName, negativeListener);
		alertBuilder.setOnCancelListener(cancelListener);

		alertBuilder.setCancelable(cancelable);

		return alertBuilder.create();
	}

	/**
	 * Same as the two-button alert, plus a neutral button placed by the platform between the other
	 * two.
	 */
	public static AlertDialog createAlert(
			Context context,
			String title,
			int icon_res,
			String message,
			String button_positive_name,
			DialogInterface.OnClickListener positive_listener,
			String button_neutral_name,
			DialogInterface.OnClickListener neutral_listener,
			String button_negative_name,
			DialogInterface.OnClickListener negative_listener,
			DialogInterface.OnCancelListener cancel_listener,
			boolean cancelable) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

		alertBuilder.setTitle(title);
		if(icon_res != 0)
			alertBuilder.setIcon(context.getResources().getDrawable(icon_res));
		alertBuilder.setMessage(message);

		alertBuilder.setPositiveButton(button_positive_name, positive_listener);
		alertBuilder.setNegativeButton(button_negative_name, negative_listener);
		alertBuilder.setNeutralButton(button_neutral_name, neutral_listener);
		alertBuilder.setOnCancelListener(cancel_listener);
		alertBuilder.setCancelable(cancelable);

		return alertBuilder.create();
	}

	/**
	 * Inflates dialog_view_layout_id as the dialog body and fills the EditText found under
	 * text_input_id. That id must name an EditText inside that layout, or the cast fails.
	 */
	public static AlertDialog createEditDialog(
			Context context,
			String title,
			String text,
			String hint,
			String button_positive_name,
			DialogInterface.OnClickListener positive_listener,
			String button_negative_name,
			DialogInterface.OnClickListener negative_listener,
			DialogInterface.OnCancelListener cancel_listener,
			int input_type,
			int char_count,
			InputFilter filter,
			int dialog_view_layout_id,
			int text_input_id) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The null parent means the layout's root layout params are not applied; the builder hosts
		// the view instead.
		View view = factory.inflate(dialog_view_layout_id,null) ;
		alertBuilder.setView(view);
		alertBuilder.setTitle(title);
		EditText ed = (EditText)view.findViewById(text_input_id);
		if(text != null)
			ed.setText(text);
		if(hint != null)
			ed.setHint(hint);
		// setFilters replaces the field's filters. The length limit goes first and then the custom
		// filter; for example, char_count 8 plus a filter gives both. When char_count is 0 or
		// less, only the custom filter is set, and with no filter the layout's own filters stay.
		if(char_count > 0){
			InputFilter[] IFs = { new InputFilter.LengthFilter(char_count)};
			if (filter!=null) IFs = new InputFilter[] {new InputFilter.LengthFilter(char_count), filter};
			ed.setFilters(IFs);
		}else{
			if (filter!=null){
				InputFilter[] IFs = {filter};
				ed.setFilters(IFs);
			}
		}
		// An input_type of 0 keeps whatever input type the layout declares.
		if (input_type != 0){
			ed.setInputType(input_type);
		}
		alertBuilder.setPositiveButton(button_positive_name, positive_listener);
		alertBuilder.setNegativeButton(button_negative_name, negative_listener);
		alertBuilder.setOnCancelListener(cancel_listener);

		return alertBuilder.create();
	}

	/**
	 * Reads the current text of a view in a dialog, typically from inside a button listener. dlg
	 * must be an AlertDialog and id a TextView in it, such as the EditText of createEditDialog;
	 * otherwise the cast throws.
	 */
	public static String get_text(DialogInterface dlg, int id){
		return ((TextView)((AlertDialog)dlg).findViewById(id)).getText().toString();
	}
}
