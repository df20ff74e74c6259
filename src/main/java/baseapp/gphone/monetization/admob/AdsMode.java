package baseapp.gphone.monetization.admob;

/**
 * The ads mode the server sends (BaseConfig.ADS_MODE), read by Gson.
 */
public class AdsMode {
	public boolean	banner;
}
