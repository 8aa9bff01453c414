package com.AlneVik.Miracle.CBT.resources;

// Wrapper class for R.java
public final class R
{
	// Wrapper class for R.java drawable class
	public final static class drawable
	{
		public final static int app_icon = 0x7f060055;
		public final static int icon = 0x7f060167;
	}

	// Wrapper class for R.java string class
	public final static class string
	{
		public final static int app_id = 0x7f0b0025;
		public final static int app_name = 0x7f0b0026;
	}
}
