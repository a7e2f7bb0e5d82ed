/*
 * Empty DAO interface for ClasificacionNorma that declares no methods of its own.
 */
package com.brinovik.ftpos.clasificacionNorma.dao;

public interface IClasificacionNormaDAO {
}
