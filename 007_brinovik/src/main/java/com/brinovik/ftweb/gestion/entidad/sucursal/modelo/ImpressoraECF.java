/*
 * Serializable data holder for one fiscal printer: its identity, links to a node, point of sale,
 * model and pharmacy record, and the counters, versions, hashes and timestamps read from the
 * device. Apart from getCodigo, which formats the stored code on each read, and setStatus, which
 * also returns its argument, every accessor stores or returns its field unchanged. Nothing
 * validates or derives values. Most dates appear twice, as Date and as String, and the two forms
 * are kept independently.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ImpressoraECF implements Serializable {

	private static final long serialVersionUID = 3019350073062983003L;

	/**
	 * Identifier; it also appears in the error message printed when the code cannot be formatted.
	 */
	private Long id;
	/**
	 * References to other entities; this class only holds them and never loads or checks them.
	 */
	private Nodo nodo;
	private PuestoVenta puestoVenta;
	/**
	 * Stored raw as set; only getCodigo applies the three-digit formatting, so the field itself
	 * may hold "7" or non-numeric text.
	 */
	private String codigo;
	private String descricao;

	private boolean status;

	/**
	 * These strings, like the counter strings below, are kept exactly as set; nothing here parses
	 * or checks their content.
	 */
	private String nf;
	private String vsb;
	private String ns;
	private String gt;
	/**
	 * Model entity whose name maps to an ECF enum constant through obterModelo, separate from the
	 * free-text model, type and brand strings below, which nothing here keeps consistent with it.
	 */
	private ECFModelo ecfModelo;

	private String modeloECF;
	private String tipoECF;
	private String marcaECF;
	private String dataHoraUsuario;
	private String dataHoraSWBasico;
	private String mfAdicional;
	private String numeroCaixa;
	private String md5;

	/**
	 * Hash strings are stored as given; no hashing happens in this class.
	 */
	private String numeroSerieMD5;
	private String grandeTotalMD5;

	/**
	 * Versão do software básico gravada na MF(Memória Fiscal) do
	 * ECF(Emissor de Cupom Fiscal).
	 */
	private String versaoSBGravadoMF;

	/**
	 * Data e hora da atualização da versão do software básico.
	 */
	private String dtAtualizacaoVersaoSB;

	/**
	 * Número de Ordem Sequencial de versão gravado na MF(Memória Fiscal) do
	 * ECF(Emissor de Cupom Fiscal).
	 */
	private String numOrdemSeqVersaoSB;

	/**
	 * Número seqüencial do último COO do cupom fiscal impresso.
	 */
	private String coo;
	/**
	 * Número seqüencial do último CCF impresso.
	 */
	private String ccf;
	/**
	 * Número sequencial do último CRZ impresso.
	 */
	private String crz;

	/**
	 * Each Date has a String twin, and setting one never updates the other. Code that writes one
	 * form must also write the other if both are read later.
	 */
	private Date dataUltimoMovimento;
	private String dataUltimoMovimentoString;

	private Date dataAtualizacaoSB;
	private String dataAtualizacaoSBString;

	private Date dataUltimoDocumentoAberto;
	private String dataUltimoDocumentoAbertoString;

	private Date dataUltimoDocumentoFechado;
	private String dataUltimoDocumentoFechadoString;

	private Date dataPrimeiraExeSB;
	private String dataPrimeiraExeSBString;

	private String versaoDLL;

	private ECFFarmacia ecfFarmacia;

	/**
	 * Kept as BigDecimal so the amount holds exact decimals, unlike the string counters.
	 */
	private BigDecimal vendaBrutaDiaria;

	/**
	 * Número seqüencial do último COO do cupom fiscal impresso.
	 * @return coo.
	 */
	public String getCoo() {
		return coo;
	}

	public void setCoo ( String coo ) {
		this.coo = coo;
	}

	/**
	 * Número seqüencial do último CCF impresso.
	 * @return ccf
	 */
	public String getCcf() {
		return ccf;
	}

	public void setCcf(String ccf) {
		this.ccf = ccf;
	}

	/**
	 * Número sequencial do último CRZ impresso.
	 * @return crz
	 */
	public String getCrz() {
		return crz;
	}

	public void setCrz(String crz) {
		this.crz = crz;
	}

	/**
	 * Returns and stores the very Date instance passed in, with no copy, so mutating it afterwards
	 * changes this record; the same holds for the other Date accessors.
	 */
	public Date getDataUltimoMovimento() {
		return dataUltimoMovimento;
	}

	public void setDataUltimoMovimento(Date dataUltimoMovimento) {
		this.dataUltimoMovimento = dataUltimoMovimento;
	}

	public Date getDataUltimoDocumentoAberto() {
		return dataUltimoDocumentoAberto;
	}

	public void setDataUltimoDocumentoAberto(Date dataUltimoDocumentoAberto) {
		this.dataUltimoDocumentoAberto = dataUltimoDocumentoAberto;
	}

	public PuestoVenta getPuestoVenta() {
		return puestoVenta;
	}

	public void setPuestoVenta(PuestoVenta puestoVenta) {
		this.puestoVenta = puestoVenta;
	}


	public boolean isStatus() {
		return status;
	}

	/**
	 * Returns its argument, so a caller can set and test the flag in one expression, e.g. if
	 * (ecf.setStatus(true)).
	 */
	public boolean setStatus(boolean status) {
		this.status = status;
		return status;
	}

	public String getNf() {
		return nf;
	}

	public void setNf(String nf) {
		this.nf = nf;
	}

	public String getVsb() {
		return vsb;
	}

	public void setVsb(String vsb) {
		this.vsb = vsb;
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	public String getGt() {
		return gt;
	}

	public void setGt(String gt) {
		this.gt = gt;
	}

	public ECFModelo getEcfModelo() {
		return ecfModelo;
	}

	public void setEcfModelo(ECFModelo ecfModelo) {
		this.ecfModelo = ecfModelo;
	}

	/**
	 * Returns the formatted code, not the raw field. A get-then-set round trip therefore rewrites
	 * "7" as "007" and replaces a non-numeric code with null.
	 */
	public String getCodigo() {
		return getCodigoFormatado(codigo);
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Zero-pads to at least three digits: "7" gives "007", "42" gives "042", "1234" stays "1234",
	 * and "-5" gives "-05". Null input returns null without printing anything.
	 */
	private String getCodigoFormatado ( String codigo ) {
		if ( codigo != null ) {
			try  {
			    return String.format("%1$03d", Integer.parseInt( codigo ));
			} catch(NumberFormatException nfe) {
				System.err.println("Erro ao formatar codigo["+codigo+"] do ECF: "+this.id);
			    return null;
			}
		}
		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Nodo getNodo() {
		return nodo;
	}

	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public ECFFarmacia getEcfFarmacia() {
		return ecfFarmacia;
	}

	public void setEcfFarmacia ( ECFFarmacia ecfFarmacia ) {
		this.ecfFarmacia = ecfFarmacia;
	}

	public String getTipoECF() {
		return tipoECF;
	}

	public void setTipoECF(String tipoECF) {
		this.tipoECF = tipoECF;
	}


	public String getMarcaECF() {
		return marcaECF;
	}

	public void setMarcaECF(String marcaECF) {
		this.marcaECF = marcaECF;
	}

	public String getModeloECF() {
		return modeloECF;
	}

	public void setModeloECF(String modeloECF) {
		this.modeloECF = modeloECF;
	}

	public String getVersaoSBGravadoMF() {
		return versaoSBGravadoMF;
	}

	public void setVersaoSBGravadoMF(String versaoSBGravadoMF) {
		this.versaoSBGravadoMF = versaoSBGravadoMF;
	}

	public String getDtAtualizacaoVersaoSB() {
		return dtAtualizacaoVersaoSB;
	}

	public void setDtAtualizacaoVersaoSB(String dtAtualizacaoVersaoSB) {
		this.dtAtualizacaoVersaoSB = dtAtualizacaoVersaoSB;
	}

	public String getNumOrdemSeqVersaoSB() {
		return numOrdemSeqVersaoSB;
	}

	public void setNumOrdemSeqVersaoSB(String numOrdemSeqVersaoSB) {
		this.numOrdemSeqVersaoSB = numOrdemSeqVersaoSB;
	}

	public String getNumeroSerieMD5() {
		return numeroSerieMD5;
	}

	public void setNumeroSerieMD5(String numeroSerieMD5) {
		this.numeroSerieMD5 = numeroSerieMD5;
	}

	public String getGrandeTotalMD5() {
		return grandeTotalMD5;
	}

	public void setGrandeTotalMD5(String grandeTotalMD5) {
		this.grandeTotalMD5 = grandeTotalMD5;
	}

	public String getDataUltimoMovimentoString() {
		return dataUltimoMovimentoString;
	}

	public void setDataUltimoMovimentoString(String dataUltimoMovimentoString) {
		this.dataUltimoMovimentoString = dataUltimoMovimentoString;
	}

	public String getDataUltimoDocumentoAbertoString() {
		return dataUltimoDocumentoAbertoString;
	}

	public void setDataUltimoDocumentoAbertoString(String dataUltimoDocumentoAbertoString) {
		this.dataUltimoDocumentoAbertoString = dataUltimoDocumentoAbertoString;
	}

	public Date getDataAtualizacaoSB() {
		return dataAtualizacaoSB;
	}

	public void setDataAtualizacaoSB(Date dataAtualizacaoSB) {
		this.dataAtualizacaoSB = dataAtualizacaoSB;
	}

	public String getDataAtualizacaoSBString() {
		return dataAtualizacaoSBString;
	}

	public void setDataAtualizacaoSBString(String dataAtualizacaoSBString) {
		this.dataAtualizacaoSBString = dataAtualizacaoSBString;
	}

	public Date getDataUltimoDocumentoFechado() {
		return dataUltimoDocumentoFechado;
	}

	public void setDataUltimoDocumentoFechado(Date dataUltimoDocumentoFechado) {
		this.dataUltimoDocumentoFechado = dataUltimoDocumentoFechado;
	}

	public String getDataUltimoDocumentoFechadoString() {
		return dataUltimoDocumentoFechadoString;
	}

	public void setDataUltimoDocumentoFechadoString(String dataUltimoDocumentoFechadoString) {
		this.dataUltimoDocumentoFechadoString = dataUltimoDocumentoFechadoString;
	}

	public Date getDataPrimeiraExeSB() {
		return dataPrimeiraExeSB;
	}

	public void setDataPrimeiraExeSB(Date dataPrimeiraExeSB) {
		this.dataPrimeiraExeSB = dataPrimeiraExeSB;
	}

	public String getDataPrimeiraExeSBString() {
		return dataPrimeiraExeSBString;
	}

	public void setDataPrimeiraExeSBString(String dataPrimeiraExeSBString) {
		this.dataPrimeiraExeSBString = dataPrimeiraExeSBString;
	}

	public String getDataHoraUsuario() {
		return dataHoraUsuario;
	}

	public void setDataHoraUsuario(String dataHoraUsuario) {
		this.dataHoraUsuario = dataHoraUsuario;
	}

	public String getDataHoraSWBasico() {
		return dataHoraSWBasico;
	}

	public void setDataHoraSWBasico(String dataHoraSWBasico) {
		this.dataHoraSWBasico = dataHoraSWBasico;
	}

	public String getMfAdicional() {
		return mfAdicional;
	}

	public void setMfAdicional(String mfAdicional) {
		this.mfAdicional = mfAdicional;
	}

	public String getVersaoDLL() {
		return versaoDLL;
	}

	public void setVersaoDLL(String versaoDLL) {
		this.versaoDLL = versaoDLL;
	}

	public String getNumeroCaixa() {
		return numeroCaixa;
	}

	public void setNumeroCaixa(String numeroCaixa) {
		this.numeroCaixa = numeroCaixa;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Same daily gross amount shape as the field in PafEcfR02; no code here links the two.
	 */
	public BigDecimal getVendaBrutaDiaria() {
		return vendaBrutaDiaria;
	}

	public void setVendaBrutaDiaria(BigDecimal vendaBrutaDiaria) {
		this.vendaBrutaDiaria = vendaBrutaDiaria;
	}

}
