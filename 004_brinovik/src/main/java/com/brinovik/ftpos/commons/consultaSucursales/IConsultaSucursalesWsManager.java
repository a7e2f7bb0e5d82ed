/*
 * Empty marker interface shared by the stores query client and its manager.
 */
package com.brinovik.ftpos.commons.consultaSucursales;

public interface IConsultaSucursalesWsManager {

}
