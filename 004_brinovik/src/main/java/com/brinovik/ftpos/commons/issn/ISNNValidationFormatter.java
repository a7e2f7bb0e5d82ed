package com.brinovik.ftpos.commons.issn;

import java.util.LinkedList;
import java.util.List;

/**
 * Clase que formatea todos los datos de la entidad como Strings de ancho fijo
 * */
public class ISNNValidationFormatter {

	ISSNValidationOutgoing obj;
	/**
	 * The message always has room for 16 items. Slots not filled with real items are padded with
	 * blank items.
	 */
	private final Integer REQ_NUMBER_OF_ITEMS = 16;

	private String transactionType;
	private String planId;
	private String dniNumber;
	private String dniType;
	private String mutualId;
	private String cardVersion;
	private String cardExpDate;
	private String prescriptionDate;
	private String doctorsID;
	private String issuingProvinceEntity;
	private String doctorsSpecialty;
	private String providersCUIT;
	private String branchNumber;
	private String itemsTotalNumber;
	/**
	 * The item lists grow on every call to format(). They are never cleared, so prepareOutMsg must
	 * run only once per instance.
	 */
	private List<String> troquel = new LinkedList<String>();
	private List<String> barCode = new LinkedList<String>();
	private List<String> quantity = new LinkedList<String>();
	private List<String> price = new LinkedList<String>();
	private String rrnAnulation;

	private List<String> everything = new LinkedList<String>();

	/**
	 * Each blank has the same width as its formatted counterpart: troquel 8, barcode 13, quantity
	 * 2, price 8. Every item therefore takes 31 characters.
	 */
	private String blankTroquel = "00000000";
	private String blankBarCode = "0000000000000";
	private String blankQuantity = "00";
	private String blankPrice = "00000000";

	private String priceAux;

	/**
	 * Constructor por Defecto
	 * @param  obj La entidad a ser formateada
	 * */
	public ISNNValidationFormatter(ISSNValidationOutgoing obj) {
		super();
		this.obj = obj;
	}

	/**
	 * 
	 * Metodo que Llama a todos los metodos de formateo y 
	 * llena la lista everything con el VO
	 * transformado en Strings.
	 * */
	public void prepareOutMsg() {
		// format must run before mergeEverything, which reads the fields and lists that format
		// fills.
		format();
		mergeEverything();
	}

	/**
	 * @see prepareOutMsg
	 * 
	 * Methodo que procede a formatear los datos de la entidad
	 * */
	private void format() {
		transactionType = integerFormatter(obj.getTransactionType(), 2);
		planId = integerFormatter(obj.getPlanId(), 4);
		dniNumber = integerFormatter(obj.getDniNumber(), 8);
		dniType = integerFormatter(obj.getDniType(), 2);
		mutualId = integerFormatter(obj.getMutualId(), 2);
		cardVersion = integerFormatter(obj.getCardVersion(), 2);
		cardExpDate = integerFormatter(obj.getCardExpDate(), 4);
		prescriptionDate = integerFormatter(obj.getPrescriptionDate(), 8);
		doctorsID = stringFormatter(obj.getDoctorsID(), 10);
		issuingProvinceEntity = stringFormatter(obj.getIssuingProvinceEntity(), 1);
		doctorsSpecialty = stringFormatter(obj.getDoctorsSpecialty(), 3);
		providersCUIT = longFormatter(obj.getProvidersCUIT(), 11);
		branchNumber = integerFormatter(obj.getBranchNumber(), 2);
		itemsTotalNumber = integerFormatter(obj.getItemsTotalNumber(), 2);

		// Every item list in obj must have at least getItemsTotalNumber entries, or get(i) throws
		// IndexOutOfBoundsException.
		if (obj.getItemsTotalNumber() != null) {
			for (int i = 0; i < obj.getItemsTotalNumber(); i++) {
				troquel.add(troquelFormatter(obj.getTroquel().get(i), 8));
				barCode.add(longFormatter(obj.getBarCode().get(i), 13));
				quantity.add(integerFormatter(obj.getQuantity().get(i), 2));

				// Price is six integer digits followed by two decimal digits. For example, 123 and
				// 5 give "000123" + "05" = "00012305".
				priceAux = integerFormatter(obj.getPriceInt().get(i), 6) 
						 + integerFormatter(obj.getPriceDecimals().get(i), 2);

				price.add(priceAux);
			}
		}

		rrnAnulation = longFormatter(obj.getRrnAnulation(), 12);
	}

	/**
	 * Agrega a la lista todos los campos formateados, completando con items
	 * en blanco hasta la cantidad requerida.
	 * 
	 * @see format
	 * */
	private void mergeEverything() {
		// The add order sets each field's position in the outgoing message and must follow the
		// required layout.
		everything.add(transactionType);
		everything.add(planId);
		everything.add(dniNumber);
		everything.add(dniType);
		everything.add(mutualId);
		everything.add(cardVersion);
		everything.add(cardExpDate);
		everything.add(prescriptionDate);
		everything.add(doctorsID);
		everything.add(issuingProvinceEntity);
		everything.add(doctorsSpecialty);
		everything.add(providersCUIT);
		everything.add(branchNumber);
		everything.add(itemsTotalNumber);
		// With a null item count, no item or blank fields are added. The message is then only the
		// header fields plus rrnAnulation.
		if (obj.getItemsTotalNumber() != null) {
			for (int i = 0; i < obj.getItemsTotalNumber(); i++) {
				everything.add(troquel.get(i));
				everything.add(barCode.get(i));
				everything.add(quantity.get(i));
				everything.add(price.get(i));
			}
			// For example, 3 items leave 13 blank items. With more than 16 items the result is
			// negative and no blanks are added.
			Integer blankItems = REQ_NUMBER_OF_ITEMS - obj.getItemsTotalNumber();
			for (int i = 0; i < blankItems; i++) {
				everything.add(blankTroquel);
				everything.add(blankBarCode);
				everything.add(blankQuantity);
				everything.add(blankPrice);
			}

		}
		everything.add(rrnAnulation);
	}

	/**
	 * @return everything que es la lista con todos los objetos formateados
	 *          como String
	 */
	public List<String> getEverything() {
		return everything;
	}

	/**
	 * Completa con ceros a la derecha hasta el tamaño indicado o trunca.
	 * */

	private String troquelFormatter(String s, Integer size) {

		if (s == null || s.isEmpty()) {
			s = "";
		}

		if (s.length() < size && !s.equals(null)) {
			StringBuilder sb = new StringBuilder(s);
			Integer dif = size - s.length();
			for (int i = 0; i < dif; i++) {
				sb.append("0");				
			}
			s = sb.toString();
			return s;
		} else {
			s = s.substring(0, size);
			return s;
		}
		
	}
	
	/**
	 * 
	 * Metodo que formatea el objeto como String con el formato requerido. 
	 * */
	private String stringFormatter(String s, Integer size) {

		// Null or empty input becomes all zeros of the given size. Shorter input is zero-padded on
		// the left. Longer input keeps its first size characters.
		if (s == null || s.isEmpty()) {
			s = "";
		}

		if (s.length() < size && !s.equals(null)) {
			String aux = "";
			Integer dif = size - s.length();
			StringBuilder sb = new StringBuilder(aux);
			for (int i = 0; i < dif; i++) {
				sb.append("0");				
			}
			sb.append(s);

			s = sb.toString();
			return s;
		} else {
			s = s.substring(0, size);
			return s;
		}
		

	}
	
	/**
	 * Metodo que formatea el objeto como String con el formato requerido. 
	 * */

	private String integerFormatter(Integer number, Integer size) {

		String s;
		// A null number yields size zeros. For example, 7 with size 4 gives "0007", and 12345 with
		// size 4 gives "1234".
		if (number == null) {
			s = "";
		} else
			s = number.toString();

		if (s.length() < size && !s.equals(null)) {
			String aux = "";
			Integer dif = size - s.length();
			StringBuilder sb = new StringBuilder(aux);
			for (int j = 0; j < dif; j++) {
				sb.append("0");		
			}
			sb.append(s);
			
			s = sb.toString();
			return s;
		} else {
			s = s.substring(0, size);
			return s;
		}
		
	}

	/**
	 * Metodo que formatea el objeto como String con el formato requerido. 
	 * */
	private String longFormatter(Long number, Integer size) {

		String s;
		if (number == null) {
			s = "";
		} else
			s = number.toString();

		// Unlike the other formatters, values longer than size are returned whole, which widens
		// the field.
		if (s.length() < size && !s.equals(null)) {
			String aux = "";
			Integer dif = size - s.length();
			StringBuilder sb = new StringBuilder(aux);
			for (int j = 0; j < dif; j++) {
				sb.append("0");		
			}
			sb.append(s);
			s = sb.toString();
			return s;
		} else
			return s;

	}

}
