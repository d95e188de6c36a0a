/*
 * Builds the bundle of device facts for the screen. It runs DeviceProbe checks, stores each result
 * in static Settings fields, and copies those fields into a bundle under fixed keys. A check that
 * yields nothing leaves the earlier Settings value in place.
 */
package com.tormeren.app.motiontest;

import android.content.Context;
import android.os.Bundle;

import com.game.motionelf.R;
import com.ellavan.DeviceProbe;

public class StatusCollector {
	Context context;
	DeviceProbe prober;
	
	StatusCollector(Context ctx)
	{
		context = ctx;
		prober = new DeviceProbe(context);
	}
	
	public Bundle collectStatus()
	{
		Bundle bundle = new Bundle(); 
		if(prober.detectSensorName() != null)
		{
			Settings.sensorName = prober.detectSensorName();
		}
		
		// This may start several shell processes, one per root method tried.
		if(prober.detectRootMethod() != -1)
		{
			Settings.rootStatus = context.getString(R.string.str_status_alreadyroot);
		}
		else
		{
			Settings.rootStatus = context.getString(R.string.str_status_unroot);
		}	
		
		
		// Each readDriverInfo call in this method queries the provider again.
		if(prober.readDriverInfo().driverVersion != null)
		{
			int v = Integer.valueOf(prober.readDriverInfo().driverVersion);
			// For v = 84, 84 / 10 * 10 = 80 and 80 / 16 = 5, giving hex "5", while 84 % 10 = 4, so
			// the result is "V5.4".
			Settings.motionElfVersion = "V"+Integer.toHexString(v / 10 * 10 / 16) + "." + Integer.toHexString(v % 10);
		}

		
		if(prober.getHardwareName() != null)
		{
			Settings.androidVersion = prober.getHardwareName();
		}
		else
		{
			Settings.androidVersion = context.getString(R.string.str_status_unknwodevice);
		}	
		
		if(prober.readDriverInfo().remoteM3.equals("true"))
		{
			Settings.existM3 = "true";
		}
		else
		{
			Settings.existM3 = "false";
		}
		if(prober.readDriverInfo().remoteX9.equals("true"))
		{
			Settings.existX9 = "true";
		}
		else
		{
			Settings.existX9 = "false";
		}
		if(prober.readDriverInfo().remoteDe.equals("true"))
		{
			Settings.existDe = "true";
		}
		else
		{
			Settings.existDe = "false";
		}
		if(prober.readDriverInfo().remotePh.equals("true"))
		{
			Settings.existPh = "true";
		}
		else
		{
			Settings.existPh = "false";
		}
		if(prober.readDriverInfo().remoteDe.equals("false") && prober.readDriverInfo().remoteX9.equals("false"))
		{
			prober.readDriverInfo().remoteM3.equals("false");
		}

		
		bundle.putString("sensorname", Settings.sensorName);
		bundle.putString("rootstatus", Settings.rootStatus);
		// Settings.driverVersion is not set in this method, so it carries whatever Settings
		// already holds.
		bundle.putString("thisdriverversion", Settings.driverVersion);
		bundle.putString("motionelfversion",  Settings.motionElfVersion);
		bundle.putString("androidversion",  Settings.androidVersion);
		
		bundle.putString("isExistM3", Settings.existM3);
		bundle.putString("isExistX9", Settings.existX9);
		bundle.putString("isExistDe", Settings.existDe);
		bundle.putString("isExistPh", Settings.existPh);
		
		return bundle;
	}
}
