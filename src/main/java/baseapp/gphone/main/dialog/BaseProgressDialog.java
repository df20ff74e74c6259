package baseapp.gphone.main.dialog;

import android.app.ProgressDialog;

import baseapp.gphone.main.BaseApp;

/**
 * The one progress dialog of the app.
 */
public class BaseProgressDialog {
	private static ProgressDialog	dialog;

	public static void showProgressDialog(String title, String text) {
		hideProgressDialog();
		dialog = ProgressDialog.show(BaseApp.getInstance(), title, text, true, true);
	}

	public static void hideProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
