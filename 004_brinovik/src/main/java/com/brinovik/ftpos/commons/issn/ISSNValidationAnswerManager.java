package com.brinovik.ftpos.commons.issn;

import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;

/** 
 * Clase destinada unicamente al procesamiento de las respuesta que provengan de la consulta
 * (validacion) a las entidades que proveen servicios de ISSN
 * */
public class ISSNValidationAnswerManager extends ValidacionRecetasTySManager {

	/**
	 * Each manager builds its own ISSNValidationMsgReader when it is constructed.
	 */
	ISSNValidationMsgReader msgReader = new ISSNValidationMsgReader();

}
