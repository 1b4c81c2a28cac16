/*
 * Loads key=value lines from an asset file as UTF-8 Properties, and each getter returns its key's
 * trimmed value or a fixed default. A missing or unreadable file is only printed, leaving every
 * getter on its default.
 */
package tv.drarazo.LiveStores.Lib;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets中的配置文件(key=value)
 */
public class ConfigManager {
	private Properties props = new Properties();

	public ConfigManager(AssetManager assets, String fileName) {
		try {
			InputStream in = assets.open(fileName);
			props.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String get(String key, String def) {
		// The default passed in is never null, so trim() always has a string to act on.
		return props.getProperty(key, def).trim();
	}

	public String getLinkBase() {
		return get("LinkBase", "");
	}

	public String getLiveUrl() {
		return get("LiveUrl", "");
	}

	public String getLiveShareUrl() {
		return get("LiveShareUrl", "");
	}

	public String getSdcardDir() {
		return get("SdcardDir", "LiveStores");
	}

	public boolean isRelease() {
		// parseBoolean is true only for "true" in any letter case; "yes" or "1" read false.
		return Boolean.parseBoolean(get("Release", "false"));
	}

	public int getVideoWidth() {
		// A non-numeric value, e.g. "640px", throws NumberFormatException.
		return Integer.parseInt(get("VideoWidth", "640"));
	}

	public int getVideoHeight() {
		return Integer.parseInt(get("VideoHeight", "480"));
	}

	public int getVideoFps() {
		return Integer.parseInt(get("VideoFps", "15"));
	}

	public String getWXOauthUrl() {
		return get("WXOauthUrl", "");
	}

	public String getWXAppId() {
		return get("WXAppId", "");
	}

	public String getWXAppSecret() {
		return get("WXAppSecret", "");
	}
}
