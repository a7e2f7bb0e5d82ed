/*
 * Holds one row of a master table: the table name, its PrototipoMaestroDatos, read-only and
 * auto-create flags fixed at construction, and a mutable map of columns filled through addColumn.
 * clone yields an empty template with the same columns, and equality ignores the two flags.
 */
package com.brinovik.ftpos.prototipo.manager;

import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoMaestroDatos;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrototipoMaestroRow {
	private final String table;
	private final PrototipoMaestroDatos maestroDatos;
	private final boolean soloLectura;
	private final boolean autocrear;
	
	/**
	 * Keyed by column name, so adding a name twice replaces the earlier column. HashMap gives no
	 * fixed column order.
	 */
	private final Map<String, PrototipoMaestroColumn> columns = new HashMap<String, PrototipoMaestroColumn>();

	public PrototipoMaestroRow(String table, PrototipoMaestroDatos maestroDatos, boolean soloLectura, boolean autocrear) {
		super();
		this.table = table;
		this.maestroDatos = maestroDatos;
		this.soloLectura = soloLectura;
		this.autocrear = autocrear;
	}

	public String getTable() {
		return table;
	}

	public PrototipoMaestroDatos getMaestroDatos() {
		return maestroDatos;
	}

	public boolean isSoloLectura() {
		return soloLectura;
	}

	public boolean isAutocrear() {
		return autocrear;
	}

	public PrototipoMaestroColumn getColumn(String columna) {
		return columns.get(columna);
	}
	
	/**
	 * values() and keySet() are live views of the map rather than copies, so later addColumn calls
	 * show through them.
	 */
	public Collection<PrototipoMaestroColumn> getColumns() {
		return columns.values();
	}

	public Set<String> getColumnNames() {
		return columns.keySet();
	}

	public void addColumn(String column, PrototipoDatoAdicionalDetalle pdaDetalle) {
		this.columns.put(column, new PrototipoMaestroColumn(pdaDetalle));
	}

	public void addColumn(String column, Object value) {
		this.columns.put(column, new PrototipoMaestroColumn(column, value));
	}

	@Override
	public Object clone() throws CloneNotSupportedException{

		// Copies the table, metadata and flags but gives each column a null value. The result is a
		// blank row with the same column names, and the column data itself is not copied.
		PrototipoMaestroRow clon = new PrototipoMaestroRow(table, maestroDatos, soloLectura, autocrear);
		
		for(PrototipoMaestroColumn col : this.getColumns()){
			clon.addColumn(col.getColumnName(), (Object)null);
		}
		
		return clon;
	}

	/**
	 * Only columns, maestroDatos and table take part, not soloLectura or autocrear. Rows that
	 * differ only in those flags are therefore equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columns == null) ? 0 : columns.hashCode());
		result = prime
				* result
				+ ((maestroDatos == null) ? 0 : maestroDatos.hashCode());
		result = prime * result + ((table == null) ? 0 : table.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		PrototipoMaestroRow other = (PrototipoMaestroRow) obj;
		if (columns == null) {
			if (other.columns != null){
				return false;
			}
		} else if (!columns.equals(other.columns)){
			return false;
		}
		if (maestroDatos == null) {
			if (other.maestroDatos != null){
				return false;
			}
		} else if (!maestroDatos.equals(other.maestroDatos)){
			return false;
		}
		if (table == null) {
			if (other.table != null){
				return false;
			}
		} else if (!table.equals(other.table)){
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows the table and columns only.
		return (new StringBuilder()).append("MaestroRow [table=")
				.append(table).append(", columns=").append(columns.values())
				.append("]").toString();
	}
	
}
