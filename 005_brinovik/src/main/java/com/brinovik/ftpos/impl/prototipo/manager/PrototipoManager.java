/*
 * Handles Prototipo entities through the inherited SimpleManager and also does direct JDBC work on
 * prototype master tables: checking that a table exists, creating it, looking a row up by key,
 * listing, inserting and updating. Each JDBC method gets a new connection from openConnection,
 * passes it to the DAO and closes it with try-with-resources. Any SQLException becomes a
 * RuntimeException, except in tableExists, which logs it and returns false. localSession must be
 * set before any JDBC call, and nodoManager must be set before findByName.
 */
package com.brinovik.ftpos.impl.prototipo.manager;

import com.brinovik.ftpos.app.manager.FTPosDataSource;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.domain.dao.prototipo.IPrototipoDAO;
import com.brinovik.ftpos.prototipo.manager.IPrototipoManager;
import com.brinovik.ftpos.prototipo.manager.PrototipoMaestroRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

public class PrototipoManager extends SimpleManager<Prototipo> implements
        IPrototipoManager {

    /**
     * Injected through setNodoManager. findByName uses it to get the node hierarchy that scopes
     * its search.
     */
    private INodoManager nodoManager;
    protected ILocalSession localSession;
    
    public PrototipoManager() {
        super(Prototipo.class);
    }
    
    /**
     * @param localSession the localSession to set
     */
    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }
    

    /**
     * Casts the inherited DAO to IPrototipoDAO for the prototype-specific operations. The DAO must
     * implement that interface, or a ClassCastException is thrown here.
     */
    private IPrototipoDAO getPrototipoDAO(){
        return (IPrototipoDAO) getDao();
    }
    
    /**
     * Limits the name search to the nodes returned by nodoManager.getParentNodes() and passes
     * nombre and the item flag to the DAO unchanged.
     */
    @Override
    public List<Prototipo> findByName(String nombre, Boolean item) {
        return this.getPrototipoDAO()
                    .findByName(nombre, item, this.nodoManager.getParentNodes());
    }

    @Override
    public boolean tableExists(String tableName) {
        // Si el nombre de la tabla ya es inválido se pide tratarlo como que ya exista
        if( tableName.contains(" ") ) {
            return true;
        }
        // If the connection or the check throws SQLException, the error is logged and false is
        // returned. That is the same answer as for a table that does not exist.
        try (Connection connection = this.openConnection()) {
            return getDao().tableExists(connection, tableName);
        }catch(SQLException e){
            logger.warn("No se pudo obtener si la tabla "+tableName+" existe.");
            return false;
        }
    }

    @Override
    public void createTable(PrototipoMaestroRow maestro) {
        try (Connection connection = this.openConnection()) {
            getPrototipoDAO().createTable(connection, maestro);
        }catch(SQLException e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public PrototipoMaestroRow findByPk(PrototipoMaestroRow maestro) {
        try (Connection connection = this.openConnection()) {
            return getPrototipoDAO().findByPk(connection, maestro);
        }catch(SQLException e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public ResultSet listTable(String tableName, String where, String orderBy,
            Object... params) {
        try (Connection connection = this.openConnection()) {
            return getDao().listTable(connection, tableName, where, orderBy, params);
        }catch(SQLException e){
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Takes its connection straight from the session data source. The JDBC methods here use
     * openConnection instead, which builds a separate connection through DriverManager.
     */
    protected Connection getConnection(){
        try {
            return this.localSession.getDataSource()
                    .getConnection();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void insert(PrototipoMaestroRow maestro) {
        try (Connection connection = this.openConnection()) {
            getPrototipoDAO().insert(connection, maestro);
        }catch(SQLException e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public void update(PrototipoMaestroRow maestro) {
        try (Connection connection = this.openConnection()) {
            getPrototipoDAO().update(connection, maestro);
        }catch(SQLException e){
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Abre una conexión de sql nueva usando lo definido 
     * en el DataSource de hibernate pero sin la finalidad de usar la conexión 
     * envuelta en transacción, sino que únicamente se usa para consultas a las tablas 
     * específicas.
     */
    protected Connection openConnection(){
    	try{
	    	// Both casts require the session data source to be a LazyConnectionDataSourceProxy
	    	// wrapping an FTPosDataSource, otherwise a ClassCastException is thrown. The url,
	    	// username and password are read from that target on every call, so each call opens a
	    	// new physical connection, and the caller must close it.
	    	final FTPosDataSource ftpDS = (FTPosDataSource)((LazyConnectionDataSourceProxy) this.localSession.getDataSource()).getTargetDataSource();
	    	final String url = ftpDS.getUrl();
	    	final String username = ftpDS.getUsername();
	    	final String password = ftpDS.getPassword();
	        return DriverManager.getConnection(url, username, password);
    	} catch(SQLException se) {
    		throw new RuntimeException(se);
    	}
    }
}
