/*
 * On Linux, prints each java.library.path entry with a trailing slash. isLinux falls back to
 * os.name when the Eclipse Platform call fails.
 */
package test;

import org.eclipse.core.runtime.Platform;

public class impresionJavaLibraryPath {


	public static void main(String[] args) {
		
		if (isLinux()) {
			String pathTemp;
			String javaLibraryPath=System.getProperty("java.library.path");
			do {
				// For "a:b", the first pass prints "a/" and keeps "b", which has no colon, so "b/"
				// is printed and the loop breaks. A colon at position 0 prints nothing and is
				// dropped.
				int pos=javaLibraryPath.indexOf(":");
				if (pos>0) {
					pathTemp=javaLibraryPath.substring(0,  pos);
					System.out.println(pathTemp + "/");
					
				}
				if (pos<0){ //termino
					pathTemp=javaLibraryPath;
					System.out.println(pathTemp + "/");
					break;
					
				}
				javaLibraryPath= javaLibraryPath.substring(pos+1);
				
			} while (javaLibraryPath.length()>0); // encontro al final 
			
		}


}

	// Reports whether the program is running on Linux
	 private static boolean isLinux() {
		boolean ret = true;
		try {
			ret = Platform.getOS().equalsIgnoreCase(Platform.OS_LINUX);
		}catch (Throwable e) {
			ret = false;
			System.out.println(e.getStackTrace().toString());
			ret = System.getProperty("os.name", "").toLowerCase().startsWith("linux");
		}
		return ret;
		
	}

}
