/*
 * Describes one networked point-of-sale machine: its network identity (MAC, IP, host name),
 * serial, operating system and Java runtime details, the URLs and directory it uses, and the
 * PuestoVenta it belongs to. Apart from the getters and setters, only valorParaAuditar computes
 * anything. It joins the network identity into one audit text and hands that text to
 * formatearValorParaAuditar, inherited from Basic. No setter checks its input, so any field can
 * hold null.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Calendar;

public class Address extends Basic {

    private static final long serialVersionUID = -1134318893681265909L;

    public static final String URL_TYS_E4 = "http://e4.tienda-pos.example/";
    public static final String URL_TYS_NINGUNA = "";


    public static final String VERSION_ALFA        = "alfa";
    public static final String VERSION_BETA        = "beta";
    public static final String VERSION_PRODUCCION  = "produccion";
    public static final String VERSION_MI_GRUPO    = "mi_grupo";


    /**
     * Same PuestoVenta type that Dispositivo and DispositivoPuesto link to; it stays null until
     * setPuestoVenta is called.
     */
    private PuestoVenta puestoVenta;
    private String macAddress;
    private String ipAddress;
    private String hostName;
    private String serial;
    private String tarea;
    private String tysVersion;
    private String url;
    private String directorio;
    private String urlActualizacion;

    private String osName;
    private String osArch;
    private String osVersion;
    private String javaVersion;
    private String javaVendor;
    private String tysBranch;

    /**
     * The getter returns this Calendar instance itself, so a caller that changes it also changes
     * this object's modification date.
     */
    private Calendar fechaModificacion;

    /**
     * Every field starts null; callers fill the object through the setters.
     */
    public Address() {

    }


    public PuestoVenta getPuestoVenta() {
        return puestoVenta;
    }


    public Calendar getFechaModificacion() {
        return fechaModificacion;
    }


    public void setFechaModificacion(Calendar fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }


    public void setPuestoVenta(PuestoVenta puestoVenta) {
        this.puestoVenta = puestoVenta;
    }


    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }


    public String getSerial() {
        return serial;
    }


    public void setSerial(String serial) {
        this.serial = serial;
    }


    public String getTysVersion() {
        return tysVersion;
    }


    public void setTysVersion(String tysVersion) {
        this.tysVersion = tysVersion;
    }


    public String getTysBranch() {
        return tysBranch;
    }


    public void setTysBranch(String tysBranch) {
        this.tysBranch = tysBranch;
    }


    public String getOsName() {
        return osName;
    }


    public void setOsName(String osName) {
        this.osName = osName;
    }


    public String getOsArch() {
        return osArch;
    }


    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }


    public String getOsVersion() {
        return osVersion;
    }


    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }


    public String getJavaVersion() {
        return javaVersion;
    }


    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }


    public String getJavaVendor() {
        return javaVendor;
    }


    public void setJavaVendor(String javaVendor) {
        this.javaVendor = javaVendor;
    }


    /**
     * Builds "host=..., IP=..., MAC=..." and leaves out each null field. For example, hostName
     * "caja1", ipAddress null and macAddress "AA" give "host=caja1, MAC=AA". When all three are
     * null, an empty string goes to formatearValorParaAuditar.
     */
    public String valorParaAuditar() {
        // Starts empty so the equals("") checks below can tell whether anything has been written
        // yet.
        String toString = new String();

        if (hostName != null) {
            toString += "host=" + hostName;
        }

        if (ipAddress != null) {
            // Adds the ", " separator only when an earlier part exists, so a missing host name
            // does not leave a leading comma.
            toString += (toString.equals("") ? "" : ", ") + "IP=" + ipAddress;
        }

        if (macAddress != null) {
            toString += (toString.equals("") ? "" : ", ") + "MAC=" + macAddress;
        }

        return formatearValorParaAuditar(toString);
    }


    public String getDirectorio() {
        return directorio;
    }


    public void setDirectorio(String directorio) {
        this.directorio = directorio;
    }


    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getUrlActualizacion() {
        return urlActualizacion;
    }

    public void setUrlActualizacion(String urlActualizacion) {
        this.urlActualizacion = urlActualizacion;
    }

    public String getTarea() {
        return tarea;
    }

    public void setTarea(String tarea) {
        this.tarea = tarea;
    }

}
