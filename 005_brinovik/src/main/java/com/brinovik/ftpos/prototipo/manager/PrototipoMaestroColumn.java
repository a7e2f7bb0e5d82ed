package com.brinovik.ftpos.prototipo.manager;

import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;

import java.util.Objects;

/**
 * A column of a PrototipoMaestroRow. A column made from a detail keeps its value in the detail, so
 * reading or setting the value goes through it; a column made from a name and a value, as the
 * rows read from the table are, has no detail.
 */
public class PrototipoMaestroColumn {

	private final String columnName;
	private final PrototipoDatoAdicionalDetalle detalle;
	private Object value;

	/** The column name is the detail's field (campo). */
	public PrototipoMaestroColumn(PrototipoDatoAdicionalDetalle detalle) {
		this.columnName = detalle.getPrototipoDetalle().getCampo();
		this.detalle = detalle;
	}

	public PrototipoMaestroColumn(String columnName, Object value) {
		this.columnName = columnName;
		this.detalle = null;
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	/** Null for a column made from a name and a value. */
	public PrototipoDatoAdicionalDetalle getDetalle() {
		return detalle;
	}

	public Object getValue() {
		return detalle != null ? detalle.getObjectData() : value;
	}

	public void setValue(Object value) {
		if (detalle != null) {
			detalle.setObjectData(value);
		} else {
			this.value = value;
		}
	}

	/** Columns are equal when their names and values are, with or without a detail. */
	@Override
	public int hashCode() {
		return Objects.hash(columnName, getValue());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PrototipoMaestroColumn)) {
			return false;
		}
		PrototipoMaestroColumn other = (PrototipoMaestroColumn) obj;
		return Objects.equals(columnName, other.columnName) && Objects.equals(getValue(), other.getValue());
	}

	@Override
	public String toString() {
		return columnName + "=" + getValue();
	}
}
