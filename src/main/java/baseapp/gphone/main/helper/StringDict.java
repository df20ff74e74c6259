package baseapp.gphone.main.helper;

import baseapp.gphone.main.BaseApp;

public class StringDict {
	public static String getString(int resId) {
		return BaseApp.getInstance().getString(resId);
	}
}
