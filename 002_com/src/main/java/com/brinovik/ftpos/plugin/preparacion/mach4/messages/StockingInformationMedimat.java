/*
 * Holds one storage record of type "i" that is either built from values or parsed from a
 * fixed-width line, and turned back into that line by serialize. The parsing constructor reads
 * eleven fields at fixed offsets, 115 characters in all, and serialize writes them with the same
 * widths. The state field takes the codes 0 to 7 named by the STATE_ constants. The isState
 * methods and getStateDescription read it, and toString shows the description rather than the
 * number. All fields are final, so an instance does not change after construction.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * Información de almacenamiento de un item ingresado.
 *
 */
public class StockingInformationMedimat
		extends AbstractDialogue {
	public static final String RECORD_TYPE = "i";

	private final int orderNumber;
	private final int requestLocationNumber;
	private final String deliveryNoteNumber;
	private final String barcode1;
	private final String barcode2;
	private final String batchNo;
	private final int quantity;
	private final String useByDate;
	private final String storageDate;

	// estados conocidos
	public static final int STATE_ENTRY_OF_GOODS = 0;
	public static final int STATE_INTERNAL_REARRANGEMENTS = 1;
	public static final int STATE_START_NEW_DELIVERY = 2;
	public static final int STATE_END_OF_DELIVERY = 3;
	public static final int STATE_ENTRY_WITH_MAINTENANCE_OF_BATCH_CODING = 4;
	public static final int STATE_INTERNAL_REARRANGEMENT_WITH_MAINTENANCE = 5;
	public static final int STATE_CONFIRMATION_PACKAGE_STORED = 6;
	public static final int STATE_CONFIRMATION_PACKAGE_NOT_STORED = 7;
	// valor del estado
	private final int state;

	/**
	 * Constructor.
	 *
	 * @param orderNumber número de orden del mensaje
	 * @param requestLocationNumber número de locación
	 * @param deliveryNoteNumber
	 * @param barcode1
	 * @param barcode2
	 * @param batchNo
	 * @param quantity
	 * @param useByDate fecha de vencimiento, o 00000000 si no se conoce.
	 * @param storageDate fecha de almacenamiento, o 00000000 si no se conoce.
	 * @param state
	 */
	public StockingInformationMedimat(int orderNumber,
									  int requestLocationNumber,
									  String deliveryNoteNumber, String barcode1, String barcode2, String batchNo,
									  int quantity, String useByDate, String storageDate, int state) {
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.requestLocationNumber = requestLocationNumber;
		this.deliveryNoteNumber = deliveryNoteNumber;
		this.barcode1 = barcode1;
		this.barcode2 = barcode2;
		this.batchNo = batchNo;
		this.quantity = quantity;
		// A null or empty date becomes 00000000, so a missing date still fills its eight-character
		// slot when serialized.
		this.useByDate = StringUtils.defaultIfEmpty(useByDate, "00000000");
		this.storageDate = StringUtils.defaultIfEmpty(storageDate, "00000000");
		this.state = state;
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public StockingInformationMedimat(String message) {
		super(RECORD_TYPE);
		int pos = 1; // saltear el primer caracter, que es el tipo de registro
		int start = pos;
		// Offsets advance by each field's width: order number 1 to 9, location 9 to 12, the four
		// 20-character texts up to 92, quantity 92 to 97, the two dates 97 to 113, and state 113
		// to 115. A message shorter than 115 characters makes substring throw, and a non-digit
		// numeric field makes parseInt throw.
		this.orderNumber = Integer.parseInt(message.substring(start, pos += 8));
		start = pos;
		this.requestLocationNumber = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		// Text fields are trimmed, which removes the left padding that serialize writes.
		this.deliveryNoteNumber = message.substring(start, pos += 20).trim();
		start = pos;
		this.barcode1 = message.substring(start, pos += 20).trim();
		start = pos;
		this.barcode2 = message.substring(start, pos += 20).trim();
		start = pos;
		this.batchNo = message.substring(start, pos += 20).trim();
		start = pos;
		this.quantity = Integer.parseInt(message.substring(start, pos += 5));
		start = pos;
		// Dates are neither trimmed nor checked; the eight characters are kept exactly as
		// received.
		this.useByDate = message.substring(start, pos += 8);
		start = pos;
		this.storageDate = message.substring(start, pos += 8);
		start = pos;
		this.state = Integer.parseInt(message.substring(start, pos += 2));
	}

	/**
	 * @return the orderNumber
	 */
	public int getOrderNumber() {
		return orderNumber;
	}

	/**
	 * @return the requestLocationNumber
	 */
	public int getRequestLocationNumber() {
		return requestLocationNumber;
	}

	/**
	 * @return the deliveryNoteNumber
	 */
	public String getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	/**
	 * @return the barcode1
	 */
	public String getBarcode1() {
		return barcode1;
	}

	/**
	 * @return the barcode2
	 */
	public String getBarcode2() {
		return barcode2;
	}

	/**
	 * @return the quantity
	 */
	public int getQuantity() {
		return quantity;
	}

	/**
	 * @return the useByDate
	 */
	public String getUseByDate() {
		return useByDate;
	}

	/**
	 * @return the storageDate
	 */
	public String getStorageDate() {
		return storageDate;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Each of these checks compares state with the literal that matches the STATE_ constant of the
	 * same name. For example, state 3 makes only isState3EndOfDelivery return true.
	 */
	public boolean isState0EntryOfGoods() {
		if (this.state == 0) {
			return true;
		}
		return false;
	}

	public boolean isState1InternalRearrangements() {
		if (this.state == 1) {
			return true;
		}
		return false;
	}

	public boolean isState2StartNewDelivery() {
		if (this.state == 2) {
			return true;
		}
		return false;
	}

	public boolean isState3EndOfDelivery() {
		if (this.state == 3) {
			return true;
		}
		return false;
	}

	public boolean isState4EntryWithMaintenanceOfBatchCoding() {
		if (this.state == 4) {
			return true;
		}
		return false;
	}

	public boolean isState5InternalRearrangementsWithMaintenance() {
		if (this.state == 5) {
			return true;
		}
		return false;
	}

	public boolean isState6ConfirmationPackageStored() {
		if (this.state == 6) {
			return true;
		}
		return false;
	}

	public boolean isState7ConfirmationPackageNotStored() {
		if (this.state == 7) {
			return true;
		}
		return false;
	}

	/**
	 * Devuelve una cadena formateada que describe el estado
	 *
	 * @return
	 */
	public String getStateDescription() {
		// A code outside 0 to 7, such as 12, yields "Unknown state 12" instead of throwing.
		switch (this.state) {
			case 0:
				return "Entry of goods";
			case 1:
				return "Internal rearrangements of goods";
			case 2:
				return "Start new delivery";
			case 3:
				return "End of delivery";
			case 4:
				return "Entry of goods with maintenance of the batch coding";
			case 5:
				return "Internal rearrangement of goods with maintenance of batch coding";
			case 6:
				return "Confirmation: package stored";
			case 7:
				return "Confirmation: package not stored";
			default:
				return "Unknown state " + Integer.toString(this.state);
		}
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			// Numbers are zero-padded, so orderNumber 42 becomes 00000042. Texts are right-aligned
			// in 20 spaces, and a null text prints as blank padding. Format widths are minimums,
			// so a longer value lengthens the record and shifts every later field.
			fmt.format("%1$1s%2$08d%3$03d%4$20s%5$20s%6$20s%7$20s%8$05d%9$8s%10$8s%11$02d",
					RECORD_TYPE,
					orderNumber,
					requestLocationNumber,
					StringUtils.defaultString(deliveryNoteNumber, ""),
					StringUtils.defaultString(barcode1, ""),
					StringUtils.defaultString(barcode2, ""),
					StringUtils.defaultString(batchNo, ""),
					quantity,
					StringUtils.defaultString(useByDate, ""),
					StringUtils.defaultString(storageDate, ""),
					state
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
			// The state is printed through getStateDescription, so state 6 shows "Confirmation:
			// package stored". The format string leaves the bracket open, and it is closed after
			// formatting.
			fmt.format("StockingInformationMedimat[recordType=%1$1s, orderNumber=%2$d, requestLocationNumber=%3$d, deliveryNoteNumber=%4$s, barcode1=%5$s, barcode2=%6$s, batchNo=%7$s, quantity=%8$d, useByDate=%9$s, storageDate=%10$s, state=%11$s",
					RECORD_TYPE,
					orderNumber,
					requestLocationNumber,
					StringUtils.defaultString(deliveryNoteNumber, ""),
					StringUtils.defaultString(barcode1, ""),
					StringUtils.defaultString(barcode2, ""),
					StringUtils.defaultString(batchNo, ""),
					quantity,
					StringUtils.defaultString(useByDate, ""),
					StringUtils.defaultString(storageDate, ""),
					this.getStateDescription()
			);
			sb.append("]");
			return sb.toString();
		} finally {
			fmt.close();
		}
	}

}
