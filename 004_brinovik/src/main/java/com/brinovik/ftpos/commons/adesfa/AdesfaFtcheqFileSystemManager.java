/*
 * Adapts the base validation messages to the FTCHEQ format. The header is given a fixed action
 * code and a single voucher numbered with the value's coding. Each item gets the coverage already
 * applied and the net unit price left to the member, along with a voucher entry flagged by whether
 * that coverage exists. Cancellation keeps the base message and only changes its action code.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.BonoItem;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class AdesfaFtcheqFileSystemManager extends ValidacionRecetasTySManager {

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.ADESFA_FTCHEQ;
	}

	@Override
	protected Mensaje crearMensajeValidacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		ArrayList<BonoEncabezado> bonos = new ArrayList<>();
		// The base message is built first, then its action code is overwritten and one voucher
		// with use "1" is attached to the prescription header.
		Mensaje mensaje = super.crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, tipoMensaje);
		mensaje.getEncabezadoMensaje().setCodAccion("290720");
		BonoEncabezado bono = new BonoEncabezado();
		bono.setNumero(ovaConvenio.getValorUnico().getCodificacion());
		bono.setUso("1");
		bonos.add(bono);
		mensaje.getEncabezadoReceta().setBonos(bonos);
		mensaje.getDetalleReceta();
		return mensaje;
	}

	@Override
	protected ItemReceta crearItemRecetaValidacion(Short nroItem, OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, 
			Receta receta, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		ItemReceta ir = super.crearItemRecetaValidacion(nroItem, ovaConvenio, enteValidador, receta, tipoMensaje);
		ArrayList<BonoItem> bonos = new ArrayList<>();
		// Previous coverage defaults to the adapter's total discounts. For a convenio adapter it
		// is replaced by what other convenios cover on this item.
		BigDecimal totalItem = ovaConvenio.findItemPrimerValor(nroItem).getTotalItem();
		BigDecimal coberturasYDescuentosPrevios = ovaConvenio.getTotalDescuentos();
		if(ovaConvenio instanceof OperacionValorAdapterConvenio){
			coberturasYDescuentosPrevios = ((OperacionValorAdapterConvenio)ovaConvenio).getCoberturasYDescuentosOtrosConvenios(nroItem);
		}
		// The member's share is the item total minus previous coverage, divided by the receipt
		// quantity to two decimals rounding HALF_UP. For example, a total of 100.00 with coverage
		// 30.00 and quantity 3 gives 70.00 / 3 = 23.33. A zero quantity throws
		// ArithmeticException.
		BigDecimal aCargoAfiliadoItem = totalItem.subtract(coberturasYDescuentosPrevios);
		ovaConvenio.getOperacionAdapter().getOperacionValorComprobante().getCantidad(nroItem);
		BigDecimal cantidadComprobante = ovaConvenio.getOperacionAdapter().getOperacionValorComprobante().getCantidad(nroItem);
		ir.setImporteCobertura(formatDecimal(coberturasYDescuentosPrevios));
		ir.setImporteUnitarioNeto(formatDecimal(aCargoAfiliadoItem.divide(cantidadComprobante, 2, RoundingMode.HALF_UP)));
		BonoItem bono = new BonoItem();
		bonos.add(bono);
		bono.setNumero(ovaConvenio.getValorUnico().getCodificacion());
		// The voucher flag is "S" when the previous coverage is positive according to
		// BigDecimalUtils.positive, otherwise "N".
		boolean hayCoberturas = BigDecimalUtils.positive(coberturasYDescuentosPrevios);
		bono.setExisteCobertura(hayCoberturas ? "S" : "N");
		ir.setBonosItem(bonos);
		return ir;
	}

	@Override
	protected Mensaje crearMensajeCancelacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora) {
		// The base cancellation message is kept, and only its action code is replaced.
		Mensaje mensaje = super.crearMensajeCancelacion(ovaConvenio, nodoPorEntidadValidadora);
		mensaje.getEncabezadoMensaje().setCodAccion("20710");
		return mensaje;
	}
}
