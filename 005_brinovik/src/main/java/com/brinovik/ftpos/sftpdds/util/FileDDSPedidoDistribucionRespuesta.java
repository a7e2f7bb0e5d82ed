/*
 * Groups the parsed header, rows and footer of a distribution-order response into one object. The
 * constructor keeps the references it is given, and the fields are package-private with no
 * getters, so only code in this package can read them.
 */
package com.brinovik.ftpos.sftpdds.util;

import com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile.FileDDSPedidoDistribucionRespuestaFooter;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile.FileDDSPedidoDistribucionRespuestaHeader;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile.FileDDSPedidoDistribucionRespuestaRow;

import java.util.List;

public class FileDDSPedidoDistribucionRespuesta {

	FileDDSPedidoDistribucionRespuestaHeader headear;
	List<FileDDSPedidoDistribucionRespuestaRow> productos;
	FileDDSPedidoDistribucionRespuestaFooter footer;
	
	public FileDDSPedidoDistribucionRespuesta(FileDDSPedidoDistribucionRespuestaHeader headear, List<FileDDSPedidoDistribucionRespuestaRow> productos, FileDDSPedidoDistribucionRespuestaFooter footer) {
		this.headear = headear;
		this.productos = productos;
		this.footer = footer;
	}
	
}
