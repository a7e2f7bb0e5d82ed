package com.brinovik.ftpos.commons.os;

public class OsHelper {
    
    private enum OS {
        WIN,
        UNIX,
        MAC
    };

    private enum OS_ARCH {
        WIN32,
        WIN64,
        UNIX32,
        UNIX64,
        MAC
    };
    
    private enum JAVA {
        JAVA32,
        JAVA64
    }
    
    private enum ARCH {
        ARCH32,
        ARCH64
    }
    
    /**
     * Filled by the static block below. CURRENT_OS and CURRENT_OS_ARCH stay null when os.name
     * matches none of the Windows, Unix or Mac checks, and every query that compares against them
     * then returns false.
     */
    public static OS CURRENT_OS;
    public static ARCH CURRENT_ARCH;
    public static OS_ARCH CURRENT_OS_ARCH;
    public static JAVA CURRENT_JAVA;
    
    static {
        // Any os.arch containing 64 counts as 64-bit, so amd64 gives ARCH64 and x86 gives ARCH32.
        // CURRENT_ARCH must be set here, before the OS branches read it.
        if (System.getProperty("os.arch").contains("64"))
            CURRENT_ARCH = ARCH.ARCH64;
        else
            CURRENT_ARCH = ARCH.ARCH32;
        
        // Windows is tested first, then Unix, then Mac, so a name containing win is classed as
        // Windows even when a later check would also match.
        if (isWindows()) {
            CURRENT_OS = OS.WIN;
            if (CURRENT_ARCH.equals(ARCH.ARCH32))
                CURRENT_OS_ARCH =  OS_ARCH.WIN32;
            else
                CURRENT_OS_ARCH = OS_ARCH.WIN64;
        } else if (isUnix()) {
            CURRENT_OS = OS.UNIX;
            if (CURRENT_ARCH.equals(ARCH.ARCH32))
                CURRENT_OS_ARCH =  OS_ARCH.UNIX32;
            else
                CURRENT_OS_ARCH = OS_ARCH.UNIX64;
        } else if (isMac()) {
            CURRENT_OS = OS.MAC;
            // Mac gets one combined value, so isWin64, isUnix32 and the other OS_ARCH queries all
            // return false on Mac, whatever CURRENT_ARCH holds.
            CURRENT_OS_ARCH = OS_ARCH.MAC;
        }
        // A VM name containing 64, such as one with 64-Bit in it, gives JAVA64. Any other name,
        // including one that states no width, gives JAVA32.
        if (System.getProperty("java.vm.name").contains("64"))
            CURRENT_JAVA = JAVA.JAVA64;
        else
            CURRENT_JAVA = JAVA.JAVA32;
    }
    
    /**
     * CURRENT_ARCH
     */
    public static boolean is64Bits() {
        return ARCH.ARCH64.equals(CURRENT_ARCH);
    }
    
    public static boolean is32Bits() {
        return ARCH.ARCH32.equals(CURRENT_ARCH);
    }
    
    /**
     * CURRENT_JAVA
     */
    public static boolean isJava64Bits() {
        return JAVA.JAVA64.equals(CURRENT_JAVA);
    }
    
    public static boolean isJava32Bits() {
        return JAVA.JAVA32.equals(CURRENT_JAVA);
    }
    
    /**
     * CURRENT_OS
     */
    public static boolean isWindows() {
        // Matching ignores case because os.name is lowercased first.
        String os = System.getProperty("os.name").toLowerCase();
        // windows
        if (os.indexOf("win") >= 0)
            return true;
        return false;
    }
    
    public static boolean isWin64() {
        return OS_ARCH.WIN64.equals(CURRENT_OS_ARCH);
    }
    
    public static boolean isWin32() {
        return OS_ARCH.WIN32.equals(CURRENT_OS_ARCH);
    }

    public static boolean isUnix64() {
        return OS_ARCH.UNIX64.equals(CURRENT_OS_ARCH);
    }
    
    public static boolean isUnix32() {
        return OS_ARCH.UNIX32.equals(CURRENT_OS_ARCH);
    }
    
    public static boolean isMac() {
        String os = System.getProperty("os.name").toLowerCase();
        // Mac (Apple)
        if (os.indexOf("mac") >= 0)
            return true;
        return false;
    }
    
    public static boolean isUnix() { //TODO ver bien si es unix o linux...
        String os = System.getProperty("os.name").toLowerCase();
        // linux or unix
        if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0)
            return true;
        return false;
    }
    
    /**
     * The static block never calls this, so on Solaris CURRENT_OS stays null unless os.name also
     * matches one of the other checks.
     */
    public static boolean isSolaris() {
        String os = System.getProperty("os.name").toLowerCase();
        // Solaris
        if (os.indexOf("sunos") >= 0)
            return true;
        
        return false;
    }
    

}
