package com.brinovik.ftpos.spool.impl.pafecf;

import java.util.HashMap;
import java.util.Map;

/**
 * Description of one ECF and of the PAF program identity; every value, numbers included, is kept
 * as a string exactly as supplied.
 */
public class ECFModel {
	
	private String identificador;
	private String gt;
	private String numSerie;
	private String mFAdicional;
	private String marca;
	private String modelo;
	private String versaoMF;
	private String numFab;
	private String dataMF;
	private String horaMF;
	private String tipo;

	private String nome;
	private String versao;
	private String nomeArquivoPrincipal;
	private String md5ArquivoPrincipal;
	private String versaoER;
	

	/**
	 * Final and without a setter, so callers fill the file list by changing the map returned from
	 * getListaArquivos. Being a HashMap, it does not keep insertion order, and a repeated key
	 * overwrites the earlier entry.
	 */
	private final Map<String, String> listaArquivos = new HashMap<String, String>();
	private String nomeListaAutenticado;
	private String md5ListaAutenticado;
	
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getNomeArquivoPrincipal() {
		return nomeArquivoPrincipal;
	}

	public void setNomeArquivoPrincipal(String nomeArquivoPrincipal) {
		this.nomeArquivoPrincipal = nomeArquivoPrincipal;
	}

	public String getMd5ArquivoPrincipal() {
		return md5ArquivoPrincipal;
	}

	public void setMd5ArquivoPrincipal(String md5ArquivoPrincipal) {
		this.md5ArquivoPrincipal = md5ArquivoPrincipal;
	}

	public String getVersaoER() {
		return versaoER;
	}

	public void setVersaoER(String versaoER) {
		this.versaoER = versaoER;
	}

	public String getNomeListaAutenticado() {
		return nomeListaAutenticado;
	}

	public void setNomeListaAutenticado(String nomeListaAutenticado) {
		this.nomeListaAutenticado = nomeListaAutenticado;
	}

	public String getMd5ListaAutenticado() {
		return md5ListaAutenticado;
	}

	public void setMd5ListaAutenticado(String md5ListaAutenticado) {
		this.md5ListaAutenticado = md5ListaAutenticado;
	}

	/**
	 * @return the listaArquivos
	 */
	public Map<String, String> getListaArquivos() {
		return listaArquivos;
	}

	/**
	 * @return the identificador
	 */
	public String getIdentificador() {
		return identificador;
	}

	/**
	 * @param identificador
	 *            the identificador to set
	 */
	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	/**
	 * @return the gT
	 */
	public String getGt() {
		return gt;
	}

	/**
	 * @param gt
	 *            the gT to set
	 */
	public void setGt(String gt) {
		this.gt = gt;
	}

	/**
	 * @return the numSerie
	 */
	public String getNumSerie() {
		return numSerie;
	}

	/**
	 * @param numSerie
	 *            the numSerie to set
	 */
	public void setNumSerie(String numSerie) {
		this.numSerie = numSerie;
	}

	/**
	 * @return the mFAdicional
	 */
	public String getmFAdicional() {
		// The lowercase m after get and set matches the field, so bean introspection sees the
		// property as mFAdicional.
		return mFAdicional;
	}

	/**
	 * @param mFAdicional
	 *            the mFAdicional to set
	 */
	public void setmFAdicional(String mFAdicional) {
		this.mFAdicional = mFAdicional;
	}

	/**
	 * @return the marca
	 */
	public String getMarca() {
		return marca;
	}

	/**
	 * @param marca
	 *            the marca to set
	 */
	public void setMarca(String marca) {
		this.marca = marca;
	}

	/**
	 * @return the modelo
	 */
	public String getModelo() {
		return modelo;
	}

	/**
	 * @param modelo
	 *            the modelo to set
	 */
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	/**
	 * @return the versaoMF
	 */
	public String getVersaoMF() {
		return versaoMF;
	}

	/**
	 * @param versaoMF
	 *            the versaoMF to set
	 */
	public void setVersaoMF(String versaoMF) {
		this.versaoMF = versaoMF;
	}

	/**
	 * @return the dataMF
	 */
	public String getDataMF() {
		return dataMF;
	}

	/**
	 * @param dataMF
	 *            the dataMF to set
	 */
	public void setDataMF(String dataMF) {
		this.dataMF = dataMF;
	}

	/**
	 * @return the horaMF
	 */
	public String getHoraMF() {
		return horaMF;
	}

	/**
	 * @param horaMF
	 *            the horaMF to set
	 */
	public void setHoraMF(String horaMF) {
		this.horaMF = horaMF;
	}

	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * @param tipo
	 *            the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNumFab() {
		return numFab;
	}

	public void setNumFab(String numFab) {
		this.numFab = numFab;
	}
}
