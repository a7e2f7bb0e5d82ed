package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * El WM responde con el stock del producto solicitado, una linea por item.
 *
 */
public class StockCheckResponse
		extends AbstractDialogue {
	public static final String RECORD_TYPE = "k";

	private final int requestLocationNumber;
	private final String productCode;
	private final int lineNumber;
	private final List<StockItem> items;

	/**
	 * Constructor
	 *
	 * @param requestLocationNumber
	 * @param productCode
	 * @param items
	 */
	public StockCheckResponse(int requestLocationNumber, String productCode, List<StockItem> items) {
		super(RECORD_TYPE);
		this.requestLocationNumber = requestLocationNumber;
		this.productCode = productCode;
		this.items = items;
		// The count is taken from the list, so a null list throws NullPointerException. More than
		// 99 items no longer fit the 2-digit field.
		this.lineNumber = items.size();
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public StockCheckResponse(String message) {
		super(RECORD_TYPE);
		int pos = 1; // saltear el primer caracter, que es el tipo de registro
		int start = pos;
		requestLocationNumber = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		productCode = message.substring(start, pos += 20).trim();
		start = pos;
		lineNumber = Integer.parseInt(message.substring(start, pos += 2));
		// chequear que se haya recibido todo el mensaje (cada item ocupa 25 caracteres)
		int msgLength = pos + lineNumber * 25;
		// With 3 items the message needs 26 + 3 * 25 = 101 characters. Characters after that are
		// ignored.
		if (message.length() < msgLength) {
			throw new IllegalArgumentException("StockCheckResponse: mensaje truncado. "
					+ "Se esperaban " + msgLength + " caracteres para "
					+ lineNumber + " \u00edtems, se recibieron "
					+ message.length() + ". Mensaje: " + message);
		}
		// restantes items del mensaje
		items = new ArrayList<>(lineNumber);
		for (int i = 0; i < lineNumber; i++) {
			start = pos;
			pos += 25;
			items.add(new StockItem(message.substring(start, pos)));
		}
	}

	/**
	 * @return the requestLocationNumber
	 */
	public int getRequestLocationNumber() {
		return requestLocationNumber;
	}

	/**
	 * @return the productCode
	 */
	public String getProductCode() {
		return productCode;
	}

	/**
	 * @return the lineNumber
	 */
	public int getLineNumber() {
		return lineNumber;
	}
	
	/**
	 * @return the items
	 */
	public List<StockItem> getItems() {
		return items;
	}

	/**
	 * One item is a fixed 25 characters: product code 20, quantity 5, with no record type prefix.
	 */
	public static class StockItem
			extends AbstractMach4Message {
		private final String productCode;
		private final int quantity;

		/**
		 * Constructor
		 *
		 * @param productCode
		 * @param quantity
		 */
		public StockItem(String productCode, int quantity) {
			// These bounds match the 5-digit quantity field. The String constructor below does not
			// apply them.
			if (quantity < 0 || quantity > 99999) {
				throw new IllegalArgumentException("StockItem: quantity fuera de rango (0..99999): " + quantity);
			}
			this.productCode = productCode;
			this.quantity = quantity;
		}

		/**
		 * Constructor desde string.
		 *
		 * @param message
		 */
		public StockItem(String message) {
			int pos = 0;
			int start = pos;
			productCode = message.substring(start, pos += 20).trim();
			start = pos;
			quantity = Integer.parseInt(message.substring(start, pos += 5));
		}

		/**
		 * @return the productCode
		 */
		public String getProductCode() {
			return productCode;
		}

		/**
		 * @return the quantity
		 */
		public int getQuantity() {
			return quantity;
		}

		@Override
		public String serialize() {
			StringBuffer sb = new StringBuffer();
			Formatter fmt = new Formatter(sb);
			try {
				fmt.format("%1$-20s%2$05d",
						StringUtils.defaultString(productCode, ""),
						quantity
				);
				return sb.toString();
			} finally {
				fmt.close();
			}
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			Formatter fmt = new Formatter(sb);
			try {
				fmt.format("StockItem[productCode=%1$s, quantity=%2$d]",
						StringUtils.defaultString(productCode, ""),
						quantity
				);
				return sb.toString();
			} finally {
				fmt.close();
			}
		}
	}


	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			// The header uses the same layout as StockCheckRequest. Items are appended to the same
			// buffer afterward, so the header must be formatted first.
			fmt.format("%1$1s%2$03d%3$-20s%4$02d",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(productCode, ""),
					lineNumber
			);
			for (StockItem item : items) {
				sb.append(item.serialize());
			}

			return sb.toString();
		} finally {
			fmt.close();
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			fmt.format("StockCheckResponse[recordType=%1$1s, requestLocationNumber=%2$d, productCode=%3$s, lineNumber=%4$d",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(productCode, ""),
					lineNumber
			);
			for (StockItem item : items) {
				// Each item goes on its own line, inside the closing bracket.
				sb.append("\n").append(item);
			}
			sb.append("]");
			return sb.toString();
		} finally {
			fmt.close();
		}
	}
}
