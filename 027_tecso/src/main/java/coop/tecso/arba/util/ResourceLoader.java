/*
 * Loads a named classpath resource, either as a stream or parsed into Properties. getProperties
 * builds on getResourceAsStream, which asks ResourceLoader's own class loader inside a privileged
 * block and falls back to the system loader when that loader is null.
 */
package coop.tecso.arba.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceLoader {

	private static final Log logger = LogFactory.getLog(ResourceLoader.class);

	public static Properties getProperties(String name) throws IOException {
		Properties props = new Properties();
		InputStream in = getResourceAsStream(name);
		// A null stream means no loader found the name, so this fails instead of returning empty
		// Properties.
		if (in == null) {
			throw new IOException("resource not found: " + name);
		}
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}
	
    public static InputStream getResourceAsStream( final String name ) {
        
    	logger.debug("reading resource: " + name);
    	
    	return AccessController.doPrivileged( new PrivilegedAction<InputStream>() {
        
    		public InputStream run() {
	            ClassLoader threadCL = getContextClassLoader();

	            
	            if ( threadCL != null ) {
	                return threadCL.getResourceAsStream( name );
	            }

	            return ClassLoader.getSystemResourceAsStream( name );
	        }
        } );
    }
    
    /**
     * Returns ResourceLoader's defining loader, not the thread's context loader, and returns null
     * when the class was loaded by the bootstrap loader.
     */
    private static ClassLoader getContextClassLoader() {
    	
    	ClassLoader classLoader = ResourceLoader.class.getClassLoader();
        
        return classLoader;
    }

}
