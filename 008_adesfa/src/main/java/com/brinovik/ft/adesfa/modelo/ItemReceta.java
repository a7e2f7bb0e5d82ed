/*
 * Holds one prescription line item that is exchanged as XML. Each business value is kept as text
 * in its own field and exposed through a getter/setter pair, and most getters carry an @XmlElement
 * in the validartarjetans namespace so that JAXB reads and writes them by element name. Nothing
 * here is parsed, checked or computed, so amounts, quantities and codes pass through exactly as
 * they were set. Two fields link the item to its context in memory: a back-reference to its Receta
 * and an occurrence number. A few constants give the expected codes for coverage type and state,
 * and isEstadoSugerido is the only method that interprets a stored value.
 */
package com.brinovik.ft.adesfa.modelo;

import com.brinovik.ft.adesfa.Receta;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ItemReceta {
	
	//atributos que se usan solo como andamiaje
	private transient Short numeroOcurrencia;
	/**
	 * Back-reference to the owning Receta. setReceta only stores it and does not add this item to
	 * that Receta, so any link from the Receta side is made elsewhere.
	 */
	private transient Receta receta;
	
	//atributos de la propias de la clase
	private String NroItem;
	private String CodAutOri;
	/**
	 * CodBarras backs two accessor pairs, getCodigoBarras/setCodigoBarras and
	 * getCodBarras/setCodBarras, so a write through either pair is read by both. Only getCodBarras
	 * names an element.
	 */
	private String CodBarras;
	private String CodTroquel;
	private String Alfabeta;
	private String Kairos;
	private String Codigo;
	/**
	 * Amounts stay as strings, so their decimal format is whatever the sender or caller supplied,
	 * and any arithmetic on them needs parsing outside this class.
	 */
	private String ImporteUnitario;
	private String ImporteUnitarioNeto;
	private String Descripcion;
	private String CodRta;
	private String MensajeRta;
	private String CodAutorizacion;
	private String CantidadSolicitada;
	private String CantidadAprobada;
	/**
	 * PrecioTotal is stored as given. Nothing here derives it from ImporteUnitario and
	 * CantidadAprobada, or checks that it matches them.
	 */
	private String PrecioTotal;
	private String TipoCobertura;
	public static final String TIPO_COBERTURA_MONTO_FIJO = "M";
	public static final String TIPO_COBERTURA_PORCENTAJE = "P";
	private String PorcentajeCobertura;
	private String CodPreautorizacion;
	private String ImporteACargoAfiliado;
	private String ImporteCobertura;
	private String ExcepcionPrescripcion;
	private String Diagnostico;
	private String DosisDiaria;
	private String DiasTratamiento;
	private String Generico;
	private String CodConflicto;
	private String CodIntervencion;
	private String CodAccion;
	private String CodSeveridad;
	private String TipoBonificacion;
	private String ValorBonificacion;
	private List<CoseguroItem> CoberturaAdicionalItem;
	private List<BonoItem> BonosItem;
	
	/**
	 * Estado is compared against ESTADO_SUGERIDO by isEstadoSugerido, but setEstado accepts any
	 * text, including null.
	 */
	private String Estado;
	public static final String ESTADO_SUGERIDO="1";
	public static final String ESTADO_NO_SUGERIDO="0";

	private String ImporteDescuento;

	/**
	 * Each annotated getter maps its field to a same-named element in the validartarjetans
	 * namespace; the setter paired with it has no annotation of its own.
	 */
	@XmlElement(name="CantidadSolicitada",namespace="validartarjetans")
	public String getCantidadSolicitada() {
		return CantidadSolicitada;
	}

	public void setCantidadSolicitada(String cantidadSolicitada) {
		CantidadSolicitada = cantidadSolicitada;
	}

	@XmlElement(name="CodAccion",namespace="validartarjetans")
	public String getCodAccion() {
		return CodAccion;
	}

	public void setCodAccion(String codAccion) {
		CodAccion = codAccion;
	}

	@XmlElement(name="CodConflicto",namespace="validartarjetans")
	public String getCodConflicto() {
		return CodConflicto;
	}

	public void setCodConflicto(String codConflicto) {
		CodConflicto = codConflicto;
	}


	/**
	 * @return the codigoBarras
	 */
	public String getCodigoBarras() {
		return CodBarras;
	}

	/**
	 * @param codigoBarras the codigoBarras to set
	 */
	public void setCodigoBarras(String codigoBarras) {
		// Overwrites the same value that getCodBarras returns.
		this.CodBarras = codigoBarras;
	}


	/**
	 * @return the codigoTroquel
	 */
	public String getCodigoTroquel() {
		return CodTroquel;
	}


	/**
	 * @param codigoTroquel the codigoTroquel to set
	 */
	public void setCodigoTroquel(String codigoTroquel) {
		// Overwrites the same value that getCodTroquel returns.
		this.CodTroquel = codigoTroquel;
	}

	@XmlElement(name="Alfabeta",namespace="validartarjetans")
	public String getAlfabeta() {
		return Alfabeta;
	}

	public void setAlfabeta(String alfabeta) {
		Alfabeta = alfabeta;
	}

	@XmlElement(name="Kairos",namespace="validartarjetans")
	public String getKairos() {
		return Kairos;
	}

	public void setKairos(String kairos) {
		Kairos = kairos;
	}

	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}

	public void setCodigo(String codigo) {
		Codigo = codigo;
	}

	@XmlElement(name="CodIntervencion",namespace="validartarjetans")
	public String getCodIntervencion() {
		return CodIntervencion;
	}

	public void setCodIntervencion(String codIntervencion) {
		CodIntervencion = codIntervencion;
	}

	@XmlElement(name="CodPreautorizacion",namespace="validartarjetans")
	public String getCodPreautorizacion() {
		return CodPreautorizacion;
	}

	public void setCodPreautorizacion(String codPreautorizacion) {
		CodPreautorizacion = codPreautorizacion;
	}

	@XmlElement(name="Diagnostico",namespace="validartarjetans")
	public String getDiagnostico() {
		return Diagnostico;
	}

	public void setDiagnostico(String diagnostico) {
		Diagnostico = diagnostico;
	}

	@XmlElement(name="DiasTratamiento",namespace="validartarjetans")
	public String getDiasTratamiento() {
		return DiasTratamiento;
	}

	public void setDiasTratamiento(String diasTratamiento) {
		DiasTratamiento = diasTratamiento;
	}

	@XmlElement(name="DosisDiaria",namespace="validartarjetans")
	public String getDosisDiaria() {
		return DosisDiaria;
	}

	public void setDosisDiaria(String dosisDiaria) {
		DosisDiaria = dosisDiaria;
	}

	@XmlElement(name="ExcepcionPrescripcion",namespace="validartarjetans")
	public String getExcepcionPrescripcion() {
		return ExcepcionPrescripcion;
	}

	public void setExcepcionPrescripcion(String excepcionPrescripcion) {
		ExcepcionPrescripcion = excepcionPrescripcion;
	}

	@XmlElement(name="Generico",namespace="validartarjetans")
	public String getGenerico() {
		return Generico;
	}

	public void setGenerico(String generico) {
		Generico = generico;
	}

	@XmlElement(name="ImporteCobertura",namespace="validartarjetans")
	public String getImporteCobertura() {
		return ImporteCobertura;
	}

	public void setImporteCobertura(String importeCobertura) {
		ImporteCobertura = importeCobertura;
	}

	@XmlElement(name="ImporteUnitario",namespace="validartarjetans")
	public String getImporteUnitario() {
		return ImporteUnitario;
	}

	public void setImporteUnitario(String importeUnitario) {
		ImporteUnitario = importeUnitario;
	}

	@XmlElement(name="ImporteUnitarioNeto",namespace="validartarjetans")
	public String getImporteUnitarioNeto() {
		return ImporteUnitarioNeto;
	}

	public void setImporteUnitarioNeto(String importeUnitarioNeto) {
		ImporteUnitarioNeto = importeUnitarioNeto;
	}

	public String getTipoCobertura() {
		return TipoCobertura;
	}

	public void setTipoCobertura(String tipoCobertura) {
		TipoCobertura = tipoCobertura;
	}

	@XmlElement(name="PorcentajeCobertura",namespace="validartarjetans")
	public String getPorcentajeCobertura() {
		return PorcentajeCobertura;
	}

	public void setPorcentajeCobertura(String porcentajeCobertura) {
		PorcentajeCobertura = porcentajeCobertura;
	}

	@XmlElement(name="CodAutOri",namespace="validartarjetans")
	public String getCodAutOri() {
		return CodAutOri;
	}

	public void setCodAutOri(String codAutOri) {
		CodAutOri = codAutOri;
	}



	@XmlElement(name="NroItem",namespace="validartarjetans")
	public String getNroItem() {
		return NroItem;
	}

	public void setNroItem(String nroItem) {
		// NroItem is kept as text, so item numbering is not checked for order or uniqueness within
		// a Receta.
		NroItem = nroItem;
	}



	@XmlElement(name="CantidadAprobada",namespace="validartarjetans")
	public String getCantidadAprobada() {
		return CantidadAprobada;
	}

	public void setCantidadAprobada(String cantidadAprobada) {
		CantidadAprobada = cantidadAprobada;
	}

	@XmlElement(name="PrecioTotal",namespace="validartarjetans")
	public String getPrecioTotal() {
		return PrecioTotal;
	}

	public void setPrecioTotal(String precioTotal) {
		PrecioTotal = precioTotal;
	}

	@XmlElement(name="CodAutorizacion",namespace="validartarjetans")
	public String getCodAutorizacion() {
		return CodAutorizacion;
	}

	public void setCodAutorizacion(String codAutorizacion) {
		CodAutorizacion = codAutorizacion;
	}

	@XmlElement(name="CodBarras",namespace="validartarjetans")
	public String getCodBarras() {
		return CodBarras;
	}

	public void setCodBarras(String codBarras) {
		CodBarras = codBarras;
	}

	@XmlElement(name="CodRta",namespace="validartarjetans")
	public String getCodRta() {
		return CodRta;
	}

	public void setCodRta(String codRta) {
		CodRta = codRta;
	}

	@XmlElement(name="CodSeveridad",namespace="validartarjetans")
	public String getCodSeveridad() {
		return CodSeveridad;
	}

	public void setCodSeveridad(String codSeveridad) {
		CodSeveridad = codSeveridad;
	}

	@XmlElement(name="CodTroquel",namespace="validartarjetans")
	public String getCodTroquel() {
		return CodTroquel;
	}

	public void setCodTroquel(String codTroquel) {
		CodTroquel = codTroquel;
	}

	@XmlElement(name="Descripcion",namespace="validartarjetans")
	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}

	@XmlElement(name="ImporteACargoAfiliado",namespace="validartarjetans")
	public String getImporteACargoAfiliado() {
		return ImporteACargoAfiliado;
	}

	public void setImporteACargoAfiliado(String importeACargoAfiliado) {
		ImporteACargoAfiliado = importeACargoAfiliado;
	}

	@XmlElement(name="MensajeRta",namespace="validartarjetans")
	public String getMensajeRta() {
		return MensajeRta;
	}

	public void setMensajeRta(String mensajeRta) {
		MensajeRta = mensajeRta;
	}


	@XmlElement(name="TipoBonificacion",namespace="validartarjetans")
	public String getTipoBonificacion() {
		return TipoBonificacion;
	}

	public void setTipoBonificacion(String tipoBonificacion) {
		TipoBonificacion = tipoBonificacion;
	}

	@XmlElement(name="ValorBonificacion",namespace="validartarjetans")
	public String getValorBonificacion() {
		return ValorBonificacion;
	}

	public void setValorBonificacion(String valorBonificacion) {
		ValorBonificacion = valorBonificacion;
	}




	/**
	 * @return the coberturaAdicionalItem
	 */
	public List<CoseguroItem> getCoberturaAdicionalItem() {
		return CoberturaAdicionalItem;
	}

	/**
	 * @param coberturaAdicionalItem the coberturaAdicionalItem to set
	 */
	public void setCoberturaAdicionalItem(List<CoseguroItem> coberturaAdicionalItem) {
		CoberturaAdicionalItem = coberturaAdicionalItem;
	}


	/**
	 * @return the bonosItem
	 */
	public List<BonoItem> getBonosItem() {
		return BonosItem;
	}


	/**
	 * @param bonosItem the bonosItem to set
	 */
	public void setBonosItem(List<BonoItem> bonosItem) {
		BonosItem = bonosItem;
	}


	/**
	 * @return the numeroOcurrencia
	 */
	@XmlElement(name="NumeroOcurrencia",namespace="validartarjetans")
	public Short getNumeroOcurrencia() {
		return numeroOcurrencia;
	}


	/**
	 * @param numeroOcurrencia the numeroOcurrencia to set
	 */
	public void setNumeroOcurrencia(Short numeroOcurrencia) {
		this.numeroOcurrencia = numeroOcurrencia;
	}

	/**
	 * Referencia a la receta a la que pertenece este item.
	 * @return the receta
	 */
	public Receta getReceta() {
		return receta;
	}


	/**
	 * @param receta the receta to set
	 */
	public void setReceta(Receta receta) {
		// Replacing the Receta here leaves any earlier Receta untouched; this item only stops
		// pointing at it.
		this.receta = receta;
	}


	/**
	 * @return the estado
	 */
	public String getEstado() {
		return Estado;
	}


	/**
	 * @param estado the estado to set
	 */
	public void setEstado(String estado) {
		Estado = estado;
	}


	/**
	 * Calls equals on the constant rather than on getEstado(), so a null Estado yields false
	 * instead of throwing. For example, Estado "1" gives true, while "0", " 1" or null give false,
	 * because the comparison is exact.
	 */
	public boolean isEstadoSugerido(){
		return ESTADO_SUGERIDO.equals(getEstado());
	}

	public String getImporteDescuento() {
		return ImporteDescuento;
	}



	/**
	 * @param importeDescuento the importeDescuento to set
	 */
	public void setImporteDescuento(String importeDescuento) {
		ImporteDescuento = importeDescuento;
	}

}
