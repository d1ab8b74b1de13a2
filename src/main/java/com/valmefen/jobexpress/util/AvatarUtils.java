/*
 * Keeps one avatar image in the app's private files folder: saveAvatarAndReturnBitmap streams the
 * URL into a side file, moves it onto the path getAvatarFile names, then decodes that path, so
 * callers and tests that check the file share one location.
 */
package com.valmefen.jobexpress.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The signed-in user's avatar, cached in the app's files. */
public class AvatarUtils {
	private static final String TAG = "AvatarUtils";

	public static File getAvatarFile(Context context) {
		return new File(context.getFilesDir(), "avatar");
	}

	/** Downloads the avatar over the cached one; null when it cannot be had. */
	public static Bitmap saveAvatarAndReturnBitmap(Context context, String avatarUrl) {
		File file = getAvatarFile(context);
		// The download goes to a separate .part file, and any exception returns before the rename,
		// so a failed download leaves the previous avatar in place.
		File part = new File(file.getPath() + ".part");
		try (InputStream in = new URL(avatarUrl).openStream(); OutputStream out = new FileOutputStream(part)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			LoggerUtil.LogE(TAG, "avatar not saved: " + e);
			return null;
		}
		part.renameTo(file);
		return BitmapFactory.decodeFile(file.getPath());
	}
}
