/*
 * Reads the CPU serial once through the holder idiom: the nested class is initialized on the first
 * getInstance call, its static block fills in the serial, and later calls return the same
 * instance.
 */
package com.dravobex.api.core.license;

import com.dravobex.base.util.SystemUtils;

public class SystemCpuInfo {

    private String cpuSerial;

    public static SystemCpuInfo getInstance() {
        return  Singleton.getInstance();
    }

    private static class Singleton {

        private static SystemCpuInfo instance = new SystemCpuInfo();

        static {
            // This runs during class initialization, so an exception from SystemUtils would
            // surface as an ExceptionInInitializerError on the first getInstance call.
            instance.setCpuSerial(SystemUtils.getSystemCpu());
        }

        public static SystemCpuInfo getInstance() {
            return instance;
        }
    }

    public String getCpuSerial() {
        return cpuSerial;
    }

    public void setCpuSerial(String cpuSerial) {
        this.cpuSerial = cpuSerial;
    }
}
