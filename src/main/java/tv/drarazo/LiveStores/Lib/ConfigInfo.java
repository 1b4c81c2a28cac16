/*
 * Read once at class load, so GlobalData.getConfig() must already return a loaded ConfigManager.
 */
package tv.drarazo.LiveStores.Lib;

/**
 * 服务器地址(来自config.txt)
 */
public class ConfigInfo {
	public static final String Link_Base = GlobalData.getConfig().getLinkBase();
}
