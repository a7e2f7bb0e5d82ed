/*
 * Hand-run client for the SNGPC service, sharing one set of static credentials and CNPJ across its
 * test methods. The method main calls only applies a regular expression to a sample service reply
 * to pull out the trailing hash. testConsulta queries a file's data by hash. testVenta builds a
 * sales movement message with XmlBeans, holding two medication prescriptions and one supply
 * prescription. It validates the message, writes the pretty XML to disk, compacts it, and zips it
 * in memory. It then MD5-hashes the zip bytes and sends zip and hash together. getHashMD5 produces
 * the hex digest sent alongside the archive.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.sngpc.cliente;

import com.brinovik.ftpos.plugin.trazabilidad.validator.sngpc.CompressionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.xmlbeans.XmlOptions;
import org.tempuri.SngpcSoapProxy;

import galroNix.CtMedicamentoVenda;
import galroNix.CtMsgMovimentacao;
import galroNix.CtPrescritor;
import galroNix.CtSaidaInsumoVenda;
import galroNix.CtSaidaMedicamentoVendaAoConsumidor;
import galroNix.MensagemSNGPCDocument;
import galroNix.StConselhoProfissional;
import galroNix.StSimNaoNull;
import galroNix.StTipoReceituario;
import galroNix.StTipoUsoMedicamento;
import galroNix.StUF;
import galroNix.StUnidadeMedidaMedicamento;

public class Main {
    
    /**
     * user, pwd and cnpj are read by both testConsulta and testVenta.
     */
    private static String user = "usuario@farmacia.example".toLowerCase();
    private static String pwd = "PASSWORD_PLACEHOLDER";
    private static String cnpj = "06376772000109";
    
    public static void main(String[] args) {
        try {
        	String ret = "Arquivo recebido com sucesso, em 07/05/2014, ás 13:14:08.<br>O Hash calculado foi C43C64110072FA409423E54482E1141B";
        	// The greedy .* before "foi " matches up to the last "foi ", and the whole string is
        	// replaced by group 1, so only the text after it is printed.
        	System.out.println(ret.replaceFirst(".*Hash.*foi (.+)$", "$1"));
        	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	protected static void testConsulta() throws RemoteException {
		String hashArquivo = "C43C64110072FA409423E54482E1141B";
        // Only the last assignment reaches the query below.
        hashArquivo = "67D0AA85F44C2437D43FE1F436514DF2";
        hashArquivo = "FA8F5F653FDD9E9EBF2A205A7403F6C9";
        SngpcSoapProxy proxy = new SngpcSoapProxy();
        System.out.println(proxy.consultaDadosArquivoSNGPC(user, pwd, cnpj, hashArquivo));
	}

	public static void testVenta() throws RemoteException {
		SngpcSoapProxy proxy = new SngpcSoapProxy();
		
        //creo el documento
        MensagemSNGPCDocument msgSngpc = MensagemSNGPCDocument.Factory.newInstance();
        //pongo el mensaje
        CtMsgMovimentacao mov = msgSngpc.addNewMensagemSNGPC();
        
        //empiezo por el cabecera
        CtMsgMovimentacao.Cabecalho cab = mov.addNewCabecalho();
        cab.setCnpjEmissor(cnpj);
        cab.setCpfTransmissor("93092873149");
        Calendar curData = Calendar.getInstance();
        // truncate zeroes hour, minute, second and millisecond; the set call that follows changes
        // only year, month and day, so the time stays at midnight.
        curData = DateUtils.truncate(curData, Calendar.DATE);
        curData.set(2014, Calendar.APRIL, 5);
        // Leaves the zone offset field unset on the calendar that every date below is cloned from.
        curData.clear(Calendar.ZONE_OFFSET);
        
		// Each setter gets its own clone, so no two XML fields share one mutable Calendar
		// instance.
		cab.setDataInicio((Calendar) curData.clone());
        cab.setDataFim((Calendar) curData.clone());

        //ahora empiezo todo lo que es el cuerpo
        CtMsgMovimentacao.Corpo corpo = mov.addNewCorpo();
		//pongo los medicamentos
        CtMsgMovimentacao.Corpo.Medicamentos med = corpo.addNewMedicamentos();
		//voy a tener dos recetas

		//receta 1
        CtSaidaMedicamentoVendaAoConsumidor saidaM1 = med.addNewSaidaMedicamentoVendaAoConsumidor();
        saidaM1.setTipoReceituarioMedicamento(StTipoReceituario.X_1);
        
        // Starts from the sale-day calendar and changes only the date fields, so the prescription
        // date keeps the midnight time.
        Calendar dataPrescricaoMedicamento = (Calendar) curData.clone();
        dataPrescricaoMedicamento.set(2014, Calendar.APRIL, 1);
        dataPrescricaoMedicamento.clear(Calendar.ZONE_OFFSET);
        saidaM1.setDataPrescricaoMedicamento(dataPrescricaoMedicamento);
        saidaM1.setDataVendaMedicamento((Calendar) curData.clone());

        saidaM1.setUsoMedicamento(StTipoUsoMedicamento.X_1);
        saidaM1.setNumeroNotificacaoMedicamento("000123");
        CtPrescritor presM1 = saidaM1.addNewPrescritorMedicamento();
        presM1.setNomePrescritor("Jose Prescriptor");
        presM1.setNumeroRegistroProfissional("54321");
        presM1.setConselhoProfissional(StConselhoProfissional.CRM);
        presM1.setUFConselho(StUF.GO);
        //medicamento 1
        CtMedicamentoVenda venda1 = saidaM1.addNewMedicamentoVenda();
        venda1.setRegistroMSMedicamento("1427700060017");
        venda1.setNumeroLoteMedicamento("145236");
        venda1.setQuantidadeMedicamento(1);
        venda1.setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.X_1);
        venda1.setUsoProlongado(StSimNaoNull.N);
        //medicamento 2
        CtMedicamentoVenda venda2 = saidaM1.addNewMedicamentoVenda();
        venda2.setRegistroMSMedicamento("1427700060017");
        venda2.setNumeroLoteMedicamento("635241");
        venda2.setQuantidadeMedicamento(2);
        venda2.setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.X_1);
        venda2.setUsoProlongado(StSimNaoNull.N);

		//receta 2
        CtSaidaMedicamentoVendaAoConsumidor saidaM2 = med.addNewSaidaMedicamentoVendaAoConsumidor();
        saidaM2.setTipoReceituarioMedicamento(StTipoReceituario.X_2);
        dataPrescricaoMedicamento = (Calendar) curData.clone();
        dataPrescricaoMedicamento.set(2014, Calendar.APRIL, 2);
        dataPrescricaoMedicamento.clear(Calendar.ZONE_OFFSET);
        saidaM2.setDataPrescricaoMedicamento(dataPrescricaoMedicamento);
        saidaM2.setDataVendaMedicamento((Calendar) curData.clone());


        
        saidaM2.setUsoMedicamento(StTipoUsoMedicamento.X_1);
        saidaM2.setNumeroNotificacaoMedicamento("000234");
        CtPrescritor presM2 = saidaM2.addNewPrescritorMedicamento();
        presM2.setNomePrescritor("Jose Prescriptor");
        presM2.setNumeroRegistroProfissional("54321");
        presM2.setConselhoProfissional(StConselhoProfissional.CRM);
        presM2.setUFConselho(StUF.GO);
        //vamos a poner los insumos
		CtMsgMovimentacao.Corpo.Insumos insumos = corpo.addNewInsumos();
		//voy a tener una receta
		CtSaidaInsumoVenda saidaI =  insumos.addNewSaidaInsumoVendaAoConsumidor();
		saidaI.setTipoReceituarioInsumo(StTipoReceituario.X_1);
		
		Calendar dataPrescricaoInsumo = (Calendar) curData.clone();
		dataPrescricaoInsumo.set(2014, Calendar.APRIL, 1);
		dataPrescricaoInsumo.clear(Calendar.ZONE_OFFSET);
		saidaI.setDataPrescricaoInsumo(dataPrescricaoInsumo);
		saidaI.setDataVendaInsumo((Calendar) curData.clone());
		
		saidaI.setUsoInsumo(StTipoUsoMedicamento.X_1);
		saidaI.setNumeroNotificacaoInsumo("1234567890");
        CtPrescritor presI = saidaI.addNewPrescritorInsumo();
        presI.setNomePrescritor("Jorge Prescriptora");
        presI.setNumeroRegistroProfissional("54322");
        presI.setConselhoProfissional(StConselhoProfissional.CRO);
        presI.setUFConselho(StUF.GO);
		
		//valido el xml
        List validationErrors = new ArrayList();
	    XmlOptions validationOptions = new XmlOptions();
	    validationOptions.setErrorListener(validationErrors);
	    // validate fills validationErrors through the error listener; an invalid message is
	    // printed and the method returns before any file is written or anything is sent.
	    boolean valid = msgSngpc.validate(validationOptions);

	    if (! valid) {
	    	System.out.println(validationErrors);
	    	return;
	    }
		
	    String base = "/home/usuario/Documentos/SNGPC/";
	    String fileName = "mensagemSNGPC";
	    String xmlFileName = base + fileName + ".xml";
	    String xmlTextPretty = msgSngpc.toString();
	    // The file on disk keeps the indented toString output; only the copy that is sent is
	    // compacted.
	    createFile(xmlFileName, xmlTextPretty);

		//en el objecto solo tengo el contenido pero debo mandar el archivo comprimido
	    String xmlContent = msgSngpc.toString().replaceAll("\r", "").replaceAll("\n","").replaceAll("\t","").replaceAll(">[ ]*<", "><");
		// Despite its name, encodeZlib returns a ZIP archive whose single entry is named
		// mensagemSNGPC.xml.
		byte[] zipFileContent = CompressionUtil.encodeZlib(xmlContent, fileName + ".xml");
		//A partir de aca, hash
		String hash = getHashMD5(zipFileContent);
		
		//envio el archivo
		String ret = proxy.enviaArquivoSNGPC(user, pwd, zipFileContent, hash);
		System.out.println(ret);
	}

	private static void createFile(String fileName, String content) {
		// Text is converted with the platform default charset before writing.
		createFile(fileName, content.getBytes());
	}
	
	private static void createFile(String fileName, byte[] content) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(content);
			// Closing the buffered stream flushes it and also closes fos; any IOException is
			// printed and rethrown wrapped in RuntimeException.
			bos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
    
    /**
     * Null input, or a missing MD5 provider, returns null. The result is lowercase hex padded
     * with leading zeros to 32 characters.
     */
    public static String getHashMD5(byte[] xml) {
        try {
            if (xml == null) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(xml);
            // Signum 1 makes the digest read as a positive number, so a first byte of 0x80 or
            // above does not produce a minus sign.
            BigInteger hash = new BigInteger(1, md.digest());
            return String.format("%032x", hash);
        } catch (NoSuchAlgorithmException ns) {
            ns.printStackTrace();
        }
        return null;
    } 
}
