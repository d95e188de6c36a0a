package com.ellavan;

import android.net.Uri;

/**
 * Content provider URI through which the motion service exposes its key/value entries.
 */
public class ProviderUri {
	/**
	 * Queried by readDriverInfo, which reads the key from column 1 and the value from column 2.
	 */
	public static final Uri keyUri = Uri
			.parse("content://service.motionelf/key");

}
