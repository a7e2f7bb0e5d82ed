/*
 * Turns a list of fiscal-printer movements into the signed ECF movement file. Record lines are
 * gathered into seven buffers, one per type from R01 to R07. The buffers are then joined in type
 * order, so all lines of one type sit together whichever movement produced them. R01 comes once
 * from the first configured ECF and the config. R02 and R03 come from each movement's Z
 * reductions, R04 and R07 from its sales, R05 from each sale's items and R06 from its operation
 * list. The file is written only after every line is built, then signed.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Builds the ECF movement file: one fixed-width text line per record, each starting with its
 * record type and ending in CRLF. Every value comes as text (amounts in cents), so every field is a %s.
 */
public class GerarArquivoMovECF {

	/**
	 * Shared by the R02 and R03 loops as the reduction being formatted. Each loop sets it before
	 * reading it, and after a call it still refers to the last reduction of the last movement that
	 * had any.
	 */
	private ReducaoZ reducaoZ;

	public void init() {

	}
	/**
	 * Returns false if building any record throws; the message is printed and no file is written.
	 * Errors while writing the file propagate to the caller; a file that cannot be signed returns false.
	 */
	public boolean gerarMovECF(ConfigECFModel configECF, List<MovimentoECF> movimentoECF) throws Exception {
		
		StringBuilder linhasR01 = new StringBuilder();
        StringBuilder linhasR02 = new StringBuilder();
        StringBuilder linhasR03 = new StringBuilder();
        StringBuilder linhasR04 = new StringBuilder();
        StringBuilder linhasR05 = new StringBuilder();
        StringBuilder linhasR06 = new StringBuilder();
        StringBuilder linhasR07 = new StringBuilder();
		// Read before the try, so an empty ECF list throws to the caller instead of making the
		// method return false. Every record line repeats this ECF's serial number, additional MF
		// and model.
		ECFModel ecf = configECF.getPafECFs().get(0);
		try{
    	// Widths are minimums: a shorter value is padded, left-aligned where the spec has a minus
    	// sign and right-aligned otherwise, but a longer value is not cut and pushes later fields
    	// right. With every value fitting, an R01 line is 3 + 317 = 320 characters before CRLF.
    	linhasR01.append(String.format("R01%1$-20s%2$1s%3$-7s%4$-20s%5$-20s%6$-10s%7$8s%8$6s%9$3s%10$14s%11$-14s%12$14s%13$-14s%14$-14s%15$-50s%16$-40s%17$-10s%18$-32s%19$8s%20$8s%21$-4s\r\n",
    			ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getTipo(),ecf.getMarca(), ecf.getModelo(), 
    			ecf.getVersaoMF(),ecf.getDataMF(),ecf.getHoraMF(), ecf.getIdentificador(), configECF.getEcfFarmacia().getCnpjFarmacia(), configECF.getEcfFarmacia().getInscricaoEstadual(), "11222333000181", "123456789", "1234567", "Exemplo Software",
    			"TOUCH AND SALE", "1.0", configECF.getMd5PAF(), configECF.getDataInicial(),configECF.getDataFinal(), "0000"));
    	
    	for (int i = 0; i < movimentoECF.size(); i++) {
            for (int j = 0; j < movimentoECF.get(i).getListaReducaoZ().size(); j++) {
            
                reducaoZ = movimentoECF.get(i).getListaReducaoZ().get(j);
                
                // One R02 per Z reduction. The movement's COO, date, time and ISSQN value are
                // repeated on every reduction line of that movement. A fitting R02 line is 101
                // characters before CRLF.
                linhasR02.append(String.format("R02%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-6s%7$-6s%8$8s%9$8s%10$6s%11$-14s%12$1s\r\n",        
                ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", reducaoZ.getCrz(), movimentoECF.get(i).getCoo(), reducaoZ.getCro(), movimentoECF.get(i).getDataMov(), movimentoECF.get(i).getDataMov(), movimentoECF.get(i).getHoraMov(), reducaoZ.getVendaBruta(), movimentoECF.get(i).getIssqn()));        
            }
        }
    	
    	for (int j = 0; j < movimentoECF.size(); j++) {
            for (int i = 0; i < movimentoECF.get(j).getListaReducaoZ().size(); i++) {
                
                reducaoZ = movimentoECF.get(j).getListaReducaoZ().get(i);
                for (int k = 0; k < reducaoZ.getTotalizadores().size(); k++) {
                    Totalizador totalizador = reducaoZ.getTotalizadores().get(k);
                    linhasR03.append(String.format("R03%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-7s%7$-13s\r\n", ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", reducaoZ.getCrz(), totalizador.getCodigo(),totalizador.getValor()));
                }
                // Written after each reduction's totalizers, so a reduction with no totalizers
                // still yields exactly one R03, the OPNF one, and a reduction with three
                // totalizers yields four. "OPNF" is padded to seven characters.
                linhasR03.append(String.format("R03%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-7s%7$-13s\r\n", ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", reducaoZ.getCrz(), "OPNF", reducaoZ.getTotalizadorNF()));
            }
        }
    	
    	// One R04 per sale of each movement; the CCF comes from the sale and the COO from the
    	// movement.
    	for (int i = 0; i < movimentoECF.size(); i++) {
            for (int j = 0; j < movimentoECF.get(i).getVendas().size(); j++) {
            
                VendaModel venda = movimentoECF.get(i).getVendas().get(j);
                linhasR04.append(String.format("R04%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-6s%7$8s%8$-14s%9$-13s%10$1s%11$-13s%12$1s%13$-14s%14$1s%15$-13s%16$1s%17$-40s%18$-14s\r\n",      
                		ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", venda.getCcf(), movimentoECF.get(i).getCoo(), venda.getDataIni(), venda.getSubTotal(), venda.getDescSubtotal(), venda.getTipoDesc(), venda.getAcresSubTotal(), venda.getTipoAcresSubTotal(), venda.getTotalLiquido(), venda.getIndCancelamento(), 
                		venda.getCancAcrescimoSubTotal(), venda.getOrdemDescAcresc(), venda.getNomeAdquirinte(), venda.getCpfCnpj()));													
            }    
        }
    	
    	// Three levels deep: movement, sale, item. Each R05 line carries the movement's COO and
    	// its sale's CCF, and these two fields tie the item to its sale. A fitting R05 line is 278
    	// characters before CRLF, 100 of them the description.
    	for (int i = 0; i < movimentoECF.size(); i++){
        	for(int k = 0; k < movimentoECF.get(i).getVendas().size(); k++) {
        		for (int j = 0; j < movimentoECF.get(i).getVendas().get(k).getItems().size(); j++) {
                    
                    ItemModel itemModel = movimentoECF.get(i).getVendas().get(k).getItems().get(j);
                    linhasR05.append(String.format("R05%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-6s%7$3s%8$-14s%9$-100s%10$-7s%11$-3s%12$-8s%13$-8s%14$-8s%15$-14s%16$-17s%17$1s%18$-7s%19$-13s%20$-13s%21$1s%22$1s%23$1s%24$1s\r\n",        	                                      		
                                                  		
                	ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", movimentoECF.get(i).getCoo(), movimentoECF.get(i).getVendas().get(k).getCcf(), itemModel.getNumero(),itemModel.getCodigo(), itemModel.getDescricao(), itemModel.getQuantidade(), itemModel.getUnidade(), itemModel.getValorUnit(), itemModel.getDesconto(), 
                    itemModel.getAcrescimo(),itemModel.getValorTotalLiquido(), itemModel.getTotalizadorParcial(),itemModel.getIndicadorCanc(), itemModel.getQuantidadeCanc(), itemModel.getValorCanc(), itemModel.getCancAcrescimo(), itemModel.getIndicadorAT(), itemModel.getIndicadorPPT(), itemModel.getCasasQuant(), itemModel.getCasasValorUnit()));

                }
        	}       
    	}
    	
    	// One R06 per entry in the movement's operation list, independent of its sales.
    	for (int i = 0; i < movimentoECF.size(); i++) {
            for (int j = 0; j < movimentoECF.get(i).getListaOperacoes().size(); j++) {
            
                OperacaoNF operacaoNF = movimentoECF.get(i).getListaOperacoes().get(j);
                linhasR06.append(String.format("R06%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-6s%7$-6s%8$-4s%9$2s%10$8s%11$6s\r\n",
                ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", movimentoECF.get(i).getCoo(), operacaoNF.getGnf(), operacaoNF.getCrg(),operacaoNF.getCdc(), operacaoNF.getNome(), operacaoNF.getDataEmi(), operacaoNF.getHoraEmi()));				
            }
        }
    	
    	for (int i = 0; i < movimentoECF.size(); i++) {
            for (int j = 0; j < movimentoECF.get(i).getVendas().size(); j++) {
            
                VendaModel venda = movimentoECF.get(i).getVendas().get(j);
                // Only a sale paid with a credit or debit receipt (CDC) has one.
                OperacaoNF cdc = venda.getCdc();
                if (cdc == null) {
                	continue;
                }
                // Same layout as R06, but the values come from the sale's CDC operation instead of
                // the movement's operation list.
                linhasR07.append(String.format("R07%1$-20s%2$1s%3$-20s%4$2s%5$-6s%6$-6s%7$-6s%8$-4s%9$2s%10$8s%11$6s\r\n",
                		ecf.getNumSerie(), ecf.getmFAdicional(), ecf.getModelo(), "01", movimentoECF.get(i).getCoo(), cdc.getGnf(), cdc.getCrg(), cdc.getCdc(), cdc.getNome(), cdc.getDataEmi(), cdc.getHoraEmi()));
            }
        }
		}catch (Exception e) {
		        // Any failure in building records ends here, so an existing file is left as it was.
		        System.out.println(e.getMessage());
		        return false;
		    }
		
		    // The path is relative to the working directory; if ECF cannot be created, the
		    // PrintWriter below throws.
		    PAFECF.ECF_DIR.mkdir();
		
		    File tabProdFile = PAFECF.ARQ_MOV_ECF;
		    // Opening a PrintWriter on the File empties any existing file and writes in the
		    // platform default charset.
		    PrintWriter pw = new PrintWriter(tabProdFile);
		    // StringBuilder.append returns the same builder, so linhasR01 grows to hold the whole
		    // file, and the order of this chain is the record order in the file.
		    pw.write(linhasR01.append(linhasR02).append(linhasR03).append(linhasR04).append(linhasR05).append(linhasR06).append(linhasR07).toString());
		    pw.flush();
		    pw.close();

		    return UtilMD5.assinarArquivoEAD(tabProdFile);
		}
}
