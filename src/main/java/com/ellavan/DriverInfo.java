/*
 * Holds one readDriverInfo result, keeping each value as the string the provider returned.
 */
package com.ellavan;

public class DriverInfo {
	final DeviceProbe owner;
	public String driverVersion;
	public String zhushouVersion;
	public String remoteM3;
	public String remoteX9;
	public String remoteDe;
	public String remotePh;
	
	public DriverInfo(DeviceProbe prober)
	{
		owner = prober;
	}
}
