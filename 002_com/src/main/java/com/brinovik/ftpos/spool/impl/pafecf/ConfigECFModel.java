package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.math.BigDecimal;
import java.util.List;

/**
 * Mutable holder passed between ECF operations: sale items, payment, discount, report range and
 * the managers used with them. Every field starts null or false, and nothing is checked on set.
 */
public class ConfigECFModel {
	private String md5PAF;
	private List<ECFModel> pafECFs;
	/**
	 * Backs both getItems/setItems and getItemModels/setItemModels; setting through either pair
	 * replaces the list the other pair returns.
	 */
	private List<ItemModel> itemModels;
	private Cliente cliente;
	private ECFModel ecf;
	private ItemModel itemModel;
	private ECFFarmacia ecfFarmacia;

	
	/**
	 * Payment fields for the current coupon; numeroParcelas is kept as text, not as a number.
	 */
	private String formaPagamento;
	private String numeroParcelas;
	private BigDecimal valorPag;
	/**
	 * Starts false like every other flag here; callers set it explicitly.
	 */
	private boolean first;
	private String texto;
	
	
	/**
	 * tipoDesc is free text; it is not checked against valorDesc or against any set of values.
	 */
	private String tipoDesc;
	private BigDecimal valorDesc;

	/**
	 * The report range is held as raw strings, by date and by coo; nothing here parses them or
	 * checks that the initial value comes before the final one.
	 */
	private String dataInicial;
	private String dataFinal;
	private String cooInicial;
	private String cooFinal;
	private boolean saida_atocotepe;
	private boolean saidaArquivo;
	/**
	 * JavaBeans introspection names this property CRZ, because a name whose first two letters are
	 * capitals keeps its case.
	 */
	private boolean CRZ;
	
	/**
	 * Held by reference as given; null and empty lists are accepted.
	 */
	private List<Producto> listaProd;
	private String idPreVenda;
	/**
	 * Managers and the session are only carried here for callers; this class never calls them.
	 */
	private IProductoManager prodManager;
	private INodoManager nodoManager;
	private ICoreManager coreManager;
	private IECFManager ecfManager;
	private ILocalSession localSession;
	
	private EnumTipoRelatorio tipoRelatorio;
	
	private String msgCupom;
	
	
	
	/**
	 * @return the prodManager
	 */
	public IProductoManager getProdManager() {
		return prodManager;
	}

	/**
	 * @param prodManager the prodManager to set
	 */
	public void setProdManager(IProductoManager prodManager) {
		this.prodManager = prodManager;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public String getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(String dataInicial) {
		this.dataInicial = dataInicial;
	}

	public String getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(String dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getCooInicial() {
		return cooInicial;
	}

	public void setCooInicial(String cooInicial) {
		this.cooInicial = cooInicial;
	}

	public String getCooFinal() {
		return cooFinal;
	}

	public void setCooFinal(String cooFinal) {
		this.cooFinal = cooFinal;
	}

	/**
	 * @return the cRZ
	 */
	public boolean isCRZ() {
		return CRZ;
	}

	/**
	 * @param lmfCRZ the cRZ to set
	 */
	public void setCRZ(boolean lmfCRZ) {
		// The parameter name differs from the property, but this still writes CRZ.
		CRZ = lmfCRZ;
	}

	/**
	 * @return the saidaArquivo
	 */
	public boolean isSaidaArquivo() {
		return saidaArquivo;
	}

	/**
	 * @param saidaArquivo the saidaArquivo to set
	 */
	public void setSaidaArquivo(boolean saidaArquivo) {
		this.saidaArquivo = saidaArquivo;
	}

	/**
	 * @return the listaProd
	 */
	public List<Producto> getListaProd() {
		return listaProd;
	}

	/**
	 * @param listaProd the listaProd to set
	 */
	public void setListaProd(List<Producto> listaProd) {
		this.listaProd = listaProd;
	}

	/**
	 * @return the md5PAF
	 */
	public String getMd5PAF() {
		return md5PAF;
	}

	/**
	 * @param md5paf
	 *            the md5PAF to set
	 */
	public void setMd5PAF(String md5paf) {
		md5PAF = md5paf;
	}

	/**
	 * @return the pafECFs
	 */
	public List<ECFModel> getPafECFs() {
		return pafECFs;
	}

	/**
	 * @param pafECFs
	 *            the pafECFs to set
	 */
	public void setPafECFs(List<ECFModel> pafECFs) {
		this.pafECFs = pafECFs;
	}

	/**
	 * @return the ecf
	 */
	public ECFModel getEcf() {
		return ecf;
	}

	/**
	 * @param ecf
	 *            the ecf to set
	 */
	public void setEcf(ECFModel ecf) {
		this.ecf = ecf;
	}

	public boolean isSaida_atocotepe() {
		return saida_atocotepe;
	}

	public void setSaida_atocotepe(boolean saida_atocotepe) {
		this.saida_atocotepe = saida_atocotepe;
	}

	/**
	 * Same field as getItemModels; both names return the one list.
	 */
	public List<ItemModel> getItems() {
		return itemModels;
	}

	/**
	 * Also replaces the list seen through getItemModels.
	 */
	public void setItems(List<ItemModel> itemModels) {
		this.itemModels = itemModels;
	}
	
	/**
	 * @return the itemModels
	 */
	public List<ItemModel> getItemModels() {
		return itemModels;
	}

	/**
	 * @param itemModels
	 *            the itemModels to set
	 */
	public void setItemModels(List<ItemModel> itemModels) {
		this.itemModels = itemModels;
	}

	/**
	 * @return the formaPagamento
	 */
	public String getFormaPagamento() {
		return formaPagamento;
	}

	/**
	 * @param formaPagamento
	 *            the formaPagamento to set
	 */
	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	/**
	 * @return the numeroParcelas
	 */
	public String getNumeroParcelas() {
		return numeroParcelas;
	}

	/**
	 * @param numeroParcelas
	 *            the numeroParcelas to set
	 */
	public void setNumeroParcelas(String numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}

	/**
	 * @return the valorPag
	 */
	public BigDecimal getValorPag() {
		return valorPag;
	}

	/**
	 * @param valorPag
	 *            the valorPag to set
	 */
	public void setValorPag(BigDecimal valorPag) {
		this.valorPag = valorPag;
	}

	/**
	 * @return the texto
	 */
	public String getTexto() {
		return texto;
	}

	/**
	 * @param texto
	 *            the texto to set
	 */
	public void setTexto(String texto) {
		this.texto = texto;
	}

	/**
	 * @return the tipoDesc
	 */
	public String getTipoDesc() {
		return tipoDesc;
	}

	/**
	 * @param tipoDesc
	 *            the tipoDesc to set
	 */
	public void setTipoDesc(String tipoDesc) {
		this.tipoDesc = tipoDesc;
	}

	/**
	 * @return the valorDesc
	 */
	public BigDecimal getValorDesc() {
		return valorDesc;
	}

	/**
	 * @param valorDesc
	 *            the valorDesc to set
	 */
	public void setValorDesc(BigDecimal valorDesc) {
		this.valorDesc = valorDesc;
	}

	/**
	 * @return the first
	 */
	public boolean isFirst() {
		return first;
	}

	/**
	 * @param first
	 *            the first to set
	 */
	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * @return the itemModel
	 */
	public ItemModel getItemModel() {
		return itemModel;
	}

	/**
	 * @param itemModel
	 *            the itemModel to set
	 */
	public void setItemModel(ItemModel itemModel) {
		this.itemModel = itemModel;
	}

	/**
	 * @return the cliente
	 */
	public Cliente getCliente() {
		return cliente;
	}

	/**
	 * @param cliente
	 *            the cliente to set
	 */
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	/**
	 * Stores the id as given; null and empty are accepted.
	 */
	public void setIdPreVenda(String id) {
		idPreVenda = id;

	}

	public String getIdPreVenda() {
		return idPreVenda;
	}

	public ECFFarmacia getEcfFarmacia() {
		return ecfFarmacia;
	}

	public void setEcfFarmacia(ECFFarmacia ecfFarmacia) {
		this.ecfFarmacia = ecfFarmacia;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public EnumTipoRelatorio getTipoRelatorio() {
		return tipoRelatorio;
	}

	public void setTipoRelatorio(EnumTipoRelatorio tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
	}

	/**
	 * @return the ecfManager
	 */
	public IECFManager getEcfManager() {
		return ecfManager;
	}

	/**
	 * @param ecfManager the ecfManager to set
	 */
	public void setEcfManager(IECFManager ecfManager) {
		this.ecfManager = ecfManager;
	}

	/**
	 * @return the localSession
	 */
	public ILocalSession getLocalSession() {
		return localSession;
	}

	/**
	 * @param localSession the localSession to set
	 */
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * @return the msgCupom
	 */
	public String getMsgCupom() {
		return msgCupom;
	}

	/**
	 * @param msgCupom the msgCupom to set
	 */
	public void setMsgCupom(String msgCupom) {
		this.msgCupom = msgCupom;
	}
	
}
