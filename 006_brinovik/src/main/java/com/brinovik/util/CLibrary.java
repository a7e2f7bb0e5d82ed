/*
 * Binds the C library's getpid through JNA and loads it once, when the interface is first used. If
 * loading fails, the path in the error message may be a GNU linker script. When that path is a
 * regular file, the real library path is read from its GROUP line. Any later failure leaves
 * INSTANCE null.
 */
package com.brinovik.util;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface CLibrary extends Library {
	CLibrary INSTANCE = Initializator.loadLibrary();
	int getpid ();
	
	class Initializator {

		static CLibrary loadLibrary () {
			try {
				return Native.loadLibrary("c", CLibrary.class);
			}
			catch (UnsatisfiedLinkError e) {
				final String libPathStr = e.getMessage().split(":")[1].trim();
				final Path libPath = Paths.get(libPathStr);
				try {
				    // NOFOLLOW_LINKS makes a symbolic link count as not a regular file, which
				    // gives null.
				    if (!Files.isRegularFile(libPath, LinkOption.NOFOLLOW_LINKS)) return null;
				    return Native.loadLibrary(
				    	guessPathFromGNUScript(libPathStr, libPath),
				        CLibrary.class);
				}
				catch (Exception jodete) {
					return null;
				}
			}

		}

		protected static String guessPathFromGNUScript (final String libPathStr,
			final Path libPath) throws IOException {
			String libPathStr_ = libPathStr;
			final List<String> lines = Files.readAllLines(libPath, Charset.defaultCharset());
		    for (final String line : lines)
		        if (line.startsWith("GROUP")) {
		        	// For the line GROUP ( /lib/libc.so.6 /lib/other.so ), the group captures
		        	// /lib/libc.so.6. With no GROUP line, the given path is returned unchanged.
		        	final Pattern p = Pattern.compile("GROUP *[(] *([^ ]+)");
		        	final Matcher m = p.matcher(line);
		        	m.find();
		        	libPathStr_ = m.group(1);
		            break;
		        }
			return libPathStr_;
		}

	}

}
