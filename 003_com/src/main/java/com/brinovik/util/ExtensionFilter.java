/*
 * Accepts a file name when its lowercased form ends with a dot and the lowercased extension given
 * to the constructor.
 */
package com.brinovik.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Implements a file filter
 */
class ExtensionFilter implements FilenameFilter {
    
    protected String ext;
    
    public ExtensionFilter(String e) {
        this.ext = "." + e.toLowerCase();
    }
    
    public boolean accept(File dir, String f) {
        return f.toLowerCase().endsWith(ext);
    }    
    
}
