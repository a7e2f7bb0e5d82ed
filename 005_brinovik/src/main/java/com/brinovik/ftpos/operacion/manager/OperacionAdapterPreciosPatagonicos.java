/*
 * Links price-base recipes to their recipes and picks the adapter type for each operation entry.
 * preLoad attaches each RecetaPrecioBase to the Receta with equal entidad and anulación, then
 * drops that entry from the operation. createOVA then gives each Receta an
 * OperacionValorAdapterPreciosPatagonicos once the operation holds any price-base recipe. A
 * standalone RecetaPrecioBase is handed to the adapter of its Receta instead of getting its own.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.ArrayList;
import java.util.List;

public class OperacionAdapterPreciosPatagonicos extends OperacionAdapter {

	

	private static final long serialVersionUID = 1L;

	public OperacionAdapterPreciosPatagonicos(Operacion operacion, ICoreManager coreManager) {
		
		super(operacion, coreManager);
		// preLoad runs only after the superclass constructor returns, so that constructor still
		// sees the RecetaPrecioBase entries in the operation.
		preLoad(operacion);
	}

	@Override
	protected void createOVA(ICoreManager coreManager, OperacionValor ov, Valor valor) {
		
		// With no price-base recipe anywhere in the operation, every valor gets a plain
		// OperacionValorAdapter.
		boolean hayRecetaPrecioBase = hayRecetaPrecioBase(operacion);
		if (hayRecetaPrecioBase) {
			if (valor instanceof Receta) {
				Receta receta = (Receta) valor;
				if (receta instanceof RecetaPrecioBase) {
					// ya se creó el ova centinela para este valor
					// y este valor es parte de un ovar
					OperacionValorAdapterPreciosPatagonicos ovaRPB = (OperacionValorAdapterPreciosPatagonicos) find(
							Receta.TIPO_VALOR_RECETA, valor.getEntidad(), valor.getAnulacion());
					// When no Receta adapter with equal entidad and anulación exists, the
					// RecetaPrecioBase gets no adapter at all; false leaves item sync for later.
					if (ovaRPB != null)
						ovaRPB.setRecetaPrecioBase((RecetaPrecioBase) receta, false);
				} else {
					// Each Receta gets the price-base adapter even without a RecetaPrecioBase of
					// its own, because some other entry has one.
					OperacionValorAdapterPreciosPatagonicos ovaRPB = (OperacionValorAdapterPreciosPatagonicos) OperacionValorAdapterPreciosPatagonicos.create(this, coreManager, ov);
					operacionesValorAdapter.add(ovaRPB);
					RecetaPrecioBase recPB = receta.getRecetaPrecioBase();
					if (recPB != null) 
						ovaRPB.setRecetaPrecioBase(recPB, false);
				}
			} else {
				operacionesValorAdapter.add(OperacionValorAdapter.create(this, coreManager, ov));
			}
		} else {
			operacionesValorAdapter.add(OperacionValorAdapter.create(this, coreManager, ov));
		}
	}

	private boolean hayRecetaPrecioBase(Operacion operacion) {

		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof RecetaPrecioBase)
				return true;
			else if (valor instanceof Receta) {
				Receta receta = (Receta) valor;
				if (receta.getRecetaPrecioBase() != null)
					return true;
			}
		}
		return false;
	}

	public void preLoad(Operacion operacion) {

		// Entries are collected and removed after the loop, so the list being iterated is never
		// changed inside it.
		List<OperacionValor> ovRemover = new ArrayList<OperacionValor>();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof RecetaPrecioBase) {
				RecetaPrecioBase recPB = (RecetaPrecioBase) valor;
				// con quién engancho esta RPB? se busca la receta
				// de la misma entidad y anulación
				TipoValor tvRec = coreManager.getValorManager().getTipoValorManager()
						.findById(TipoValor.ID_RECETA);
				// A RecetaPrecioBase with no Receta of equal entidad and anulación in the
				// operation is left as is; receta is null here in that case.
				Receta receta = (Receta) this.find(operacion, tvRec, valor.getEntidad(), valor.getAnulacion());
				if (receta != null) {
					receta.setRecetaPrecioBase(recPB);
					ovRemover.add(ov); // el ov de la rpb lo sacamos
				}
			}
		}
		operacion.removeAllOperacionValor(ovRemover); // removemos los ov de las rpb

	}

	protected Valor find(Operacion operacion, TipoValor tipoValor, Entidad entidadPrincipal, String anulacion) {

		// Returns the first match; two null anulaciones count as equal, null against any non-null
		// value does not.
		for(OperacionValor ov : operacion.getOperacionesValor()) {
			Valor v = ov.getValor();
			boolean igualAnulacion = (v.getAnulacion() == null && anulacion == null)
					|| (v.getAnulacion() != null && v.getAnulacion().equals(anulacion));
			if (v.getTipoValor().equals(tipoValor) && v.getEntidad().equals(entidadPrincipal) && igualAnulacion)
				return v;
		}
		return null;
	}

}
