/*
 * Reads a pipe-separated purchase invoice whose header and detail fields are found by the fixed
 * indexes that init assigns, together with the separator. A header passes only with at least 17
 * fields and document type "FC", and a detail passes only with at least 9 fields. Every getter
 * reads its field by index from the values array.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormatoFDCEO extends FormatoFD {

	protected FormatoFDCEO(ICoreManager coreManager, EntidadThin entidad) {
		super(coreManager, entidad);
	}

	@Override
	protected boolean verificarFormatoHead() {
		// Returns true for a bad header. The length check runs first, so the type index is never
		// read past the end.
		if ((values.length >= HEAD_CANT_CAMPOS) && (values[HEAD_TIPO_COMPROBANTE].equals("FC")))
			return false;
		return true;
	}

	@Override
	protected void advertirErroresFormatoHead() {
		if (values.length < HEAD_CANT_CAMPOS)
			logger.error("La cabecera tiene menos de " + HEAD_CANT_CAMPOS.toString() + " elementos");
		// Each failed condition logs its own message, and the length guard keeps a short header
		// from throwing here.
		if (values.length > HEAD_TIPO_COMPROBANTE && !values[HEAD_TIPO_COMPROBANTE].equals("FC"))
			logger.error("El comprobante no es una Factura de Compra es una Nota de C\u0155edito");
	}

	@Override
	protected String getObservaciones() {
		StringBuilder cadena = new StringBuilder();
		cadena.append("Número de Ingreso: ").append(values[HEAD_NUMERO_INGRESO]);
		cadena.append("; Número de Pedido: ").append(values[HEAD_NUMERO_PEDIDO]);
		return cadena.toString();
	}

	@Override
	protected String getLetraComprobante() {
		return "A";
	}

	@Override
	protected String getNumeroComprobante() {
		String comprobante = values[HEAD_NUMERO_COMPROBANTE];
		StringBuilder cadena = new StringBuilder();
		// Splits after the fourth character, e.g. "000100001234" gives "0001-00001234".
		cadena.append(comprobante.substring(0, 4)).append("-").append(comprobante.substring(4));
		return cadena.toString();
	}

	@Override
	protected boolean tieneTotalBruto() {
		return true;
	}

	@Override
	protected BigDecimal getTotalBrutoGravadoHead() {
		// Sums fields 12 and 13, e.g. 100.50 and 20 give 120.50.
		return new BigDecimal(values[HEAD_TOTAL_GRAVADO_1]).add(new BigDecimal(values[HEAD_TOTAL_GRAVADO_2]));
	}

	@Override
	protected boolean verificarFormatoBody() {
		if (values.length < BODY_CANT_CAMPOS)
			return true;
		return false;
	}

	@Override
	protected void advertirErroresFormatoBody() {
		logger.error("El detalle tiene menos de 9 elementos");
	}

	@Override
	protected boolean verificarFormatoTax() {
		return true;
	}

	@Override
	protected Producto getProducto() {
		// Leading zeros are stripped from the barcode, e.g. "0077912" becomes "77912". The
		// alfabeta code is used unless it is exactly "0", and an empty chosen code yields no
		// product.
		String codigoBarras = values[BODY_CODIGO_BARRA].replaceFirst("^[0]*(.*)", "$1").trim();
		String codigoAlfabeta = values[BODY_CODIGO_ALFABETA];
		String codigo = !codigoAlfabeta.equals("0") ? codigoAlfabeta : codigoBarras;

		if (StringUtils.isEmpty(codigo))
			return null;

		String descripcion = values[BODY_PRODUCTO];
		descripcion = StringUtils.isEmpty(descripcion) ? "" : descripcion;

		return getOrFindProducto(codigo, descripcion);
	}

	@Override
	protected BigDecimal getTotalItem() {
		// Quantity times unit price, e.g. 3 and 12.50 give 37.50.
		return getCantidad().multiply(getPrecioUnitario());
	}

	@Override
	protected void init() {
		SEPARADOR = "\\|";
		HEAD_CANT_CAMPOS = 17;
		HEAD_NUMERO_INGRESO = 0;
		HEAD_NUMERO_PEDIDO = 1;
		HEAD_CUIT = 2;
		HEAD_FECHA_EMISION = 3;
		HEAD_NUMERO_COMPROBANTE = 4;
		HEAD_TIPO_COMPROBANTE = 5;
		HEAD_AUTORIZACION = 6;
		HEAD_AUTORIZACION_FECHA = 7;
		HEAD_IVA_21 = 8;
		HEAD_IVA_105 = 9;
		HEAD_PERCEPCION_IVA = 10;
		HEAD_TOTAL_EXENTO = 11;
		HEAD_TOTAL_GRAVADO_1 = 12;
		HEAD_TOTAL_GRAVADO_2 = 13;
		HEAD_TOTAL_COMPROBANTE = 16;

		BODY_CANT_CAMPOS = 9;
		BODY_NUMERO_INGRESO = 0;
		BODY_CODIGO_BARRA = 1;
		BODY_CODIGO_ALFABETA = 2;
		BODY_PRODUCTO = 3;
		BODY_SERIE_TRAZABILIDA = 4;
		BODY_LOTE_TRAZABILIDA = 5;
		BODY_VENCIMIENTO_TRAZABILIDA = 6;
		BODY_CANTIDAD = 7;
		BODY_PRECIO = 8;
	}

	@Override
	protected BigDecimal getPercepcionIIBBHead() {
		// Fields 14 and 15 are read here by literal index. The first one holding a positive amount
		// is returned, otherwise zero.
		final int HEAD_TOTAL_IIBB_GRAVADO = 14;
		final int HEAD_TOTAL_IIBB_NO_GRAVADO = 15;

		BigDecimal perIIBB = dameElNumero(values[HEAD_TOTAL_IIBB_GRAVADO]);
		if (BigDecimalUtils.positive(perIIBB))
			return perIIBB;

		perIIBB = dameElNumero(values[HEAD_TOTAL_IIBB_NO_GRAVADO]);
		if (BigDecimalUtils.positive(perIIBB))
			return perIIBB;

		return BigDecimal.ZERO;
	}

	@Override
	public List<Operacion> generarValoresFD(ILocalSession localSession) {

		return null;
	}

	@Override
	protected boolean hayPercepcionIIBBporProvinciasHead() {
		return false;
	}
}
