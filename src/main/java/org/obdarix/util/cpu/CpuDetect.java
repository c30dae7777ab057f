/*
 * Picks a processor-specific native library once, at class load, from the string returned by the
 * native cpu() call, and exposes that string through detect().
 */
package org.obdarix.util.cpu;

public class CpuDetect {
    static final String cpu;

    private CpuDetect() {}

    public static String detect() {
        return cpu;
    }

    private native String cpu();

    static {
        System.loadLibrary("pcpudetect");
        cpu = new CpuDetect().cpu();
        // Any other reported value loads neither library, but detect() still returns it.
        if (cpu.equals("generic") || cpu.equals("armv7") || cpu.equals("arm"))
            System.loadLibrary("i2air_generic");
        else if (cpu.equals("neon"))
            System.loadLibrary("i2air_neon");
    }
};
