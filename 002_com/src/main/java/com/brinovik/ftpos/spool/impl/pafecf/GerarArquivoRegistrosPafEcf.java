/*
 * Produces the signed PAF-ECF register file ECF/registroPAFECF.txt. Each call builds a fresh
 * PafEcfRegistros from the four injected managers and concatenates its record strings in a fixed
 * order: U1, A2, P2, E2, E3, then R01 to R07. It then writes the result and signs it. Only A2
 * receives the date range.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.List;

public class GerarArquivoRegistrosPafEcf {

	private final IProductoManager produtoManager;
	private final ICoreManager coreManager;
	private final IECFManager ecfManager;
	private final ILocalSession localSession;
	private PafEcfRegistros pafEcfRegistros; 
	
	/**
	 * Replaced at the start of each call, so no text carries over from an earlier file.
	 */
	StringBuilder registrosPafEcf;
	public GerarArquivoRegistrosPafEcf(final IProductoManager produtoManager, final ICoreManager coreManager, final IECFManager ecfManager, final ILocalSession localSession) {
		this.produtoManager = produtoManager;
		this.coreManager = coreManager;
		this.ecfManager = ecfManager;
		this.localSession = localSession;
	}
	
	public void gerarArquivo(Calendar dataInicial, Calendar dataFinal, List<Producto> listaProduto) throws Exception {
		try {
			registrosPafEcf = new StringBuilder();
			pafEcfRegistros = new PafEcfRegistros(produtoManager, coreManager, ecfManager, localSession);
			
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfU1());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfA2(dataInicial, dataFinal));
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfP2());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfE2());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfE3());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR01());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR02());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR03());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR04());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR05());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR06());
			registrosPafEcf.append(pafEcfRegistros.gerarStringPafEcfR07());
			
			// Relative to the working directory; mkdir creates only this one level and does
			// nothing if it already exists.
			File ecfDir = new File("ECF");
		    ecfDir.mkdir();
		    File tabProdFile = new File(ecfDir, "registroPAFECF.txt");
		    PrintWriter pw = new PrintWriter(tabProdFile);
		    pw.write(registrosPafEcf.toString());
		    pw.flush();
		    pw.close();

		    // The boolean this returns is not checked, so the method returns normally whether or
		    // not signing succeeded.
		    UtilMD5.assinarArquivoEAD(tabProdFile);
		    
		}catch(Exception e) {
			e.printStackTrace();
			// The new exception has no message or cause, so the details reach only the stack trace
			// printed above. That trace also covers write errors.
			throw new Exception();
		}
	}

}
