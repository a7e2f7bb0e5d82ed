/*
 * Serves the application's startup settings through static typed getters backed by one map, which
 * a PropertiesRetriever builds by merging the ftweb and hibernate properties files when this class
 * initializes. Apart from getProperties and the deprecated getHibernatePropertiesMap, each getter
 * passes a fixed key to get, which returns the stored String or null; the Long, Integer and
 * Boolean getters then convert that String through getAsLong, getAsInteger or getAsBoolean. The
 * map sits in a final static field, so later cache resets in the retriever do not reload what
 * these getters read. If loading fails during initialization, the exception surfaces as an
 * ExceptionInInitializerError on first use of the class, and the class stays unusable afterwards.
 */
package com.brinovik.ftweb.app.properties;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public final class PropertiesProvider
{

    private final static Logger logger = Logger.getLogger( PropertiesProvider.class );
    /**
     * An instance exists only because createInstance is an instance method; the loading state it
     * touches is static, so this object carries no settings of its own.
     */
    private final static PropertiesRetriever retriever = new PropertiesRetriever();
    /**
     * Static fields initialize in textual order, so retriever is already set when this runs. The
     * value is the retriever's cached merged map object itself, not a copy of it.
     */
    private final static Map<Object, Object> properties = retriever.createInstance();

    /**
     * Returns only the hibernate layer, as a fresh copy from the retriever, so ftweb keys are
     * absent and changes to the copy affect neither properties nor the retriever's cache.
     */
    @Deprecated
    public static Map<Object, Object> getHibernatePropertiesMap() throws IOException
    {

        return ( PropertiesRetriever.getHibernatePropertiesMap() );
    }

    /**
     * A missing key also lands in the catch, because Long.valueOf throws NumberFormatException for
     * a null String; the error is logged at debug and rethrown. For example "30000" gives 30000,
     * while "30s" or an absent key throw.
     */
    private static Long getAsLong( String key ) throws NumberFormatException
    {
        try
        {
            return Long.valueOf( get( key ) );
        }
        catch ( NumberFormatException e )
        {
            logger.debug( "Numeric value expected for " + key );
            throw e;
        }
    }

    /**
     * Same contract as getAsLong but bound to the int range, so a value such as 3000000000, which
     * fits a Long, throws NumberFormatException here.
     */
    private static Integer getAsInteger( String key ) throws NumberFormatException
    {
        try
        {
            return Integer.valueOf( get( key ) );
        }
        catch ( NumberFormatException e )
        {
            logger.debug( "Numeric value expected for " + key );
            throw e;
        }
    }

    /**
     * Never throws and never returns null: Boolean.valueOf gives true only for "true" in any
     * letter case, so a missing key, "yes" or "1" all give false.
     */
    private static Boolean getAsBoolean( String key )
    {
        return Boolean.valueOf( get( key ) );
    }
    
    /**
     * Lookup is by exact, case-sensitive key, and a missing key gives null rather than an
     * exception, unlike PropertiesRetriever.get; callers of the String getters must cope with
     * null.
     */
    private static String get( String key )
    {
        // The cast holds while the map contains only the String values buildMap stores; a
        // non-String value put in through getProperties would make it throw ClassCastException.
        String value = ( String ) properties.get( key );
        if ( value == null )
        {
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Falta parametro de inicio: " + key );
            }
        }
        return value;
    }

    /**
     * Hands out the shared map itself, so a caller that puts or removes entries changes what every
     * getter here returns and what later createInstance calls return.
     */
    public static Map<Object, Object> getProperties()
    {
        return properties;
    }

    /**
     * An absent or non-numeric closeUpTaskInterval throws NumberFormatException from getAsLong
     * instead of returning null; the same holds for every Long and Integer getter below.
     */
    public static Long getCloseUpTaskInterval()
    {
        return getAsLong( "closeUpTaskInterval" );
    }

    /**
     * Returns null when closeUpNodo is absent; each plain String getter in this class behaves the
     * same way.
     */
    public static String getCloseUpNodo()
    {
        return get( "closeUpNodo" );
    }

    public static Long getMercadoLibreTaskInterval()
    {
        return getAsLong( "mercadoLibreTaskInterval" );
    }

    public static String getMercadoLibreNodo()
    {
        return get( "mercadoLibreNodo" );
    }

    public static Long getSegmentaTaskInterval()
    {
        return getAsLong( "segmentaTaskInterval" );
    }

    public static String getSegmentaNodo()
    {
        return get( "segmentaNodo" );
    }

    public static Long getExportaBancosTaskInterval()
    {
        return getAsLong( "exportaBancosTaskInterval" );
    }

    public static String getExportaBancosNodo()
    {
        return get( "exportaBancosNodo" );
    }

    /**
     * A missing novedadesTaskOn gives false, not null, as with the other Boolean getters.
     */
    public static Boolean getNovedadesTaskOn()
    {
        return getAsBoolean( "novedadesTaskOn" );
    }

    /**
     * The schedule string is returned as stored, with no validation here.
     */
    public static String getNovedadesCronSchedule()
    {
        return get( "novedadesCronSchedule" );
    }

    public static String getNovedadesInputDir()
    {
        return get( "novedadesInputDir" );
    }

    public static String getMercadoLibreInputDir()
    {
        return get( "mercadoLibreInputDir" );
    }

    public static String getNovedadesOutputDirEntidad()
    {
        return get( "novedadesOutputDirEntidad" );
    }

    public static String getNovedadesOutputDirProducto()
    {
        return get( "novedadesOutputDirProducto" );
    }

    public static String getNovedadesOutputDirTransacion()
    {
        return get( "novedadesOutputDirTransacion" );
    }

    public static String getNovedadesOutputDirObraSocial()
    {
        return get( "novedadesOutputDirObraSocial" );
    }

    public static String getNovedadesOutputDirPrecioProducto()
    {
        return get( "novedadesOutputDirPrecioProducto" );
    }
    
    public static String getNovedadesNodo()
    {
        return get( "novedadesNodo" );
    }

    public static String getImportarListaPreciosInputDir()
    {
        return get( "importarListaPreciosInputDir" );
    }

    public static String getImportarPadronArbaInputDir()
    {
        return get( "importarPadronArbaInputDir" );
    }

    public static String getPedidoPendienteWSLogDir()
    {
        return get( "pedidoPendienteWSLogDir" );
    }

    /**
     * This getter reads the key alicuotaArbaWSLogDir.
     */
    public static String getAlicuotaArbaWSLogDirKeys()
    {
        return get( "alicuotaArbaWSLogDir" );
    }

    public static String getFacturaElectronicaWSLogDir()
    {
        return get( "facturaElectronicaWSLogDir" );
    }

    public static String getInterconsultaStockWSLogDir()
    {
        return get( "interconsultaStockWSLogDir" );
    }

    public static String getConsultaOlapWSLogDir()
    {
        return get( "consultaOlapWSLogDir" );
    }

    public static String getFarmalinkWSLogDir()
    {
        return get( "farmalinkWSLogDir" );
    }

    public static String getPamiWSLogDir()
    {
        return get( "pamiWSLogDir" );
    }

    /**
     * If ftweb.properties and a hibernate file both define one of these hibernate.connection keys,
     * the hibernate value is returned, because createInstance adds the hibernate map last.
     */
    public static String getHibernateConnectionUserName()
    {
        return get( "hibernate.connection.username" );
    }

    public static String getHibernateConnectionUserPassword()
    {
        return get( "hibernate.connection.password" );
    }

    public static String getHibernateConnectionUrl()
    {
        return get( "hibernate.connection.url" );
    }

    public static String getHibernateConnectionDriverClass()
    {
        return get( "hibernate.connection.driver_class" );
    }

    public static String getEmpresa()
    {
        return get( "empresa" );
    }

    public static String getLang()
    {
        return get( "lang" );
    }

    /**
     * process_batch_size must be a whole number within int range; there is no default, so an
     * absent key throws.
     */
    public static Integer getProcessBatchSize()
    {
        return getAsInteger( "process_batch_size" );
    }

    public static Integer getLimiteConsultaImportacion()
    {
        return getAsInteger( "limiteConsultaImportacion" );
    }

    public static Integer getTimeOutImportacion()
    {
        return getAsInteger( "timeOutImportacion" );
    }

    public static Boolean getPostProcesoImportacion()
    {
        return getAsBoolean( "postProcesoImportacion" );
    }

    public static String getEtlServerUrl()
    {
        return get( "etl.server.url" );
    }

    public static String getImagenesPath()
    {
        return get( "imagenesPath" );
    }

    public static String getVideosPath()
    {
        return get( "videosPath" );
    }

    public static String getDescripcionServer()
    {
        return get( "DESCRIPCION_SERVER" );
    }

    public static String getHeaderServerCssClass()
    {
        return get( "HEADER_SERVER_CSS_CLASS" );
    }

    public static String getUploadAppletUrl()
    {
        return get( "UPLOAD_APPLET_URL" );
    }    

    public static String getUploadLocalAppletUrl()
    {
        return get( "UPLOAD_LOCAL_APPLET_URL" );
    }    

    public static String getOLAPWebServiceUrl()
    {
        return get( "OLAP.web.service.url" );
    }    

    /**
     * The key Axis2.HTTP1_1.supported is matched with its capitals; a missing key or a value such
     * as yes yields false.
     */
    public static Boolean getAXIS2_Http1_1_Supported()
    {
        return getAsBoolean( "Axis2.HTTP1_1.supported" );
    }    

    public static String getClienteZfacturasUsername()
    {
        return get( "clienteZfacturasUsername");
    }

    public static String getClienteZfacturasPassword()
    {
        return get( "clienteZfacturasPassword");
    }

    /**
     * The key ends in upper-case URL (servidorZfacturasURL), which the file must match.
     */
    public static String getServidorZFacturasUrl()
    {
        return get( "servidorZfacturasURL");
    }
    

    public static String getConfPath()
    {
        return get( "confPath");
    }  
    
    public static String getVerImagenURL(){
        return get( "verImagenURL" );
    }
    
    /**
     * The key is verVideoURL with upper-case URL, while the getter name ends in Url.
     */
    public static String getVerVideoUrl(){
        return get( "verVideoURL" );
    }

    public static String getConstruccionZWeb(){
        return get( "construccionZWeb" );
    }
    
    /**
     * The reportes keys come from the constants in PropertiesReportesKeys, while the FTWeb
     * counterparts below use inline literals; both read the same merged map.
     */
    public static String getUserNameReportes(){
        return get( PropertiesReportesKeys.USER_NAME );
    }

    public static String getUserNameFTWeb(){
        return get( "userNameFtweb" );
    }
    
    public static String getConnectionStringReportes(){
        return get( PropertiesReportesKeys.CONNECTION_STRING );
    }

    public static String getConnectionStringFTWeb(){
        return get( "connectionStringFtweb" );
    }

    public static String getDriverClassNameReportes(){
        return get( PropertiesReportesKeys.DRIVER_CLASS_NAME_REPORTES );
    }
    
    public static String getDriverClassNameFTWeb(){
        return get( "driverClassNameFtweb" );
    }
    
    public static String getPasswordReportes(){
        return get( PropertiesReportesKeys.PASSWORD );
    }
    
    public static String getPasswordFTWeb(){
        return get( "passwordFtweb" );
    }    
    
    public static String getReportsMondrian(){
        return get( PropertiesReportesKeys.REPORTS_MONDRIAN );
    }
    
    public static String getReportsJasper(){
        return get( PropertiesReportesKeys.REPORTS_JASPER );
    }    
    
    public static String getSaveReportsPath(){
        return get( PropertiesReportesKeys.SAVE_REPORTS_PATH );
    }
    
    public static String getUploadReportsPath(){
        return get( PropertiesReportesKeys.UPLOAD_REPORTS_PATH );
    }
    
    /**
     * Reads the lower-case key timeout, separate from timeOutImportacion; an absent key throws
     * NumberFormatException.
     */
    public static Integer getTimeOut(){
        return getAsInteger( "timeout" );
    }
    
    public static String getRptDefPath(){
        return get( PropertiesReportesKeys.RPT_DEF_PATH );
    }  
    
    /**
     * The host keys end in Hostname with a lower-case n, such as novedadesHostname.
     */
    public static String getNovedadesHostName()
    {
    	return get( "novedadesHostname" );
    }
    
    public static String getCloseUpHostName()
    {
    	return get( "closeUpHostname" );
    }  
    
    public static String getMercadoLibreHostName()
    {
    	return get( "mercadoLibreHostname" );
    }  
    
    public static String getSegmentaHostName()
    {
    	return get( "segmentaHostname" );
    }      

    public static String getExportaBancosHostName()
    {
    	return get( "exportaBancosHostname" );
    }      
    
    public static String getNovedadesBDName(){
    	return get( "novedadesBDName" );
    }
    
    public static String getCloseUpBDName(){
    	return get( "closeUpBDName" );
    }  
    
    public static String getMercadoLibreBDName(){
    	return get( "mercadoLibreBDName" );
    }  
    
    public static String getSegmentaBDName(){
    	return get( "segmentaBDName" );
    } 
    
    public static String getExportaBancosBDName(){
    	return get( "exportaBancosBDName" );
    } 
    
    /**
     * A port such as 5432 parses to 5432; an empty value (a line like novedadesBDPort=) throws
     * NumberFormatException, since Long.valueOf rejects an empty String.
     */
    public static Long getNovedadesBDPort(){
    	return getAsLong( "novedadesBDPort" );
    }
    
    public static Long getCloseUpBDPort(){
    	return getAsLong( "closeUpBDPort" );
    }  
    
    public static Long getMercadoLibreBDPort(){
    	return getAsLong( "mercadoLibreBDPort" );
    }  
    
    public static Long getSegmentaBDPort(){
    	return getAsLong( "segmentaBDPort" );
    }       

    public static Long getExportaBancosBDPort(){
    	return getAsLong( "exportaBancosBDPort" );
    }        
    
    public static String getNovedadesConnectionUsername(){
    	return get( "novedadesConnectionUsername" );
    }
    
    public static String getNovedadesConnectionPassword(){
    	return get( "novedadesConnectionPassword" );
    }
    
    public static String getNovedadesFtpServerAddress(){
    	return get( "novedadesFtpServerAddress" );
    }
    
    public static String getNovedadesFtpPassword(){
    	return get( "novedadesFtpPassword" );
    }
    
    /**
     * This key has an upper-case R (novedadesFtpRemoteDirectory), while the other groups'
     * remote-directory keys below use a lower-case r, and lookups are case-sensitive.
     */
    public static String getNovedadesFtpremoteDirectory(){
    	return get( "novedadesFtpRemoteDirectory" );
    }
    
    public static String getNovedadesFtpUserID(){
    	return get( "novedadesFtpUserID" );
    }

    /**
     * The day count comes back as the raw String, so nothing is parsed or thrown here and the
     * caller must convert it.
     */
    public static String getNovedadesCantDiasEliminarArchivos(){
    	return get( "novedadesCantDiasEliminarArchivos");
    }    
    
    
    public static String getCloseUpConnectionUsername(){
    	return get( "closeUpConnectionUsername" );
    }

    public static String getCloseUpConnectionPassword(){
    	return get( "closeUpConnectionPassword" );
    }    

    public static String getCloseUpOutputDir(){
    	return get( "closeUpOutputDir" );
    }  

    
    public static String getMercadoLibreConnectionUsername(){
    	return get( "mercadoLibreConnectionUsername" );
    }

    public static String getMercadoLibreConnectionPassword(){
    	return get( "mercadoLibreConnectionPassword" );
    }    

    public static String getMercadoLibreOutputDir(){
    	return get( "mercadoLibreOutputDir" );
    }      

    
    public static String getSegmentaConnectionUsername(){
    	return get( "segmentaConnectionUsername" );
    }

    public static String getSegmentaConnectionPassword(){
    	return get( "segmentaConnectionPassword" );
    }

    public static String getSegmentaOutputDir(){
    	return get( "segmentaOutputDir" );
    }

    
    
    public static String getExportaBancosConnectionUsername(){
    	return get( "exportaBancosConnectionUsername" );
    }

    public static String getExportaBancosConnectionPassword(){
    	return get( "exportaBancosConnectionPassword" );
    }

    public static String getExportaBancosOutputDir(){
    	return get( "exportaBancosOutputDir" );
    }
    
    /**
     * An absent forceProcessing yields false rather than null.
     */
    public static Boolean getForceProcessing(){
    	return getAsBoolean( "forceProcessing" );
    }
    
    
    public static String getImagenesPathFilesystem(){
    	return get( "imagenesPathFilesystem" );    	
    }
     
    /**
     * The size limit is returned as an unparsed String.
     */
    public static String getMaxSizeFileUploadImage(){
    	return get( "maxSizeFileUploadImage" );    	
    }
        
	/**
	 * Each of these batch sizes goes through getAsInteger, so values beyond 2147483647 throw
	 * rather than overflow.
	 */
	public static Integer getVMDProcessBatchSize()  {
        return getAsInteger( "vmd_process_batch_size" );
    }	
	
	public static Integer getCRPProcessBatchSize()  {
        return getAsInteger( "crp_process_batch_size" );
    }	
	
	public static Integer getPPPProcessBatchSize()  {
        return getAsInteger( "ppp_process_batch_size" );
    }

	public static String getOlapBDHost(){
		return get( "olap_BD_host" );
	}
	
	/**
	 * Unlike the Long port getters above, this returns the port as an unparsed String, so a
	 * non-numeric value is not rejected here.
	 */
	public static String getOlapBDPort(){
		return get( "olap_BD_port" );
	}
	
	public static String getOlapBDName(){
		return get( "olap_BD_name" );
	}
	
	public static String getOlapBDUser(){
		return get( "olap_BD_user" );
	}
	
	public static String getOlapBDPassword(){
		return get( "olap_BD_password" );
	}
	
	public static String getCloseUpFTPServerAddress(){
		return get( "closeUpFtpServerAddress");
	}
	
	public static String getCloseUpFTPUserID(){
		return get( "closeUpFtpUserID");
	}
	
	public static String getCloseUpFTPPassword(){
		return get( "closeUpFtpPassword");
	}
	
	/**
	 * The key is closeUpFtpremoteDirectory, with a lower-case r; the local-directory key below
	 * likewise uses a lower-case l.
	 */
	public static String getCloseUpFTPRemoteDirectory(){
		return get( "closeUpFtpremoteDirectory");
	}
	
	public static String getCloseUpFTPLocalDirectory(){
		return get( "closeUpFtplocalDirectory");
	}
	
	/**
	 * The day count is returned as a String, as with every CantidadDias getter here.
	 */
	public static String getCloseUpCantidadDias(){
		return get( "closeUpCantidadDias");
	}
	
	
	public static String getMercadoLibreFTPServerAddress(){
		return get( "mercadoLibreFtpServerAddress");
	}
	
	public static String getMercadoLibreFTPUserID(){
		return get( "mercadoLibreFtpUserID");
	}
	
	public static String getMercadoLibreFTPPassword(){
		return get( "mercadoLibreFtpPassword");
	}
	
	public static String getMercadoLibreFTPRemoteDirectory(){
		return get( "mercadoLibreFtpremoteDirectory");
	}
	
	public static String getMercadoLibreFTPLocalDirectory(){
		return get( "mercadoLibreFtplocalDirectory");
	}
	
	public static String getMercadoLibreCantidadDias(){
		return get( "mercadoLibreCantidadDias");
	}	
	

	public static String getSegmentaFTPServerAddress(){
		return get( "segmentaFtpServerAddress");
	}
	
	public static String getSegmentaFTPUserID(){
		return get( "segmentaFtpUserID");
	}
	
	public static String getSegmentaFTPPassword(){
		return get( "segmentaFtpPassword");
	}
	
	public static String getSegmentaFTPRemoteDirectory(){
		return get( "segmentaFtpremoteDirectory");
	}
	
	public static String getSegmentaFTPLocalDirectory(){
		return get( "segmentaFtplocalDirectory");
	}
	
	public static String getSegmentaCantidadDias(){
		return get( "segmentaCantidadDias");
	}
	
	
	public static String getExportaBancosFTPServerAddress(){
		return get( "exportaBancosFtpServerAddress");
	}
	
	public static String getExportaBancosFTPUserID(){
		return get( "exportaBancosFtpUserID");
	}
	
	public static String getExportaBancosFTPPassword(){
		return get( "exportaBancosFtpPassword");
	}
	
	public static String getExportaBancosFTPRemoteDirectory(){
		return get( "exportaBancosFtpremoteDirectory");
	}
	
	public static String getExportaBancosFTPLocalDirectory(){
		return get( "exportaBancosFtplocalDirectory");
	}
	
	public static String getExportaBancosCantidadDias(){
		return get( "exportaBancosCantidadDias");
	}
	
	/**
	 * The key comes from PropertiesReporteCSVColumnasAExportar, and the value is returned whole;
	 * any splitting into columns is left to the caller.
	 */
	public static String getCSVColumnasAExportar(){
		return get( PropertiesReporteCSVColumnasAExportar.CSV_COLUMNAS_A_EXPORTAR);
	}
}
