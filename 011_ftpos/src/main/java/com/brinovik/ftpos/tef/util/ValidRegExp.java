package com.brinovik.ftpos.tef.util;

public class ValidRegExp {
	
	/**
	 * These patterns expect bare digits, with no dots, dashes or slashes.
	 */
	public static final String _CEP = "^\\d{8}$"; //CEP
	public static final String _CPF = "^\\d{11}$"; //CPF
	public static final String _CNPJ = "^\\d{14}$"; //CNPJ
	public static final String _RG = "^\\d{15}$"; //RG
	public static final String _CFOP = "^\\d{4}$"; //CFOP
	public static final String _CST = "^\\d{3}$"; //CST
	/**
	 * Only the shape is checked: day 00 to 31 and month 00 to 12, so 31/02/2024 matches.
	 */
	public static final String _DATE = "^(([0-2]\\d|[3][0-1])\\/([0][0-9]|[1][0-2])\\/\\d{4})$"; //Data
	public static final String _TIME = "^(20|21|22|23|([01]\\d))(([:][0-5]\\d){1,2})$";  //Hora
	/**
	 * Up to 10 integer and 6 fraction digits; every part is optional, so "" and "-" also match.
	 */
	public static final String _DECIMAL = "^-?((\\d{0,10})\\.?(\\d{0,6}))$"; //Double
	public static final String _CLOSED_LIMIT_INT = "^[9]{1,15}$"; //Limite inteiro composto somente de noves
	public static final String _CLOSED_LIMIT_DOUBLE = "^[9]{1,10}\\.?[9]{1,6}$"; //Limite decimal composto somente de noves
	public static final String _EMAIL = "^[a-zA-Z0-9\\.\\_\\-]+@([a-zA-Z0-9\\.\\-]+\\.)[a-zA-Z]{2,4}$"; //E-mail
	public static final String _INSC_ESTADUAL = "^\\d{5,20}$"; //Inscrição Estadual
	public static final String _INSC_MUNICIPAL = "^\\d{3,20}$"; //Inscrição Municipal
	public static final String _INTEGER = "^[-+]?\\d{1,20}$"; //Integer
	public static final String _PLACA = "^\\w{3}-\\d{4}$"; //Placa de veículo
	public static final String _URL = "^(((ftp|http|https|gopher|mailto|callto|news|nntp|telnet|wais|file|prospero|aim|webcal)?:?)(([A-Za-z0-9$_.+!*(),;/?:@&~=-])|%[A-Fa-f0-9]{2}){2,}(#([a-zA-Z0-9][a-zA-Z0-9$_.+!*(),;/?:@&~=%-]*))?([A-Za-z0-9$_+!*();/?:~-]))"; //URL
	public static final String _IP4 = "^(1?\\d\\d?|2[0-4]\\d|25[0-5])(\\.(1?\\d\\d?|2[0-4]\\d|25[0-5])){3}$"; //Endereço IP
}
