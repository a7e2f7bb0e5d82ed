/*
 * Holds application-wide constants and static helpers: a fixed VERSION that also serves as the
 * branch, a display version joined with a build value from PropertiesProvider, and a flag read
 * from a system property. VersionBD orders three-part database versions, and the VERSION_MINIMA_BD
 * constants give a minimum version in those same parts.
 */
package com.brinovik.ftweb.app;

import com.brinovik.ftweb.app.properties.PropertiesProvider;

public class Aplicacion {

  /**
   * Version de la aplicacion
   */
  public static final String VERSION = "ALFA";

  /**
   * Define el tipo de despliegue que se esta realizando.
   * 
   * @return la version
   */
  public static String getBranch() {
    return VERSION;
  }

  /**
   * Retorna la version de la aplicacion a traves de properties.
   * 
   * @return
   */
  public static String getVersionZweb() {
    // Example: "ALFA - " followed by the build value.
    return getBranch() + " - " + PropertiesProvider.getConstruccionZWeb();
  }

  public static boolean isSpoolService() {
    // Defaults to false when the property is absent. parseBoolean accepts only "true", ignoring
    // case, so "yes" gives false.
    return Boolean.parseBoolean(System.getProperty("com.brinovik.ftpos.spool.service", "false"));
  }

  public static class VersionBD implements Comparable<VersionBD> {

    Long versionMinimaDBMajor;
    Long versionMinimaDBMinor;
    Long versionMinimaDBBuild;

    public VersionBD(Long major, Long minor, Long build) {
      this.versionMinimaDBMajor = major;
      this.versionMinimaDBMinor = minor;
      this.versionMinimaDBBuild = build;
    }

    /**
     * Compares major, then minor, then build, and returns the first nonzero result. (1802,20,0)
     * against (1802,19,5) has equal majors and 20 > 19, so the result is positive. A null part
     * throws NullPointerException.
     */
    public int compareTo(VersionBD v) {
      int comp = getVersionMinimaDBMajor().compareTo(v.getVersionMinimaDBMajor());
      if (comp != 0) {
        return comp;
      }
      comp = getVersionMinimaDBMinor().compareTo(v.getVersionMinimaDBMinor());
      if (comp != 0) {
        return comp;
      }
      comp = getVersionMinimaDBBuild().compareTo(v.getVersionMinimaDBBuild());
      return comp;
    }

    public Long getVersionMinimaDBMajor() {
      return versionMinimaDBMajor;
    }

    public void setVersionMinimaDBMajor(Long versionMinimaDBMajor) {
      this.versionMinimaDBMajor = versionMinimaDBMajor;
    }

    public Long getVersionMinimaDBMinor() {
      return versionMinimaDBMinor;
    }

    public void setVersionMinimaDBMinor(Long versionMinimaDBMajorMinor) {
      this.versionMinimaDBMinor = versionMinimaDBMajorMinor;
    }

    public Long getVersionMinimaDBBuild() {
      return versionMinimaDBBuild;
    }

    public void setVersionMinimaDBBuild(Long versionMinimaDBMajorBuild) {
      this.versionMinimaDBBuild = versionMinimaDBMajorBuild;
    }
  }

  /**
   * VERSION MINIMA DE LA BASE DE DATOS
   */
  public static final Long VERSION_MINIMA_BD_MAJOR = 1802l;
  public static final Long VERSION_MINIMA_BD_MINOR = 20l;
  public static final Long VERSION_MINIMA_BD_BUILD = 0l;

}
