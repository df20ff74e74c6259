/*
 * Shows the player's avatar next to one line of text built from the profile that Manager holds;
 * EmoDepot draws the {score} and {coin} tags as images. The view registers itself in SingletonMap
 * when it is constructed, and getInstance reads it back from there. updateView passes the view to
 * AvatarDepot as the listener, and the download callback calls updateView again to redraw the
 * avatar.
 */
package baseapp.gphone.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.IAvatarDownloadListener;

/**
 * My avatar, name, score and cash, drawn from Manager.
 */
public class TopBarView extends LinearLayout implements IAvatarDownloadListener {
	protected final ImageView	avatar;
	protected final TextView	text;

	public static TopBarView getInstance() {
		return (TopBarView) SingletonMap.getInstance().get(TopBarView.class);
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SingletonMap.getInstance().set(this);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(BaseConfig.BG_SINGLE_FUNCTION);
		// The avatar is a 40 dp square: 80 pixels at density 2.0.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		avatar = new ImageView(context);
		text = new TextView(context);
		addView(avatar, new LayoutParams(size, size));
		addView(text);
	}

	/**
	 * Does nothing while Manager has no profile yet, so a call made before login leaves the view
	 * empty.
	 */
	public void updateView() {
		MyProfileData profile = Manager.getInstance().getMyProfile();
		if (profile != null) {
			text.setText(EmoDepot.getInstance().getSysImageString(describe(profile)));
			avatar.setImageBitmap(AvatarDepot.getInstance().getAvatarAsync(profile.getField(MyProfileData.AVATAR), this));
		}
	}

	/**
	 * Subclasses override this to change the text; any {word} tags in the result are turned into
	 * images by updateView.
	 */
	protected String describe(MyProfileData profile) {
		return profile.getField(MyProfileData.DISPLAY) + "  {score}" + profile.getField(MyProfileData.SCORE) + "  {coin}"
				+ profile.getField(MyProfileData.CASH);
	}

	public void onAvatarDownloaded() {
		updateView();
	}
}
