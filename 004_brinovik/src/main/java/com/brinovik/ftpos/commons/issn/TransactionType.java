/*
 * Transaction kinds; sendMessage uses Consumo for authorizations, Anulacion for reversals.
 */
package com.brinovik.ftpos.commons.issn;

enum TransactionType{
	Consumo, Anulacion, Identificacion, Consulta
	
}
