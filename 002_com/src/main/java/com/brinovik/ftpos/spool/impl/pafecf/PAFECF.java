/*
 * Defines fixed File locations, mostly under an ECF directory and its relatorios subdirectory,
 * plus identification string constants. All paths are relative to the process working directory.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.File;

import org.apache.log4j.Logger;

public class PAFECF {

	private static Logger logger = Logger.getLogger(PAFECF.class);
	public final static File ARQMD5 = new File("arqMD5.txt"); 	
	public final static File ECF_DIR = new File("ECF");
	public final static File RELATORIO_DIR = new File	(ECF_DIR,"relatorios");
	public final static File ARQ_LMFC = new File(ECF_DIR,"ArquivoLMFC.txt");
	public final static File ARQ_LMFS = new File(ECF_DIR,"ArquivoLMFS.txt");
	public final static File ARQ_MF = new File(ECF_DIR,"ArqMF.txt");
	public final static File ARQ_MFD = new File(ECF_DIR,"ArqMFD.txt");
	public final static File ESPELHO_MFD = new File(RELATORIO_DIR,"EspelhoMFD.txt");
	public final static File ARQ_ESTOQUE = new File(ECF_DIR,"Estoque.txt");	
	public final static File ARQ_MOV_ECF = new File(ECF_DIR,"MovECF.txt");	
	public final static File SPED_DRM = new File(RELATORIO_DIR,"SPED_DRM.TXT");
	public final static File SPED_DRMB = new File(RELATORIO_DIR,"SPED_DRM_B.TXT");
	public final static File ARQ_SINTEGRA = new File(RELATORIO_DIR,"Sintegra.txt");	
	public final static File ARQ_TABELA_PRODUCAO = new File(ECF_DIR,"TabProd.txt");
	public final static File ARQ_GERADO = new File(ECF_DIR,"Retorno.txt");
	
	
	/**
	 * Package and subclass constants, held as literal strings and never read from configuration.
	 */
	protected final static String LAUDO = "UFG0002014"; //Laudo do PAF-ECF Touch and Sale
	protected final static String NOME = "TOUCH AND SALE";
	protected final static String VERSAO = "1.0";
	protected final static String CNPJ = "00000000000000";
	protected final static String IE = "000000000";
	protected final static String IM = "0000000";
	protected final static String RAZAO_SOCIAL = "EMPRESA EXEMPLO SISTEMAS";
	protected final static String NOME_EMPRESA = "Empresa Exemplo";
	protected final static String ENDERECO = "Rua Exemplo n\u00ba100 - Centro - Cidade Exemplo/XX";
	protected final static String TELEFONE = "(00) 0000-0000";
	protected final static String CONTATO = "Fulano";
	protected final static String PRINCIPAL_EXECUTAVEL = "touchandsale.exe";
	
	/**
	 * Public, unlike the other identification constants, so code outside the package can read it.
	 */
	public final static String VERSAO_ER_PAF_ECF = "2.01";
	
	
	static {
		try{
			ECF_DIR.mkdirs();
			RELATORIO_DIR.mkdirs();
		}catch(Exception e){
			logger.error(e.getMessage());
		}
	}	
}
