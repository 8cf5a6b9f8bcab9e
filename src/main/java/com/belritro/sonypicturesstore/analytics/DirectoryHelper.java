package com.belritro.sonypicturesstore.analytics;

import java.io.File;

public class DirectoryHelper
{
	private static File dir = null;

	/**
	 * Has no effect: the message is neither shown nor written.
	 */
	public static void log(String tag, String message)
	{
		// does nothing
	}
}
