package com.AlneVik.Miracle.CBT;

// Wrapper class for AndroidManifest.xml
public final class Manifest
{
	// Wrapper class for AndroidManifest.xml permission class
	public final static class permission
	{
		/**
		 * Permission name is built from the app package prefix, so it must match the package
		 * declared in the manifest.
		 */
		public final static String C2D_MESSAGE = "com.AlneVik.Miracle.CBT.permission.C2D_MESSAGE";
	}
}
