package com.brinovik.ftpos.plugin.tef.util;

import java.io.File;

/**
 * Identifies the operating system by lowercase substring matches on the os.name property.
 */
public class SystemaOP {
	public static enum osType {Linux, Windows8, Windows7, WindowsVista, Windows2003, WindowsXP, Windows2000, WindowsNT, Windows9X, WindowsCE, MacOS, MacOSX,
								Solaris, SunOS, Aix, DigitalUnix, FreeBSD, Risc, Unknown};
								
	private static final String OS_LINUX = "linux";
	
	private static final String OS_WINDOWS_8 = "windows 8";
	private static final String OS_WINDOWS_7 = "windows 7";
	private static final String OS_WINDOWS_VISTA = "windows vista";
	private static final String OS_WINDOWS_2003 = "windows 2003";
	private static final String OS_WINDOWS_XP = "windows xp";
	private static final String OS_WINDOWS_2000 = "windows 2000";
	private static final String OS_WINDOWS_NT = "nt";
	private static final String OS_WINDOWS_9X = "windows 9";
	private static final String OS_WINDOWS_CE = "windows ce";

	private static final String OS_MAC_OS = "mac os";
	private static final String OS_MAC_OSX = "mac os x";


	private static final String OS_SOLARIS = "solaris";
	private static final String OS_SUN_OS = "sunos";
	private static final String OS_AIX = "aix";
	private static final String OS_DIGITAL_UNIX = "digital unix";
	private static final String OS_FREE_BSD = "freebsd";

	/**
	 * A name containing any of these strings is classified as Risc.
	 */
	private static final String OS_RISC[] =
		{"hp-ux","mpe/ix"};

	private static final String OS_VERSION = "os.version";
	private static final String OS_NAME = "os.name";
	private static final String JAVA_VENDOR = "java.vendor";
	private static final String JAVA_VERSION = "java.version";

	/** Verifica se uma String está contida no nome do Sistema Operacional

	@return true se a String buscada foi encontrada, senão false
	@param str String a ser buscada na Nome do Sistema Operacional
	*/
	private static boolean isStrFoundOs(String str) {
		// Only the system name is lowercased, so the patterns must be written in lowercase.
		if(getOsName().toLowerCase().indexOf(str) > -1) {
			return true;
		}

		return false;
	}

	/** Verifica se uma das Strings de um vetor de String está contida no nome do Sistema Operacional

	@return true se uma das Strings do vetor de String foi encontrada, senão false
	@param str[] String a ser buscada na Nome do Sistema Operacional
	*/
	public static boolean isStrFoundOs(String str[]) {

		// Returns true on the first match. An empty array gives false.
		for(int i=0; i<str.length; i++)
			if(isStrFoundOs(str[i]))
				return true;

		return false;
	}

	public static String getOsName() {
		// Read from the system property on every call. Returns null if the property is unset.
		return System.getProperty(OS_NAME);
	}

	public static String getOsVersion() {
		return System.getProperty(OS_VERSION);
	}

	public static String getJavaVendor() {
		return System.getProperty(JAVA_VENDOR);
	}

	public static String getJavaVersion() {
		return System.getProperty(JAVA_VERSION);
	}

	public static osType getOsType() {
		// Checks run in this order and the first match wins, so a name matching several patterns
		// gets the earliest type.
		if(isLinux())
			return osType.Linux;


		if(isWin8())
			return osType.Windows8;

		if(isWin7())
			return osType.Windows7;

		if(isWinVista())
			return osType.WindowsVista;

		if(isWin2003())
			return osType.Windows2003;

		if(isWinXP())
			return osType.WindowsXP;

		if(isWin2000())
			return osType.Windows2000;

		if(isWinNT())
			return osType.WindowsNT;

		if(isWin9X())
			return osType.Windows9X;

		if(isWinCE())
			return osType.WindowsCE;

		if(isMacOSX())
			return osType.MacOSX;

		if(isMacOS())
			return osType.MacOS;

		if(isSolaris())
			return osType.Solaris;

		if(isSunOS())
			return osType.SunOS;

		if(isAix())
			return osType.Aix;

		if(isDigitalUnix())
			return osType.DigitalUnix;

		if(isFreeBSD())
			return osType.FreeBSD;

		if(SystemaOP.isRisc())
			return osType.Risc;

		return osType.Unknown;
	}

	public static boolean isWin8() {
		return isStrFoundOs(OS_WINDOWS_8);
	}

	public static boolean isUnknown() {
		// Runs the whole detection chain on each call.
		if(getOsType() == osType.Unknown) {
			return true;
		}

		return false;
	}

	public static boolean isLinux() {
		return isStrFoundOs(OS_LINUX);
	}

	/** Verifica se o Sistema Operacional é do tipo Windows

	@return true se o Sistema Operacional é do tipo Windows, senão false
	*/
	public static boolean isWindowsType() {
		// Names matching one of these version patterns, or containing "windows", count as Windows. Any other name makes
		// the counter factory pick the non-Windows store.
		if(isWin8() || isWin7() || isWinVista() || isWin2003() || isWinXP()
			|| isWin2000() || isWinNT() || isWin9X() || isWinCE() || isStrFoundOs("windows"))
			return true;

		return false;
	}

	public static boolean isLinuxType() {
		// Gives the same answer as isUnixType.
		if(isUnixType())
			return true;

		return false;
	}

	public static boolean isUnixType() {
		// The Mac OS and Solaris patterns are not part of this check.
		if(isLinux() || isSunOS() || isAix() || isDigitalUnix() || isFreeBSD() || isRisc())
			return true;

		return false;
	}

	public static boolean isWinXP() {
		return isStrFoundOs(OS_WINDOWS_XP);
	}

	public static boolean isWin7() {
		return isStrFoundOs(OS_WINDOWS_7);
	}

	public static boolean isWinVista() {
		return isStrFoundOs(OS_WINDOWS_VISTA);
	}

	public static boolean isWin2003() {
		return isStrFoundOs(OS_WINDOWS_2003);
	}

	public static boolean isWin2000() {
		return isStrFoundOs(OS_WINDOWS_2000);
	}

	public static boolean isWinNT() {
		return isStrFoundOs(OS_WINDOWS_NT);
	}

	public static boolean isWin9X() {
		return isStrFoundOs(OS_WINDOWS_9X);
	}

	public static boolean isWinCE() {
		return isStrFoundOs(OS_WINDOWS_CE);
	}

	public static boolean isMacOS() {
		return isStrFoundOs(OS_MAC_OS);
	}

	public static boolean isMacOSX() {
		return isStrFoundOs(OS_MAC_OSX);
	}

	public static boolean isSolaris() {
		return isStrFoundOs(OS_SOLARIS);
	}

	public static boolean isSunOS() {
		return isStrFoundOs(OS_SUN_OS);
	}

	public static boolean isAix() {
		return isStrFoundOs(OS_AIX);
	}

	public static boolean isDigitalUnix() {
		return isStrFoundOs(OS_DIGITAL_UNIX);
	}

	public static boolean isFreeBSD() {
		return isStrFoundOs(OS_FREE_BSD);
	}

	public static boolean isRisc() {
		return isStrFoundOs(OS_RISC);
	}

    public static String toPath(String localizacao)
    {
        // Both slash kinds become the platform separator, so "a/b\\c" becomes "a\\b\\c" on Windows
        // and "a/b/c" elsewhere.
        localizacao = localizacao.replace('/', File.separatorChar);
        localizacao = localizacao.replace('\\', File.separatorChar);

        return localizacao;
    }

    public static String getCurrentDir()
    {
        return System.getProperty("user.dir");
    }
    public static void setCurrentDir(String newDir)
    {
    	String sTmpDir = toPath(newDir); 
    	
        // Only updates the user.dir property that getCurrentDir reads back.
        System.setProperty("user.dir", sTmpDir);
    }
    
    
}
