package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import baseapp.gphone.main.R;
import baseapp.gphone.main.util.EmoDepot;

/**
 * A plain dialog with a title, a text and its buttons; {tag}s in the texts show as images.
 */
public class StyledAlertDialog {
	public static Dialog create(String title, String text, Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.styled_dialog);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(EmoDepot.getInstance().getSysImageString(title));
		((TextView) dialog.findViewById(R.id.dialog_text)).setText(EmoDepot.getInstance().getSysImageString(text));
		return dialog;
	}

	public static void okButton(Dialog dialog, CharSequence label, View.OnClickListener listener) {
		button(dialog, R.id.dialog_yes, label, listener);
	}

	/**
	 * Shows the button; a null listener just closes the dialog.
	 */
	static void button(final Dialog dialog, int id, CharSequence label, final View.OnClickListener listener) {
		Button button = (Button) dialog.findViewById(id);
		button.setText(label);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener == null) {
					dialog.dismiss();
				} else {
					listener.onClick(v);
				}
			}
		});
	}
}
