/*
 * Uploads a new avatar picture in the background and reports the outcome on the UI thread.
 * doInBackground reads the image from the given content Uri through decodePendingAvaImg, which
 * samples it down and crops it to a centred 256 by 256 square. It then JPEG-encodes the result and
 * posts it as a multipart form together with the current and previous avatar file names taken from
 * Manager. onPostExecute treats a null result, or a reply not ending in "1", as failure; on
 * success it refreshes the player, profile and top bar views. On every path it hides the progress
 * dialog.
 */
package baseapp.gphone.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.profile.MainProfileView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UploadAvatarImgTask extends AsyncTask<Void, Void, String> {
	private final Uri						imageToUpload;
	private final String					filePath;

	public UploadAvatarImgTask(Uri imageToUpload, String filePath) {
		this.imageToUpload = imageToUpload;
		this.filePath = filePath;
	}

	@Override
	public String doInBackground(Void... params) {
		Manager manager = Manager.getInstance();
		BaseApp app = BaseApp.getInstance();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost("http://avatars.example/upload_new.php");

			// Turns off the Expect: 100-continue handshake, so the body goes out with the request
			// instead of waiting for the server's interim reply.
			httpPost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Bitmap bitmap = decodePendingAvaImg(app);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Quality 100 is the least lossy JPEG setting; the encoded bytes become the file part
			// of the form.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();

			byte[] data = bos.toByteArray();
			bos.close();
			// The file part is named with the current manager.avatarId, which is also sent below
			// as "new".
			entity.addPart("uploadedfile", new ByteArrayBody(data, manager.avatarId));

			// The previous avatar name toggles a trailing "_" before the extension
			int idx = manager.avatarId.lastIndexOf('.');
			// For avatarId "42.jpg" the stem "42" gains "_" and old becomes "42_.jpg"; for
			// "42_.jpg" the underscore is dropped and old becomes "42.jpg". An avatarId without a
			// dot makes substring throw, and the catch below turns that into a null result.
			String oldAvaId = manager.avatarId.substring(0, idx);
			if (oldAvaId.endsWith("_")) {
				oldAvaId = oldAvaId.substring(0, oldAvaId.length() - 1);
			} else {
				oldAvaId += "_";
			}
			oldAvaId += "." + manager.avatarId.substring(idx + 1, manager.avatarId.length());
			entity.addPart("old", new StringBody(oldAvaId));
			entity.addPart("new", new StringBody(manager.avatarId));
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

			// Lines are joined without separators and then trimmed, so a reply of "ok\n1\n"
			// becomes "ok1".
			String sResponse = "";
			String tmpString = "";
			while ((tmpString = reader.readLine()) != null) {
				sResponse += tmpString;
			}
			return sResponse.trim();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Shutting down the connection manager releases the client's connections whether the
			// request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPostExecute(String response) {
		BaseApp app = BaseApp.getInstance();
		if (response == null) {
			app.toastS("{close}" + app.getString(R.string.server_busy_try_again));
		} else {
			Log.i("Response", response);
			// Only the final character is checked, so any reply ending in "1" counts as success.
			if (response.endsWith("1")) {
				app.updateGamePlayersView();
				MainProfileView.getInstance().updateView();
				TopBarView.getInstance().updateView();
				app.toastL("{check}" + app.getString(R.string.change_avatar_done));
			} else {
				app.toastS("{close}" + app.getString(R.string.server_busy_try_again));
			}
		}
		// Runs after both outcomes, so the progress dialog is dismissed whether the upload worked
		// or not.
		BaseProgressDialog.hideProgressDialog();
	}

	@Override
	public void onProgressUpdate(Void... voids) {
	}

	/**
	 * Opens the Uri twice: the first pass reads only the dimensions, and the second decodes with a
	 * power-of-two sample size, cuts out the centre square and scales it to 256 by 256. Returns
	 * null if opening, decoding or closing either stream fails.
	 */
	private Bitmap decodePendingAvaImg(Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Rect padding = new Rect();
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(imageToUpload);
			BitmapFactory.decodeStream(is, padding, options);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception exception) {
					exception.printStackTrace();
					return null;
				}
			}
		}
		// Halves the size until both sides are under 256, then backs off one halving so the longer
		// side stays near or above 256. For example, 1000 by 800 becomes 500 by 400 at scale 2,
		// then 250 by 200 at scale 4, and then steps back to scale 2. An image already under 256
		// keeps scale 1, and the loop stops at 16.
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		while (scale < 16) {
			if (width_tmp < 256 && height_tmp < 256) {
				if (scale > 1)
					scale /= 2;
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		is = null;
		Bitmap dstBitmap;
		// try to load the bitmap as returned from the input stream
		try {
			is = context.getContentResolver().openInputStream(imageToUpload);
			BitmapFactory.Options realOptions = new BitmapFactory.Options();
			realOptions.inSampleSize = scale;
			Bitmap bmp = BitmapFactory.decodeStream(is, padding, realOptions);
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// The square side is the shorter edge, offset to the centre. For example, a 500 by 400
			// decode gives an x offset of 50 and a 400 by 400 square, which is then scaled to 256
			// by 256 without filtering.
			if (w > h) {
				dstBitmap = Bitmap.createBitmap(bmp, ((w - h) / 2), 0, h, h);
				dstBitmap = Bitmap.createScaledBitmap(dstBitmap, 256, 256, false);
			} else {
				dstBitmap = Bitmap.createBitmap(bmp, 0, (h - w) / 2, w, w);
				dstBitmap = Bitmap.createScaledBitmap(dstBitmap, 256, 256, false);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception exception) {
					exception.printStackTrace();
					return null;
				}
			}
		}

		return dstBitmap;
	}
}
