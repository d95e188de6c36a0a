package com.tormeren.app.motiontest;

/**
 * Status strings of the last device check, filled by StatusCollector.collectStatus and sent in its
 * bundle. driverVersion is not probed and stays null.
 */
public class Settings {
	/**
	 * The fields are static, so values from the last check stay until the next check; before any
	 * check they are null.
	 */
	public static String sensorName;
	public static String rootStatus;
	public static String driverVersion;
	public static String motionElfVersion;
	public static String androidVersion;
	public static String existM3;
	public static String existX9;
	public static String existDe;
	public static String existPh;
}
