/*
 * Declares the calls a fiscal printer controller offers to the point of sale. They cover state
 * checks; opening, itemizing, totalling, paying, closing and cancelling a coupon; a separate CCD
 * with its own open, text, close and reprint steps; X and Z readings; fiscal-memory reports by
 * date range or by CRZ; and generation of MF, MFD, mirror and TITP files. Most calls return a
 * boolean for success, and the interface imposes no order on them.
 */
package com.brinovik.ftpos.spool.impl;

import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.impl.pafecf.ECFModel;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.IdentificacaoPAFECF;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfRegistro;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public interface IECF {

	public abstract boolean consultarEstadoECF(EstadoECF estadoEcf);
	
	public abstract boolean emitirLeituraX();
	

	public abstract boolean reimprimirCCD(String via);

	public abstract boolean efetuarPagamento(FormaPagamento formaPagamento, BigDecimal importe);

	public abstract ImpressoraECF getInformacaoECF();
	
	public abstract boolean imprimirPrevenda(Valor cmp, Cliente cliente);

	public abstract boolean abrirCCD(FormaPagamento formaPagto, int qtdVias, BigDecimal valorTotal, String identificacao);

	public abstract boolean imprimirTextoCCD(String texto);

	public abstract boolean encerrarCCD();

	public abstract boolean abrirCupom();

	/**
	 * Returns an int, while emitirReducaoZ takes coo as a String.
	 */
	public abstract int obterCOO();

	
	public abstract boolean imprimirItem(ItemValor item);

	public abstract boolean cancelItem(ItemValor item);

	public abstract boolean encerrarCupom(String mensagem1, String mensagem2, Campanha campana);

	public abstract boolean cancelarCupom();

	public abstract boolean consultarStatus();

	public abstract boolean emitirReducaoZ(String crz, String coo);

	/**
	 * Declared without abstract. Interface methods are implicitly public and abstract, so
	 * implementers must provide it like the others.
	 */
	public PafEcfRegistro obterPafEcfRegistro();

	public abstract boolean totalizarCupom(String indicador, BigDecimal valor);

	/**
	 * The Simpl and Comp reports each come in two forms: one takes a Calendar range, the other
	 * takes string CRZ and position values plus an error-evaluation flag.
	 */
	public abstract boolean emitirMemoriaFiscalSimplData(Calendar desde, Calendar hasta, boolean evaluarErrores);

	public abstract boolean emitirMemoriaFiscalSimplCRZ(String parCRZ, String nroPosicion, boolean evaluar);

	public abstract boolean emitirMemoriaFiscalCompData(Calendar desde, Calendar hasta, boolean evaluarErrores);

	public abstract boolean emitirMemoriaFiscalCompCRZ(String parCRZ, String nroPosicion, boolean evaluarErrores);

	public abstract boolean emitirMeioPagamento(String string);

	public abstract boolean emitirMovimentPorECF(String cmd1, String ecf, ECFModel paf);

	public abstract boolean emitirConfParamsPAF(String string);

	public abstract boolean gerarArquivoMF(String cmd1, String ecf, boolean simplificado);

	
	public abstract boolean gerarArquivoMFD(String comando, String nomeArquivo, boolean ambosLados);

	public abstract boolean gerarEspelhoMFD(String comando, String nomeArquivo, boolean ambosLados);

	@SuppressWarnings("static-access")
	public abstract boolean gerarArqTITP(String cmd1);
	
	public boolean emitirIdentificacaoPAF(IdentificacaoPAFECF identidade, List<ImpressoraECF> ecfSpool);
	
	public boolean gerarVendasPorPeriodo(String cmd1, String ecf, EnumTipoRelatorio paf);

	
	/**
	 * obtenerPuntoVenta, obtenerFecha, imprimirVendedor, imprimirPrevenda and obterCOO match, by
	 * name and signature, methods that ControladorFiscalBaseBrasil overrides. A subclass of it
	 * that also implements this interface therefore inherits their defaults.
	 */
	public String obtenerPuntoVenta();

	public Calendar obtenerFecha();

	
	public boolean imprimirVendedor(String txt);

}
