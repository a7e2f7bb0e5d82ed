/*
 * Models a cash register or line entity. Its type is kept as a one-letter code in codigoTipoCaja,
 * and TipoCajaEnum lists the known codes with display labels. The code is read in three ways:
 * strictly through the enum, which throws on unknown codes; as a fixed label through getTipoCaja,
 * which never throws; and through the isCaja/isEncargado checks, which compare against the string
 * constants.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class CajaBase extends Entidad {

	private static final long serialVersionUID = -3623810960705487502L;

	private Boolean usaControl;

	private String codigoTipoCaja;
	
	/**
	 * Each constant pairs a one-letter code with a label; toString returns the code, not the
	 * label.
	 */
	public static enum TipoCajaEnum {
		LINEA_PERIODO("P", "LÍNEA PERIODO"), LINEA_RENDICION("R", "LÍNEA RENDICION"), CAJA("C", "CAJA"), ADMINISTRACION("A", "ADMINISTRACION (SOLO WEB)"), LINEA("L", "LINEA (NO USAR)"), MOSTRADOR("M", "MOSTRADOR (NO USAR)"), ENVIOS("V", "ENVIOS (NO USAR)"), EXPRESS("X", "EXPRESS (NO USAR)"), ENCARGADO("E", "ENCARGADO");
		
		private final String codigo;
		private final String descripcion;

		private TipoCajaEnum(String codigo, String descripcion) {
			this.codigo = codigo;
			this.descripcion = descripcion;
		}
		
		@Override
		public String toString() {
			return codigo;
		}

		public String getDescripcion() {
			return descripcion;
		}

		/**
		 * Linear search over all constants. A null or unmatched code never equals any codigo, so
		 * the loop ends and the exception is thrown.
		 */
		public static TipoCajaEnum fromCodigo(String codigo) {
			for (TipoCajaEnum tipo : TipoCajaEnum.values()) {
				if( tipo.codigo.equals(codigo) )
					return tipo;
			}
			
			throw new IllegalArgumentException("No existe un TipoCajaEnum con el código: " + codigo);
		}
	}
	
	/**
	 * These match the codes of CAJA, LINEA_RENDICION, LINEA_PERIODO and ENCARGADO in the enum;
	 * getTipoCaja and the is* checks compare against these fields, not the enum.
	 */
	public static String CAJA		= "C";
	public static String RENDICION	= "R";
	public static String PERIODO	= "P";
	public static String ENCARGADO	= "E";

	/**
	 * Throws IllegalArgumentException when codigoTipoCaja is null, empty or not in the enum.
	 */
	public TipoCajaEnum getTipoCajaEnum() {
		return TipoCajaEnum.fromCodigo(getCodigoTipoCaja());
	}
	
	
	public String getCodigoTipoCaja() {
		return codigoTipoCaja;
	}

	public void setCodigoTipoCaja(String tipoCaja) {
		this.codigoTipoCaja = tipoCaja;
	}

	/**
	 * Null or "" gives "SIN TIPO". Only C, R, P and E get a label, so a code the enum knows, such
	 * as "A", still gives "TIPO NO DEFINIDO".
	 */
	public String getTipoCaja() {
		String tipo = getCodigoTipoCaja();
		if (tipo != null && !tipo.equals("")) {
			if (tipo.equals(CajaBase.CAJA))
				return "CAJA";
			else if (tipo.equals(RENDICION))
				return "RENDICION";
			else if (tipo.equals(PERIODO))
				return "PERIODO";
			else if (tipo.equals(ENCARGADO))
				return "ENCARGADO";
			else
				return "TIPO NO DEFINIDO";
		}
		
		return "SIN TIPO";
	}
	
	public Boolean isCajaOEncargado() {
		if( isCaja() || isEncargado() ) {
			return true;
		} else {
			return false;
		}
	}
	
	public Boolean isCaja() {
		String tipo = this.getCodigoTipoCaja();
		
		// Calling equals on the constant makes a null code answer false instead of throwing.
		if( CajaBase.CAJA.equals(tipo) ) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean isEncargado() {
		String tipo = this.getCodigoTipoCaja();
		
		if( CajaBase.ENCARGADO.equals(tipo) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public Boolean getUsaControl() {
		return usaControl;
	}

	public void setUsaControl(Boolean usaControl) {
		this.usaControl = usaControl;
	}

	/**
	 * Fixed entity-type id that getIdTipoEntidad reports for every instance of this class.
	 */
	public final static Long TIPO_ENTIDAD = new Long(19);

	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
}
