/*
 * Builds the trailer record of a fixed-width order file: 'F', the line total zero-filled to four
 * digits, the unit total zero-filled to ten, and a newline.
 */
package com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile;

public class FileDDSPedidoFooter {
	
	private final static char TIPO_REGISTRO = 'F';
	
	private String totalDetalleLineas;
	private String totalUnidadesPedidas;
	
	private final static String ESPACIO_LIBRE = "";
	
	/**
	 * Both totals must be non-null, because toString is called on them.
	 */
	public FileDDSPedidoFooter(Long lineas, Long unidades) {
		
		this.totalDetalleLineas = lineas.toString();
		this.totalUnidadesPedidas = unidades.toString();
		
	}

	public String toStringByPurchaseOrder() {
		String line="";
		
		//Campo 1 - Tipo Registro (1)
		line += String.format("%-1s", FileDDSPedidoFooter.TIPO_REGISTRO);
		
		//Campo 2 - Total Detalle Lineas (4)	
		int widthtotalDetalleLineas = 4;
		// Four is a minimum: 3 becomes 0003 but 12345 widens the record, and totals above
		// Integer.MAX_VALUE throw NumberFormatException.
		line += String.format("%0"+widthtotalDetalleLineas+"d", Integer.valueOf(this.totalDetalleLineas));
		
		//Campo 3 - Total Unidades Pedidas (10)	
		int widthtotalUnidadesPedidas = 10;
		line += String.format("%0"+widthtotalUnidadesPedidas+"d", Integer.valueOf(this.totalUnidadesPedidas));
				
		line += "\n";
		return line;
	}
	
	
	/**
	 * Gives the same output as toStringByPurchaseOrder: 3 lines and 120 units give F00030000000120
	 * plus a newline.
	 */
	public String toStringByPendingDistrOrder() {
		String line="";
		
		//Campo 1 - Tipo Registro (1)
		line += String.format("%-1s", FileDDSPedidoFooter.TIPO_REGISTRO);
		
		//Campo 2 - Total Detalle Lineas (4)	
		int widthtotalDetalleLineas = 4;
		line += String.format("%0"+widthtotalDetalleLineas+"d", Integer.valueOf(this.totalDetalleLineas));
		
		//Campo 3 - Total Unidades Pedidas (10)	
		int widthtotalUnidadesPedidas = 10;
		line += String.format("%0"+widthtotalUnidadesPedidas+"d", Integer.valueOf(this.totalUnidadesPedidas));
				
		line += "\n";
		return line;
	}

}
