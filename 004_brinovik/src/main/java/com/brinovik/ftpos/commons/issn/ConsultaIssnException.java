/*
 * Carries an error from an ISSN query as a checked exception, tagged with either a general-level
 * code or an item-level code taken from two enums. Each enum pairs a numeric string code with a
 * Spanish description. Each non-default constructor fills only one of the two enum fields, so
 * callers read the general getters for one kind and the Individual getters for the other. The
 * two-argument constructors build a reason text by appending a caller message to the enum
 * description. Without that text, the reason getters fall back to a mutable mensaje held on the
 * enum constant itself, which every exception using that constant shares.
 */
package com.brinovik.ftpos.commons.issn;

public class ConsultaIssnException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the general-error constructors; null after the default constructor or an item-level
	 * constructor, and getCodigo and getReasonText do not check for that.
	 */
	public ConsultaIssnErrorGeneral excepcionMessage;
	/**
	 * Item-level counterpart of excepcionMessage, set only by the ConsultaIssnErrorIndividual
	 * constructors and read by getCodigoIndividual and getReasonIndividualText.
	 */
	public ConsultaIssnErrorIndividual excepcionIndividualMessage;
	/**
	 * Filled only by the two-argument general constructor; when non-null it takes precedence over
	 * the enum's mensaje in getReasonText.
	 */
	private String reasonText;
	/**
	 * Filled only by the two-argument item constructor and preferred by getReasonIndividualText
	 * over the enum's mensaje.
	 */
	private String reasonIndividualText;
	 

	/**
	 * Enumeracion que crea los mensajes de error que vienen de la consulta a ISSN
	 * para errores generales
	 * */
	public enum ConsultaIssnErrorGeneral {

		/**
		 * Codes are numeric strings with gaps, so match a received code against getCodigo and
		 * never against ordinal(): up to code 37 the two agree, but MEDICO_EFECTOR_MAL_INFORMADO
		 * carries code 41 at ordinal 38. APROBADO, code 0, is the no-error entry of this list.
		 */
		APROBADO("0", "No se encuentran errores"),
		PLAN_PROG_NO_REQ_AUTORIZACION("1", "El plan/programa no requiere autorización"),
		F_DE_SOLIC_NO_INFORMADA("2", "Fecha de solicitud no informada"),
		F_DE_SOLIC_MAYOR_A_DIA("3", "Fecha de solicitud mayor a la del día"),
		F_VEN_MENOR_A_SOLICITUD("4", "Fecha de vencimiento menor a solicitud"),
		F_PRES_NO_INFORMADA("5", "Fecha de prescripción no informada"),
		F_PRES_MAYOR_A_DIA("6", "Fecha de prescripción mayor a la del día"),
		F_PRES_MAYOR_A_SOLIC("7", "Fecha de prescripción mayor a solicitud"),
		N_AFI_NO_INFORMADO("8", "Numero de afiliado no informado"),
		AFILIADO_INEXISTENTE("9", "Afiliado Inexistente"),
		AFILIADO_DE_BAJA("10", "Afiliado de baja"),
		AFILIADO_NO_ENROLADO_EN_PLAN_COBERTURA("11", "Afiliado no enrolado en plan cobertura"),
		ENT_OBLIGATORIA_Y_NO_INFORMADA("12", "Entidad obligatoria y no informada"),
		ENT_SIN_CONVENIO("13", "Entidad sin convenio"),
		ENT_CON_MAS_DE_UN_CONVENIO("14", "Entidad con más de un convenio"),
		DETALLE_REQUIERE_EXPEDIENTE("15", "Detalle requiere expediente"),
		DETALLE_REQUIERE_PRESUPUESTO("16", "Detalle requiere presupuesto"),
		PROBLEMAS_CON_PRESUP_ASOCIADO_A_DETALLE("17", "Problemas con presupuesto asociado a detalle"),
		PROBLEMAS_CON_EXPEDIENTE_ASOC_A_DETALLE("18", "Problemas con expediente asociado a detalle"),
		DETALLE_REQUIERE_AUDITORIA("19", "Detalle requiere auditoría"),
		DETALLE_REQUIERE_AUTORIZACION("20", "Detalle requiere autorización"),
		TOPE_SUPERADO_EN_DETALLE_AUDITORIA("21", "Tope superado en detalle auditoría"),
		DETALLE_SUPERA_TOPE_AUDITORIA("22", "Detalle supera tope auditoría"),
		AUTORIZACION_IMPRESA_TOTAL("23", "Autorización impresa total"),
		AUTORIZACION_IMPRESA_PARCIAL("24", "Autorización impresa parcial"),
		AUTORIZACION_AUTORIZADA_PARCIAL("25", "Autorización autorizada parcial"),
		AUTORIZACION_DENEGADA_PARCIAL("26", "Autorización denegada parcial"),
		NO_PODRA_VALORIZAR_PRACT_PREST_S_CONV("27", "No podrá valoriar pract prest s conv"),
		CODIGO_DE_DIAGNOSTICO_NO_INGRESADO("28", "Código de diagnostico no ingresado"),
		MEDICO_PRESCRIPTOR_MAL_INFORMADO("29", "Médico prescriptor mal informado"),
		MEDICO_PRESCRIPTOR_NO_PERTENECE_A_OS("30", "Médico prescriptor no pertenece a obra social"),
		CREDENCIAL_INEXISTENTE("31", "Credencial inexistente"),
		CREDENCIAL_VENCIDA("32", "Credencial vencida"),
		PRESCRIPCION_VENCIDA("33", "Prescripción vencida"),
		RESPONSABLE_SIN_CONVENIO_PARA_PLAN("34", "Responsable sin convenio para plan"),
		NRO_EXPEDIENTE_NO_INFORMADO("35", "Número de expediente no informado"),
		RESP_O_PREST_DE_BAJA_AF_SOLICITUD("36", "Resp. o prest. de baja A.F.solcitud"),
		COBERTURA_ADICIONAL_INVÁLIDA_AF_SOLIC("37", "Cobertura adicional invalida A.F. solicitud"),
		MEDICO_EFECTOR_MAL_INFORMADO("41", "Médico efector mal informado"),
		MEDICO_EFECTOR_NO_PERTENECE_A_OS("42", "Médico efector no pertence a obra social"),
		CATEGORIA_EFECTOR_INEX_EN_CONVENIO("43", "Categoría efector inex. en convenio"),
		MATRICULA_PRESCRIPTOR_DUPLICADA("44", "Matrícula prescritor duplicada"),
		MATRICULA_EFECTOR_DUPLICADA("45", "Matrícula efector duplicada"),
		SE_CAMBIO_LA_MODALIDAD_A_AUTORIZ_PREVIA("46", "Se cambioó la modalidad a autoriz previa"),
		PLAZO_VENCIDO_PARA_INGRESO_AUTORIZACION("47", "Plazo vencido para ingreso autorización"),
		NO_SE_PERMITEN_AUTORIZACIONES_EXTERNAS("48", "No se permiten autorizaciones externas"),
		PLAN_PROGRAMA_SIN_VIGENCIA("49", "Plan/Programa sin vigencia"),
		AFILIADO_C_CONV_RECIPROCIDAD_EGRESO("50", "Afiliado c/conv reciprocidad egreso"),
		AFILIADO_INEXISTENTE_AF_PRESCRIPCION("51", "Afiliado inexistente a.f. prescripción"),
		AFILIADO_DE_BAJA_AF_DE_PRESCRIPCION("52", "Afiliado de baja a.f. de prescripción"),
		AFILIADO_C_CONV_RECIPROCIDAD_INGRESO("53", "Afiliado c/conv reciprocidad ingreso"),
		PRACTICA_NO_EXISTE_EN_DIAGNOSTICO("73", "Práctica no existe en dagnóstico"),
		MEDICAMENTO_NO_EXISTE_EN_DIAGNOSTICO("74", "Medicamento no existe en diagnóstico"),
		PRESCRIPTOR_CON_SANCION_VIGENTE("75", "Prescriptor con sanción vigente"),
		ENTIDAD_CON_SANCION_VIGENTE("76", "Entidad con sanción vigente"),
		PROFESIONAL_CON_SANCION_VIGENTE("77", "Profesional con sanción vigente"),
		NUMERO_EXPEDIENTE_INVALIDO("112", "Número expendiente invalido"),
		AFILIADO_INTERNADO_EN_FECHA_SOLICITUD("113", "Afiliado internado en fecha solicitud"),
		EFECTOR_NO_PERTENECE_A_LA_ENTIDAD("151", "Efector no pertenece a la entidad"),
		ERROR_EN_PRODUCTO("999", "Se encontró un error en un producto");

		/**
		 * codigo and descripcion are fixed when the constant is built; mensaje starts null and
		 * changes only through setMensaje.
		 */
		String codigo;
		String descripcion;
		/**
		 * An enum constant exists once per class loader, so a mensaje set here is seen by every
		 * exception and thread using the same constant until it is overwritten.
		 */
		String mensaje;

		ConsultaIssnErrorGeneral(String cod, String descripcion) {
			this.codigo = cod;
			this.descripcion = descripcion;
		}
		
		public String getCodigo() {
			return codigo;
		}

		public String getDescripcion() {
			return descripcion;
		}

		/**
		 * Returns the mutable mensaje rather than descripcion, so it yields null until setMensaje
		 * has been called on this constant.
		 */
		public String getReasonText() {
			return this.mensaje;
		}
		
		/**
		 * Overwrites the shared message of this constant for all later readers, including
		 * exceptions created earlier that hold the same constant.
		 */
		public void setMensaje(String mensaje) {
			this.mensaje = mensaje;
		}

	}

	/**
	 * Enumeracion que crea los mensajes de error que vienen de la consulta a ISSN
	 * para errores individuales
	 * */

	public enum ConsultaIssnErrorIndividual {

		/**
		 * Item-level codes use the same string-code scheme as the general enum but a separate
		 * numbering, with their own gaps (14, 18, 34 to 39, 60 to 62, 69 to 110).
		 * PORCENTAJE_COBERTURA_NO_INFORMADO, for instance, has code 15 at ordinal 14.
		 */
		APROBADO("0", "Aprobado"),
		MEDICAMENTO_NO_INFORMADO("1", "Medicamento no informado"),
		MEDICAMENTO_INVALIDO("2", "Medicamento invalido"),
		CANTIDAD_NO_INFORMADA("3", "Cantidad no informada"),
		SUPERA_NIVEL_DE_AUTORIZACION("4", "Supera nivel de autorización"),
		REQUIERE_AUDITORIA("5", "Requiere auditoría"),
		SUPERA_NIVEL_POR_MONTO("6", "Supera nivel por monto"),
		SEXO_INCOMPATIBLE_CON_MEDICAMENTO("7", "Sexo incompatible con medicamento"),
		SUPERA_TOPE_CANTIDAD_GENERAL("8", "Supera tope cantidad general"),
		MEDIC_INCOMP_CON_ESTADO("9", "Medic incomp con estado"),
		MEDIC_INCOMP_CON_OTRO("10", "Medic incomp con otro"),
		NO_HAY_VIGENCIA_DE_PRECIO("11", "No hay vigencia de precio"),
		MEDICAMENTO_DE_VENTA_LIBRE("12", "Medicamento de venta libre"),
		MEDICAMENTO_EXCLUIDO_EXPLICITAMENTE("13", "Medicamento excluido explicitamente"),
		PORCENTAJE_COBERTURA_NO_INFORMADO("15", "Porcentaje cobertura no informado"),
		MEDIC_NO_INCL_Y_VADEMECUM_NO_LIB("16", "Medic no oncl y vademécum no lib"),
		MEDICAMENTO_SIN_COBERTURA("17", "Medicamento sin cobertura"),
		MEDICAMENTO_REQUIERE_PRESUPUESTO("19", "Medicamento requiere presupuesto"),
		MEDICEMENTO_REQUIERE_EXPEDIENTE("20", "Medicamento requiere expediente"),
		MEDICAMENTO_NO_ADMITE_PRESUPUESTO("21", "Medicamento no admite presupuesto"),
		MEDICAM_NO_INCLUIDO_EN_BENEF_EXCEPCION("22", "Medicam no incluido en benef excepción"),
		BENEFICIO_DE_EXCEPCION_ASOCIADO_VENCIDO("23", "Beneficio de excepción asociado vencido"),
		BENEF_DE_EXCEPCION_NO_CONTEMPLA_PERIODO("24", "Benef de excepción no contempla periodo"),
		MEDICAM_NO_CONTEMPLADO_EN_PLAN("25", "Medicam no contemplado en plan"),
		REQUIERE_AUDITORIA_HISTORIA_CLINICA("26", "Requiere auditoría historia clínica"),
		REQUIERE_AUDITORIA_PRES_PACIENTE("27", "Requiere auditoría pres paciente"),
		TOPE_SUPERADO_CANTIDAD_PLAN_PGM_MEDIC("28", "Tope superado cantidad plan pgm medic"),
		SUPERA_TOPE_CANTIDAD_PLAN_PGM_MEDIC("29", "Supera tope cantidad plan pgm medic"),
		TOPE_SUPERADO_MONTO_PLAN_PGM_MEDIC("30", "Tope superado monto plan pgm medic"),
		SUPERA_TOPE_MONTO_PLAN_PGM_MEDIC("31", "Supera tope monto plan pgm medic"),
		TOPE_MONTO_SUPERADO_PLAN_PGM_T_PREST("32", "Tope monto superado plan pgm t prest"),
		SUPERA_TOPE_MONTO_PLAN_PGM_T_PREST("33", "Supera tope monto plan pgm t prest"),
		TOPE_SUPERADO_MONTO_PLAN_PGM("40", "Tope superado monto plan pgm"),
		SUPERA_TOPE_MONTO_PLAN_PGM("41", "Supera tope monto plan pgm"),
		TOPE_SUPERADO_MONTO_PLAN("42", "Tope superado monto plan"),
		SUPERA_TOPE_MONTO_PLAN("43", "Supera tope monto plan"),
		REQUIERE_AUDITORIA_FORMULARIO("44", "Requiere auditoría formulario"),
		MEDICAM_NO_REQ_AUT_PLAN_PGM_MEDIC("45", "Medicam no req aut plan pgm medic"),
		MEDICAM_NO_REQ_AUT_PLAN_PGM_SERV("46", "Medicam no req aut plan pgm mediv"),
		DETALLE_AUTORIZADO("47", "Detalle autorizado"),
		DETALLE_DENEGADO("48", "Detalle denegado"),
		DETALLE_DIFERIDO_AUTORIZACION("49", "Detalle diferido autoriación"),
		DETALLE_DIFERIDO_AUDITORIA("50", "Detalle diferido auditoría"),
		DETALLE_IMPRESO_NO_PUEDE_MODIFICARSE("51", "Detalle impreso no puede modificarse"),
		NO_HAY_PRESUPUESTO_ASOCIADO("52", "No hay presupuesto asociado"),
		PRESUPUESTO_NO_APROBADO("53", "Presupuesto no aprobado"),
		PRESUPUESTO_VENCIDO("54", "Presupuesto vencido"),
		CANTIDAD_PREST_NO_COINCIDE_C_PRESUPUES("55", "Cantidad prest no coincide c presupues"),
		PRESUPUESTO_SELECC_PARA_OTRA_ENTIDAD("56", "Presupuesto selecc para otra entidad"),
		MEDICAMENTO_DE_BAJA("57", "Medicamento de baja"),
		HAY_DETALLES_DE_DIF_T_PREST_O_SERV("58", "Hay detalles de dif t prest o serv"),
		PORC_COBERTURA_DIFIERE_DE_PLAN_COB("59", "Porc cobertura difiere de plan cob"),
		ENTIDAD_OBLIGATORIA_Y_NO_INFORMADA("63", "Entidad obligatoria y no informada"),
		RESP_O_ENTIDAD_DE_BAJA_A_F_SOLICITUD("64", "Resp o entidad de baja a f solicitud"),
		ENTIDAD_SIN_CONVENIO("65", "Entidad sin convenio"),
		ENTIDAD_CON_MAS_DE_UN_CONVENIO("66", "Entidad con más de un convenio"),
		DETALLE_DIFERIDO_ADMINISTRATIVO("67", "Detalle diferido administrativo"),
		DETALLE_DIFERIDO_MEDICO("68", "Detalle diferido médico"),
		ORGANIZACION_TOPE_MONTO_SUPERADO("111", "Organización tope monto superado"),
		RESP_PRAC_DIFERENTE_DE_LA_DISPOSICION("112", "Resp prac diferente de la disposición"),
		NO_EXISTE_BENEFICIO_DE_EXCEPCION("113", "No existe beneficio de excepción"),
		BENEF_DE_EXCEPCION_NO_VERIFICADO("114", "Benef de excepción no verificado"),
		TIPO_PREST_NO_INCLUIDO_EN_COBERTURA("115", "Tipo prest no incluido en cobertura"),
		/**
		 * This description ends in a space, which carries into any reason text built from it: the
		 * two-argument constructor then puts two spaces before the appended message.
		 */
		CARACTERISTICA_FARMACEUTICA_NO_DEFINIDA("116", "Caracteristica farmacéutica no definida ");

		String codigo;
		String descripcion;
		/**
		 * Same rule as in the general enum: one mensaje per constant, shared by all its users.
		 */
		String mensaje;
		
		
		ConsultaIssnErrorIndividual(String cod, String descripcion) {
			this.codigo = cod;
			this.descripcion = descripcion;
		}
		

		public String getCodigo() {
			return codigo;
		}



		public String getDescripcion() {
			return descripcion;
		}



		/**
		 * Null until setMensaje runs, since the constructor never assigns mensaje.
		 */
		public String getReasonText() {
			return this.mensaje;
		}

		
		public void setMensaje(String mensaje) {
			this.mensaje = mensaje;
		}
	}
	
	/**
	 * Constructor por defecto de la excepcion
	 * */
	public ConsultaIssnException() {
	}
	
	/**
	 * Constructor de la clase excepcion ConsultaIssnException con una enumeracion
	 * ConsultaIssnErrorGeneral, que deberían ser errores generales.
	 * */
	public ConsultaIssnException(ConsultaIssnErrorGeneral enu) {
		// Leaves excepcionIndividualMessage and both reason texts null, so only the general
		// getters apply and getReasonText falls back to the enum's mensaje.
		this.excepcionMessage = enu;
	}

	/**
	 * Constructor de la clase excepcion ConsultaIssnException con una enumeracion
	 * ConsultaIssnErrorIndividual, que deberían ser errores de items individuales.
	 * */
	public ConsultaIssnException(ConsultaIssnErrorIndividual enu) {
		// Leaves excepcionMessage null, so getCodigo and getReasonText throw NullPointerException
		// on this instance.
		this.excepcionIndividualMessage = enu;
	}

	/**
	 * Constructor de la clase excepcion ConsultaIssnException con una enumeracion
	 * ConsultaIssnErrorGeneral, que deberían ser errores generales. Y un mensaje.
	 * */
	public ConsultaIssnException(ConsultaIssnErrorGeneral enu, String msg) {
		// A null enu fails on the next step with NullPointerException, whereas the one-argument
		// constructor accepts it.
		this.excepcionMessage = enu;

		// Copies the description and appends a space and msg: for F_PRES_NO_INFORMADA with msg
		// "receta 12" the result is "Fecha de prescripción no informada receta 12". A null msg is
		// appended as the text "null".
		String aux = new String(excepcionMessage.getDescripcion());
		this.reasonText = aux.concat(" " + msg);
	}

	
	/**
	 * Constructor de la clase excepcion ConsultaIssnException con una enumeracion
	 * ConsultaIssnErrorIndividual, que deberían ser errores de items individuales. Y un mensaje.
	 * */
	public ConsultaIssnException(ConsultaIssnErrorIndividual enu, String msg) {
		this.excepcionIndividualMessage = enu;

		// Same construction as the general variant: MEDICAMENTO_INVALIDO with msg "item 3" gives
		// "Medicamento invalido item 3".
		String aux = new String(excepcionIndividualMessage.getDescripcion());
		this.reasonIndividualText = aux.concat(" " + msg);
	}

	/**
	 * @return Un String con el código de Error proporcionado por los mensajes de ISSN en errores generales.
	 * */
	public String getCodigo() {
		// Requires an instance built with a ConsultaIssnErrorGeneral; otherwise excepcionMessage
		// is null and this throws NullPointerException.
		return excepcionMessage.codigo;
	}
	
	/**
	 * @return Un String con el código de Error proporcionado por los mensajes de ISSN en errores de items individuales.
	 * */
	public String getCodigoIndividual() {
		// Requires an instance built with a ConsultaIssnErrorIndividual, for the same reason.
		return excepcionIndividualMessage.codigo;
	}
	
	/**
	 * @return Un String con el mensaje del Error proporcionado por los mensajes de ISSN en errores generales.
	 * */
	public String getReasonText() { 
		// Prefers the text composed at construction; without it, returns the enum's shared
		// mensaje, which may be null. Throws NullPointerException if the exception holds no
		// general enum.
		return reasonText != null ? reasonText : excepcionMessage.getReasonText(); 
	}
	
	/**
	 * @return Un String con el mensaje del Error proporcionado por los mensajes de ISSN en errores de items individuales.
	 * */
	public String getReasonIndividualText() { 
		// Same fallback order as getReasonText, applied to the item-level fields.
		return reasonIndividualText != null ? reasonIndividualText : excepcionIndividualMessage.getReasonText(); 
	}
}
