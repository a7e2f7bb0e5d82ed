/*
 * Declares the operations callers use to work a fiscal printer (ECF) and its PAF-ECF output:
 * printer and fiscal-day state checks, cupom and CCD steps, readings, reports and file generation.
 * Most operations report their outcome through a boolean result and also declare ECFException, so
 * callers must handle both. Several date-range operations come in pairs taking either String or
 * Calendar dates. Only getEcfManager, getInformacaoECF and gerarRegistrosPAFECF return something
 * other than a boolean.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public interface IECFController {

    boolean isImpressoraCarregada() throws ECFException;

    IECFManager getEcfManager() throws ECFException;

    boolean gerarListaArquivosMD5() throws Exception;

    boolean isRZMovimentoAtualEmitida() throws ECFException;

    boolean isRZMovimentoAnteriorPendente() throws ECFException;

    boolean isDiaFiscalAberto() throws ECFException;

    boolean possuiDocumentoAberto() throws ECFException;

    boolean isConcomitante() throws ECFException;

    boolean cancelarItemCupomFiscal(ItemValor itemValor) throws ECFException;

    boolean abrirCupomFiscal() throws ECFException;

    /**
     * Declares Exception as well as ECFException, so callers must handle any checked exception.
     * Campanha is used without an import, so it is in this package.
     */
    boolean encerrarCupomFiscal(String label, Campanha campanha) throws Exception, ECFException;

    boolean cancelarCupomFiscal() throws ECFException;

    boolean imprimirItemCupomFiscal(ItemValor itemValor) throws ECFException;

    boolean imprimirLeituraX() throws ECFException;

    /**
     * The String form leaves the date format to the implementation; the Calendar overload below
     * takes the same range as objects.
     */
    boolean emitirLMFC(String dataInicial, String dataFinal, boolean notaValor) throws ECFException;

    boolean emitirLMFC(Calendar dataInicial, Calendar dataFinal, boolean usaNotaValor) throws ECFException;

    boolean emitirLMFS(String dataIni, String dataFim, boolean usaNotaValor)  throws ECFException;

    boolean emitirLMFS(Calendar dataIni, Calendar dataFim, boolean usaNotaValor) throws ECFException;

    boolean emitirMovimentoECF(Calendar dataIni, Calendar dataFim) throws ECFException;

    boolean gerarArquivoMF(String dataInicial, String dataFinal) throws ECFException;

    boolean gerarArquivoMF(Calendar dataInicial, Calendar dataFinal) throws ECFException;

    boolean gerarArquivoMFD(String dataInicial, String dataFinal) throws ECFException;

    boolean gerarArquivoMFD(Calendar dataInicial, Calendar dataFinal) throws ECFException;

    boolean gerarEspelhoMFD(String dataInicial, String dataFinal) throws ECFException;

    boolean gerarEspelhoMFD(Calendar dataInicial, Calendar dataFinal) throws ECFException;

    /**
     * Declares no checked exception, unlike gerarArquivoMF and gerarArquivoMFD, so failure shows
     * only in the result or as an unchecked exception.
     */
    boolean gerarArquivoEstoque(List<Producto> produtos);

    boolean emitirReducaoZ() throws ECFException;

    /**
     * Declares Exception alongside ECFException, as encerrarCupomFiscal does.
     */
    boolean emitirIdentificacaoPAFECF() throws Exception, ECFException;

    boolean totalizarCupom(String strOpcao, BigDecimal valor) throws ECFException;

    boolean gerarParametrosPAFECF(String nomeArquivo) throws ECFException;

    /**
     * Returns nothing, so failure can show only as an exception.
     */
    void gerarRegistrosPAFECF(Calendar dataInicial, Calendar dataFinal, List<Producto> listaProduto) throws Exception, ECFException;

    boolean gerarRelatorioVendasPeriodo(Calendar dataIni, Calendar dataFim, EnumTipoRelatorio tipoRelatorio) throws ECFException;

    boolean imprimirItensComprovante(Valor valor, Cliente cliente) throws ECFException;

    boolean efetuarPagamento(FormaPagamento formaPagamento, BigDecimal valorRecebido) throws ECFException;

    boolean abrirCCD(FormaPagamento formaPagamento, BigDecimal valorFormaPagamento, int numeroParcelas, String strValorPor) throws ECFException;

    boolean reimprimirCCD(String parametro) throws ECFException;

    boolean encerrarCCD() throws ECFException;

    boolean imprimirCCD(String nomeArquivo) throws ECFException;

    /**
     * Returns whether the cupom's records were kept; it declares no checked exception.
     */
    boolean gerarRegistrosPafEcfR04ER05(Valor valor);

    /**
     * Like gerarRegistrosPafEcfR04ER05, declares no checked exception.
     */
    boolean gerarRegistrosPafEcfR07(List<OperacionValorAdapter> operacoes, Valor valor);

    ImpressoraECF getInformacaoECF();
}
