/*
 * Builds a pending-distribution order file from a header and rows, using the
 * toStringByPendingDistrOrder format of each part. writeFile writes the header, one line per row,
 * and a footer with the row count and the summed sales units, then saves it all to the named file.
 */
package com.brinovik.ftpos.sftpdds.util;

import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoFooter;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoHeader;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoRow;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FileDDSPedidoDistribucion {

	FileDDSPedidoHeader headear;
	List<FileDDSPedidoRow> productos;
	
	public FileDDSPedidoDistribucion(FileDDSPedidoHeader headear, List<FileDDSPedidoRow> productos) {
		this.headear = headear;
		this.productos = productos;
	}
	
	public Boolean writeFile(final String fileName) {
		Long unidades = 0l;
		StringBuffer sb = new StringBuffer();
		sb.append(this.headear.toStringByPendingDistrOrder() + "\n");
		for(FileDDSPedidoRow producto : productos) {
			sb.append(producto.toStringByPendingDistrOrder() + "\n");
			// Rows with a null quantity are still written and counted in the footer's row total
			// but add nothing to the unit sum: quantities "4", null and "6" give a footer of (3,
			// 10).
			if(producto.getCantidadUnidadesVenta() != null)
				unidades += Long.parseLong(producto.getCantidadUnidadesVenta());
		}
		FileDDSPedidoFooter footer = new FileDDSPedidoFooter((long) this.productos.size(), unidades);
		sb.append(footer.toStringByPendingDistrOrder());
		// Overwrites any existing file; an IOException prints a stack trace and returns false.
		try (FileWriter file = new FileWriter(fileName)) {
			file.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
