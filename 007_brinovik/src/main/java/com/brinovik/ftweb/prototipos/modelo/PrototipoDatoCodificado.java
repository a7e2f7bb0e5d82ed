package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.Arrays;
import java.util.List;

import org.hibernate.LazyInitializationException;

/**
 * Representa los datos codificados que un prototipo puede extraer de un elemento a mesclar con un prototipo.
 * Este elemento se podria llamar tambien resultado de filtro, parsero, etc.
 *
 */
public class PrototipoDatoCodificado extends Basic {

	private static final long serialVersionUID = -7359299075345547915L;

	//IMPORTANTE, Estan estas constantes para poder usar por codigo.
	public static final Long GTIN = 1l;
	/**
	 * These are record ids compared with getDatoCodificado().getId() through equals. They are
	 * neither consecutive nor ordered, e.g. 12 follows 4. Changing a value changes which stored
	 * data codes match.
	 */
	public static final Long SERIE = 2l;
	public static final Long LOTE = 3l;
	public static final Long FECHA_VENCIMIENTO_LOTE = 4l;
	public static final Long NUMERO_COMPROBANTE = 12l;
	public static final Long FECHA_VENCIMIENTO = 6l;
	public static final Long FECHA_EMISION = 7l;
	public static final Long NOMBRE_PRESCRIPTOR = 8l;
	public static final Long NUMERO_MATRICULA = 9l;
	public static final Long NUMERO_MATRICULA_AUTORIZADOR_OS = 16l;
	public static final Long TIPO_TRATAMIENTO = 10l;
	public static final Long ESPECIALIDAD = 13l;
	public static final Long MARCA_GENERICO  = 15l;
	public static final Long TIPO_RECETARIO = 40l;
	public static final Long PRODUCTO_NO_DEFINIDO_ID = 41l;
	public static final Long CODIGO_DE_INSTITUCION = 42l;
	public static final Long DIAGNOSTICO = 44l;
	public static final Long NOMBRE_CLIENTE = 45l;
	public static final Long NUMERO_DOCUMENTO = 46l;
	public static final Long DIAS_TRATAMIENTO = 70l;
	public static final Long COD_PREAUTORIZACION_ITEM = 58l;
	
	public static final Long TIPO_DOCUMENTO = 26l;
	public static final Long CPF = 20l;
	public static final Long CNPJ = 21l;
	public static final Long DOMICILIO_CLIENTE = 11l;
	
	public static final Long CODIGO_AUTORIZACION_COMPRA = 54l;
	
	public static final Long TIPO_USO_MEDICAMENTO = 47l;
	public static final Long CONSEJO_PROFESIONAL = 48l;
	public static final Long PROVINCIA_ESTADO = 49l;
		
	public static final Long CODIGO_SEGURIDAD_TARJETA = 53l;
	public static final Long NUMERO_TARJETA_VENDEDOR = 18l;
	
	
	public static final Long FCE_CBU_EMISOR = 73l;
	public static final Long FCE_ALIAS_EMISOR = 74l;
	public static final Long FCE_ANULACION = 75l;
	public static final Long FCE_REFERENCIA_COMERCIAL = 76l;
	public static final Long FCE_SISTEMA_TRANSMISION = 77l;
	public static final Long CODIGO_SEGURIDAD = 78l;
	
	public static final Long PUNTOS_CANTIDAD = 88l;
	public static final Long PUNTOS_ACCION = 89l;
	
		
	/**
	 * Arrays.asList gives a fixed-size list shared by every caller. add or remove throws
	 * UnsupportedOperationException, and set would alter it globally.
	 */
	public static final List<Long> IDS_TRAZABILIDAD = Arrays.asList(GTIN, SERIE); 
	/**
	 * Es la lista de datos que identifican a un lote.
	 */
	public static final List<Long> IDS_LOTE = Arrays.asList(LOTE);
	
	/**
	 * Identifica la lista de prototipos relacionados al dato codificado GTIN
	 */
	public static final List<Long> PROTOTIPO_GTIN = Arrays.asList(GTIN);

	private String nombre;
	private Estado estado;
	private PrototipoTipoDato tipoDato;
	private String rangoDesde;
	private String rangoHasta;
	private String expresionRegular;
	private Integer longitudMinima;
	private Integer longitudMaxima;
	/**
	 * Nombre del campo de destino del dato.
	 */
	private String campoDestino;
	private String mascara;
	private Boolean mayuscula;
	
	private String valorDefault;
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public PrototipoTipoDato getTipoDato() {
		return tipoDato;
	}
	public void setTipoDato(PrototipoTipoDato tipoDato) {
		this.tipoDato = tipoDato;
	}
	public String getRangoDesde() {
		return rangoDesde;
	}
	public void setRangoDesde(String rangoDesde) {
		this.rangoDesde = rangoDesde;
	}
	public String getRangoHasta() {
		return rangoHasta;
	}
	public void setRangoHasta(String rangoHasta) {
		this.rangoHasta = rangoHasta;
	}
	public String getExpresionRegular() {
		return expresionRegular;
	}
	public void setExpresionRegular(String expresionRegular) {
		this.expresionRegular = expresionRegular;
	}
	public Integer getLongitudMinima() {
		return longitudMinima;
	}
	public void setLongitudMinima(Integer longitudMinima) {
		this.longitudMinima = longitudMinima;
	}
	public Integer getLongitudMaxima() {
		return longitudMaxima;
	}
	public void setLongitudMaxima(Integer longitudMaxima) {
		this.longitudMaxima = longitudMaxima;
	}
	public String getCampoDestino() {
		return campoDestino;
	}
	public void setCampoDestino(String campoDestino) {
		this.campoDestino = campoDestino;
	}
	public String getMascara() {
		return mascara;
	}
	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	public Boolean getMayuscula() {
		return mayuscula;
	}
	public void setMayuscula(Boolean mayuscula) {
		this.mayuscula = mayuscula;
	}
	public String getValorDefault() {
		return valorDefault;
	}
	public void setValorDefault(String valorDefault) {
		this.valorDefault = valorDefault;
	}
	
	/**
	 * Arma el nombre del dato codificado con el formato:
	 * 	nombre (tipoDato)
	 * 
	 * si el tipo dato no se puede inicializar, muestra "tipo dato desconocido"
	 */
	public String toString() {
		// The result looks like "Lote (texto)". With a lazy tipoDato outside its session it
		// becomes "Lote (tipo dato desconocido)".
		String nombreTipoDato = "";
		try {
			// Only LazyInitializationException is caught; a null tipoDato still throws
			// NullPointerException.
			nombreTipoDato = " (" + tipoDato.toString() +")";

			//Preguntar de que otra forma se puede detectar el lazyInitializationException
		} catch (LazyInitializationException e) {
			//Generada por el fetch por defecto de tipoDato...
			nombreTipoDato = " (tipo dato desconocido)";
		}
			
		// A null nombre prints as "null" through string concatenation.
		return nombre + nombreTipoDato;
	}
	
	@Override
	public String valorParaAuditar() {
		// Audit text comes from toString, so it carries the same lazy-loading fallback.
		return formatearValorParaAuditar(this.toString());
	}
}
