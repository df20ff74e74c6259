/*
 * Reuses TopBarView's layout, registration and update path for the lobby profile. It changes only
 * the text, to two lines with level and popularity, and makes a tap on the avatar open the avatar
 * picker.
 */
package baseapp.gphone.main.view.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.view.TopBarView;

/**
 * My profile in the lobby: avatar, name, level and popularity. A tap on the avatar picks a new
 * one.
 */
public class MainProfileView extends TopBarView {
	public static MainProfileView getInstance() {
		return (MainProfileView) SingletonMap.getInstance().get(MainProfileView.class);
	}

	public MainProfileView(Context context, AttributeSet attrs) {
		// The parent constructor has already created the avatar view and registered this view, so
		// the avatar can be styled here.
		super(context, attrs);
		avatar.setBackgroundResource(R.drawable.dialog_bar_grey);
		avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.getInstance().pickAvatarImage();
			}
		});
	}

	@Override
	protected String describe(MyProfileData profile) {
		BaseApp app = BaseApp.getInstance();
		return profile.getField(MyProfileData.DISPLAY) + "\n" + app.getString(R.string.level) + ": "
				+ profile.getField(MyProfileData.LEVEL) + "  " + app.getString(R.string.popularity) + ": "
				+ profile.getField(MyProfileData.POPULARITY);
	}
}
