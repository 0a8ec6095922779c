package com.velveza.aidata.phone;

public final class Manifest {
	
	public static final class permission {
		/**
		 * Allows an application to use VELVEZA.
		 */
		public static final String use = "com.velveza.info.use";
		/**
		 * Held by this app alone: its runtime receivers take broadcasts only from holders.
		 */
		public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.velveza.aidata.phone.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	}
}
