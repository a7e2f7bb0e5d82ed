/*
 * Builds a fixed-width stock file made of one E1 header, one E2 line per product and an E9 trailer
 * with the product count. It writes the file to PAFECF.ARQ_ESTOQUE and returns the result of
 * UtilMD5.assinarArquivoEAD. Products come from the given list or, when that list is empty, are
 * fetched in batches from the product manager. fillStock runs on them before any record is
 * formatted. The header mixes fixed company and device values with the printer's brand and model
 * and the current date and time.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GerarArquivoEstoque {

	private IProductoManager prodManager;

	/**
	 * Every record ends with "\r\n", carriage return before newline.
	 */
	final String e1Pattern = "E1%1$14s%2$-14s%3$-14s%4$-50s%5$-20s%6$-1s%7$-7s%8$-20s%9$-20s%10$8s%11$6s\r\n";

	/**
	 * The description is padded and cut to exactly 50 chars, and the stock magnitude is zero
	 * padded to 9 digits after a sign char; stock -12.7 gives "-" and "000000012", since intValue
	 * drops the fraction.
	 */
	final String e2Pattern = "E2%1$14s%2$-14s%3$-50.50s%4$-6s%5$-1s%6$09d\r\n";

	/**
	 * The last field is the number of E2 lines, zero padded to 6 digits.
	 */
	final String e9Pattern = "E9%1$14s%2$-14s%3$06d\r\n";

	/**
	 * These fixed values go into every file, whatever nodo or printer is passed.
	 */
	private static String CNPJ = "12345678000100";

	private static String inscricaoEstadual = "123456789";

	private static String inscricaoMunicipal = "1234567";

	private static String razaoSocial = "EMPRESA EXEMPLO";

	private static String numFab = "45678765456789076545";

	private static String adicionalMF = "N";

	private static String tipoECF = "IF";

	public GerarArquivoEstoque(IProductoManager prodManager) {
		this.prodManager = prodManager;
	}

	public boolean gerarArqEstoque(Nodo nodoSession, List<Producto> listaProdutos, ImpressoraECF ecf)
			throws Exception {
		// Date and time parts are zero padded to two digits, so they fill the header's %8s and
		// %6s exactly: hour 9, minute 5, second 7 gives "090507".
		Calendar dataEstoque = Calendar.getInstance();
		dataEstoque.setTime(new Date());
		StringBuilder data = new StringBuilder();
		data.append(String.format("%02d", dataEstoque.get(Calendar.DAY_OF_MONTH)));
		// Calendar.MONTH counts from zero, hence the +1; the year is appended unpadded, so the
		// date reads day, month, year.
		data.append(String.format("%02d", dataEstoque.get(Calendar.MONTH) + 1));
		data.append(dataEstoque.get(Calendar.YEAR));
		StringBuilder hora = new StringBuilder();
		hora.append(String.format("%02d", dataEstoque.get(Calendar.HOUR_OF_DAY)));
		hora.append(String.format("%02d", dataEstoque.get(Calendar.MINUTE)));
		hora.append(String.format("%02d", dataEstoque.get(Calendar.SECOND)));
		StringBuilder e1 = new StringBuilder();

		StringBuilder e2 = new StringBuilder();
		StringBuilder e9 = new StringBuilder();
		List<Producto> produtos = new ArrayList<Producto>();
		if (listaProdutos.isEmpty()) {			
			// produtos.size() is the offset of each fetch, and the loop repeats while i, stepping
			// by 500, is not past the count so far; batches of 500 then 120 stop after the second
			// fetch, at i=1000 with size 620.
			for (int i = 0; i <= produtos.size(); i += 500) {
				produtos.addAll(getProdManager().findProductoPorNodo(nodoSession, produtos.size()));
			}
		} else {
			produtos = listaProdutos;
		}
		// their stock in the sale point's deposit, which E2 writes
		getProdManager().fillStock(produtos, nodoSession);
		// Any exception while formatting, such as a null stock, returns false before the file is
		// opened.
		try {
			e1.append(String.format(e1Pattern, CNPJ, inscricaoEstadual, inscricaoMunicipal, razaoSocial, numFab,
					adicionalMF, tipoECF, ecf.getMarcaECF(), ecf.getModeloECF(), data.toString(), hora.toString()));
			for (int i = 0; i < produtos.size(); i++) {
				Producto prod = produtos.get(i);
				e2.append(String.format(e2Pattern, CNPJ, prod.getId(), prod.getDescripcion(),
						StringUtils.defaultString(prod.getUnidadDeMedida()), prod.getStockActual().signum() < 0 ? "-" : "+",
						prod.getStockActual().abs().intValue()));
			}
			e9.append(String.format(e9Pattern, CNPJ, inscricaoEstadual, produtos.size()));
		} catch (Exception e) {
			return false;
		}

		// PrintWriter(File) truncates an existing file, and a FileNotFoundException propagates out
		// of the method.
		File tabProdFile = PAFECF.ARQ_ESTOQUE;
		PrintWriter pw = new PrintWriter(tabProdFile);
		pw.write(e1.toString());
		pw.write(e2.toString());
		pw.write(e9.toString());
		pw.flush();
		pw.close();

		// The method's result is whatever the signing step returns for the written file.
		return UtilMD5.assinarArquivoEAD(tabProdFile);
	}

	public IProductoManager getProdManager() {
		return prodManager;
	}

	public void setProdManager(IProductoManager prodManager) {
		this.prodManager = prodManager;
	}
}
