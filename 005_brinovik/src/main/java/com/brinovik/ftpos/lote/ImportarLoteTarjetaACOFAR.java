/*
 * Configures the base card-batch importer for a semicolon-separated layout with sixteen fixed
 * columns. It marks its batches by prefixing the coding with ACO and by appending the batch date
 * as yyyyMMdd to the external code. Only the Reader constructor is offered, and the reader is the
 * source that procesarArchivo parses.
 */
package com.brinovik.ftpos.lote;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.lote.manager.impl.LoteTarjetaManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.Reader;

public class ImportarLoteTarjetaACOFAR extends ImportarLoteTarjeta {

	public ImportarLoteTarjetaACOFAR(LoteTarjetaManager loteTarjetaManager, Reader reader, NodoPorEntidad nxe) {
		super(loteTarjetaManager, reader, nxe);
	}
	
	public void init() {
		
		this.SUMA_IMPORTE = "Co";
		
		this.RESTA_IMPORTE = "An";
		
		this.SEPARADOR = ';';
		this.OPERACION = 0;
		this.SOCIO = 1;
		this.EQUIPO = 2;
		this.FECHA_UPLOAD = 3;
		this.FECHA_LOTE = 4;
		this.LOTE = 5;
		this.NOMBRE_TARJETA = 6;
		this.TIPO_TARJETA = 7;
		this.COMERCIO = 8;
		this.FECHA_OPERACION = 9;
		this.HORA_OPERACION = 10;
		this.NUMERO_OPERACION = 11;
		this.NUMERO_AUTORIZACION = 12;
		this.IMPORTE = 13;
		this.CUOTAS = 14;
		this.CODIGO_TARJETA = 15;
	}
	
	public String getCodificacion(LoteTarjeta lote) {
		return "ACO" + lote.getLote()+ lote.getEquipo();
	}
	
	/**
	 * Yields the base code plus a hyphen and fechaLote as yyyyMMdd, so X-15-N-3 gains a hyphen
	 * followed by eight date digits.
	 */
	public String getCodigoExterno(LoteTarjeta lote, Entidad entidadTarjeta ) {
		return new StringBuilder(String.valueOf(super.getCodigoExterno(lote, entidadTarjeta))).append("-").append(DateUtils.getFormattedStringFromCalendar(lote.getFechaLote(), "yyyyMMdd")).toString();
	}
}
