package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import org.apache.log4j.Logger;

/**
 * A partir de un OperacionValorAdapter que tenga una tarjeta validada, propaga la tarjeta validada a las demás líneas de
 * cupones/cuotas de la fila y, si la operación es una unificación de cuotas de tarjeta, la propaga también al cupón agrupador.
 *
 */
public class PropagadorTarjetaValidada {

	private static final Logger logger= Logger.getLogger(PropagadorTarjetaValidada.class);

	private final ICoreManager coreManager;

	public PropagadorTarjetaValidada( ICoreManager coreManager ) {
		super();
		this.coreManager = coreManager;
	}

	/**
	 * Does nothing unless the row's adapter holds an entity with an id.
	 */
	public void propagar(CambioFormaDePagoGridRow ovacRow) {
		final OperacionValorAdapter ovaValidado = ovacRow.getOperacionValor();
		if (ovaValidado==null || ovaValidado.getEntidad()==null || ovaValidado.getEntidad().getId()==null) {
			return;//no hay tarjeta validada.. no se hace nada
		}
		//propagar a los demás convenios..

		final Entidad tarjetaValidada= ovaValidado.getEntidad();
		for (OperacionValorAdapterConvenio ovac : ovacRow.getOperacionesValorAdapterConvenio()) {
			//salteo tarjeta del convenio original, tarjeta nula en cupon, y tarjeta validada igual a la del cupon
			if (ovac == ovaValidado || ovac.getEntidad()==null || tarjetaValidada.getId().equals(ovac.getEntidad().getId())) {
				logger.info(new StringBuilder("Propagación de tarjeta validada: se saltea ").append(ovac.getDescripcionConcepto(false)).toString());
				continue;
			}

			logger.info(new StringBuilder("Propagación de tarjeta validada: ").append(ovac.getEntidad().getNombre())
					.append(" -> ").append(tarjetaValidada.getNombre()).append(" en ").append(ovac.getDescripcionConcepto(false))
					.toString());

			// The convenio adapter takes the card first, then each of its valores.
			ovac.setEntidad(tarjetaValidada);

			for (OperacionValor ov : ovac.getOperacionesValor()) {
				// Reference comparison: the convenio único valor keeps its own entity.
				if (ov.getValor() != ovac.getConvenioUnico()) {//se saltea el valor del convenio único
					coreManager.getGenericEntidadManager().setEntidadValor(ov.getValor(), tarjetaValidada);
				}
			}
		}
		// The grouping coupon is handled after all convenios. The description is refreshed last so
		// it shows the new cards.
		propagarAlCuponAgrupador(ovaValidado, tarjetaValidada);
		ovacRow.actualizarDescripcion();
	}

	private void propagarAlCuponAgrupador(OperacionValorAdapter ovaValidado, Entidad tarjetaValidada) {
		final OperacionAdapter operacionRow= ovaValidado.getOperacionAdapter();
		// Applies only to card installment unification operations.
		if (operacionRow != null && TipoOperacion.ID_UNIFICAR_CUOTA_TARJETA.equals(operacionRow.getTipoOperacion().getId())) {
			//es refinanciación de cupon agrupador
			final Valor cuponAgrupador= operacionRow.getComprobante();
			// A coupon with no entity is also given the card; one already on the same id is left
			// as is.
			if (cuponAgrupador!=null //debería haberlo
					&& (cuponAgrupador.getEntidad()==null || !tarjetaValidada.getId().equals(cuponAgrupador.getEntidad().getId()))) {
				logger.info(new StringBuilder("Propagación de tarjeta validada: ")
						.append(cuponAgrupador.getEntidad() != null ? cuponAgrupador.getEntidad().getNombre() : "(sin entidad)")
						.append(" -> ")
						.append(tarjetaValidada.getNombre()).append(" en cupón agrupador ").append(cuponAgrupador.getTipoValor().getDescripcion())
						.toString());
				coreManager.getGenericEntidadManager().setEntidadValor(cuponAgrupador, tarjetaValidada);
			}
		}
	}

}
