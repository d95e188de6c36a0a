package com.tormeren.app.jni;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries of /sys/devices/system/cpu: "cpu" followed by digits only
 * (cpu0, cpu1, ...), not cpufreq or cpuidle.
 */
class CpuFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        // The whole name must match: cpu0 and cpu12 pass, cpufreq and cpu0x do not.
        return Pattern.matches("cpu[0-9]+", pathname.getName());
    }
}
