package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utilitario de diagnóstico para volcar el estado de un conjunto de
 * {@link ItemPedido}.
 * <p>
 * Solo emite si el {@code Logger} recibido está en nivel {@code DEBUG}.
 * Si {@link EclipseUtil#isDebug()} es verdadero, emite el volcado tabulado
 * completo; caso contrario, solo imprime un mensaje breve con la cantidad de ítems.
 */
public final class EstadoItemsPedidoLogger
{

	// ---- Constantes de formato --------------------------------------------

	private static final int ANCHO_PEDIDO = 14;
	private static final int ANCHO_PRODUCTO = 25;
	private static final int ANCHO_FC = 14;
	/** {@code %-14s %-25s %6s %6s %6s %6s  %-14s%n} */
	private static final String FORMATO = "%-" + ANCHO_PEDIDO + "s %-" + ANCHO_PRODUCTO
			+ "s %6s %6s %6s %6s  %-" + ANCHO_FC + "s%n";

	private EstadoItemsPedidoLogger() {}

	// ======================================================================
	// API pública
	// ======================================================================

	/**
	 * Vuelca el estado de los {@link ItemPedido} representados en las filas de
	 * la grilla.
	 * <p>
	 * Encabezado con conteo y volcado tabulado.
	 *
	 * @param logger  logger del llamador
	 * @param titulo  descripción breve del momento (ej: "DESPUES de addItemPedido")
	 * @param rows    filas de la grilla con los ítems bajo inspección
	 */
	public static void log(Logger logger, String titulo, List<ItemPedidoRecibidoGridRow> rows)
	{
		// Checked first so that nothing is counted or formatted while DEBUG is off.
		if (!logger.isDebugEnabled() ) {
			return;
		}
		// Outside a debug launch only a one-line count is written, which keeps large grids out of
		// the log.
		if (!EclipseUtil.isDebug() ){
			logger.debug(titulo + " (" + rows.size() + " fila/s en grilla)");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(titulo).append(" (").append(rows.size()).append(" fila/s)\n");
		sb.append(encabezado() );
		for (ItemPedidoRecibidoGridRow row : rows) {
			ItemPedido ip = row.getItemPedido();
			// A row with no ItemPedido is skipped, but it is still counted in the header's row
			// total.
			if (ip == null) {
				continue;
			}
			agregarFila(sb, ip);
		}
		logger.debug(sb.toString() );
	}

	/**
	 * Vuelca el estado de cada {@link ItemPedido} en una lista plana.
	 *
	 * @param logger     logger del llamador
	 * @param titulo     descripción breve del momento
	 * @param itemsPedido lista de ítems a volcar
	 */
	public static void logItemsPedido(Logger logger, String titulo, List<ItemPedido> itemsPedido)
	{
		if (!logger.isDebugEnabled() ) {
			return;
		}
		if (!EclipseUtil.isDebug()) {
			logger.debug(titulo + " (" + itemsPedido.size() + " ítem/s tocado/s)");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(titulo).append(" (").append(itemsPedido.size()).append(" ítem/s tocado/s)\n");
		sb.append(encabezado() );
		// Entries must not be null, because agregarFila dereferences each one.
		for (ItemPedido ip : itemsPedido) {
			agregarFila(sb, ip);
		}
		logger.debug(sb.toString() );
	}

	// ======================================================================
	// Helpers internos
	// ======================================================================

	private static String encabezado()
	{
		return String.format(FORMATO, "#Pedido", "Producto", "Ped", "ARec", "Rec", "Fac", "#FC");
	}

	private static void agregarFila(StringBuilder sb, ItemPedido ip)
	{
		// Null fields are replaced before truncar runs, since truncar calls length() on its
		// argument.
		String nroFC = ip.getNroFactura() != null ? ip.getNroFactura() : "_";
		String nombrePedido = ip.getPedido() != null
				? ip.getPedido().getCodificacion() : "?";
		String nombreProducto = ip.getProducto() != null
				? ip.getProducto().getNombre() : "?";

		sb.append(String.format(FORMATO,
				truncar(nombrePedido, ANCHO_PEDIDO),
				truncar(nombreProducto, ANCHO_PRODUCTO),
				nv(ip.getCantidad() ),
				nv(ip.getCantidadARecibir() ),
				nv(ip.getCantidadRecibida() ),
				nv(ip.getCantidadFacturada() ),
				truncar(nroFC, ANCHO_FC)));
	}

	private static String truncar(String texto, int largoMaximo)
	{
		// Text is cut without any marker so the columns stay aligned. For example, a 30-character
		// product name keeps only its first 25 characters.
		return texto.length() > largoMaximo ? texto.substring(0, largoMaximo) : texto;
	}

	/** Formatea un {@link BigDecimal} como entero sin decimales, o {@code "_"} si es null. */
	private static String nv(BigDecimal number)
	{
		// Rounds half up to a whole number: 2.5 prints "3", 2.4 prints "2" and -2.5 prints "-3".
		return number == null ? "_" : number.setScale(0, RoundingMode.HALF_UP).toPlainString();
	}
}
