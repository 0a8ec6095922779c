package com.velveza.aidata.phone;

public final class Manifest {
	
	public static final class permission {
		/**
		 * Allows an application to use VELVEZA.
		 */
		public static final String use = "com.velveza.info.use";
	}
}
