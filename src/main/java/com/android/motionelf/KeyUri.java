/*
 * Holds one content URI, parsed once when the class loads.
 */
package com.android.motionelf;

import android.net.Uri;

public class KeyUri {
	public static final Uri KEY_URI = Uri
			.parse("content://service.motionelf/key");

}
