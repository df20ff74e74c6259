package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import baseapp.gphone.main.R;

/**
 * A StyledAlertDialog with a yes and a no button.
 */
public class StyledConfirmDialog {
	public static Dialog create(String title, String text, Context context) {
		return StyledAlertDialog.create(title, text, context);
	}

	public static void yesButton(Dialog dialog, CharSequence label, View.OnClickListener listener) {
		StyledAlertDialog.button(dialog, R.id.dialog_yes, label, listener);
	}

	public static void noButton(Dialog dialog, CharSequence label, View.OnClickListener listener) {
		StyledAlertDialog.button(dialog, R.id.dialog_no, label, listener);
	}
}
