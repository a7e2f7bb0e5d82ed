/*
 * Maps the 22-character fixed-width header of an OSEP reply with fixedformat4j. It holds a 4-digit
 * return code, then single-digit status flags and a filler digit in columns 5 to 20, except for a
 * 2-digit filler at 12-13, and ends with a 2-digit item count at 21-22. Each *Desc method turns
 * one flag into a Spanish message and falls back to an unknown-error text for codes it does not
 * list. Those methods switch on the boxed Integer, so calling one before its field is set throws
 * NullPointerException.
 */
package com.brinovik.ftpos.commons.osep.model;

import com.ancientprogramming.fixedformat4j.annotation.Field;
import com.ancientprogramming.fixedformat4j.annotation.Record;

@Record
public class HeaderRta {

	/**
	 * Fields are package-visible and reached through the annotated getters, so each getter and
	 * setter pair must keep matching names for fixedformat4j to store the parsed value.
	 */
	Integer returnCode;
	Integer afiliado;
	Integer obraSocial;
	Integer prestPrescrip;
	Integer filler1;
	Integer farmOS;
	Integer fechaPrescripcion;
	Integer fechaVenta;
	Integer filler2;
	Integer matriculaAutorizador;
	Integer nroReceta;
	Integer fD1;
	Integer fD2;
	Integer fD3;
	Integer fD4;
	Integer fCantItems;
	Integer cantItems;

	/**
	 * Offsets are 1-based, so the return code spans columns 1 to 4.
	 */
	@Field(offset = 1, length = 4)
	public Integer getReturnCode() {
		return returnCode;
	}

	/**
	 * 0 means the data was recorded on the server, though flags may still show discrepancies. 1000
	 * and 2000 mean nothing was updated, and 2000 points to the flags for the reasons.
	 */
	public String getReturnCodeDesc() {
		switch (returnCode) {
		case 0:
			return "OK - La Trx graba datos en el server. Consultar flags por posibles discrepancias";
		case 1000:
			return "Transaccion No Valida - No Actualizo datos en el servidor. Los datos no pueden ser interpretados, o se trata de un error que especificamente debe ser informado. Se genera un mensaje de ERROR";

		case 2000:
			return "Transaccion No Valida - No Actualizo datos en el server. Consultar los flags para encontrar los motivos de rechazo";

		default:
			return "Error Desconocido";
		}
	}

	public void setReturnCode(Integer returnCode) {
		this.returnCode = returnCode;
	}

	@Field(offset = 5, length = 1)
	public Integer getAfiliado() {
		return afiliado;
	}

	/**
	 * For example, afiliado 4 gives the expired-card message, and 7 falls through to the default
	 * text.
	 */
	public String getAfiliadoDesc() {
		switch (afiliado) {
		case 0:
			return "Afiliado: OK - Correcto";
		case 1:
			return "Afiliado: No existe en padrón";
		case 2:
			return "Afiliado De baja";
		case 3:
			return "Afiliado: En periodo de carencia";
		case 4:
			return "Tarjeta de Afiliado utilizada, VENCIDA";
		case 5:
			return "Afiliado Bloqueado";
		case 6:
			return "Afiliado/Grupo Familiar afiliado supera topes de consumo de farmacos";
		default:
			return "Afiliado: Error desconocido";
		}
	}

	public void setAfiliado(Integer afiliado) {
		this.afiliado = afiliado;
	}

	@Field(offset = 6, length = 1)
	public Integer getObraSocial() {
		return obraSocial;
	}

	public String getObraSocialDesc() {
		switch (obraSocial) {
		case 0:
			return "Obra Social: OK - Correcto";
		case 1:
			return "Obra Social: Nro Erróneo";
		default:
			return "Obra Social: Error desconocido";
		}
	}

	public void setObraSocial(Integer obraSocial) {
		this.obraSocial = obraSocial;
	}

	@Field(offset = 7, length = 1)
	public Integer getPrestPrescrip() {
		return prestPrescrip;
	}

	public String getPrestPrescripDesc() {
		switch (prestPrescrip) {
		case 0:
			return "Prestador Prescrip: OK - Correcto";
		case 1:
			return "Prestador Prescrip: No valido";
		case 2:
			return "Prestador Prescrip: No existe en padrón";
		case 3:
			return "Prestador Prescrip: No coincide con la autorizacion en Planes Especiales";
		default:
			return "Prestador Prescrip: Error desconocido";
		}
	}

	public void setPrestPrescrip(Integer prestPrescrip) {
		this.prestPrescrip = prestPrescrip;
	}

	/**
	 * Filler digits have no Desc method and carry no status.
	 */
	@Field(offset = 8, length = 1)
	public Integer getFiller1() {
		return filler1;
	}

	public void setFiller1(Integer filler1) {
		this.filler1 = filler1;
	}

	@Field(offset = 9, length = 1)
	public Integer getFarmOS() {
		return farmOS;
	}

	public String getFarmOSDesc() {
		switch (farmOS) {
		case 0:
			return "Farcmacia Obra Social: OK - Correcto";
		case 1:
			return "Farcmacia Obra Social: No valida";
		case 2:
			return "Farcmacia Obra Social: No existe en padrón";
		case 3:
			return "Farcmacia Obra Social: Farmacia Bloqueada";
		default:
			return "Farcmacia Obra Social: Error desconocido";
		}
	}

	public void setFarmOS(Integer farmOS) {
		this.farmOS = farmOS;
	}

	@Field(offset = 10, length = 1)
	public Integer getFechaPrescripcion() {
		return fechaPrescripcion;
	}

	public String getFechaPrescripcionDesc() {
		switch (fechaPrescripcion) {
		case 0:
			return "Fecha Prescripcion: OK - Correcto";
		case 1:
			return "Fecha Prescripcion: Formato (AAAAMMDD) no valido";
		case 2:
			return "Fecha Prescripcion: Plazo vencido para autorizar receta, desde la fecha de prescripcion";
		case 3:
			return "Fecha Prescripcion: Mayor que la fecha de venta";
		case 4:
			return "Fecha Prescripcion: En Receta de Planes Especiales, fuera de vigencia";
		default:
			return "Fecha Prescripcion: Error desconocido";
		}
	}

	public void setFechaPrescripcion(Integer fechaPrescripcion) {
		this.fechaPrescripcion = fechaPrescripcion;
	}

	@Field(offset = 11, length = 1)
	public Integer getFechaVenta() {
		return fechaVenta;
	}

	public String getFechaVentaDesc() {
		switch (fechaVenta) {
		case 0:
			return "Fecha Venta: OK - Correcto";
		case 1:
			return "Fecha Venta: Formato (AAAAMMDD) no valido";
		case 2:
			return "Fecha Venta: Receta supera el plazo para consumo";
		// A value of 3 has no case here and falls through to the default text.
		case 4:
			return "Fecha Venta: En Receta de Planes Especiales, fuera de vigencia";
		default:
			return "Fecha Venta: Error desconocido";
		}

	}

	public void setFechaVenta(Integer fechaVenta) {
		this.fechaVenta = fechaVenta;
	}

	/**
	 * This two-digit filler pushes the authorizing-registration flag to column 14.
	 */
	@Field(offset = 12, length = 2)
	public Integer getFiller2() {
		return filler2;
	}

	public void setFiller2(Integer filler2) {
		this.filler2 = filler2;
	}

	@Field(offset = 14, length = 1)
	public Integer getMatriculaAutorizador() {
		return matriculaAutorizador;
	}

	public String getMatriculaAutorizadorDesc() {
		switch (matriculaAutorizador) {
		case 0:
			return "Matricula Autorizador: OK - Correcto";
		case 1:
			return "Matricula Autorizador: Datos Matricula no valida";
		case 2:
			return "Matricula Autorizador: Matricula valida pero no existe en el padron";
		case 3:
			return "Matricula Autorizador: Campo Vacio";
		case 4:
			return "Matricula Autorizador: No coinciden la receta con la autorizacion en Planes Especiales";
		default:
			return "Matricula Autorizador: Error desconocido";
		}

	}

	public void setMatriculaAutorizador(Integer matriculaAutorizador) {
		this.matriculaAutorizador = matriculaAutorizador;
	}

	@Field(offset = 15, length = 1)
	public Integer getNroReceta() {
		return nroReceta;
	}

	public String getNroRecetaDesc() {
		switch (nroReceta) {
		case 0:
			return "NroReceta: OK - Correcto";
		case 1:
			return "NroReceta: Digito verificador no valido";
		case 4:
			return "NroReceta: No se encontraron todos los renglones autorizados en una receta de Planes Especiales";
		default:
			return "NroReceta: Error desconocido";
		}

	}

	public void setNroReceta(Integer nroReceta) {
		this.nroReceta = nroReceta;
	}

	/**
	 * The four diagnosis flags at columns 16 to 19 share one description method, getDiagnostico,
	 * which takes the flag value as its argument.
	 */
	@Field(offset = 16, length = 1)
	public Integer getfD1() {
		return fD1;
	}

	/**
	 * Used for fD1 to fD4 alike: getDiagnostico(getfD3()) with fD3 set to 3 gives the not-sent
	 * message. A null argument throws on unboxing.
	 */
	public String getDiagnostico(Integer d) {
		switch (d) {
		case 0:
			return "Diagnostico: OK - Correcto";
		case 1:
			return "Diagnostico: Codigo Diagnostico No Valido";
		case 2:
			return "Diagnostico: Codigo Diagnostico no existe en archivo de diagnosticos";
		case 3:
			return "Diagnostico: Codigo Diagnostico no enviado";
		default:
			return "Diagnostico: Error desconocido";
		}

	}

	public void setfD1(Integer fD1) {
		this.fD1 = fD1;
	}

	@Field(offset = 17, length = 1)
	public Integer getfD2() {
		return fD2;
	}

	public void setfD2(Integer fD2) {
		this.fD2 = fD2;
	}

	@Field(offset = 18, length = 1)
	public Integer getfD3() {
		return fD3;
	}

	public void setfD3(Integer fD3) {
		this.fD3 = fD3;
	}

	@Field(offset = 19, length = 1)
	public Integer getfD4() {
		return fD4;
	}

	public void setfD4(Integer fD4) {
		this.fD4 = fD4;
	}

	/**
	 * This flag says whether the item count was accepted. The count itself is cantItems in columns
	 * 21-22.
	 */
	@Field(offset = 20, length = 1)
	public Integer getfCantItems() {
		return fCantItems;
	}

	/**
	 * Reads fCantItems, not cantItems, so it reports whether the count matched rather than the
	 * count itself.
	 */
	public String getCantItemsDesc() {
		switch (fCantItems) {
		case 0:
			return "Cantidad Items: OK - Correcto";
		case 1:
			return "Cantidad Items: No coincide/supera la cantidad establecida";

		default:
			return "Cantidad Items: Error Desconocido";
		}

	}

	public void setfCantItems(Integer fCantItems) {
		this.fCantItems = fCantItems;
	}

	/**
	 * The last field, so the header ends at column 22.
	 */
	@Field(offset = 21, length = 2)
	public Integer getCantItems() {
		return cantItems;
	}

	public void setCantItems(Integer cantItems) {
		this.cantItems = cantItems;
	}

}
