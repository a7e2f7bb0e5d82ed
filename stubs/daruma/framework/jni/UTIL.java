/*
 * Stand-in for Daruma's JNI framework library (daruma.framework.jni), which no package registry
 * serves: only the member the spool's Daruma driver calls. Its settings are kept, as the library
 * keeps them, in a file of the working folder (ecf-config/daruma-registro.properties), where the
 * printer's stand-in (br.com.daruma.jni.ECF) reads the folder of the files it writes.
 */
package daruma.framework.jni;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/** The Daruma library's settings. */
public final class UTIL {

	private UTIL() {
	}

	/** Sets a library setting (such as ECF\LMFCompleta); returns 1, the library's success code. */
	public static int regAlterarValor_Daruma(String key, String value) {
		File registro = new File("ecf-config", "daruma-registro.properties");
		Properties p = new Properties();
		try (FileReader in = new FileReader(registro)) {
			p.load(in);
		} catch (IOException e) {
			// none set yet
		}
		p.setProperty(key, value);
		registro.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(registro)) {
			p.store(out, "Daruma stand-in's settings");
		} catch (IOException e) {
			return 0;
		}
		return 1;
	}
}
