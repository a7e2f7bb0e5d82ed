/*
 * Lists the image files in a directory, newest first. A file counts as an image when the part of
 * its name after the last dot matches a fixed set of extensions, ignoring case. The set is built
 * lazily on first use, and all the methods are static.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileImagenFinderViewHelper {

	private static Map<String, String> extensionesDeImagenes = null;
	
	private static Map<String, String> getExtensionesDeImagenes() {
		if(extensionesDeImagenes == null) {
			extensionesDeImagenes = new HashMap<String, String>();
			
			// Only the keys matter: isImagen tests whether a lookup is non-null, and each value
			// just repeats its key.
			List<String> extensionsList = Arrays.asList(new String[] {"gif", "jpg", "jpe", "jpeg", "png", "bmp", "icon"});
			for(String extension: extensionsList) {
				extensionesDeImagenes.put(extension, extension);
			}
		}
		return extensionesDeImagenes;
	}
	
	public static String getFileExtension(String filename) {
		// Uses the last dot, so archive.tar.gz gives gz, a name ending in a dot gives an empty
		// string, and a name with no dot gives null.
		int mid = filename.lastIndexOf(".");
		
		if(mid == -1) { return null; }
		
		return filename.substring(mid + 1, filename.length());
	}
	
	private static boolean isImagen(String filename) {
		String extension = getFileExtension(filename);
	   
	    if (extension == null) { return false; }
	    
	    if (getExtensionesDeImagenes().get(extension.toLowerCase()) != null) {
	        return true;
	    }
	   
	    return false;
	}
	
	public static List<File> getImageFilesInDirectory(final String directory) {
		File directoryToList = new File(directory);
		
		// A missing path or a plain file yields an empty, modifiable list.
		if(!directoryToList.isDirectory()) {
			return new ArrayList<File>();
		}
		
		FilenameFilter filter = new FilenameFilter() {
			@Override
            public boolean accept(File dir, String name) {
				return isImagen(name);
            }
		};
		
		File[] filesArray = directoryToList.listFiles(filter);
		// listFiles devuelve null si el directorio no se puede leer
		if(filesArray == null) {
			return new ArrayList<File>();
		}
		
	    // ordenar por fecha de modificación DESC
	    Comparator<File> filenameComparator = new Comparator<File>() {
	      public int compare(File o1, File o2) {
	        // The arguments are swapped to get descending order. Files with the same time keep
	        // their listFiles order, because Arrays.sort on objects is stable.
	        return Long.valueOf(o2.lastModified()).compareTo(Long.valueOf(o1.lastModified()));
	      }
	    };
	    Arrays.sort(filesArray, filenameComparator);
		
		// The returned list has a fixed size and is backed by the sorted array, unlike the empty
		// lists returned above.
		return Arrays.asList(filesArray);
	}
}
