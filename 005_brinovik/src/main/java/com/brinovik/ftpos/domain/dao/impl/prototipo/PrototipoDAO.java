package com.brinovik.ftpos.domain.dao.impl.prototipo;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.prototipo.IPrototipoDAO;
import com.brinovik.ftpos.prototipo.manager.PrototipoMaestroColumn;
import com.brinovik.ftpos.prototipo.manager.PrototipoMaestroRow;
import com.brinovik.ftweb.domain.manager.ResultSetRow;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoMaestroDatos;
import com.brinovik.ftweb.prototipos.modelo.PrototipoTipoDato;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate DAO for Prototipo. It also builds and runs plain SQL against master tables described
 * by a PrototipoMaestroRow through a caller-supplied Connection.
 */
public class PrototipoDAO extends BaseMutableDAOHibernate<Long,Prototipo> 
								implements IPrototipoDAO {
	
	@Override
	public Class<Prototipo> getPersistentClass() {
		return Prototipo.class;
	}
	@Override
	@SuppressWarnings("unchecked")
	public List<Prototipo> findByName(String nombre, Boolean item, Collection<Nodo> nodos) {
		if (logger.isDebugEnabled()) logger.debug(new StringBuilder("findByName(nombre ")
			.append(nombre).append(", item ")
			.append(item).append(", Nodos ")
			.append(nodos).append(")").toString());
		Criteria criteria = createCriteria();
		// Case-insensitive prefix match on nombre, for example "ab" matches "Abc". String.valueOf
		// turns a null nombre into the text "null%".
		criteria.add( Restrictions.ilike("nombre",new StringBuilder(String.valueOf(nombre)).append("%").toString()))
		.addOrder( Order.asc("nombre" ) );
		if (item!=null){
			criteria.add( Restrictions.eq("item",item));
		}
		
		// At least one node is required. A null or empty collection throws before any query runs.
		if (null != nodos && !nodos.isEmpty()) {
			criteria.add(Restrictions.in("nodoCreacion",  nodos));
	    }
		else {
			throw new IllegalArgumentException ("Es obligatorio buscar por al menos un Nodo.");
		}
			
		return list(criteria, false);
	}
	
	/*
	 * Arma un query del estilo CREATE TABLE egresos(
	 *		egr_pk integer NOT NULL,
	 *		egr_descripcion varchar(255),
	 *		egr_cantidad numeric(20),
	 *		CONSTRAINT egresos_pk PRIMARY KEY (egr_pk)
	 *		)
	 *		 
	 * @see com.brinovik.ftpos.domain.dao.prototipo.IPrototipoDAO#createTable(com.brinovik.ftpos.prototipo.manager.PrototipoMaestroRow)
	 * @param maestro
	 * @throws SQLException 
	 */
	@Override
	public void createTable (Connection connection, PrototipoMaestroRow maestro) throws SQLException {
		PrototipoMaestroDatos maestroDatos = maestro.getMaestroDatos();
		String primaryKey = maestroDatos.getIdentificadorTabla();
		StringBuffer sql = new StringBuffer();
		// The table and column names are concatenated into the statement as given, so each must
		// already be a valid SQL identifier.
		sql.append("CREATE TABLE ").append(maestro.getTable()).append( "(\n");
		for (PrototipoMaestroColumn col : maestro.getColumns()) {
			String columnName = col.getColumnName();
			PrototipoDetalle pd = col.getDetalle().getPrototipoDetalle();
			PrototipoTipoDato tipoDato = 
				pd.getDatoCodificado().getTipoDato();
			String sqlType = getSqlType(tipoDato, pd.getLongitudMaxima());
			sql.append(columnName).append(" ").append(sqlType);
			if (pd.isObligatorio()) {
				sql.append(" NOT NULL");	
			}
			// Every column line ends with a comma. That is valid only because the CONSTRAINT
			// clause always follows.
			sql.append(",\n");
		}
		// The constraint is named after the table plus "_pk". The key list is copied verbatim, so
		// "a,b" gives PRIMARY KEY (a,b).
		sql.append("CONSTRAINT ").append(maestro.getTable())
			.append("_pk PRIMARY KEY (").append(primaryKey).append(")");
		sql.append("\n)");
		executeUpdate(connection, sql.toString(), new Object[]{});
	}
	/**
	 * Maps a data type code to an SQL type. An unknown or null code throws
	 * IllegalArgumentException.
	 */
	private String getSqlType(PrototipoTipoDato tipoDato, Integer longitudMaxima) {
		String tipo = tipoDato.getNombre();
		if ("B".equals(tipo)) return "boolean";
		// A length is appended only when it is positive. For example, 20 gives numeric(20), and
		// null or 0 gives plain numeric, with no scale in either case.
		if ("D".equals(tipo)) return new StringBuilder("numeric").append(
				longitudMaxima!=null && longitudMaxima>0?new StringBuilder("(")
				.append(longitudMaxima).append(")").toString():"").toString();
		if ("E".equals(tipo)) return "integer";
		if ("F".equals(tipo)) return "date";
		if ("FH".equals(tipo)) return "timestamp";
		if ("LV".equals(tipo)) return "varchar";
		if ("MD".equals(tipo)) return "varchar";
		// Same length rule as "D": 40 gives varchar(40). "LV" and "MD" never carry a length.
		if ("T".equals(tipo)) return new StringBuilder("varchar").append(
				longitudMaxima!=null && longitudMaxima>0?new StringBuilder("(")
				.append(longitudMaxima).append(")").toString():"").toString();
		throw new IllegalArgumentException(new StringBuilder("Tipo de dato inválido o no soportado ")
			.append(tipo).toString());
	}
	/**
	 * Dado un PrototipoMaestroRow cuyas columnas fueron asignadas CON VALORES
	 * buscará en la base de datos si existe en el maestro una entrada que cumpla 
	 * con los valores asignados a los campos de la clave primaria.
	 * En caso que exista una devolverá una copia de ese PrototipoMaestroRow
	 * con los valores de esa entrada en la tabla; si existe más de una se producirá un
	 * UnsupportedOperationException. En caso contrario devolverá null.
	 * Si falta alguna columna de la clave primaria se producirá un IllegalStateException.
	 * @param connection
	 * @param maestro
	 * @return PrototipoMaestroRow, con los campos cargados con valores de la tabla, o null si no se encontró una entrada para esos valores de la clave primaria.
	 */
	@Override
	public PrototipoMaestroRow findByPk(Connection connection, PrototipoMaestroRow maestro) {
		// Throws UnsupportedOperationException when the master has no primary key defined.
		String[] colsPk = getPkArray(maestro);
		StringBuffer where = new StringBuffer();
		List<Object> params = new ArrayList<Object>(colsPk.length);
		for (String colPk : colsPk) {
			// For a key "a,b" this builds "a=? AND b=?". The params list is filled in the same
			// order as the placeholders.
			if (where.length()>0) where.append(" AND ");
			where.append(colPk).append("=?");
			PrototipoMaestroColumn column = maestro.getColumn(colPk);
			if (column==null) {
				throw new IllegalStateException(new StringBuilder("No se pudo buscar si existe en el maestro ")
					.append(maestro.getTable()).append(" porque faltan datos de la clave primaria: ")
					.append(colPk).toString());
			}
			params.add(column.getDetalle().getObjectData());
		}
		List<ResultSetRow> rows = getResultSetRows(
				listTable (connection, maestro.getTable(), where.toString(), "1,2,3", params.toArray()));
		if (rows!=null && !rows.isEmpty()) {
			// More than one match is treated as a duplicate key. The message names the key
			// columns, not the searched values.
			if (rows.size()>1) {
				String pk = maestro.getMaestroDatos().getIdentificadorTabla();
				throw new UnsupportedOperationException(new StringBuilder("Clave primaria duplicada (").append(pk)
					.append(") en el maestro ").append(maestro.getTable()).toString());
			}
			try {
				// Values read from the table are written into the clone's columns, looked up by
				// column name.
				PrototipoMaestroRow clone = (PrototipoMaestroRow)maestro.clone();
				ResultSetRow row = rows.iterator().next();
				for (PrototipoMaestroColumn col : clone.getColumns()) {
					col.setValue(row.getValue(col.getColumnName()));
				}
				return clone;
			} catch (CloneNotSupportedException e) {
				// A clone failure returns null, the same result as "not found".
				logger.error(e);
				return null;
			}
		}
		return null;
	}
	private String[] getPkArray(PrototipoMaestroRow maestro) {
		String pk = maestro.getMaestroDatos().getIdentificadorTabla();
		if (StringUtils.isBlank(pk)) {
			throw new UnsupportedOperationException(new StringBuilder("No se definió clave primaria en el maestro de datos ")
				.append(maestro.getTable()).toString());
		}
		// Only the whole string is trimmed before splitting on commas, so "a,b" gives ["a","b"].
		return pk.trim().split(",");
	}
	/**
	 * Never returns null. A null result set gives an empty list. An SQLException while reading is
	 * logged and rethrown as an IllegalStateException.
	 */
	private List<ResultSetRow> getResultSetRows(ResultSet resultSet) {
		List<ResultSetRow> list = new ArrayList<ResultSetRow>();
		try {
			if (resultSet!=null) {
				while (resultSet.next()) {
					list.add(new ResultSetRow(resultSet));
				}
				return list;
			}
		} catch (SQLException e) {
			logger.error(e);
			throw new IllegalStateException("Error al leer el resultado de la consulta", e);
		}	
		return list;
	}
	/**
	 * Dado un PrototipoMaestroRow con valores para sus campos 
	 * construye una sentencia INSERT INTO ... VALUES (...) y la ejecuta
	 * @param connection
	 * @param maestro
	 */
	@Override
	public void insert(Connection connection, PrototipoMaestroRow maestro) throws SQLException {
		// Called only so that a master without a primary key fails before anything is built.
		String[] colsPk = getPkArray(maestro);
		StringBuffer columns = new StringBuffer();
		StringBuffer params = new StringBuffer();
		List<Object> paramValues = new ArrayList<Object>(colsPk.length);
		// Every column, key columns included, is inserted. Names, placeholders and paramValues are
		// appended in the same order.
		for (PrototipoMaestroColumn col : maestro.getColumns()) {
			// por cada columna del maestro:
			if (columns.length()>0) {
				columns.append(",");
				params.append(",");
			}
			columns.append(col.getColumnName());
			params.append("?");
			paramValues.add(col.getDetalle().getObjectData());
		}
		StringBuffer values = new StringBuffer();
		for (String colPk : colsPk) {
			if (values.length()>0) {
				values.append(",");
			}
			// los valores de la clave primaria ya deberían estar seteados
			maestro.getColumn(colPk).getDetalle().getObjectData();
		}
		StringBuffer insert = new StringBuffer();
		insert.append("INSERT INTO ")
			.append(maestro.getTable())
			.append("(").append(columns).append(")");
		insert.append(" VALUES (").append(params.toString()).append(");");
		executeUpdate(connection, insert.toString(), paramValues.toArray());
	}
	/**
	 * Dado un PrototipoMaestroRow con valores para sus campos en una tabla 
	 * y con la clave primaria definida en el maestro de datos,
	 * construye una sentencia UPDATE ... SET ... WHERE ... y la ejecuta
	 * @param connection
	 * @param maestro
	 */
	@Override
	public void update(Connection connection, PrototipoMaestroRow maestro) throws SQLException {
		// Key columns go to WHERE and all other columns go to SET. A name must match a key entry
		// exactly to count as a key.
		List<String> colsPk = Arrays.asList(getPkArray(maestro));
		StringBuffer set = new StringBuffer();
		StringBuffer where = new StringBuffer();
		List<Object> setParamValues = new ArrayList<Object>(colsPk.size());
		List<Object> whereParamValues = new ArrayList<Object>(colsPk.size());
		for (PrototipoMaestroColumn col : maestro.getColumns()) {
			// por cada columna del maestro:
			if (colsPk.contains(col.getColumnName())) {
				// tenemos que generar una sentencia where con ese campo
				if (where.length()>0) where.append(" AND ");
				where.append(col.getColumnName()).append("=?");
				whereParamValues.add(col.getDetalle().getObjectData());
			}
			else {
				// tenemos que generar una sentencia set con ese campo
				if (set.length()>0) set.append(",");
				set.append(col.getColumnName())
					.append("=?");
				setParamValues.add(col.getDetalle().getObjectData());
			}
		}
		// SET values must precede WHERE values to match the placeholder order in the statement.
		List<Object> paramValues = new ArrayList<Object>(setParamValues);
		paramValues.addAll(whereParamValues);
		StringBuffer update = new StringBuffer();
		update.append("UPDATE ")
			.append(maestro.getTable())
			.append(" SET ").append(set.toString());
		// For a well-formed statement, maestro needs at least one non-key column and at least one
		// key column.
		update.append(" WHERE ").append(where.toString()).append(";");
		executeUpdate(connection, update.toString(), paramValues.toArray());
	}
	
}
