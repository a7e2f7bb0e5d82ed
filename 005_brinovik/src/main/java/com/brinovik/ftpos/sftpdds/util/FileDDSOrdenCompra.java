/*
 * Builds a purchase-order text file from one header and a list of rows, then writes it in one
 * pass. writeFile emits the header line, one line per row, then a footer built from the row count
 * and the summed sales units.
 */
package com.brinovik.ftpos.sftpdds.util;

import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoFooter;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoHeader;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoRow;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FileDDSOrdenCompra {

	FileDDSPedidoHeader headear;
	List<FileDDSPedidoRow> productos;
	
	public FileDDSOrdenCompra(FileDDSPedidoHeader headear, List<FileDDSPedidoRow> productos) {
		this.headear = headear;
		this.productos = productos;
	}
	
	/**
	 * Example: rows with quantities "3" and "5" give a footer of (2, 8). A null or non-numeric
	 * quantity makes Long.parseLong throw NumberFormatException, which this method does not catch.
	 */
	public Boolean writeFile(final String fileName) {
		Long unidades = 0l;
		StringBuffer sb = new StringBuffer();
		sb.append(this.headear.toStringByPurchaseOrder() + "\n");
		for(FileDDSPedidoRow producto : productos) {
			sb.append(producto.toStringByPurchaseOrder() + "\n");
			unidades += Long.parseLong(producto.getCantidadUnidadesVenta());
		}
		FileDDSPedidoFooter footer = new FileDDSPedidoFooter((long) this.productos.size(), unidades);
		// The footer is written without a trailing newline.
		sb.append(footer.toStringByPurchaseOrder());
		// FileWriter replaces any existing file and uses the platform default charset; an
		// IOException prints a stack trace and returns false.
		try (FileWriter file = new FileWriter(fileName)) {
			file.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
