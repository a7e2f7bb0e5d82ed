/*
 * Declares two kinds of access. The first finds Prototipo entities by name, an optional enabled
 * flag and a set of nodes. The second reads and writes PrototipoMaestroRow records through a JDBC
 * Connection that the caller supplies instead of a Hibernate session.
 */
package com.brinovik.ftpos.domain.dao.prototipo;

import com.brinovik.ftpos.prototipo.manager.PrototipoMaestroRow;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface IPrototipoDAO {

    Class<Prototipo> getPersistentClass();

    List<Prototipo> findByName(String nombre, Boolean habilitado, Collection<Nodo> nodos);

    void createTable(Connection connection, PrototipoMaestroRow row) throws SQLException;

    /**
     * Unlike createTable, insert and update, findByPk declares no SQLException.
     */
    PrototipoMaestroRow findByPk(Connection connection, PrototipoMaestroRow row);

    void insert(Connection connection, PrototipoMaestroRow row) throws SQLException;

    void update(Connection connection, PrototipoMaestroRow row) throws SQLException;

}
