package com.belritro.sonypicturesstore.analytics;

import java.io.File;

public class DirectoryHelper
{
	private static File dir = null;

	/**
	 * Has no effect: neither path is read or written.
	 */
	public static void copyFile(String src, String dst)
	{
		// does nothing
	}
}
