/*
 * Keys for the reporting settings, read by PropertiesProvider's reportes getters; each must match
 * the properties file exactly, case included, as upLoadReportsPath with its upper-case L shows.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesReportesKeys
{
    public static final String USER_NAME = "userNameReportes";
    public static final String CONNECTION_STRING = "connectionStringReportes";
    public static final String DRIVER_CLASS_NAME_REPORTES = "driverClassNameReportes";
    public static final String PASSWORD = "passwordReportes";
    public static final String REPORTS_MONDRIAN = "reportsMondrian";
    public static final String REPORTS_JASPER = "reportsJasper";
    public static final String SAVE_REPORTS_PATH = "saveReportsPath";
    public static final String UPLOAD_REPORTS_PATH = "upLoadReportsPath";
    public static final String RPT_DEF_PATH = "rptDefPath";
}
