/*
 * Loads two layers of settings from properties files: a default file found on the classpath, then
 * overrides from each configuration folder in list order. The hibernate layer takes every file
 * whose name matches a regex in fileRegexs, and the ftweb layer takes only ftweb.properties. Each
 * layer is cached statically until resetCache and handed out as a copy, while createInstance
 * merges both once and shares that single map.
 */
package com.brinovik.ftweb.app.properties;

import com.ia.wf.forms.MessagesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.MapFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.CollectionUtils;

/**
 * Extends Spring's MapFactoryBean so createInstance can supply the merged map; every instance
 * shares the same static state.
 */
public class PropertiesRetriever extends MapFactoryBean {

	public final static String FTWEB_PROPERTIES = "ftweb.properties";
	public final static String DEFAULT_FTWEB_PROPERTIES = "default_ftweb.properties"; 
	public final static String HIBERNATE_PROPERTIES = "hibernate.properties";
	public final static String DEFAULT_HIBERNATE_PROPERTIES = "default_hibernate.properties";
	/**
	 * [.] matches a literal dot, so only a file named exactly hibernate.properties qualifies.
	 */
	public final static String DEFAULT_HIBERNATE_PROPERTIES_REGEX = "^hibernate[.]properties$";
	private static final Logger m_logger = Logger
			.getLogger(PropertiesRetriever.class);

	/**
	 * Must stay above BRINOVIK_HOME. It is not a compile-time constant, so getBrinovikHome would see it
	 * as null if it were declared later.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	
	/**
	 * getBrinovikHome can read CONFIG_FOLDER and HIBERNATE_PROPERTIES here although CONFIG_FOLDER
	 * is declared below, because both are compile-time constants the compiler inlines.
	 */
	public static final String BRINOVIK_HOME = getBrinovikHome();
	
	public static final String CONFIG_FOLDER = "conf"; 

	private static Map<String, String> hibernateProperties = null;
	private static Map<String, String> ftwebProperties = null;
	private static Map<Object, Object> allProperties = null;
	
	
	public static List<String> fileRegexs = new Vector<String>();
	// add the default regex
	static {
		// Runs after fileRegexs is assigned, since static initializers execute in textual order.
		PropertiesRetriever.resetFileRegexs();
	}
	
	
	private static final Log log = LogFactory.getLog(PropertiesRetriever.class);


	/**
	 * getConfigurationFolder keeps DEFAULT_FOLDER at index 0, so folders added later override its
	 * values.
	 */
	private static ArrayList<String> configurationFolder = new ArrayList<String>(1);
	
	/**
	 * Needs BRINOVIK_HOME to be non-null, since StringBuilder rejects a null String and class
	 * initialization would fail. For example, home /opt/app gives /opt/app/conf/.
	 */
	public static final String DEFAULT_FOLDER = new StringBuilder(BRINOVIK_HOME).append(FILE_SEPARATOR).append(CONFIG_FOLDER).append(FILE_SEPARATOR).toString();  

	/**
	 * Obtiene los parametros para hibernate en forma de mapa, tomando
	 * default_hibernate.properties y luego los archivos de cada carpeta
	 * de configuracion que coincidan con las expresiones de fileRegexs.
	 */
    public static Map<Object, Object> getHibernatePropertiesMap() throws IOException {
		// The default directory comes from the classpath URL minus the file name, e.g.
		// /opt/app/classes/default_hibernate.properties becomes /opt/app/classes/; getURL throws
		// FileNotFoundException when the resource is absent.
		if (hibernateProperties == null) {
			Resource res;
			res = new ClassPathResource(DEFAULT_HIBERNATE_PROPERTIES);
			String defaultPath = res.getURL().getPath();
			defaultPath = defaultPath.replaceFirst(DEFAULT_HIBERNATE_PROPERTIES,
					"");
			hibernateProperties = PropertiesRetriever.getPropertiesMap(defaultPath,
					DEFAULT_HIBERNATE_PROPERTIES);

			// Later files win: with fileRegexs set for connection main, hibernate.properties in a
			// folder is applied before main.connection.hibernate.properties, so the latter's
			// values override.
			for (String configFolder : PropertiesRetriever.getConfigurationFolder()) {
				for (String fileName : PropertiesRetriever.getSortedFileNames(configFolder)) {				
					hibernateProperties.putAll(PropertiesRetriever.getPropertiesMap(
							configFolder, fileName));	
				}				
			}
		}

		// se devuelve una copia del mapa cacheado
		Map<Object, Object> instanceCopy = new HashMap<Object, Object>();
		instanceCopy.putAll(hibernateProperties);
		return instanceCopy;
	}

	/**
	 * Leaves fileRegexs and the folder list as they are; PropertiesProvider keeps the map it
	 * already captured.
	 */
	public static void resetCache() {
		hibernateProperties = null;
		ftwebProperties = null;
		allProperties = null;
	}
	
    public static void resetFileRegexs() {
    	fileRegexs.clear();
    	fileRegexs.add(DEFAULT_HIBERNATE_PROPERTIES_REGEX);
    }
    /**
     * Affects only the next load, so a cached hibernate layer needs resetCache first. For example
     * main adds ^main[.]connection[.]hibernate[.]properties$ after the default regex.
     */
    public static void useConnectionHibernateProperties(String connectionName) {
    	resetFileRegexs();
    	fileRegexs.add("^" + connectionName + "[.]connection[.]hibernate[.]properties$");
    }
	
    /**
     * Returns bare names, grouped by fileRegexs order and within a group in File.list order; a
     * missing or unreadable folder gives an empty list, and a name matching two regexes appears
     * twice.
     */
    protected static List<String> getSortedFileNames(String folderPath) {    	
        Vector<String> files = new Vector<String>();
        File folder = new File(folderPath);
        String[] names = folder.list();
        if (names == null) {
        	return files;
        }
        for (String regex : fileRegexs) {
	        for (String fpath : names) {
	        	Pattern pt = Pattern.compile(regex);        	
	        	if (pt.matcher(fpath).matches()) {
	        		files.add(fpath);
	        	}
	        }
        }
        return files;
    }    
	
	/**
	 * The BRINOVIK_HOME environment variable wins; otherwise the home is two levels above a
	 * classpath resource, e.g. /opt/app/conf/hibernate.properties gives /opt/app, and a root
	 * /opt/app/classes/ gives /opt/app because the trailing separator is cut first.
	 */
	private static String getBrinovikHome() {
		String zh = System.getenv("BRINOVIK_HOME");
		if (zh != null) {
			return zh;
		}
		else {
			Vector<String> paths = new Vector<String>();
			paths.add(new StringBuilder(CONFIG_FOLDER).append(FILE_SEPARATOR).append(HIBERNATE_PROPERTIES).toString());
			paths.add("./");
			for (String path : paths) {
	            try
	            {
	                String aResourceFilePath;
	                ClassLoader cl;

	                cl = PropertiesRetriever.class.getClassLoader();
	                // A missing resource makes getResource return null, and the resulting
	                // exception is caught so the next candidate is tried.
	                aResourceFilePath = cl.getResource( path ).getPath();
	                aResourceFilePath = aResourceFilePath.substring( 0, aResourceFilePath.lastIndexOf( FILE_SEPARATOR ) );
	                return aResourceFilePath.substring( 0, aResourceFilePath.lastIndexOf( FILE_SEPARATOR ) );
	            }
	            catch (Exception e)
	            {
	            	System.out.println("probando con otro path");
	            }
			}
		}
		return null;
	}
	
    public static ArrayList<String> getConfigurationFolder() {
    	// la carpeta por defecto siempre queda primera en la lista
    	if (! CollectionUtils.contains(configurationFolder.iterator(), DEFAULT_FOLDER)) {
    		configurationFolder.add(0, DEFAULT_FOLDER);
    	}
        return configurationFolder;
    }

	
	/**
	 * Appends, so this folder overrides earlier ones; the path must end with a separator, because
	 * getPropertiesMap joins it directly to the file name.
	 */
	public static void addConfigurationFolder(String configurationFolder) {
		PropertiesRetriever.configurationFolder.add(configurationFolder);
	}	
	
	/**
	 * A folder without ftweb.properties contributes nothing, since buildMap returns an empty map
	 * for a missing file.
	 */
	private static Map<String, String> getFtwebPropertiesMap() throws IOException {
		if (ftwebProperties == null) {
			Resource res = new ClassPathResource(DEFAULT_FTWEB_PROPERTIES);
			String defaultPath = res.getURL().getPath();
			defaultPath = defaultPath.replaceFirst(DEFAULT_FTWEB_PROPERTIES, "");
			
			ftwebProperties = PropertiesRetriever.getPropertiesMap(defaultPath, DEFAULT_FTWEB_PROPERTIES);

			for (String configFolder : PropertiesRetriever.getConfigurationFolder()) {
				ftwebProperties.putAll(PropertiesRetriever.getPropertiesMap(configFolder, FTWEB_PROPERTIES));				
			}			
		}

		Map<String, String> instanceCopy = new HashMap<String, String>();
		instanceCopy.putAll(ftwebProperties);
		return instanceCopy;
	}
	
	private static Map<String, String> getPropertiesMap(String pathToFile, String propertiesFile) throws IOException {
        log.info("Cargando " + propertiesFile + " en: " + pathToFile);
        StringBuilder ftwebPropertiesFileName = new StringBuilder(pathToFile);
        ftwebPropertiesFileName.append(propertiesFile);
        return buildMap(ftwebPropertiesFileName.toString());
    }
	
	/**
	 * A missing file is logged and treated as empty, while other IOExceptions propagate;
	 * try-with-resources closes the stream either way.
	 */
	private static Map<String, String> buildMap(String propertiesFile) throws IOException {
		try ( FileInputStream propertiesStream =
        			new FileInputStream( propertiesFile ) )
        {
        	Properties p = new Properties();

        	p.load( propertiesStream );

        	Map<String, String> parametersMap = new HashMap<String, String>();

        	for ( Object o : p.keySet() )
        	{
        		String key = (String) o;
	        	String value = p.getProperty( key );
	        	log.debug( "loading startup parameter key: " + key );
	        	parametersMap.put( key, value );
        	}
        	
        	return parametersMap;

        }
        catch ( FileNotFoundException e )
        {
            m_logger.warn( "No se encontró el archivo: " + propertiesFile );
            
            return new HashMap<String, String>();
        }		
	}
	
	/**
	 * Ftweb values go in first, so hibernate values win on duplicate keys. After an IOException
	 * nothing is cached and the error is rethrown unchecked.
	 */
	public Map<Object, Object> createInstance() {
        try {
            // Returns the cached object itself, not a copy, so every caller shares one map until
            // resetCache.
            if (allProperties == null) {
                Map<Object, Object> merged = new HashMap<Object, Object>();
                merged.putAll(getFtwebPropertiesMap());
                merged.putAll(getHibernatePropertiesMap());
                allProperties = merged;
                return allProperties;            
            }
        } catch (IOException e) {
            log.error("Error", e);
            throw new IllegalStateException(e);
        }
        return allProperties;        
    }
    
    /**
     * Checks ftweb before hibernate, so on a duplicate key it returns the ftweb value, unlike the
     * merged map. A key in neither layer throws a RuntimeException ending with the key, while an
     * IOException is only logged and null returned.
     */
    static String get( String key ) {
    	String value = null;
        try {
            value = getFtwebPropertiesMap().get(key);
            if (value == null) {
            	value = (String) getHibernatePropertiesMap().get(key);
            }
            if (value == null) {
            	throw new RuntimeException(MessagesManager.tra("@@com.brinovik.ftweb.app.FaltaParametroDeServletStartup") + key);
            }
        } catch (IOException ex) {
        	log.error("Error", ex);
        }
        
        return value;
    }
}
