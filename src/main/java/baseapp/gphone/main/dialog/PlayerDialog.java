package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;

/**
 * A player's menu: name, level, popularity and avatar. Only one is open at a time.
 */
public class PlayerDialog {
	private Dialog	dialog;

	public static PlayerDialog getInstance() {
		PlayerDialog result = (PlayerDialog) SingletonMap.getInstance().get(PlayerDialog.class);
		if (result == null) {
			result = new PlayerDialog();
			SingletonMap.getInstance().set(result);
		}
		return result;
	}

	public void showMyMenu() {
		Manager m = Manager.getInstance();
		show(m.getMyDisplay(), m.getMyGameStats().getField(OnlineUserData.LEVEL), m.getMyPopLevel(),
				m.getMyProfile() == null ? null : m.getMyProfile().getField(OnlineUserData.AVATAR));
	}

	public void showOppoMenu() {
		Manager m = Manager.getInstance();
		show(m.getOppoDisplay(), m.getOpponentGameLevel(), m.getOpponentPopLevel(),
				m.getOpponentProfile() == null ? null : m.getOpponentProfile().getField(OnlineUserData.AVATAR));
	}

	private void show(String name, String level, String pop, String avatar) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		BaseApp app = BaseApp.getInstance();
		dialog = StyledAlertDialog.create(name, "{score}" + app.getString(R.string.level) + ": " + level + "  {info}"
				+ app.getString(R.string.popularity) + ": " + pop, app);
		StyledAlertDialog.okButton(dialog, app.getString(R.string.ok), null);
		showAvatar((ImageView) dialog.findViewById(R.id.dialog_image), avatar);
		dialog.show();
	}

	private void showAvatar(final ImageView image, final String avatar) {
		Bitmap bmp = AvatarDepot.getInstance().getAvatarAsync(avatar, new IAvatarDownloadListener() {
			public void onAvatarDownloaded() {
				showAvatar(image, avatar);
			}
		});
		if (bmp != null) {
			image.setImageBitmap(bmp);
			image.setVisibility(View.VISIBLE);
		}
	}
}
