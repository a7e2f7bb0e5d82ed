/*
 * Turns pharmacy data, the product catalogue, sale-ticket payments and fiscal printer readings
 * into fixed-width text. Each public gerarString method returns all lines of one record type as
 * one String. The U1, P2, E2 and E3 builders read master data: the pharmacy's identity, the
 * products with their stock, and a printer. The A2 builder queries INGRESADO sale-ticket values
 * over a date range and folds their payments into per-day totals. The R01 to R07 builders read
 * printer registrations and readings through the ECF manager for that same range, and write
 * amounts in cents. U1, A2, P2, E2 and E3 lines end with \n, while R01 to R07 lines end with \r\n.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.ChequeTerceros;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Builds the fixed-width text lines of the U1, A2, P2, E2, E3 and R01 to R07 records. Calls share
 * instance state, so their order matters. The U1 call loads ecfFarmacia, which P2, E2 and R01
 * read. P2 loads the products that E2 walks. The A2 call sets calInicio and calFim, which R01 to
 * R07 use. Widths in the format strings are minimums, but the product description is cut to 50: a
 * longer value widens its line instead of being cut, and a null passed to %s prints as the text null.
 */
public class PafEcfRegistros implements Serializable {

	private  transient Logger logger = Logger.getLogger(PafEcfRegistros.class);
	private static final long serialVersionUID = 1L;

	private final IProductoManager produtoManager;
	private final ICoreManager coreManager;
	private final IECFManager ecfManager;
	private final ILocalSession localSession;
	
	private List<Producto> produtos;
	private ECFFarmacia ecfFarmacia;
	
	private PafEcfRegistroU1 pafEcfRegistroU1;
	private List<PafEcfRegistroA2> registroA2s;
	private PafEcfRegistroE3 registroE3;
	private PafEcfRegistroR01 registroR01;

	private List<PafEcfRegistroR01> registroR01s;
	private List<PafEcfR02> registroR02s;
	private List<PafEcfR03> registroR03s;
	private List<PafEcfR04> registroR04s;
	private List<PafEcfR05> registroR05s;
	private List<PafEcfR06> registroR06s;
	private List<PafEcfR07> registroR07s;
	
	/**
	 * Rows found by the A2 load. The list is final and the load appends to it, and the A2 builder
	 * then reverses it in place before walking it.
	 */
	private final List<OperacionValor> operacionesValor = new ArrayList<OperacionValor>();

	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Writes yyyyMMdd and is used for A2 dates and the R01 date range. Dates in R02, R04 and R06
	 * go through tratarCalendarData, which writes ddMMyyyy instead.
	 */
	private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");

	private ImpressoraECF impressoraECFPrimeiraVenda = null;
	private ImpressoraECF impressoraECF = null;
	
	/**
	 * Start of the first requested day and start of the day after the last. A request from day 3
	 * at 09:10 to day 5 at 18:00 gives day 3 at 00:00 and day 6 at 00:00.
	 */
	private Calendar calInicio = null;
	private Calendar calFim = null;
	
	public PafEcfRegistros(IProductoManager produtoManager, ICoreManager coreManager, IECFManager ecfManager, ILocalSession localSession) {
		this.produtoManager = produtoManager;
		this.coreManager = coreManager;
		this.ecfManager = ecfManager;
		this.localSession = localSession;
		
		// Printer of the session's sale point, looked up once when the object is built.
		impressoraECF = ecfManager.getEcf(localSession.getPuestoVenta());
	}
	

	/**
	 * When the MD5 of the model name differs from the printer's stored md5, the model is padded to
	 * 20 characters and every space becomes '?', inner spaces too: "XYZ 200" becomes
	 * "XYZ?200?????????????". The passed object is changed, so the caller's next getModeloECF
	 * reads the altered name.
	 */
	private void verificarModeloECF(ImpressoraECF impressoraECF) {

		if (!UtilMD5.stringToMD5(impressoraECF.getModeloECF()).equals(impressoraECF.getMd5())) {
			String mod = String.format("%1$-20s", impressoraECF.getModeloECF());
			mod = mod.replaceAll(" ", "?");
			impressoraECF.setModeloECF(mod);
		}
	}
	
	/**
	 * Returns an amount in cents. The pattern has no grouping separator and always two decimals,
	 * so removing commas and dots leaves only digits and sign, whichever decimal mark the locale
	 * uses. 1234.5 gives "1234.50" and then 123450, and -0.5 gives -50. DecimalFormat rounds
	 * half-even, so 2.345 gives 234 and 2.355 gives 236.
	 */
	public static Long tratarBigDecimal(BigDecimal value){
		NumberFormat df =new DecimalFormat("###########0.00");
		String ret = df.format(value);
		ret = ret.replaceAll("\\,","").replaceAll("\\.","");
		return Long.parseLong(ret);
	}
	
	/**
	 * Puts the day first as ddMMyyyy, with two-digit day, two-digit month and four-digit year and
	 * no separators. This is the reverse order of the yyyyMMdd written through sdf2.
	 */
	private String tratarCalendarData(Calendar cal){
		SimpleDateFormat sdfData = new SimpleDateFormat("ddMMyyyy");
		return sdfData.format(cal.getTime());
	}
	
	/**
	 * "HH" is the 0 to 23 hour field, so the hour after midnight is written as 00: 00:05:30 gives
	 * "000530".
	 */
	private String tratarCalendarHora(Calendar cal){
		SimpleDateFormat sdfHoras = new SimpleDateFormat("HHmmss");
		return sdfHoras.format(cal.getTime());
	}

	/**
	 * Reads the pharmacy from the ArquivoAux singleton and copies its identity fields into a new
	 * U1 record on each call.
	 */
	private void gerarPafEcfRegistroU1() throws IOException {
		
		ecfFarmacia = ArquivoAux.getInstance().getFarmacia();

		pafEcfRegistroU1 = new PafEcfRegistroU1();
		pafEcfRegistroU1.setCnpjEstabelecimento(ecfFarmacia.getCnpjFarmacia());
		pafEcfRegistroU1.setInscricaoEstadual(ecfFarmacia.getInscricaoEstadual());
		pafEcfRegistroU1.setInscricaoMunicipal(ecfFarmacia.getInscricaoMunicipal());
		pafEcfRegistroU1.setRazaoSocial(ecfFarmacia.getRazaoSocial());
	}
	
	public String gerarStringPafEcfU1() throws IOException{
		
		gerarPafEcfRegistroU1();
		
		// The type is right-justified in 2 and the CNPJ right-justified in 14, so a shorter CNPJ
		// gets leading spaces. The two registrations are left-justified in 14 and the name in 50.
		return String.format("%1$2s%2$14s%3$-14s%4$-14s%5$-50s\n",
				pafEcfRegistroU1.getTipoRegistro(),
				pafEcfRegistroU1.getCnpjEstabelecimento(),
				pafEcfRegistroU1.getInscricaoEstadual(),
				pafEcfRegistroU1.getInscricaoMunicipal(),
				pafEcfRegistroU1.getRazaoSocial()
		);
	}

	private void gerarPafEcfRegistroA2(Calendar dataInicial, Calendar dataFinal) throws IOException, ParseException {
		
		// Truncation drops the time, so the range starts at midnight. Adding one day to the
		// truncated end stretches the range over the whole last requested day.
		calInicio = DateUtils.truncate(dataInicial,Calendar.DATE);
		calFim = DateUtils.truncate(dataFinal,Calendar.DATE);
		calFim.add(Calendar.DATE, 1);

		//IDS dos tipos de operacion
		EstadoValor estadoValor = new EstadoValor(EstadoValor.INGRESADO);
		// Several ids appear more than once in this array. All of them go to getTiposOperaciones,
		// which resolves them through a single findByIds call.
		long lids[] = { 700L, 257L, 701L, 265L, 702L, 240L, 253L, 254L, 255L, 256L,
						322L, 321L, 333L, 256L, 321L, 257L, 265L, 324L, 326L, 328L,
						266L, 325L, 327L, 329L, 267L, 257L, 265L, 253L };
		
		List<Long> ids = Arrays.asList(ArrayUtils.toObject(lids));
		//Obtencion de los tipos de operaciones
		List<TipoOperacion> tiposOperacion = getTiposOperaciones(ids);
	    
		List<SubTipoValor> listSubTipoValor = coreManager.getValorManager().getSubTipoValorManager()
				.find("tipoValor.id", TipoValor.ID_TICKET_DE_VENTA_POS);
		// Uses the first sub-type of the sale-ticket value type. An empty result makes get(0)
		// throw IndexOutOfBoundsException.
		SubTipoValor subTipoValor = listSubTipoValor.get(0);

		coreManager.getOperacionValorManager().setMaxRows(0);

		//Obtencion de todos los operacionesValor para todos los tipos de operaciones
		operacionesValor.addAll(coreManager.getOperacionValorManager().find(
				localSession.getNodoSesion(),
				null,
				null,
				null,
				subTipoValor,
				Arrays.asList(estadoValor),
				null,
				null,
				calInicio,
				calFim,
				tiposOperacion,
				null,
				null,
				false,
				true,
				null));
		
	}
	
	/**
	 * Returns the types in the order of the requested ids and drops ids with no match. Each match
	 * is removed from the fetched list once used, so a repeated id yields a second copy only if
	 * findByIds returned that type twice. The removal inside the for-each is followed at once by
	 * break, so the iterator is never advanced after the list changes.
	 */
	public List<TipoOperacion> getTiposOperaciones(List<Long> idsTiposOperaciones) {
		List<TipoOperacion> list = new ArrayList<TipoOperacion>();
		List<TipoOperacion> tempTipoOperaciones = coreManager.getOperacionManager().getTipoOperacionManager().findByIds(idsTiposOperaciones, "id");
		for (Long codigoTipoOperacion : idsTiposOperaciones) {
			TipoOperacion tipoOperacion = null;
			for (TipoOperacion tempTipoOperacion : tempTipoOperaciones) {
				if (codigoTipoOperacion.equals(tempTipoOperacion.getId())) {
					tipoOperacion = tempTipoOperacion;
					tempTipoOperaciones.remove(tempTipoOperacion);
					break;
				}
			}
			if (tipoOperacion != null) list.add(tipoOperacion);
		}

		return list;
	}
	
	/**
	 * After the load, handles each value id once. It loads the value's operation and takes that
	 * operation's non-comprobante payments that are AbstractFormaDePago and not annulled. Each one
	 * is added to a cash, card or cheque total. A row's day is the emission date of the outer
	 * value, not of the payment. When that day moves past the current one, the current day's
	 * non-zero totals are written as A2 lines and the totals restart.
	 */
	public String gerarStringPafEcfA2(Calendar dataInicial, Calendar dataFinal) throws IOException, ParseException {
		StringBuilder a2 = new StringBuilder("");
		Valor valor = null;
		BigDecimal totalcartao = BigDecimal.ZERO;
		BigDecimal totalDinheiro = BigDecimal.ZERO;
		BigDecimal totalCheque = BigDecimal.ZERO;
		Calendar dateAux1 = null,dateAux2 = null;
		List<Long> idsValor = new ArrayList<Long>();
		Long idValor = null;
		Collection<Operacion> operaciones = null;
		Collection<Valor> comprobantes = null;
		Operacion operacion = null;
		Valor valorComprobante = null;
		Long idEntidad = null;
		Entidad entidad = null;
		Set<? extends OperacionValor> ovListFP = null;
		long dif=0;
		Billete dinheiro = null;
		CuotaTarjeta cartao = null;
		ChequeTerceros cheque = null;
		
		// A failure while loading is printed and thrown on, so no file is built from an empty or
		// partial A2 or from the dates of an earlier call.
		try {
			gerarPafEcfRegistroA2(dataInicial, dataFinal);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		//Inverter a lista
		Collections.reverse(operacionesValor);

		// The list was just reversed in place, so the walk runs in the opposite order of the query
		// result.
		logger.debug("operacionesValor: "+operacionesValor.size());
		logger.debug("#########################################################");
		//Percorre a lista de operacionesValor extraida da base de dados
		for (OperacionValor ov : operacionesValor) {
			// The totals left after the last row are written once the loop ends.
			valor = ov.getValor();
			//Obtem o Id do valor relativo ao operacionValor selecionado
			idValor = ov.getValor().getId();
			
			//Se o Id do valor nao estiver na lista eh pq nao foi tratado ainda, garantindo assim que nao processe duas vezes o mesmo
			if (! idsValor.contains(idValor)){

				//Ja marco para nao repetir tratamentos de operaciones ja tratadas
				idsValor.add(idValor);
				
				//Lista unica de operaciones e comprovantes
				operaciones = new ArrayList<Operacion>(1);
				// Reached once per value id. A value met again through another row is skipped by
				// the idsValor check, which scans the list and so grows linearly with the ids
				// seen.
				comprobantes = new ArrayList<Valor>(1);
				
				//Seta operacao a ser tratada
				operacion = ov.getOperacion();
				//Seta valor
				if (ov.getComprobante()){
					// When this row is itself the comprobante, its value is used. Otherwise the
					// operation's own comprobante is used.
					valorComprobante = ov.getValor();
				}
				else{
					valorComprobante = ov.getOperacion().getComprobante();
				}
				
				//Adiciona operacion a ser tratada
				operaciones.add(operacion);
				
				//Adiciona comprovante relativo a operacion que se tratara
				comprobantes.add(valorComprobante);
				
		    	//Obtencao da impressora a partir do puestoVenta da operacion
		        impressoraECFPrimeiraVenda = ecfManager.getEcf(operacion.getPuestoVenta());
				
				//Preenche itens da operacion
		        if (!operaciones.isEmpty()) {
			        // A failure to fill is printed and logged but not thrown, so the walk
			        // continues with whatever was loaded.
			        try {
			        	coreManager.getOperacionManager().fillOperacionesValor(operaciones);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(e);
					}
		        }
				//Preenche itens do comprovante
		        if (!comprobantes.isEmpty()) {
			        try {
						coreManager.getValorManager().fillItemsValor(comprobantes, true);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(e);
					}
		        }

		        //Preenche a entidade dos itens
		        for (OperacionValor ov2 : operacion.getOperacionesValor()){
					// Each value of the operation gets its full entity from the generic entity
					// manager, looked up by entity id and entity type.
					idEntidad = ov2.getValor().getIdEntidad();
					entidad = coreManager.getGenericEntidadManager().findHeavyById(idEntidad,ov2.getValor().getEntidad().getTipoEntidad());
					ov2.getValor().setEntidadHeavy(entidad);
		        }

				//Obtem as OperacionValores que nao sao comprovante da operacion em questao
		    	ovListFP = coreManager.getOperacionManager().getOperacionesValorNoComprobante(operacion.getOperacionesValor());

				//Repeticion de OperacionValores relativas a operacion em questao
				for (OperacionValor ov3 : ovListFP) {

					//Filtro para formas de pagamento que nao estao anuladas
					if (ov3.getValor() instanceof  AbstractFormaDePago) {
						if (!ov3.getValor().isAnulado()) {
							logger.debug("---------------------------------------------------------");
							logger.debug("getPuestoVenta().getId: " + operacion.getPuestoVenta().getId());
							logger.debug("getCodificacion: " + valor.getCodificacion());
							logger.debug("getFechaEmision: " + Util.formatDate(valor.getFechaEmision(), true));
							logger.debug("getMontoPrincipal: " + valor.getMontoPrincipal());
							logger.debug("getSubTipoValor().getNombre: " + valor.getSubTipoValor().getNombre());

							// The first counted payment fixes the starting day.
							if (dateAux1 == null) {
								dateAux1 = valor.getFechaEmision();
								dateAux1 = DateUtils.truncate(dateAux1, Calendar.DATE);
							}

							//Data de emissao do valor atual
							dateAux2 = valor.getFechaEmision();

							dateAux2 = DateUtils.truncate(dateAux2, Calendar.DATE);

							// dif is the day count from the current day to this row's day. Only a
							// positive count flushes the totals, so a row on an earlier day is
							// added to the current totals.
							dif = Util.dateDiffDays(dateAux1.getTime(), dateAux2.getTime());

							//Mudou o dia: gera os registros A2 acumulados
							if (dif > 0) {
								// Writes cash, then card, then cheque, each only when its total is
								// above zero. Each line is named after the entity of the last
								// value of that kind seen. Example: day 10 holds cash 20.00 and
								// card 30.00, and the next row falls on day 11. dif is 1, two
								// lines dated day 10 are written, the totals reset, and day 11
								// becomes current.
								for (int i = 0; i < 3; i++) {
									if (i == 0 && totalDinheiro.floatValue() > 0) {
										a2.append(gerarRegistroA2(totalDinheiro, dateAux1.getTime(), dinheiro.getEntidad().getNombre()));
									} else if (i == 1 && totalcartao.floatValue() > 0) {
										a2.append(gerarRegistroA2(totalcartao, dateAux1.getTime(), cartao.getEntidad().getNombre()));
									} else if (i == 2 && totalCheque.floatValue() > 0) {
										a2.append(gerarRegistroA2(totalCheque, dateAux1.getTime(), cheque.getEntidad().getNombre()));
									}
								}
								totalcartao = BigDecimal.ZERO;
								totalDinheiro = BigDecimal.ZERO;
								totalCheque = BigDecimal.ZERO;
								dateAux1 = dateAux2;
							}

							logger.debug(ov3.getDescripcion() + " (" + ov3.getValor().getEstado().getDescripcion() + ")");
							logger.debug(ov3.getValor() != null ? ov3.getValor().getMontoPrincipal() : null);

							// A payment of any other AbstractFormaDePago class passes the filters
							// above but adds to no total.
							if (ov3.getValor() instanceof Billete) {
								logger.debug("Isso é dinheiro");
								dinheiro = (Billete) ov3.getValor();
								totalDinheiro = totalDinheiro.add(ov3.getValor().getMontoPrincipal());
							} else if (ov3.getValor() instanceof CuotaTarjeta) {
								logger.debug("Isso é cartão");
								cartao = (CuotaTarjeta) ov3.getValor();
								totalcartao = totalcartao.add(ov3.getValor().getMontoPrincipal());
							} else if (ov3.getValor() instanceof ChequeTerceros) {
								logger.debug("Isso é cheque");
								cheque = (ChequeTerceros) ov3.getValor();
								totalCheque = totalCheque.add(ov3.getValor().getMontoPrincipal());
							}

							logger.debug("---------------------------------------------------------");
						}
					}
				}
		    }
		}

		// Writes the totals of the last day once the list is done.
		if (totalDinheiro.floatValue() > 0) {
			// These lines are dated dateAux1, the last current day. When nothing was counted,
			// every total is zero and dateAux1, still null, is never read.
			a2.append(gerarRegistroA2(totalDinheiro, dateAux1.getTime(), dinheiro.getEntidad().getNombre()));
		}
		if (totalcartao.floatValue() > 0) {
			a2.append(gerarRegistroA2(totalcartao, dateAux1.getTime(), cartao.getEntidad().getNombre()));
		}
		if (totalCheque.floatValue() > 0) {
			a2.append(gerarRegistroA2(totalCheque, dateAux1.getTime(), cheque.getEntidad().getNombre()));
		}

		logger.debug("#########################################################");
		return a2.toString();
		
	}
	/**
	 * Line layout: "A2", the date as yyyyMMdd, the payment name left-justified in 25, the constant
	 * "1", then the amount right-justified in 13 with two decimals in the default locale, with
	 * the decimal separator removed whether it is a comma or a dot: 150.5 prints "15050" in 12
	 * characters under either locale.
	 */
	private String gerarRegistroA2(BigDecimal valor, Date dateAux, String meioPagamento){

		StringBuilder a2 = new StringBuilder("");
		a2.append("A2");
		a2.append(sdf2.format(dateAux));
		a2.append(String.format("%1$-25s",meioPagamento));
		a2.append(String.format("%1$1s","1"));
		a2.append(String.format("%1$13.2f", valor).replace(",","").replace(".","")+"\n");

		return a2.toString();
	}

	private void gerarPafEcfRegistroP2() throws IOException {

		// A fresh list on each run, so calling P2 again reloads the products instead of adding to
		// them.
		produtos = new ArrayList<Producto>();
				
		// Fetches pages using the current count as the offset, and goes on only while the count
		// has reached i. Pages of 500 and then 120 give sizes 500 and 620, and i = 1000 ends the
		// loop. A first page of 300 ends it at i = 500, and an empty first page ends it at once.
		for (int i = 0; i <= produtos.size(); i+=500) {
			produtos.addAll(produtoManager.findProductoPorNodo(localSession.getNodoSesion(), produtos.size()));
		}
		// their stock in the sale point's deposit, which E2 writes
		produtoManager.fillStock(produtos, localSession.getNodoSesion());
	}
	
	/**
	 * One line per product: "P2", the pharmacy CNPJ right-justified in 14, the id left-justified
	 * in 14, description in 50 and unit in 6. Then come three one-character codes, the rate
	 * zero-padded to 4 digits and the price zero-padded to 12. A null field keeps its width with
	 * spaces or zeros, so the columns stay in place.
	 */
	public String gerarStringPafEcfP2() throws IOException{

		gerarPafEcfRegistroP2();
		
		StringBuilder p2 = new StringBuilder();
		
		for (Producto prod : produtos) {
			
			p2.append( "P2" );
			p2.append( String.format("%1$14s", ecfFarmacia.getCnpjFarmacia() ));
			p2.append(String.format("%1$-14s", prod.getId() ));
			
			if (prod.getDescripcion() != null) {
				// The .50 precision cuts a longer description to its first 50 characters.
				p2.append( String.format("%1$-50.50s", prod.getDescripcion() ));
			} else {
				p2.append( String.format("%1$-50s", "" ));
			}
			if (prod.getUnidadDeMedida() != null) {
				p2.append(String.format("%1$-6s", prod.getUnidadDeMedida() ));
			} else {
				p2.append(String.format("%1$-6s", ""));
			}
			
			if (prod.getIat() != null) {
				p2.append(String.format("%1$-1s", prod.getIat() ));
			} else {
				p2.append(String.format("%1$-1s", ""));
			}
			
			if (prod.getIppt() != null) {
				p2.append(String.format("%1$-1s", prod.getIppt() ));
			} else {
				p2.append(String.format("%1$-1s", ""));
			}
			if (prod.getSituacaoTributaria() != null) {
				p2.append(String.format("%1$-1s", prod.getSituacaoTributaria() ));
			} else {
				p2.append(String.format("%1$-1s", ""));
			}
			if (prod.getNodoPorTipoAlicuotaIva() != null) {
				p2.append(String.format("%1$04d", prod.getNodoPorTipoAlicuotaIva().getAlicuota() ));
			} else {
				p2.append(String.format("%1$04d", 0));
			}
			if (prod.getPrecioVentaNodo() != null) {
				p2.append(String.format("%1$012d\n", prod.getPrecioVentaNodo() ));
			}else {
				p2.append(String.format("%1$012d\n", 0));
			}
			
	     }
		  return p2.toString();
	}
	
	/**
	 * Reuses the products and stock from the last P2 call. Before any P2 call produtos is null,
	 * and the for-each throws NullPointerException.
	 */
	public String gerarStringPafEcfE2() throws IOException{
		StringBuilder e2 = new StringBuilder();
		

		for (Producto prod : produtos) {
				
			e2.append( "E2" );
			e2.append( String.format("%1$14s", ecfFarmacia.getCnpjFarmacia() ));
			e2.append(String.format("%1$-14s", prod.getId() ));
			
			if (prod.getDescripcion() != null) {
				e2.append( String.format("%1$-50.50s", prod.getDescripcion() ));
			} else {
				e2.append( String.format("%1$-50s", "" ));
			}
			if (prod.getUnidadDeMedida() != null) {
				e2.append(String.format("%1$-6s", prod.getUnidadDeMedida() ));
			} else {
				e2.append(String.format("%1$-6s", ""));
			}
			
			if (prod.getStockActual() != null) {
				// Zero and any positive stock, fractions included, get "+"; only negative values
				// get "-". A null stock gives a blank sign and nine zeros.
				if (prod.getStockActual().signum() >= 0) {
					e2.append(String.format("%1$-1s", "+"));
				} else {
					e2.append(String.format("%1$-1s", "-"));
				}
			} else {
				e2.append(String.format("%1$-1s", ""));
			}
			
			if (prod.getStockActual() != null) {
				// Writes the whole part of the magnitude, zero-padded to 9. A stock of -3.75 gives
				// "-" and "000000003".
				e2.append(String.format("%1$09d\n", prod.getStockActual().abs().intValue()));
			} else {
				e2.append(String.format("%1$09d\n", 0));
			}
			
	     }
		  return e2.toString();
	}
	
	private void gerarPafEcfRegistroE3() throws IOException {
		
		registroE3 = new PafEcfRegistroE3();
		
		// The printer comes from ECFController.getEcfPDV, not from the one looked up in the
		// constructor. verificarModeloECF may rename its model before the model is copied.
		ImpressoraECF impressoraECF =  ECFController.getEcfPDV();
		
		verificarModeloECF(impressoraECF);
		
		registroE3.setNumeroFabricacao(impressoraECF.getNf());
		// Takes the last character of Ns. An empty Ns makes substring(-1) throw
		// StringIndexOutOfBoundsException.
		registroE3.setMfAdicional(impressoraECF.getNs().substring(impressoraECF.getNs().length() - 1));
		registroE3.setTipoECF(impressoraECF.getTipoECF());
		registroE3.setMarcaECF(impressoraECF.getMarcaECF());
		registroE3.setModeloECF(impressoraECF.getModeloECF());
		registroE3.setDataEstoque("AaAaMmDd");
		registroE3.setHoraEstoque("HhMmSs");
	}
	
	public String gerarStringPafEcfE3() throws IOException{
			gerarPafEcfRegistroE3();
			StringBuilder e3 = new StringBuilder();

			// The fabrication number is left-justified in 20, followed by one extra character and
			// the type in 7. Brand and model take 20 each, and the stock date and time take 8 and
			// 6.
			e3.append(registroE3.getTipoRegistro());
			e3.append(String.format("%1$-20s", registroE3.getNumeroFabricacao()));
			e3.append(String.format("%1$-1s", registroE3.getMfAdicional()));
			e3.append(String.format("%1$-7s", registroE3.getTipoECF()));
			e3.append(String.format("%1$-20s", registroE3.getMarcaECF()));
			e3.append(String.format("%1$-20s", registroE3.getModeloECF()));
			e3.append(String.format("%1$8s", registroE3.getDataEstoque()));
			e3.append(String.format("%1$6s\n", registroE3.getHoraEstoque()));
			
		return e3.toString();
	}
	
	private void gerarPafEcfRegistroR01() throws IOException {
		
		registroR01s = new ArrayList<PafEcfRegistroR01>();
		List<ImpressoraECF> ecfs = new ArrayList<ImpressoraECF>();
		
		
	     // Reads only active printers, and of these only those whose trimmed codigo is "101"
	     // produce a record. The list is rebuilt on each call.
	     ecfs = ecfManager.getEcfsAtivas();
	     
	    for (ImpressoraECF ecf : ecfs){

			 if (!ecf.getCodigo().trim().equals("101"))
			 	continue;
		    	registroR01 = new PafEcfRegistroR01();
		
				registroR01.setNumeroFabricacao(ecf.getNf());
				registroR01.setMfAdicional(ecf.getNs().substring(ecf.getNs().length() - 1));
				registroR01.setTipoECF(ecf.getTipoECF());
				registroR01.setMarcaECF(ecf.getMarcaECF());
				verificarModeloECF(ecf);
				registroR01.setModeloECF(ecf.getModeloECF());
				registroR01.setVersaoSB(ecf.getVsb());
				// DataHoraSWBasico holds the date and then the time: characters 0 to 7 become the
				// date and 8 to 13 the time. A non-null value therefore needs at least 14
				// characters, or substring throws. A null gives empty texts, which %8s and %6s
				// turn into spaces.
				if (ecf.getDataHoraSWBasico() == null) {
					registroR01.setDataInstalacaoSB("");
				}else{
					registroR01.setDataInstalacaoSB(ecf.getDataHoraSWBasico().substring(0, 8));
				}
				if (ecf.getDataHoraSWBasico() == null) {
					registroR01.setHorarioInstalacaoSB("");
				}else{
					registroR01.setHorarioInstalacaoSB(ecf.getDataHoraSWBasico().substring(8,14));
				}
				
		
				// NumeroCaixa must be digits. "7" becomes 7 and prints as "007" through %03d, and
				// any other text throws NumberFormatException.
				registroR01.setNumeroSequencialECF(Integer.parseInt(ecf.getNumeroCaixa()));
				registroR01.setCnpjEstabelecimento(ecfFarmacia.getCnpjFarmacia());
				registroR01.setInscricaoEstadualEstabelecimento(ecfFarmacia.getInscricaoEstadual());
				registroR01.setCnpjDesenvolvedora("11222333000181");
				registroR01.setInscricaoEstadualDesenvolvedora("123456789");
				registroR01.setInscricaoMunicipalDesenvolvedora("1234567");
				registroR01.setDenominacaoEmpresaDesenvolvedora("EMPRESA EXEMPLO SISTEMAS");
				registroR01.setNomePafEcf("TOUCH AND SALE");
				registroR01.setVersaoPafEcf("1.0");
				registroR01.setCodigoMD5(ecfFarmacia.getMd5());
				// calInicio and calFim come from the last A2 run and are null without one. calFim
				// is the day after the requested end, so DataFinal prints the day before calFim.
				registroR01.setDataInicial(sdf2.format(calInicio.getTime()));
				registroR01.setDataFinal(sdf2.format(DateUtils.addDays(calFim.getTime(), -1)));
				registroR01.setVersao_ER_PAF_ECF("2.01");
				registroR01s.add(registroR01);
	    }
	}
	
	/**
	 * Writes one line per kept printer, in the fixed field order below.
	 */
	public String gerarStringPafEcfR01() throws IOException{
		
		gerarPafEcfRegistroR01();

		StringBuilder r01 = new StringBuilder();
		for (PafEcfRegistroR01 regR01 : registroR01s){
				
			r01.append(regR01.getTipoRegistro());
			r01.append(String.format("%1$-20s", regR01.getNumeroFabricacao()));
			r01.append(String.format("%1$1s", regR01.getMfAdicional()));
			r01.append(String.format("%1$-7s", regR01.getTipoECF()));
			r01.append(String.format("%1$-20s", regR01.getMarcaECF()));
			r01.append(String.format("%1$-20s", regR01.getModeloECF()));
			r01.append(String.format("%1$-10s", regR01.getVersaoSB()));
			r01.append(String.format("%1$8s", regR01.getDataInstalacaoSB()));
			r01.append(String.format("%1$6s", regR01.getHorarioInstalacaoSB()));
			r01.append(String.format("%1$03d", regR01.getNumeroSequencialECF()));
			r01.append(String.format("%1$-14s",regR01.getCnpjEstabelecimento()));
			r01.append(String.format("%1$-14s", regR01.getInscricaoEstadualEstabelecimento()));
			r01.append(String.format("%1$-14s", regR01.getCnpjDesenvolvedora()));
			r01.append(String.format("%1$-14s", regR01.getInscricaoEstadualDesenvolvedora()));
			r01.append(String.format("%1$-14s", regR01.getInscricaoMunicipalDesenvolvedora()));
			r01.append(String.format("%1$-40s", regR01.getDenominacaoEmpresaDesenvolvedora()));
			r01.append(String.format("%1$-40s", regR01.getNomePafEcf()));
			r01.append(String.format("%1$-10s", regR01.getVersaoPafEcf()));
			r01.append(String.format("%1$-32s", regR01.getCodigoMD5()));
			r01.append(String.format("%1$8s", regR01.getDataInicial()));
			r01.append(String.format("%1$8s", regR01.getDataFinal()));
			r01.append(String.format("%1$-4s\r\n", regR01.getVersao_ER_PAF_ECF()));
		}
		return r01.toString();
	}

	private void gerarPafEcfRegistroR02() throws IOException{
		// The query bounds are the calendars set by the last A2 load, and the end is the start of
		// the day after the last requested day.
		registroR02s = ecfManager.consultarR02(calInicio, calFim);
	}
	
	/**
	 * Each reading's printer model is checked, and may be renamed, before it is written. Counters
	 * use %-6d, left-justified with trailing spaces, so 42 prints "42    ". Dates are ddMMyyyy,
	 * the time is HHmmss, and the gross sale is in cents, left-justified in 14.
	 */
	public String gerarStringPafEcfR02() throws IOException{
		
		gerarPafEcfRegistroR02();
	
		StringBuilder r02 = new StringBuilder();
		for (PafEcfR02 regR02 : registroR02s){
			verificarModeloECF(regR02.getEcf());
			r02.append(regR02.getTipoRegistro());
			r02.append(String.format("%1$-20s",regR02.getEcf().getNf()));
			r02.append(String.format("%1$1s",regR02.getEcf().getMfAdicional()));
			r02.append(String.format("%1$-20s",regR02.getEcf().getModeloECF()));
			r02.append(String.format("%1$2s",regR02.getNumerousuario()));
			r02.append(String.format("%1$-6d",regR02.getCrz()));
			r02.append(String.format("%1$-6d",regR02.getCoo()));
			r02.append(String.format("%1$-6d", regR02.getCro()));
			r02.append(String.format("%1$8s",tratarCalendarData(regR02.getDataMovimento())));
			r02.append(String.format("%1$8s",tratarCalendarData(regR02.getDataEmissao())));
			r02.append(String.format("%1$6s",tratarCalendarHora(regR02.getHoraEmissao())));
			// 1234.50 becomes 123450 followed by eight spaces.
			r02.append(String.format("%1$-14d",tratarBigDecimal(regR02.getVendaBrutaDiaria())));
			r02.append(String.format("%1$1s\r\n",regR02.getParamIssqn()));
		}
		return r02.toString();
	}
	
	private void gerarPafEcfRegistroR03() throws IOException{
		registroR03s = ecfManager.consultarR03(calInicio, calFim);
	}
	
	/**
	 * Starts with the same printer prefix as R02, then the user number and reduction counter. The
	 * partial totalizer follows, right-justified in 7, and its accumulated amount in cents.
	 */
	public String gerarStringPafEcfR03() throws IOException{
		
		gerarPafEcfRegistroR03();
	
		StringBuilder r03 = new StringBuilder();
		for (PafEcfR03 regR03 : registroR03s){
			verificarModeloECF(regR03.getEcf());
			r03.append(regR03.getTipoRegistro());
			r03.append(String.format("%1$-20s",regR03.getEcf().getNf()));
			r03.append(String.format("%1$1s",regR03.getEcf().getMfAdicional()));
			r03.append(String.format("%1$-20s",regR03.getEcf().getModeloECF()));
			r03.append(String.format("%1$2s",regR03.getNumerousuario()));
			r03.append(String.format("%1$-6d",regR03.getCrz()));
			r03.append(String.format("%1$7s", regR03.getTotalizadorParcial()));
			r03.append(String.format("%1$-13d\r\n",tratarBigDecimal(regR03.getValorAcumulado())));
		}
		return r03.toString();
	}
	
	private void gerarPafEcfRegistroR04() throws IOException{
		registroR04s = ecfManager.consultarR04(calInicio, calFim);
	}
	
	/**
	 * Money fields go through tratarBigDecimal into cents, left-justified, and one-character
	 * indicators sit between them. The buyer's name takes 40 and the buyer's document number is
	 * zero-padded to 14.
	 */
	public String gerarStringPafEcfR04() throws IOException{
		
		gerarPafEcfRegistroR04();
	
		StringBuilder r04 = new StringBuilder();
		for (PafEcfR04 regR04 : registroR04s){
			verificarModeloECF(regR04.getEcf());
			r04.append(regR04.getTipoRegistro());
			r04.append(String.format("%1$-20s",regR04.getEcf().getNf()));
			r04.append(String.format("%1$1s",regR04.getEcf().getMfAdicional()));
			r04.append(String.format("%1$-20s",regR04.getEcf().getModeloECF()));
			r04.append(String.format("%1$2s",regR04.getNumeroUsuario()));
			r04.append(String.format("%1$6s",regR04.getCcf_cvc_cbp()));
			r04.append(String.format("%1$6s",regR04.getCoo()));
			r04.append(String.format("%1$8s",tratarCalendarData(regR04.getDataInicioEmissao())));
			r04.append(String.format("%1$-14d",tratarBigDecimal(regR04.getSubTotalDocumento())));
			r04.append(String.format("%1$-13d",tratarBigDecimal(regR04.getDescontoSobreSubtotal())));
			r04.append(String.format("%1$1s",regR04.getIndicadorTipoDescSobreSubtotal()));
			r04.append(String.format("%1$-13d",tratarBigDecimal(regR04.getAcrescimoSobreSubtotal())));
			r04.append(String.format("%1$1s",regR04.getIndicadorTipoAcrescimoSobreSubtotal()));
			r04.append(String.format("%1$-14d",tratarBigDecimal(regR04.getValorTotalLiquido())));
			r04.append(String.format("%1$1s",regR04.getIndicadorCancelamento()));
			r04.append(String.format("%1$-13d",tratarBigDecimal(regR04.getCancelamentoAcrescimoSubtotal())));
			r04.append(String.format("%1$1s",regR04.getOrdemAplicacaoDescAcrescimo()));
			r04.append(String.format("%1$-40s",regR04.getNomeAdquirente()));
			// %014d needs a whole-number value, so 123 prints "00000000000123".
			r04.append(String.format("%1$014d\r\n",regR04.getCpf_cnpj_Adquirente()));
		}
		return r04.toString();
	}
	
	private void gerarPafEcfRegistroR05() throws IOException{
		registroR05s = ecfManager.consultarR05(calInicio, calFim);
	}
	
	/**
	 * The description takes at least 100 characters and is not cut. Quantities are left-justified
	 * integers, and all money fields are in cents.
	 */
	public String gerarStringPafEcfR05() throws IOException{
		
		gerarPafEcfRegistroR05();
	
		StringBuilder r05 = new StringBuilder();
		for (PafEcfR05 regR05 : registroR05s){
			verificarModeloECF(regR05.getEcf());
			r05.append(regR05.getTipoRegistro());
			r05.append(String.format("%1$-20s",regR05.getEcf().getNf()));
			r05.append(String.format("%1$1s",regR05.getEcf().getMfAdicional()));
			r05.append(String.format("%1$-20s",regR05.getEcf().getModeloECF()));
			r05.append(String.format("%1$2s",regR05.getNumeroUsuario()));
			r05.append(String.format("%1$6s",regR05.getCoo()));
			r05.append(String.format("%1$6s",regR05.getCcf_cvc_cbp()));
			r05.append(String.format("%1$3d",regR05.getNumeroItem()));
			r05.append(String.format("%1$-14s",regR05.getCodigoProdutoOuServico()));
			r05.append(String.format("%1$-100s",regR05.getDescricaoProdutoOuServico()));
			r05.append(String.format("%1$-7d",regR05.getQuantidadeComercializada()));
			r05.append(String.format("%1$-3s",regR05.getUnidade()));
			r05.append(String.format("%1$-8d",tratarBigDecimal(regR05.getValorUnitario())));
			r05.append(String.format("%1$-8d",tratarBigDecimal(regR05.getDescontoSobreItem())));
			r05.append(String.format("%1$-8d",tratarBigDecimal(regR05.getAcrescimoSobreItem())));
			r05.append(String.format("%1$-14d",tratarBigDecimal(regR05.getValorTotalLiquido())));
			r05.append(String.format("%1$-7s",regR05.getTotalizadorParcial()));
			r05.append(String.format("%1$1s",regR05.getIndicadorCancelamento()));
			r05.append(String.format("%1$-7d",regR05.getQuantidadeCancelada()));
			r05.append(String.format("%1$-13d",tratarBigDecimal(regR05.getValorCancelado())));
			r05.append(String.format("%1$-13d",tratarBigDecimal(regR05.getCancDeAcrescimoNoItem())));
			r05.append(String.format("%1$1s",regR05.getIat()));
			r05.append(String.format("%1$1s",regR05.getIppt()));
			r05.append(String.format("%1$1s",regR05.getCasasDecimaisDaQntd()));
			r05.append(String.format("%1$1s\r\n",regR05.getCasasDecimaisDeValorUnitario()));
		}
		return r05.toString();
	}
	
	private void gerarPafEcfRegistroR06() throws IOException{
		registroR06s = ecfManager.consultarR06(calInicio, calFim);
	}
	
	/**
	 * Counters and codes are right-justified texts, followed by the final emission date as
	 * ddMMyyyy and the time as HHmmss.
	 */
	public String gerarStringPafEcfR06() throws IOException{
		
		gerarPafEcfRegistroR06();
	
		StringBuilder r06 = new StringBuilder();
		for (PafEcfR06 regR06 : registroR06s){
			verificarModeloECF(regR06.getEcf());
			r06.append(regR06.getTipoRegistro());
			r06.append(String.format("%1$-20s",regR06.getEcf().getNf()));
			r06.append(String.format("%1$1s",regR06.getEcf().getMfAdicional()));
			r06.append(String.format("%1$-20s",regR06.getEcf().getModeloECF()));
			r06.append(String.format("%1$2s",regR06.getNumeroUsuario()));
			r06.append(String.format("%1$6s",regR06.getCoo()));
			r06.append(String.format("%1$6s",regR06.getGnf()));
			r06.append(String.format("%1$6s",regR06.getGrg()));
			r06.append(String.format("%1$4s",regR06.getCdc()));
			r06.append(String.format("%1$2s",regR06.getDenominacao()));
			r06.append(String.format("%1$8s",tratarCalendarData(regR06.getDataFinalEmissao())));
			r06.append(String.format("%1$6s\r\n",tratarCalendarHora(regR06.getHoraFinalEmissao())));
		}
		return r06.toString();
	}

	private void gerarPafEcfRegistroR07() throws IOException{
		registroR07s = ecfManager.consultarR07(calInicio, calFim);
	}
	
	/**
	 * Leaves out rows whose ValorPago is zero or negative. Only the rows that remain have their
	 * printer model checked.
	 */
	public String gerarStringPafEcfR07() throws IOException{
		
		gerarPafEcfRegistroR07();
	
		StringBuilder r07 = new StringBuilder();
		for (PafEcfR07 regR07 : registroR07s){
			if (regR07.getValorPago().doubleValue() > 0 ) {
				verificarModeloECF(regR07.getEcf());
				r07.append(regR07.getTipoRegistro());
				r07.append(String.format("%1$-20s", regR07.getEcf().getNf()));
				r07.append(String.format("%1$1s", regR07.getEcf().getMfAdicional()));
				r07.append(String.format("%1$-20s", regR07.getEcf().getModeloECF()));
				r07.append(String.format("%1$2s", regR07.getNumeroUsuario()));
				r07.append(String.format("%1$6s", regR07.getCoo()));
				r07.append(String.format("%1$6s", regR07.getCcf()));
				// Gnf must parse as a long. "42" prints as "000042", and null or non-digit text
				// throws NumberFormatException.
				r07.append(String.format("%1$06d", Long.parseLong(regR07.getGnf())));
				r07.append(String.format("%1$-15s", regR07.getMeioPagamento()));
				r07.append(String.format("%1$-13d", tratarBigDecimal(regR07.getValorPago())));
				r07.append(String.format("%1$1s", regR07.getIndicadorEstorno()));
				r07.append(String.format("%1$-13d\r\n", tratarBigDecimal(regR07.getValorEstornado())));
			}
		}
		return r07.toString();
	}

	/**
	 * Returns the record built by the last U1 call, or null before any U1 call.
	 */
	public PafEcfRegistroU1 getPafEcfRegistroU1() {
		return pafEcfRegistroU1;
	}

	public void setPafEcfRegistroU1(PafEcfRegistroU1 pafEcfRegistroU1) {
		this.pafEcfRegistroU1 = pafEcfRegistroU1;
	}

	public List<PafEcfRegistroA2> getRegistroA2s() {
		return registroA2s;
	}

	public void setRegistroA2s(List<PafEcfRegistroA2> registroA2s) {
		this.registroA2s = registroA2s;
	}
}
