/*
 * Format type that holds a large table of fixed Long ids and an array listing five of them in a
 * fixed order. toString returns the inherited name. The Long constructor sets only the id, so such
 * an instance prints whatever getNombre returns while no name is set.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoFormato extends TipoBasic {
	private static final long serialVersionUID = 5664888853548060021L;
	
	/**
	 * The ids are not declared in numeric order and leave gaps. All 58 values are currently
	 * distinct. Before adding a constant, check the whole table, since low ids such as 8 appear
	 * far down.
	 */
	public static final Long ADESFA_2 = 1L;
	public static final Long ADESFA_MEDIOS_DE_PAGO_2 = 9L;
	public static final Long ADESFA_FTCHEQ = 11L;
	public static final Long OSEP = 10L;
	public static final Long OSEP2 = 58L;
	public static final Long ISSN = 60L;
	public static final Long ANMAT = 12L;
	public static final Long TCODE = 13L;
	public static final Long GATEWAY_PAGOS = 14L;
	public static final Long ANVISA_SNGPC = 15L;
	public static final Long FACDIG_DELSUD = 16L;
	public static final Long FACDIG_MONROE = 17L;
	public static final Long FACDIG_CEO = 20L;
	public static final Long FACDIG_SUR = 21L;
	public static final Long FACDIG_SUIZO = 23L;
	public static final Long FACDIG_ASOPROFARMA = 24L;
	public static final Long FACDIG_DISVAL = 73L;
	public static final Long SIEMPRE_PUNTOS = 74L;
	public static final Long SIEMPRE_TARJETA = 75L;
	public static final Long FACDIG_SPEEDMED = 76L;
	public static final Long ICARD = 78L;
	public static final Long ADESFA_30 = 25L;
	public static final Long ADESFA_31 = 22L;
	public static final Long ADESFA_NEXUS_FIDELYNET = 26L;
	public static final Long ADESFA_32 = 77L;
	public static final Long FACDIG_SUIZA_TUCUMAN = 39L;
	public static final Long FACDIG_COOP_FARMACEUTICA_MENDOZA = 54L;
	public static final Long FACWEB_DELSUD = 40L;
	public static final Long MONROE_WS = 41L;
	public static final Long MONROE_WS_DISPONIBILIDAD_PRODUCTO = 42L;
	public static final Long IMPORTAR_STOCK_CSV = 43L;
	public static final Long FACWEB_MONROE = 44L;
	/**
	 * FACWEB_BRINOVIK uses 999, well apart from every other id here.
	 */
	public static final Long FACWEB_BRINOVIK = 999L;
	public static final Long ROBOT_PREPARACION_CONSIS = 27L;	
	public static final Long ROBOT_PREPARACION_NEOLUTION = 28L;
	public static final Long ROBOT_PREPARACION_ROWA_VMAX = 29L;
	public static final Long ROBOT_PREPARACION_MACH4 = 30L;	
	public static final Long MANES_SUMA_PUNTOS = 45L;
	public static final Long CONSULTA_POR_RECETA_ADESFA_31 = 47L;
	public static final Long WONDERSOFT = 48L;
	public static final Long LAPOS = 51L;
	public static final Long FARMALINK_ADESFA_20 = 49L;
	public static final Long PAMI_ADESFA_31 = 50L;
	public static final Long CONSULTA_POR_BENEFICIARIO_ADESFA_31 = 52L;
	public static final Long LOTES_ACOFAR = 53L;
	public static final Long LOTES_POSNET= 56L;
	public static final Long LOTES_MOBBEX= 57L;
	public static final Long TRADITUM= 55L;
	public static final Long MERCADOPAGO= 59L;
	public static final Long PRISMA = 62L;
	public static final Long FACTURA_VENTA_CAFABO = 64L;
	public static final Long PRESENTACIONES_CAFABO = 65L;
	public static final Long COBROS_CAFABO = 66L;
	public static final Long ADESFA_PR = 67L;
	public static final Long AJUSTES_CAFABO = 68L;
	public static final Long MONROE_AMERICANA = 8L;
	public static final Long CANCELACIONES_CAFABO = 69L;
	/**
	 * Fixes the order 77, 26, 22, 25, 1, which is not sorted by id. Any code iterating this array
	 * sees the ids in that order.
	 */
	public static final Long[] VERSIONES_ADESFA = new Long[]{ADESFA_32, ADESFA_NEXUS_FIDELYNET, ADESFA_31, ADESFA_30, ADESFA_2};

	/**
	 * Declared after the array and not included in it.
	 */
	public static final Long API_PM = 70L;
	
	public TipoFormato() {
		super();
	}

	public TipoFormato(Long id) {
		super();
		this.setId(id);
	}
	
	/**
	 * Passes on whatever getNombre returns, including null. Ciudad and Provincia instead map a
	 * null name to "".
	 */
	@Override
    public String toString(){
	    return getNombre();
    }
}
