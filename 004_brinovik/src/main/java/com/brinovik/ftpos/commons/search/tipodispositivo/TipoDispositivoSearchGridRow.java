/*
 * Grid row wrapping one TipoDispositivo. The GridColumn annotations show its code (width 100) and
 * its description (width 400) as columns, and both values are read from the wrapped entity on each
 * call.
 */
package com.brinovik.ftpos.commons.search.tipodispositivo;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.spool.TipoDispositivo;

public class TipoDispositivoSearchGridRow extends TipoBasicSearchGridRow<TipoDispositivo>
{
	public TipoDispositivoSearchGridRow(TipoDispositivo tipoDispositivo) {
		super(tipoDispositivo);
	}

	public TipoDispositivo getTipoDispositivo() {
		return getBaseEntity();
	}

	@GridColumn(label="Codigo", width=100)
	public String getCodigo() {
		return getTipoDispositivo().getCodigo();
	}

	@Override
	@GridColumn(label="Descripcion", width=400)
	public String getDescripcion() {
		return getTipoDispositivo().getDescripcion();
	}

	/**
	 * A selected row is shown by its description, not by its code.
	 */
	@Override
	public String getDisplayText() {
		return getDescripcion();
	}

}
