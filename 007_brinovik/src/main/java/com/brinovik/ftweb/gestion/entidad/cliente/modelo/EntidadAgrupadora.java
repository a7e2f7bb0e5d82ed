package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.IEntidadesConHijos;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.util.BooleanAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * Entidad de la cual cuelgan los Clientes.
 * */
public class EntidadAgrupadora extends EntidadComercial
{

	/**
	 * Opciones Si/No para los combos de la pantalla.
	 */
	public static enum OpcionesComboSiNo {
		
		/**
		 * Codes are the strings the Si/No combos post. getValorFromOpcion and getOpcionFromValor
		 * convert between a code and its Boolean.
		 */
		NO("0", false, "No"),
		SI("1", true, "Si");
		
		private final String opcion;
		private final Boolean valor;
		private final String descripcion;
		
		private OpcionesComboSiNo(String opcion, Boolean valor, String descripcion) {
			this.opcion = opcion;
			this.valor = valor;
			this.descripcion = descripcion;
		}
		
		public String getOpcion(){
			return opcion;
		}
		
		public Boolean getValor(){
			return valor;
		}
		
		public String getDescripcion(){
			return descripcion;
		}
		
		/**
		 * Returns null for any code other than "0" or "1", including null.
		 */
		public static Boolean getValorFromOpcion(String opcion){
			Boolean valorShort = null;
			for (OpcionesComboSiNo opcionActual : values()){
				if (opcionActual.getOpcion().equals(opcion)){
					valorShort = opcionActual.getValor();
				}
			}
			return valorShort;
		}
		
		/**
		 * Returns null when valor matches neither option, for example when it is null.
		 */
		public static String getOpcionFromValor(Boolean valor){
			String opcion = null;
			for (OpcionesComboSiNo valorActual : values()){
				if (valorActual.getValor() == valor){
					opcion = valorActual.getOpcion();
				}
			}
			return opcion;
		}
		
	}	
	
	
	/**
	 * Limite de crédito de la Entidad.
	 * */
	private BigDecimal limiteCredito;

	/**
	 * Porcentaje a aplicar sobre el limite de credito para las compras en la cta. cte mensual.
	 */
	private BigDecimal porcentajeLimiteCredito;
	
	/**
	 * Porcentaje a aplicar sobre el limite de credito para las compras en cuotas.
	 */
	private BigDecimal porcentajeLimiteCreditoCuotas;

	/**
	 * Porcentaje para calcular el minimo de pago.
	 */
	private BigDecimal porcentajePagoMinimo;

	/**
	 * Porcentaje de seguro.
	 */
	private BigDecimal porcentajeSeguro;


	/**
	 * Cargo Administrativo.
	 */
	private BigDecimal cargoAdministrativo;

	
	/**
	 * Tipo de calculo de intereses 1-mensual, 2-diario.
	 */
	private Short tipoInteres;
	
	/**
	 * These ids are what tipoInteres stores. A null tipoInteres is read as MENSUAL by
	 * getTipoInteresODefault.
	 */
	public enum TipoInteres {
		
		MENSUAL(new Short("1"), "Mensual"),
		DIARIO(new Short("2"), "Diario");
		
		private final Short id;
		private final String descripcion;
		
		private TipoInteres(Short id, String descripcion) {
			this.id = id;
			this.descripcion = descripcion;
		}
		
		public Short getId(){
			return id;
		}
		
		public String getDescripcion(){
			return descripcion;
		}
		
		/**
		 * Returns the id ("1" or "2") so the UI combo posts a value that get(String) can parse
		 * back.
		 */
		@Override
		public String toString() {
			return id.toString();
		}
		
		/**
		 * An unknown id, or null, gives null.
		 */
		public static TipoInteres get(Short id){
			for (TipoInteres t : values()){
				if (t.getId().equals(id)){
					return t;
				}
			}
			return null;
		}
		
		/**
		 * Any parse failure gives null instead of throwing. This covers null, "abc" and values
		 * outside the short range.
		 */
		public static TipoInteres get(String id){
			try{
				return get(Short.valueOf(Short.parseShort(id)));
			} catch (Exception e){
				return null;
			}
		}
		
	}
	
	/**
	 * Tasa de interes para calculo de intereses.
	 */
	private BigDecimal tasaInteres;
	
	
	/**
	 * Define si la Entidad tendrá habilitado la opción de Consulta de Saldo.
	 */
	private String consultaSaldo;

	/**
	 * Define si la Entidad esta centralizada o no.
	 */
	private String centralizada;


	/**
	 * Limite de crédito de la Entidad para las compras en cuotas.
	 * */
	private BigDecimal limiteCreditoCuotas;

	/**
	 * Maxima cantidad de cuotas.
	 */
	protected Short maximaCantidadDeCuotas;

	/**
	 * Dia del mes en el cual se produce el cambio de periodo.
	 */
	protected Short diaDelMesCambioDePeriodo;


	/**
	 * Flags de validacion (validar siempre, notas de credito, resumenes, recibos por comprobante).
	 */
	private Short validaFlags = 0;

	/**
	 * Flags para informar saldos (mensual, pendiente).
	 */
	private Short informarSaldoFlags;	
	
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4257370438085310135L;


	/**
	 * Lista de Clientes que cuelgan de la entidad.
	 */
	private Set<Entidad> clientes = new HashSet<Entidad>();

	/**
	 * Constante del Tipo de Entidad.
	 */
	public static final Long TIPO_ENTIDAD = new Long(22L);

	/**
	 * Devuelve sus entidades hijas.
	 *
	 * @return Sus entidades hijas.
	 */
	@Deprecated
	public Set<Entidad> getClientes()
	{
		// Returns the live set, not a copy, so changes made by callers change this entity's
		// children.
		return this.clientes;
	}

	/**
	 * Setea la lista de sus entidades hijas.
	 *
	 * @param clientes .
	 */
	@Deprecated
	public void setClientes(Set<Entidad> clientes)
	{
		this.clientes = clientes;
	}

	/**
	 * Identificador de tipo de entidad.
	 * @return Su identificador de tipo de entidad.
	 */
	@Override
	public Long getIdTipoEntidad()
	{
		return TIPO_ENTIDAD;
	}

	/**
	 * Runs only the parent's initialization. getEntidadesHijas loads the clients itself.
	 */
	@Override
	public void initialize() throws HibernateException
	{
		super.initialize();
	}

	/**
	 * Devuelve los clientes y sus clientes cuota.
	 */
	@Override
	public Collection<Entidad> getEntidadesHijas(IEntidadesConHijos iEntHijos)
	{
		// Loads the lazy client set and each client before the loop below reads getClientesCuota.
		// Every element must be a Cliente; any other Entidad throws ClassCastException.
		if (!Hibernate.isInitialized(this.getClientes())) Hibernate.initialize(this.getClientes());
		for (Entidad cliente : this.getClientes())
		{
			((Cliente) cliente).initialize();
		}
		// Each client is followed by its cuota clients, with no duplicate check. Client order
		// follows the HashSet and is not fixed. The result is empty when there are no clients.
		Collection<Entidad> c = new ArrayList<Entidad>();
		for (Entidad cliente : this.getClientes())
		{
			c.add(cliente);
			c.addAll(((Cliente) cliente).getClientesCuota());
		}
		return c;
	}

	public BigDecimal getPorcentajeLimiteCredito()
	{
		return porcentajeLimiteCredito;
	}

	/**
	 * @param porcentajeLimiteCredito .
	 */
	public void setPorcentajeLimiteCredito(BigDecimal porcentajeLimiteCredito)
	{
		this.porcentajeLimiteCredito = porcentajeLimiteCredito;
	}

	public BigDecimal getPorcentajeLimiteCreditoCuotas()
	{
		return porcentajeLimiteCreditoCuotas;
	}

	/**
	 * @param porcentajeLimiteCreditoCuotas . Por Ejemplo -20 (Menos Veinte) ó 20 (Veinte).
	 */
	public void setPorcentajeLimiteCreditoCuotas(BigDecimal porcentajeLimiteCreditoCuotas)
	{
		this.porcentajeLimiteCreditoCuotas = porcentajeLimiteCreditoCuotas;
	}

	public BigDecimal getPorcentajePagoMinimo()
	{
		return porcentajePagoMinimo;
	}

	/**
	 * @param porcentajePagoMinimo .
	 */
	public void setPorcentajePagoMinimo(BigDecimal porcentajePagoMinimo)
	{
		this.porcentajePagoMinimo = porcentajePagoMinimo;
	}

	public BigDecimal getPorcentajeSeguro()
	{
		return porcentajeSeguro;
	}

	/**
	 * @param porcentajeSeguro .
	 */
	public void setPorcentajeSeguro(BigDecimal porcentajeSeguro)
	{
		this.porcentajeSeguro = porcentajeSeguro;
	}


	/**
	 * Devuelve el cargo administrativo.
	 */
	@Deprecated
	public BigDecimal getPorcentajeCargoAdministrativo()
	{
		// Alias of getCargoAdministrativo. Both deprecated accessors read and write the single
		// cargoAdministrativo field.
		return getCargoAdministrativo();
	}

	/**
	 * Setea el cargo administrativo.
	 */
	@Deprecated
	public void setPorcentajeAdministrativo(BigDecimal cargoAdministrativo)
	{
		// Writes the same field as setCargoAdministrativo.
		this.cargoAdministrativo = cargoAdministrativo;
	}

	/**
	 * . get CargoAdministrativo
	 */
	public BigDecimal getCargoAdministrativo()
	{
		return cargoAdministrativo;
	}

	/**
	 * Marca cargoAdministrativo
	 * @param cargoAdministrativo .  .
	 */
	public void setCargoAdministrativo(BigDecimal cargoAdministrativo)
	{
		this.cargoAdministrativo = cargoAdministrativo;
	}

	/**
	 * get tipoInteres.
	 */
	public Short getTipoInteres()
	{
		return tipoInteres;
	}

	/**
	 * Marca tipoInteres.
	 * @param tipoInteres .
	 */
	public void setTipoInteres(Short tipoInteres)
	{
		this.tipoInteres = tipoInteres;
	}
	
	
	/**
	 * Get TipoInteres para la UI.
	 */
	public String getTipoInteresUI(){
		// A null tipoInteres is shown as "1" (MENSUAL).
		return TipoInteres.get(getTipoInteresODefault().toString()).toString();
	}
	
	/**
	 * Setea el TipoInteres desde la UI.
	 */
	public void setTipoInteresUI(String tipoInteresUI){
		// Unknown or unparseable text keeps the current type. When none is set, MENSUAL's id 1 is
		// stored explicitly.
		TipoInteres ti = TipoInteres.get(tipoInteresUI);
		setTipoInteres(ti != null ? ti.getId() : getTipoInteresODefault());
	}
	
	/**
	 * Devuelve el tipoInteres o default si no se especifico alguno.
	 */
	public Short getTipoInteresODefault()
	{
		// Defaults to MENSUAL, id 1.
		return (getTipoInteres() != null ? getTipoInteres() : TipoInteres.MENSUAL.getId());
	}
	

	public boolean isTipoInteresMensual(){
		// A stored id other than 1 or 2 makes both this and isTipoInteresDiario return false.
		return TipoInteres.MENSUAL.equals(TipoInteres.get(getTipoInteresODefault()));
	}
	
	public boolean isTipoInteresDiario(){
		return TipoInteres.DIARIO.equals(TipoInteres.get(getTipoInteresODefault()));
	}
	
	
	/**
	 * Devuelve la tasa de interes.
	 */
	public BigDecimal getTasaInteres()
	{
		return tasaInteres;
	}

	/**
	 * Setea la tasa de interes.
	 */
	public void setTasaInteres(BigDecimal tasaInteres)
	{
		this.tasaInteres = tasaInteres;
	}


	/**
	 * .
	 * @return Devuelve el indicador de consulta de saldo.
	 */
	public String getConsultaSaldo()
	{
		return consultaSaldo;
	}

	/**
	 * .
	 * @param consultaSaldo Indicador de Consulta de Saldo.
	 */
	public void setConsultaSaldo(String consultaSaldo)
	{
		this.consultaSaldo = consultaSaldo;
	}

	private boolean puedeConsultarSaldo()
	{
		// Null, or any value other than EAFlags.CONSULTA_DE_SALDO_HABILITADA, means balance
		// queries are off.
		if (consultaSaldo != null && consultaSaldo.equals(EAFlags.CONSULTA_DE_SALDO_HABILITADA)) return true;
		else return false;
	}
	
	
	/**
	 * Define si la validacion del credito es opcional.
	 */
	public boolean isValidaOpcional(){
		// Optional means the VALIDAR_SIEMPRE bit is not set in validaFlags.
		return !isValidaSiempre();
	}
	
	/**
	 * Define si el credito se valida siempre.
	 */
	public boolean isValidaSiempre(){
		return BooleanAdapter.areFlagsOn(EAFlags.VALIDAR_SIEMPRE, validaFlags);
	}
	
	/**
	 * Marca el flag de validar siempre.
	 */
	public void setValidaOpcional(Boolean val){
		// Despite the name, true sets the VALIDAR_SIEMPRE bit, which makes isValidaOpcional return
		// false. val is unboxed, so null must not be passed.
		setValidaFlagsAux(EAFlags.VALIDAR_SIEMPRE, val);
	}
	

	/**
	 * .
	 * @return Devuelve el indicador de centralizada.
	 */
	public String getCentralizada()
	{
		return centralizada;
	}

	/**
	 * .
	 * @param centralizada Indicador de centralizada.
	 */
	public void setCentralizada(String centralizada)
	{
		this.centralizada = centralizada;
	}

	/**
	 * @return Retorna True si la entidad esta centralizada.
	 */
	public boolean estaCentralizada()
	{
		// Null or any other value counts as not centralised.
		if ((centralizada != null) && centralizada.equals(EAFlags.CENTRALIZADA))
			return true;
		else
			return false;
	}

	public BigDecimal getLimiteCreditoCuotas()
	{
		return limiteCreditoCuotas;
	}

	/**
	 * @param limiteCreditoCuotas Marca Limite Credito Cuotas.
	 */
	public void setLimiteCreditoCuotas(BigDecimal limiteCreditoCuotas)
	{
		this.limiteCreditoCuotas = limiteCreditoCuotas;
	}

	public BigDecimal getLimiteCredito()
	{
		return limiteCredito;
	}

	/**
	 * Marca limite credito.
	 * @param limiteCredito Limite Credito.
	 */
	public void setLimiteCredito(BigDecimal limiteCredito)
	{
		this.limiteCredito = limiteCredito;
	}

	public Short getMaximaCantidadDeCuotas()
	{
		return maximaCantidadDeCuotas;
	}

	/**
	 * Marca maximaCantidadDeCuotas.
	 * @param maximaCantidadDeCuotas .
	 */
	public void setMaximaCantidadDeCuotas(Short maximaCantidadDeCuotas)
	{
		this.maximaCantidadDeCuotas = maximaCantidadDeCuotas;
	}

	public Short getDiaDelMesCambioDePeriodo()
	{
		return diaDelMesCambioDePeriodo;
	}

	/**
	 * Devuelve el dia del mes de cambio de periodo, o 1 si no esta definido.
	 */
	public Short getDiaDelMesCambioDePeriodoODefault()
	{
		// A null day falls back to 1.
		return (this.getDiaDelMesCambioDePeriodo() == null ? (short) 1 : this.getDiaDelMesCambioDePeriodo().shortValue());
	}

	/**
	 * Dia  del mes en el cual se produce el cambio de periodo.
	 * @param diaDelMesCambioDePeriodo Dia del mes.
	 */
	public void setDiaDelMesCambioDePeriodo(Short diaDelMesCambioDePeriodo)
	{
		this.diaDelMesCambioDePeriodo = diaDelMesCambioDePeriodo;
	}
	
	
	/**
	 * Devuelve si el saldo disponible sera informado mensualmente o no.
	 * @return Devuelve si el saldo disponible sera informado mensualmente o no.
	 */
	public boolean isInformarSaldoDisponibleMensual()
	{
		return (BooleanAdapter.areFlagsOn(EAFlags.INFORMAR_SALDO_MENSUAL, informarSaldoFlags));
	}
	
	/**
	 * Define si se informara o no el saldo disponible mensual.
	 * @param val .
	 */
	public void setInformarSaldoDisponibleMensual(boolean val)
	{
		setInformarSaldoFlagsAux(EAFlags.INFORMAR_SALDO_MENSUAL, val);
	}
	
	
	/**
	 * Sets or clears the given bits in informarSaldoFlags through BooleanAdapter. This field
	 * starts null, whereas validaFlags starts at 0.
	 */
	private void setInformarSaldoFlagsAux(Short flags, boolean val){
		if (val){
			informarSaldoFlags = BooleanAdapter.setFlags(flags, informarSaldoFlags);
		} else {
			informarSaldoFlags = BooleanAdapter.unsetFlags(flags, informarSaldoFlags);
		}
	}


	/**
	 * .
	 * @return Devuelve si esta entidad es "sin asignar".
	 */
	public boolean isSinAsignar()
	{
		// Surrounding spaces are ignored, so " S/A " matches too. The comparison is
		// case-sensitive.
		if (this.getCodigo() != null && this.getCodigo().trim().equals("S/A"))
			return true;
		else return false;
	}


	/**
	 * .
	 * @return Devuelve si la validacion del saldo es opcional.
	 */
	public boolean validarEsOpcional()
	{
		// Same result as isValidaOpcional.
		return isValidaOpcional();
	}


	/**
	 * Define si se podra o no cargar nota de crédito que excedan el limite de crédito mensual.
	 * @param val true si se desea poder ingresar notas de credito que excedan el limite mensual.
	 */
	public void setPermitirNotaDeCreditoMayorALimiteMensual(Boolean val){
		setValidaFlagsAux(EAFlags.PERMITIR_NOTA_DE_CREDITO_MAYOR_A_LIMITE_MENSUAL, val);
	}
	
	/**
	 * Permitir o no notas de credito que excedan el crédito mensual disponible.
	 */
	public boolean isPermitirNotaDeCreditoMayorALimiteMensual(){
		return (BooleanAdapter.areFlagsOn(EAFlags.PERMITIR_NOTA_DE_CREDITO_MAYOR_A_LIMITE_MENSUAL, validaFlags));
	}


	/**
	 * Define si se informara o no el saldo pendiente.
	 * @param val true si se desea informar el saldo pendiente.
	 */
	public void setInformarSaldoPendiente(Boolean val){
		setInformarSaldoFlagsAux(EAFlags.INFORMAR_SALDO_PENDIENTE, val);
	}
	
	/**
	 * Indica si se informa el saldo pendiente.
	 */
	public boolean isInformarSaldoPendiente(){
		return (BooleanAdapter.areFlagsOn(EAFlags.INFORMAR_SALDO_PENDIENTE, informarSaldoFlags));
	}

	
	/**
	 * @return the informarSaldoFlags
	 */
	public Short getInformarSaldoFlags() {
		return informarSaldoFlags;
	}

	/**
	 * @param informarSaldoFlags the informarSaldoFlags to set
	 */
	public void setInformarSaldoFlags(Short informarSaldoFlags) {
		this.informarSaldoFlags = informarSaldoFlags;
	}

	/**
	 * @param valida the validaFlags to set
	 */
	public void setValida(Short valida) {
		// Replaces every validation bit at once: validate always, credit notes, summaries and
		// receipts per voucher.
		this.validaFlags = valida;
	}

	/**
	 * @return the validaFlags
	 */
	public Short getValida() {
		return validaFlags;
	}
	
	/**
	 * Define si se aplica o no credito mensual teniendo en cuenta consumos de resumenes.
	 * @param val True or False.
	 */
	public void setCreditoMensualConsideraResumenes(boolean val){
		setValidaFlagsAux(EAFlags.CREDITO_MENSUAL_CONSIDERA_RESUMENES, val);
	}
	
	
	/**
	 * Define si se aplica o no credito mensual teniendo en cuenta consumos de resumenes.
	 */
	public boolean isCreditoMensualConsideraResumenes(){
		return (BooleanAdapter.areFlagsOn(EAFlags.CREDITO_MENSUAL_CONSIDERA_RESUMENES, validaFlags));
	}


	/**
	 * Same set/clear logic as setInformarSaldoFlagsAux, applied to validaFlags.
	 */
	private void setValidaFlagsAux(Short flags, boolean val){
		if (val){
			validaFlags = BooleanAdapter.setFlags(flags, validaFlags);
		} else {
			validaFlags = BooleanAdapter.unsetFlags(flags, validaFlags);
		}
	}
	
	/**
	 * Indica si se permiten recibos por comprobante.
	 */
	public Boolean isRecibosPorComprobante(){
		return (BooleanAdapter.areFlagsOn(EAFlags.PERMITE_RECIBOS_POR_COMPROBANTE, validaFlags));
	}
	
	/**
	 * Define si se permiten recibos por comprobante.
	 * @param recibosPorCombrobante .
	 */
	public void setRecibosPorComprobante(Boolean recibosPorCombrobante){
		setValidaFlagsAux(EAFlags.PERMITE_RECIBOS_POR_COMPROBANTE, recibosPorCombrobante);
	}
	
	 
	/**
	 * @return "1" si puede consultar saldo, "0" en caso contrario.
	 */
	public String getConsultaSaldoUIBox()
	{
		// Normalises whatever is stored to "1" or "0" for the checkbox.
		return (puedeConsultarSaldo() ? "1" : "0");
	}
	
	
	/**
	 * @return "Sí" si puede consultar saldo, "No" en caso contrario.
	 */
	public String getConsultaSaldoUIField()
	{
		return (puedeConsultarSaldo() ? "Sí" : "No");
	}
	
	/**
	 *.
	 * @param val .
	 */
	public void setConsultaSaldoUIBox(String val)
	{
		// The posted value is stored unchanged. It reads back as enabled only if it equals
		// EAFlags.CONSULTA_DE_SALDO_HABILITADA.
		setConsultaSaldo(val);
	}
	

	/**
	 * @return the centralizadaStr
	 */
	public String getCentralizadaStr()
	{
		if ( estaCentralizada())
		{
			return "Si";
		} else {
			return "No";
		}
	}
	
	
	/**
	 * @return "1" o "0" segun se informe el saldo pendiente.
	 */
	public String getInformarSaldoPendienteUIBox(){
		return (isInformarSaldoPendiente() ? "1" : "0");
	}
	
	/**
	 * Devuelve el estado de informar saldo pendiente.
	 * @return .
	 */
	public String getInformarSaldoPendienteUIField(){
		return (isInformarSaldoPendiente() ? "Sí" : "No");
	}
	
	/**
	 * @return "1" o "0" segun se permitan notas de credito mayores al limite mensual.
	 */
	public String getPermitirNdCreditoMayorALimiteMensualUIBox(){
		return (isPermitirNotaDeCreditoMayorALimiteMensual() ? "1" : "0");
	}
	
	/**
	 * Devuelve si se permiten notas de credito mayores al limite mensual.
	 * @return .
	 */
	public String getPermitirNdCreditoMayorALimiteMensualUIField(){
		return (isPermitirNotaDeCreditoMayorALimiteMensual() ? "Sí" : "No");
	}

	
	public String getValidaOpcionalUIField()
	{
		return (isValidaOpcional() ? "Opcional" : "Siempre");
	}
	
	public String getValidaOpcionalUIBox()
	{
		// The mapping is inverted relative to the name: "1" means validate always. This matches
		// setValidaOpcionalUIBox("1").
		return (isValidaOpcional() ? "0" : "1");
	}
	
	public void setValidaOpcionalUIBox(String val)
	{
		// Any value but "1", including null, stores the false case.
		if (StringUtils.equals(val, "1")){
			setValidaOpcional(true);
		} else {
			setValidaOpcional(false);
		}
	}
	
	
	public void setCreditoMensualConsideraResumenesUIBox(String val){
		// Any value but "1", including null, clears the flag.
		if (StringUtils.equals(val, "1")){
			setCreditoMensualConsideraResumenes(true);
		} else {
			setCreditoMensualConsideraResumenes(false);
		}
	}
	
	
	/**
	 * Garantiza si 1 o 0.
	 * @param valida .
	 */
	public void setValidaOpcionalUI(String valida)
	{
		// Same mapping as setValidaOpcionalUIBox: "1" sets VALIDAR_SIEMPRE.
		if (StringUtils.equals(valida, "1")){
			setValidaOpcional(true);
		} else {
			setValidaOpcional(false);
		}
	}
	
	/**
	 * Garantiza si 1 o 0.
	 * @param valida .
	 */
	public void setPermitirNdCreditoMayorALimiteMensualUIBox(String valida)
	{
		boolean permitir = false;
		// Any value but "1", including null, leaves permitir false.
		if (StringUtils.equals(valida, "1")){
			permitir = true;
		}
		setPermitirNotaDeCreditoMayorALimiteMensual(permitir);
	}

	/**
	 * @param b "1" para informar el saldo disponible mensual.
	 */
	public void setInformarSaldoDisponibleMensualUIBox(String b)
	{
		// Null or any value but "1" turns monthly reporting off.
		if ("1".equals(b))
		{
			this.setInformarSaldoDisponibleMensual(true);
		} else {
			this.setInformarSaldoDisponibleMensual(false);
		}
	}
	
	/**
	 * Garantiza si 1 o 0.
	 * @param val .
	 */
	public void setInformarSaldoPendienteUIBox(String val)
	{
		// Any value but "1", including null, clears the flag.
		if (StringUtils.equals(val, "1")){
			setInformarSaldoPendiente(true);
		} else {
			setInformarSaldoPendiente(false);
		}
	}	

	public String getInformarSaldoDisponibleMensualUIField()
	{
		return (isInformarSaldoDisponibleMensual() ? "Sí" : "No");
	}
	
	public String getInformarSaldoDisponibleMensualUIBox()
	{
		return (isInformarSaldoDisponibleMensual() ? "1" : "0");
	}
	
	
	/**
	 * Devuelve "Sí" o "No".
	 * @return .
	 */
	public String getCreditoMensualConsideraResumenesUIField(){
		return (isCreditoMensualConsideraResumenes() ? "Sí" : "No");
	}
	
	public String getCreditoMensualConsideraResumenesUIBox()
	{
		return (isCreditoMensualConsideraResumenes() ? "1" : "0");
	}
	
	public String getRecibosPorCombrobanteUI()
	{
		// Yields "1" or "0" for the Si/No combo.
		return (OpcionesComboSiNo.getOpcionFromValor(isRecibosPorComprobante()));
	}
	
	public void setRecibosPorCombrobanteUI(String opcion)
	{
		// Only "0" or "1" are expected. Any other code gives null, which is unboxed when passed on
		// to setValidaFlagsAux.
		setRecibosPorComprobante(OpcionesComboSiNo.getValorFromOpcion(opcion));
	}

}
