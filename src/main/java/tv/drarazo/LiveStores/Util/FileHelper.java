/*
 * Returns the app's directory on external storage, named by the configured sdcard dir, and creates
 * it when it is missing.
 */
package tv.drarazo.LiveStores.Util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import tv.drarazo.LiveStores.Lib.GlobalData;

public class FileHelper {

	/** 应用在存储卡上的目录 */
	public static String getBasePath() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), GlobalData.getConfig().getSdcardDir());
		// exists is checked first, so an existing directory is not treated as a mkdirs failure.
		// IOException is thrown only if creating the directory fails.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("mkdir error: " + dir.getAbsolutePath());
		}
		return dir.getAbsolutePath();
	}
}
