/*
 * Drives the sale point's fiscal printer through one shared IECF driver and stores the fiscal
 * records its operations produce. init chooses the driver: with the Brazil parameter on, it loads
 * the native libraries of the ECF configured for the sale point and queries it only if its serial
 * is in the auxiliary file; otherwise it builds the driver from the first device linked to the
 * sale point. Most public operations hand their work to that driver, and some then read the
 * driver's PafEcfRegistro to save R02/R03 after a Redução Z, R06 after non-fiscal reports, and
 * R04/R05/R07 for a cupom. The driver, ecfPDV and instance are static fields set by init, so init
 * must run before the other methods and the static getters. emitirMovimentoECF reads the saved
 * records back, grouped by COO, to write the movement file.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.IECF;
import com.brinovik.ftpos.spool.impl.bematech.ControladorFiscalBematech;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfRegistro;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * The driver, ecfPDV, concomitante and instance are static, so every object of this class shares
 * them and the last init to run decides their values.
 */
public class ECFController implements IECFController {

	protected final Logger logger = Logger.getLogger(getClass());
	private IProductoManager produtoManager;
	protected ICoreManager coreManager;

	private IECFManager ecfManager;
	private ILocalSession localSession;
	private IPuestoVentaManager puestoVentaManager;
	private List<Integer> listaCodigo = new ArrayList<Integer>();
	/**
	 * Read once when the object is built; init branches on it, while imprimirItensComprovante
	 * reads the parameter again at call time.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	/**
	 * True after init only when a Brazil-mode driver answered consultarStatus with true, or when a
	 * device was found outside Brazil mode.
	 */
	private boolean impressoraCarregada = false;
	/**
	 * Set to true in init once a Brazil-mode driver has loaded, whether or not the auxiliary file
	 * lists the printer; nothing in this class sets it back to false.
	 */
	private static boolean concomitante = false;
	
	/**
	 * The sale point's ECF, set only by the Brazil branch of init; every saved R02 to R07 is
	 * stamped with it and doEcfPDV compares record ids against it.
	 */
	private static ImpressoraECF ecfPDV;
	/**
	 * Used to pass date ranges as dd/MM/yyyy strings to driver methods that also accept COO
	 * ranges.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	private static ECFController instance;

	/**
	 * Stays null until init finds a driver; every method that hands work to the driver
	 * dereferences it directly.
	 */
	private static IECF controladorFiscal = null;
	private IBasicReadOnlyManager<DispositivoPuesto> dispositivoPuestoManager;

	/**
	 * The constructor is private; init stores the created object in instance, which getInstance
	 * returns.
	 */
	private ECFController() {
	}

	public void setDispositivoPuestoManager(IBasicReadOnlyManager<DispositivoPuesto> dispositivoPuestoManager) {
		this.dispositivoPuestoManager = dispositivoPuestoManager;
	}

	public void init(){
		instance = this;
		if (brasil) {
			try {
				// The ECF configured for the current sale point, as the ECF manager reports it.
				ecfPDV = ecfManager.getEcf(localSession.getPuestoVenta());
				// An ECF with no GT value, or none at all, leaves the driver null and
				// impressoraCarregada false.
				if (ecfPDV != null && ecfPDV.getGt() != null) {
					// Null comes back both when a native library fails to link and when the new
					// driver's status check is false.
					controladorFiscal = carregarBibliotecas(ecfPDV.getEcfModelo().obterModelo());
					if (controladorFiscal != null) {
						concomitante = true;
						// The serial number is hashed with UtilMD5 and looked up in the auxiliary
						// file; only a listed printer is asked for its status, so an unlisted one
						// leaves impressoraCarregada false while concomitante is already true.
						String numeroSerieMD5 = UtilMD5.stringToMD5(ecfPDV.getNs());
						if (ArquivoAux.getInstance().obterPorNumeroSerieMD5(numeroSerieMD5) != null) {
							impressoraCarregada = controladorFiscal.consultarStatus();
						}
					}
				}
			} catch (Exception e) {
				// Any exception in this branch is printed and logged with the same message; init
				// then returns normally, keeping whatever fields were already set.
				e.printStackTrace();
				logger.error("Arquivo auxiliar da impressora não foi encontrado");
			}
		} else {
			// Outside Brazil mode the device comes from the links whose puestoVenta is the current
			// sale point.
			List<DispositivoPuesto> list = dispositivoPuestoManager.find("puestoVenta",
					localSession.getPuestoVenta());
			// With no link the driver stays null and impressoraCarregada stays false.
			if (!list.isEmpty()) {
				// Only the first link is used when several exist.
				DispositivoPuesto dispositivoPuesto = list.get(0);
				// The link and its device are handed to puestoVentaManager.initialize before the
				// device's port and type are read for the log line.
				puestoVentaManager.initialize(dispositivoPuesto, dispositivoPuesto.getDispositivo());
				Dispositivo dispositivo = dispositivoPuesto.getDispositivo();
				logger.info(new StringBuilder().append("Dispositivo local configurado en el puerto ")
						.append(dispositivo.getPuerto())
						.append(": ")
						.append(dispositivo.getTipoDispositivo().getDescripcion())
						.toString());
				// The factory picks the driver from the device; impressoraCarregada becomes true
				// here without any status query.
				controladorFiscal = ControladorFiscalBase.controladorFiscalFactory(dispositivo);
				impressoraCarregada = true;
			}
		}
	}
	
	/**
	 * Appends a folder under lib, created if absent, to java.library.path with a ';' separator,
	 * then clears ClassLoader's cached sys_paths by reflection so the next native load reads the
	 * property again.
	 */
	private void adicionarLibraryPath() {
		File libDir=new File("lib", "daruma");
        libDir.mkdirs(); 
        String properties=System.getProperty("java.library.path");
        System.setProperty("java.library.path", new StringBuilder(String.valueOf(properties)).append(";").append(libDir.getAbsolutePath()).toString());
        try {
			// If the reflection fails the error is printed; the property keeps the new folder, but
			// the class loader keeps its cached paths.
			Field fieldSysPath=ClassLoader.class.getDeclaredField("sys_paths");
			fieldSysPath.setAccessible(true);
			fieldSysPath.set(null,null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Asks the driver to fill a fresh EstadoECF, then returns the first listed state whose type
	 * equals tipo, or null when none does. Only the three types named in the switch can be
	 * returned: any other type reaches default and is skipped, and RZ_ATUAL_EMITIDA falls into the
	 * next case, whose check gives the same answer.
	 */
	private EstadoECF.Estado getEstadoECF(EstadoECF.TipoEstadoECF tipo) {
	    EstadoECF estado = new EstadoECF();
	    controladorFiscal.consultarEstadoECF(estado);
	    for (EstadoECF.Estado estadoVO : estado.getListaEstados()) {
	      switch (estadoVO.getTipo()) {
	      case RZ_ATUAL_EMITIDA: 
	        if (tipo == estadoVO.getTipo())
	          return estadoVO; 
	      case RZ_DIA_ANTERIOR_PENDENTE: 
	        if (tipo == estadoVO.getTipo())
	          return estadoVO; 
	        break;
	      case ALGUM_DOCUMENTO_ABERTO: 
	        break;
	      default: 
	        continue;
	      } 
	      // Reached by ALGUM_DOCUMENTO_ABERTO states and by the break of the pending-reduction
	      // case.
	      if (tipo == estadoVO.getTipo())
	        return estadoVO; 
	    } 
	    return null;
	}

	/**
	 * Reads the private loadedLibraryNames list of the system class loader by reflection and
	 * reports whether one of its paths is an existing file whose name contains nome followed by a
	 * dot. If the reflection fails, the error is printed and false is returned, so the caller
	 * loads the library again.
	 */
	private static boolean verificaBiblioteca(String nome)
	{
		List<String> libraries = null;

		try
		{
			Field aux = ClassLoader.class.getDeclaredField("loadedLibraryNames");
			aux.setAccessible(true);

			libraries = (List<String>) aux.get(ClassLoader.getSystemClassLoader());
		}
		catch (Exception e)
		{
			System.err.println("ERRO AO VERIFICAR BIBLIOTECAS CARREGADAS");
			e.printStackTrace();
		}

		if (libraries != null)
		{
			File lib = null;
			
			for (String path : libraries)
			{
				lib = new File(path);

				// For nome "abc", both "libabc.so" and "abc.dll" match, because the test is
				// contains and not equals.
				if (lib.exists() && lib.isFile() && lib.getName().contains(nome + "."))
				{
					return true;
				}
			}
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * Loads the model's libraries and driver, then returns the driver's ImpressoraECF information;
	 * null when loading failed or the status check was false.
	 */
	public static ImpressoraECF buscaINfDLL(ECFModelo.ECF modeloECF) {
		IECF ecf = carregarBibliotecas(modeloECF);
		
		if (ecf != null) {
			return ecf.getInformacaoECF();
		}
		
		return null;
	}

	/**
	 * @return the impressoraCarregada
	 */
	@Override
	public boolean isImpressoraCarregada() {
		return impressoraCarregada;
	}
	/**
	 * Loads each listed library that is not yet loaded, in list order, then builds the driver. A
	 * model with a null or empty library list goes straight to the driver.
	 */
	public static IECF carregarBibliotecas(ECFModelo.ECF modeloECF){
		try{
			// montando as bibliotecas em relacao as informações
			// do objeto do modelo do ecf.
			if(modeloECF.getBibliotecas() !=null && !modeloECF.getBibliotecas().isEmpty()){

				for (String lib : modeloECF.getBibliotecas()) {
					// The check keeps a library that is already loaded from being loaded a second
					// time.
					if (!verificaBiblioteca(lib))

						System.loadLibrary(lib);
				}

			}

			return  obterControladorFiscal(modeloECF);

		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();

			return null;
		}

	}

	/**
	 * A temporary Dispositivo whose TipoDispositivo id is the model code makes the factory pick
	 * the matching driver; its type's code, which the driver reads, is the model's name. The driver is returned only if it answers consultarStatus with true.
	 */
	private static IECF obterControladorFiscal(ECFModelo.ECF modeloECF){
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(new TipoDispositivo());
		dispositivo.getTipoDispositivo().setId(modeloECF.getCodigo());
		dispositivo.getTipoDispositivo().setCodigo(modeloECF.name());
		IECF ecf = ControladorFiscalBase.controladorFiscalFactory(dispositivo);

		// A false status gives null, the same result carregarBibliotecas gives for a link error,
		// so callers can't tell the two apart.
		if(ecf.consultarStatus()){
			return ecf;
		}

		return null;
	}

	/**
	 * Adds the ECF to the auxiliary file's list only when no entry has its serial number, so an
	 * entry already listed keeps its old values. The pharmacy is replaced only when one is given,
	 * and the result is that of salvar.
	 */
	public static boolean salvarArquivoAuxiliar(ImpressoraECF ecf, ECFFarmacia farmacia){
		ArquivoAux arquivo = ArquivoAux.getInstance();
		if(arquivo.obterPorNumeroSerie(ecf.getNs()) == null){
			arquivo.getListaECF().add(ecf);
		}
		if(farmacia != null)
			arquivo.setFarmacia(farmacia);

		return arquivo.salvar();
	}

	/**
	 * Método responsável por gerar a lista de arquivos do programa MD5 em um arquivo
	 * para validação do AtoCotepe.
	 */
	@Override
	public boolean gerarListaArquivosMD5() throws Exception{
		// A TreeMap keyed by the upper-cased name gives N3 lines in alphabetical order; files in
		// different folders that share a name keep only the hash of the last one listed.
		Map<String, String> arquivos = new TreeMap<String, String>();
		File execDir = new File(".");
		// Walks the working directory recursively; the extension test is case-sensitive and has no
		// dot, so "A.JAR" is skipped and "xjar" is kept.
		List<File> arquivosExec = listarArquivos(execDir.getAbsolutePath(), new ArrayList<File>(), "jar", "exe");

		for(File file : arquivosExec)
			arquivos.put(file.getName().toUpperCase().trim(), UtilMD5.gerarMD5(file));

		// An executable with no extension is checked only in the working directory itself, not in
		// its subfolders.
		File unixExec = new File(execDir, "touchandsale");

		if(unixExec.exists() && unixExec.isFile())
			arquivos.put(unixExec.getName().toUpperCase().trim(), UtilMD5.gerarMD5(unixExec));

		// Fixed-width records: each field is left-justified and padded to its width, and every
		// line ends in CR LF.
		String registroN1 = String.format("N1%1$-14s%2$-14s%3$-14s%4$-50s\r\n","00000000000000", "000000000", "0000000", "EMPRESA EXEMPLO LTDA");
		String registroN2 = String.format("N2%1$-10s%2$-50s%3$-10s\r\n", "UFG0002014", "TOUCH AND SALE", "1.0");
		StringBuilder registrosN3 = new StringBuilder();

		for(String arquivo : arquivos.keySet()){
			// Names longer than 50 keep their last 50 characters, so a 60-character name loses its
			// first 10; the hash follows with no padding.
			registrosN3.append(String.format("N3%1$-50s%2$s\r\n", (arquivo.length() > 50) ? arquivo.substring(arquivo.length() - 50) : arquivo, arquivos.get(arquivo)));
		}

		// The N9 count is the number of N3 lines, zero-padded to six digits, so 7 files give
		// "000007".
		String registroN9 = String.format("N9%1$-14s%2$-14s%3$06d\r\n","00000000000000", "000000000", arquivos.size());
		// PrintWriter replaces characters that ASCII can't encode with '?'.
		PrintWriter pw = new PrintWriter(PAFECF.ARQMD5, "ASCII");

		pw.write(registroN1);
		pw.write(registroN2);
		pw.write(registrosN3.toString());		
		pw.write(registroN9);
		pw.flush();
		pw.close();
		// Signing runs after close, so it covers the complete content. The return value tells
		// whether the written file was signed.
		if(UtilMD5.assinarArquivoEAD(PAFECF.ARQMD5))
			return true;

		return false;
	}

	/**
	 * Método responsável por listar todos os arquivos de um diretório.
	 */
	public List<File> listarArquivos(String diretorio, List<File> arquivos, String... extensoes) throws IOException{
		File dir = new File(diretorio);
		File[] lista = dir.listFiles();

		if(lista != null){
			for(File arquivo : lista){
				if(arquivo.isFile()){
					if(extensoes != null){
						for(String tipoArquivo : extensoes){
							if(arquivo.getName().endsWith(tipoArquivo)){
								arquivos.add(arquivo);
								// The break keeps a file that matches two extensions from being
								// added twice.
								break;
							}
						}
					}
					else{
						arquivos.add(arquivo);
					}
				}
				else if(arquivo.isDirectory()){
					listarArquivos(arquivo.getAbsolutePath(), arquivos, extensoes);
				}
			}
		}
		else{
			return arquivos;
		}

		return arquivos;
	}
	/**
	 * Saves the auxiliary file as it already stands and returns salvar's result.
	 */
	public static boolean salvarImpressoraArquivoAuxiliar(ImpressoraECF modelo) throws Exception{
		return ArquivoAux.getInstance().salvar();
	}
	@Override
	public IECFManager getEcfManager() {
		return ecfManager;
	}
	public void setEcfManager(IECFManager ecfManager) {
		this.ecfManager = ecfManager;
	}
	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}
	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}
	public ILocalSession getLocalSession() {
		return localSession;
	}
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	public List<Integer> getListaCodigo() {
		return listaCodigo;
	}

	public void setListaCodigo(List<Integer> listaCodigo) {
		this.listaCodigo = listaCodigo;
	}

	/**
	 * @return the controladorFiscal
	 */
	public static IECF getControladorFiscal() {
		return controladorFiscal;
	}

	/**
	 * @return the ecfPDV
	 */
	public static ImpressoraECF getEcfPDV() {
		return ecfPDV;
	}

	/**
	 * @return the concomitante
	 */
	@Override
	public boolean isConcomitante() {
		return concomitante;
	}

	@Override
	public boolean cancelarItemCupomFiscal(ItemValor itemValor) throws ECFException {
		return controladorFiscal.cancelItem(itemValor);
	}

	@Override
	public boolean abrirCupomFiscal() throws ECFException {
		return controladorFiscal.abrirCupom();
	}

	/**
	 * The R06 records are saved as "NC" after the driver call whatever it returned; an
	 * ECFException from the driver skips them.
	 */
	@Override
	public boolean cancelarCupomFiscal() throws ECFException {
		boolean ret = controladorFiscal.cancelarCupom();
		gerarRegistrosPafEcfR06("NC");
		return ret;
	}

	@Override
	public boolean imprimirItemCupomFiscal(ItemValor itemValor) throws ECFException {
		return controladorFiscal.imprimirItem(itemValor);
	}

	@Override
	public boolean imprimirLeituraX() throws ECFException {
		return controladorFiscal.emitirLeituraX();
	}

	@Override
	public boolean emitirLMFC(String cooInicial, String cooFinal, boolean outputFile) throws ECFException {
		return controladorFiscal.emitirMemoriaFiscalCompCRZ(cooInicial, cooFinal, outputFile);
	}

	@Override
	public boolean emitirLMFC(Calendar dataInicial, Calendar dataFinal, boolean outputFile) throws ECFException {
		return controladorFiscal.emitirMemoriaFiscalCompData(dataInicial, dataFinal, outputFile);
	}

	@Override
	public boolean emitirLMFS(String cooInicial, String cooFinal, boolean outputFile) throws ECFException {
		return controladorFiscal.emitirMemoriaFiscalSimplCRZ(cooInicial, cooFinal, outputFile);
	}

	@Override
	public boolean emitirLMFS(Calendar dataInicial, Calendar dataFinal, boolean outputFile) throws ECFException {
		return controladorFiscal.emitirMemoriaFiscalSimplData(dataInicial, dataFinal, outputFile);
	}

	@Override
	public boolean gerarArquivoMF(String cooInicial, String cooFinal) throws ECFException {
		// The last argument is true for COO ranges; the date variant below passes dd/MM/yyyy
		// strings with false.
		return controladorFiscal.gerarArquivoMF(cooInicial, cooFinal, true);
	}

	@Override
	public boolean gerarArquivoMF(Calendar dataInicial, Calendar dataFinal) throws ECFException {
		return controladorFiscal.gerarArquivoMF(sdf.format(dataInicial.getTime()),
				sdf.format(dataFinal.getTime()), false);
	}

	@Override
	public boolean gerarArquivoMFD(String cooInicial, String cooFinal) throws ECFException {
		return controladorFiscal.gerarArquivoMFD(cooInicial, cooFinal, true);
	}

	@Override
	public boolean gerarArquivoMFD(Calendar dataInicial, Calendar dataFinal) throws ECFException {
		return controladorFiscal.gerarArquivoMFD(sdf.format(dataInicial.getTime()),
				sdf.format(dataFinal.getTime()), false);
	}

	@Override
	public boolean gerarEspelhoMFD(String cooInicial, String cooFinal) throws ECFException {
		return controladorFiscal.gerarEspelhoMFD(cooInicial, cooFinal, true);
	}

	@Override
	public boolean gerarEspelhoMFD(Calendar dataInicial, Calendar dataFinal) throws ECFException {
		return controladorFiscal.gerarEspelhoMFD(sdf.format(dataInicial.getTime()),
				sdf.format(dataFinal.getTime()), false);
	}

	@Override
	public boolean emitirReducaoZ() throws ECFException {
		// The reduction is stamped with the current date and time.
		Calendar c = Calendar.getInstance(new Locale("pt", "BR"));
		c.setTime(new Date());
		String hora;
		String data;
		// Only the driver class tested here gets the separated formats; every other driver gets
		// the compact ones.
		if (controladorFiscal instanceof ControladorFiscalBematech) {
			// The Bematech driver gets separated "HH:mm:ss" and "dd/MM/yyyy"; other drivers get
			// compact "HHmmss" and "ddMMyy".
			SimpleDateFormat sdfHoras = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy");
			hora = sdfHoras.format(c.getTime());
			data = sdfData.format(c.getTime());
		} else {
			SimpleDateFormat sdfHoras = new SimpleDateFormat("HHmmss");
			SimpleDateFormat sdfData = new SimpleDateFormat("ddMMyy");
			hora = sdfHoras.format(c.getTime());
			data = sdfData.format(c.getTime());
		}
		// The ECF information is fetched before the reduction runs; its gross daily sales go into
		// the R02 record.
		ImpressoraECF impressoraECF = controladorFiscal.getInformacaoECF();
		boolean ret = controladorFiscal.emitirReducaoZ(data, hora);
		// The records are saved whether or not the reduction succeeded. Failures inside are
		// printed and reported as a failed reduction.
		boolean registrosSalvos = gerarRegistrosPafEcfR02ER03(impressoraECF);
		return ret && registrosSalvos;
	}
	
	/**
	 * Saves the driver's R02 and then each of its R03 records, stamping them with ecfPDV and one
	 * insertion date. Any exception is printed and returns false; an R02 saved before the failure
	 * stays saved.
	 */
	private boolean gerarRegistrosPafEcfR02ER03(ImpressoraECF impressoraECF) {
		try {
			PafEcfRegistro pafEcfReg = controladorFiscal.obterPafEcfRegistro();
			// A driver that gives no records has nothing to save.
			if (pafEcfReg == null) return true;
			PafEcfR02 pafEcfR02 = pafEcfReg.getPafEcfR02();
			pafEcfR02.setEcf(ecfPDV);
			// The insertion date is the R02 movement date cut to midnight; the same Calendar
			// object is shared by the R02 and all its R03s.
			Calendar cal = DateUtils.truncate(pafEcfR02.getDataMovimento(),Calendar.DATE);
			pafEcfR02.setVendaBrutaDiaria(impressoraECF.getVendaBrutaDiaria());
			pafEcfR02.setDataInsercao(cal);	
			// ISSQN is always written as "N" for these records.
			pafEcfR02.setParamIssqn("N");
			ecfManager.salvarR02(pafEcfR02);

			for (PafEcfR03 pafEcfR03 : pafEcfReg.getListpafEcfR03()) {
				pafEcfR03.setEcf(ecfPDV);
				pafEcfR03.setDataInsercao(cal);
				ecfManager.salvarR03(pafEcfR03);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Saves the cupom's R05 per item, then its R04. A record not kept, or any failure, returns false; what was
	 * saved before it remains.
	 */
	@Override
	public boolean gerarRegistrosPafEcfR04ER05(Valor comprovante) {
		try {
			PafEcfR04 pafEcfR04 = null;
			PafEcfR05 pafEcfR05 = null;
			BigDecimal subTotal = BigDecimal.ZERO;
			// Records of this cupom carry today's date at midnight as their insertion date.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal = DateUtils.truncate(cal, Calendar.DATE);

			// Cancelled items are in this list too and get an R05 flagged "S".
			for(ItemValor item : comprovante.getAllItemsValor()) {
				pafEcfR05 = new PafEcfR05();
				pafEcfR05.setEcf(ecfPDV);
				pafEcfR05.setDataInsercao(cal);

				String numeroCaixa = ecfPDV.getNumeroCaixa();
				// A null box number becomes "0". A non-numeric one makes parseLong throw, which
				// fails the method.
				if(numeroCaixa == null) numeroCaixa = "0";
				pafEcfR05.setNumeroUsuario(Long.parseLong(numeroCaixa));
				pafEcfR05.setCoo(comprovante.getEmissorCupomFiscal().getCoo());
				pafEcfR05.setCcf_cvc_cbp(comprovante.getEmissorCupomFiscal().getCcf());
				// The item number is the item's occurrence number in the cupom.
				pafEcfR05.setNumeroItem(item.getNumeroOcurrencia().longValue());
				pafEcfR05.setCodigoProdutoOuServico(item.getProducto().getId().toString());
				pafEcfR05.setDescricaoProdutoOuServico(item.getNombreCortoImprimible());
				// longValue drops any fraction, so a quantity of 1.5 is stored as 1, matching the
				// zero quantity decimals set below.
				pafEcfR05.setQuantidadeComercializada(item.getCantidad().longValue());
				pafEcfR05.setUnidade(item.getProducto().getUnidadDeMedida() == null ? "" : item.getProducto().getUnidadDeMedida());
				pafEcfR05.setValorUnitario(item.getPrecioUnitario());
				pafEcfR05.setDescontoSobreItem(item.getDescuento());
				pafEcfR05.setAcrescimoSobreItem(BigDecimal.ZERO);
				// The net value is the item total less its discount, e.g. 10.00 - 1.50 = 8.50.
				pafEcfR05.setValorTotalLiquido(item.getTotalItem().subtract(item.getDescuento()));
				pafEcfR05.setTotalizadorParcial("");
				if(item.getEstadoItemValor() == EstadoItemValor.CANCELADO) {
					pafEcfR05.setIndicadorCancelamento("S");
					// A cancelled item records its whole quantity and its total before discount as
					// cancelled.
					pafEcfR05.setQuantidadeCancelada(item.getCantidad().longValue());
					pafEcfR05.setValorCancelado(item.getTotalItem());
				} else {
					pafEcfR05.setIndicadorCancelamento("N");
					pafEcfR05.setQuantidadeCancelada(0L);
					pafEcfR05.setValorCancelado(BigDecimal.ZERO);
				}
				pafEcfR05.setCancDeAcrescimoNoItem(BigDecimal.ZERO);
				pafEcfR05.setIat(item.getProducto().getIat());
				pafEcfR05.setIppt(item.getProducto().getIppt());
				pafEcfR05.setCasasDecimaisDaQntd(0L);
				pafEcfR05.setCasasDecimaisDeValorUnitario(2L);
				// subTotal sums the net value of the items sold, as the cupom's subtotal does.
				if (item.getEstadoItemValor() != EstadoItemValor.CANCELADO)
					subTotal = subTotal.add(item.getTotalItem().subtract(item.getDescuento()));
				// Each R05 is saved before the next item is read, so an earlier failure leaves the
				// later items unsaved.
				if (!ecfManager.salvarR05(pafEcfR05)) return false;
			}

			// The R04 is built only after every item's R05 has been saved.
			pafEcfR04 = new PafEcfR04();
			pafEcfR04.setEcf(ecfPDV);
			pafEcfR04.setDataInsercao(cal);
			String numeroCaixa = ecfPDV.getNumeroCaixa();
			if(numeroCaixa == null) numeroCaixa = "0";
			pafEcfR04.setNumeroUsuario(Long.parseLong(numeroCaixa));
			pafEcfR04.setCcf_cvc_cbp(comprovante.getEmissorCupomFiscal().getCcf());
			pafEcfR04.setCoo(comprovante.getEmissorCupomFiscal().getCoo());
			Calendar inicioEmissao = Calendar.getInstance();
			// The emission start is the cupom's creation time, copied into a new Calendar.
			inicioEmissao.setTime(comprovante.getFechaCreacion().getTime());
			pafEcfR04.setDataInicioEmissao(inicioEmissao);
			pafEcfR04.setSubTotalDocumento(subTotal);
			// the discount totalized on the cupom (its subtotal less what was paid), in value (V)
			BigDecimal desconto = subTotal.subtract(comprovante.getMontoPrincipal());
			pafEcfR04.setDescontoSobreSubtotal(desconto);
			// With a subtotal of 8.50 and 8.00 paid the discount is 0.50 and the flag "V"; a zero
			// or negative difference is still stored, with an empty flag.
			pafEcfR04.setIndicadorTipoDescSobreSubtotal(desconto.signum() > 0 ? "V" : "");
			pafEcfR04.setAcrescimoSobreSubtotal(BigDecimal.ZERO);
			pafEcfR04.setIndicadorTipoAcrescimoSobreSubtotal("");
			pafEcfR04.setValorTotalLiquido(comprovante.getMontoPrincipal());
			pafEcfR04.setIndicadorCancelamento("");
			pafEcfR04.setCancelamentoAcrescimoSubtotal(BigDecimal.ZERO);
			pafEcfR04.setOrdemAplicacaoDescAcrescimo("");
			Entidad entidad = comprovante.getEntidadHeavy();
			// An entity that is not a Cliente throws ClassCastException. A null entity fails at
			// getNombre. Either way R04 is not saved and false is returned.
			Cliente cliente = (Cliente)entidad;
			pafEcfR04.setNomeAdquirente(cliente.getNombre());

			// The CPF/CNPJ must be digits only, or parseLong throws and R04 is not saved. A null or
			// empty value is stored as 0.
			if(cliente.getCuit() != null && !"".equals(cliente.getCuit())){
				pafEcfR04.setCpf_cnpj_Adquirente(Long.parseLong(cliente.getCuit()));
			}
			else{
				pafEcfR04.setCpf_cnpj_Adquirente(0L);
			}

			return ecfManager.salvarR04(pafEcfR04);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stamps each R06 the driver reports with ecfPDV, today's date and the given name, and clears
	 * GRG unless the name is "RG" and CDC unless it is "CC". Failures are printed and swallowed
	 * and save results are not checked, so callers' return values never reflect them.
	 */
	public void gerarRegistrosPafEcfR06(String denominacao) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal = DateUtils.truncate(cal, Calendar.DATE);

			PafEcfRegistro pafEcfReg = controladorFiscal.obterPafEcfRegistro();
			if (pafEcfReg != null && pafEcfReg.getListPafEcfR06() != null) {

				for (PafEcfR06 r06 : pafEcfReg.getListPafEcfR06()) {
					r06.setEcf(ecfPDV);
					r06.setDataInsercao(cal);
					r06.setDenominacao(denominacao);
					if (!"RG".equals(denominacao))
						r06.setGrg("");
					if (!"CC".equals(denominacao))
						r06.setCdc("");
					ecfManager.salvarR06(r06);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Saves an R07 per payment the driver reports; a record not kept, or any failure, returns false. */
	@Override
	public boolean gerarRegistrosPafEcfR07(List<OperacionValorAdapter> operacionesValorAdapter, Valor comprovante) {
		try {
			PafEcfR07 pafEcfR07 = null;
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal = DateUtils.truncate(cal, Calendar.DATE);
			PafEcfRegistro pafEcfReg = controladorFiscal.obterPafEcfRegistro();

			// No registry, or no R07 list, returns true with nothing saved.
			if (pafEcfReg != null && pafEcfReg.getListPafEcfR07() != null) {
				// Only the payment method and amount come from the driver's R07; COO and CCF come
				// from the cupom, and GNF, reversal flag and reversed value are fixed.
				for (PafEcfR07 ecfR07 : pafEcfReg.getListPafEcfR07()) {
					pafEcfR07 = new PafEcfR07();
					pafEcfR07.setEcf(ecfPDV);
					pafEcfR07.setDataInsercao(cal);
					String numeroCaixa = ecfPDV.getNumeroCaixa();
					if(numeroCaixa == null) numeroCaixa = "0";
					pafEcfR07.setNumeroUsuario(Long.parseLong(numeroCaixa));
					pafEcfR07.setCoo(comprovante.getEmissorCupomFiscal().getCoo());
					pafEcfR07.setCcf(comprovante.getEmissorCupomFiscal().getCcf());

					pafEcfR07.setGnf("0");

					pafEcfR07.setMeioPagamento(ecfR07.getMeioPagamento());
					pafEcfR07.setValorPago(ecfR07.getValorPago());
					pafEcfR07.setIndicadorEstorno("N");
					pafEcfR07.setValorEstornado(BigDecimal.ZERO);
					if (!ecfManager.salvarR07(pafEcfR07)) return false;
				}

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns the operation types in the order of the given ids, skipping ids that findByIds did
	 * not return. For ids [5, 2, 9] with types 2 and 5 found, the result is [5, 2].
	 */
	public List<TipoOperacion> getTiposOperaciones(List<Long> idsTiposOperaciones) {
		List<TipoOperacion> list = new ArrayList<TipoOperacion>();
		List<TipoOperacion> tempTipoOperaciones = coreManager.getOperacionManager().getTipoOperacionManager().findByIds(idsTiposOperaciones, "id");
		for (Long codigoTipoOperacion : idsTiposOperaciones) {
			TipoOperacion tipoOperacion = null;
			for (TipoOperacion tempTipoOperacion : tempTipoOperaciones) {
				if (codigoTipoOperacion.equals(tempTipoOperacion.getId())) {
					tipoOperacion = tempTipoOperacion;
					// Removing a match means a repeated id is only matched once, unless findByIds
					// returned it twice; the break right after stops the loop before the iterator
					// is used again.
					tempTipoOperaciones.remove(tempTipoOperacion);
					break;
				}
			}
			if (tipoOperacion != null)
				list.add(tipoOperacion);
		}
		return list;
	}

	@Override
	public boolean emitirIdentificacaoPAFECF() throws Exception, ECFException {
		// The R06 records are saved as "RG" after the driver call, whatever its result.
		boolean ret = controladorFiscal.emitirIdentificacaoPAF(IdentificacaoPAFECF.getInstance(), getEcfManager().getEcfsAtivas());
		gerarRegistrosPafEcfR06("RG");
		return ret;
	}

	@Override
	public boolean totalizarCupom(String tipoDesconto, BigDecimal valorDesconto) throws ECFException {
		return controladorFiscal.totalizarCupom(tipoDesconto, valorDesconto);
	}

	@Override
	public boolean gerarParametrosPAFECF(String texto) throws ECFException {
		// Prints a fixed parameters report of fixed-width lines through the driver; its text comes
		// from the literal below.
		boolean ret = controladorFiscal
				.emitirConfParamsPAF("------------------------------------------------\n"
						+ "PARAMETROS DE CONFIGURACAO                      \n"
						+ "------------------------------------------------\n"
						+ "IDENTIFICACAO E CARACTERISTICAS                 \n"
						+ "DO PROGRAMA APLICATIVO FISCAL                   \n"
						+ "                                                \n"
						+ "TODAS AS PARAMETRIZACOES RELACIONADAS NESTE RELA\n"
						+ "TORIO SAO DE CONFIGURACAO INACESSIVEL AO USUARIO\n"
						+ "DO PAF-ECF                                      \n"
						+ "NÃO É DOCUMENTO FISCAL                          \n"
						+ "                                                \n"
						+ "A ATIVACAO OU NAO DESTES PARAMETROS E DETERMINA_\n"
						+ "DA PELA UNIDADE FEDERADA E SOMENTE PODE SER FEI_\n"
						+ "TA PELA INTERVENCAO DA EMPRESA DESENVOLVEDORA DO\n"
						+ "PAF ECF                                         \n"
						+ "                                                \n"
						+ "------------------------------------------------\n"
						+ "Nome Comercial..................: TOUCH AND SALE\n"
						+ "Versao.............................: 1.0        \n"
						+ "Linguagem de Programação...........: JAVA       \n"
						+ "Gerenciador de Banco de Dados.......: Postgresql\n"
						+ "------------------------------------------------\n"
						+ "FUNCIONALIDADES                                 \n"
						+ "------------------------------------------------\n"
						+ "Tipo de Funcionamento..............: Em Rede    \n"
						+ "Tipo de Desenvolvimento........: Comercializavel\n"
						+ "Integracao do PAF-ECF..............: Retaguarda \n"
						+ "------------------------------------------------\n"
						+ "PARAMETROS PARA NAO CONCOMITANCIA               \n"
						+ "------------------------------------------------\n"
						+ "Pre-Venda...................................:SIM\n"
						+ "DAV Por ECF.................................:NAO\n"
						+ "DAV Imp.Nao Fiscal..........................:NAO\n"
						+ "DAV-OS......................................:NAO\n"
						+ "                                                \n"
						+ "------------------------------------------------\n"
						+ "A CRITERIO DA UNIDADE FEDERADA                  \n"
						+ "------------------------------------------------\n"
						+ "                                                \n"
						+ "REQUISITO IV Item 2                             \n"
						+ "REALIZAR REGISTRO DE PRE VENDA..............:SIM\n"
						+ "                                                \n"
						+ "REQUISITO IV Item 3                             \n"
						+ "EMITIR DAV IMPRESSO EM EQUIPAMENTO NAO FISCAL...\n"
						+ "............................................:NAO\n"
						+ "                                                \n"
						+ "REQUISITO IV Item 4                             \n"
						+ "EMITIR DAV IMPRESSO NO ECF COMO RELATORIO GEREN_\n"
						+ "CIAL........................................:NAO\n"
						+ "                                                \n"
						+ "REQUISITO VIII-A Item 2                         \n"
						+ "MINAS LEGAL.................................:SIM\n"
						+ "                                                \n"
						+ "REQUISITO VIII-A Item 2A                        \n"
						+ "CUPOM MANIA.................................:SIM\n"
						+ "                                                \n"
						+ "REQUISITO VIII-A Item 2B                        \n"
						+ "NOTA LEGAL..................................:SIM\n"
						+ "                                                \n"
						+ "REQUISITO XVIII Item 1 Alinea a                 \n"
						+ "CONSULTA DE PRECOS - TOTALIZACAO DOS VALORES DA \n"
						+ "LISTA DE ITENS..............................:SIM\n"
						+ "                                                \n"
						+ "REQUISITO XVIII Item 1 Alinea b                 \n"
						+ "CONSULTA DE PRECOS - TRANSFORMACAO DAS INFORMA_ \n"
						+ "COES DIGITADAS EM REGISTROS DE PRE VENDA....:NAO\n"
						+ "                                                \n"
						+ "REQUISITO XVIII Item 1 Alinea c                 \n"
						+ "CONSULTA DE PRECOS - TRANSFORMACAO DAS INFORMA_ \n"
						+ "COES DIGITADAS EM REGISTROS DE DAV..........:NAO\n"
						+ "                                                \n"
						+ "REQUISITO XXII Item 7 Alinea b                  \n"
						+ "NAO COINCIDENCIA DO GT - RECOMPOSICAO DO GT NO  \n"
						+ "ARQUIVO AUXILIAR CRIPTOGRAFADO NO CASO DE INCRE_\n"
						+ "MENTO NO CRO................................:NAO\n"
						+ "                                                \n"
						+ "REQUISITO XXXVI - A Item 1                      \n"
						+ "POSTO DE COMBUSTIVEL - IMPEDE REGISTRO DE VENDA \n"
						+ "OU EMISSAO DE CUPOM FISCAL QUANDO DETECTAR ESTO_\n"
						+ "QUE ZERO OU NEGATIVO........................:NAO\n"
						+ "                                                \n"
						+ "REQUISITO XXXIX - Item 1                        \n"
						+ "BAR, RESTAURANTE E SIMILAR - IMPRESSORA NAO FIS_\n"
						+ "CAL                                             \n"
						+ "INSTALADA NOS AMBIENTES DE PRODUCAO.........:NAO\n");
		gerarRegistrosPafEcfR06("RG");
		return ret;
	}

	@Override
	public void gerarRegistrosPAFECF(Calendar dataInicio, Calendar dataFinal, List<Producto> listaProduto)
			throws Exception {
		GerarArquivoRegistrosPafEcf registrosPafEcf;
		// A new file generator is built from the managers and session on every call.
		registrosPafEcf = new GerarArquivoRegistrosPafEcf(getProdutoManager(),
				getCoreManager(), ecfManager, localSession);
		registrosPafEcf.gerarArquivo(dataInicio, dataFinal, listaProduto);

	}

	@Override
	public boolean gerarRelatorioVendasPeriodo(Calendar dataInicial, Calendar dataFinal,
			EnumTipoRelatorio tipoRelatorio) throws ECFException {
		// The period is passed as two dd/MM/yyyy strings together with the report type.
		return controladorFiscal.gerarVendasPorPeriodo(sdf.format(dataInicial.getTime()),
				sdf.format(dataFinal.getTime()), tipoRelatorio);
	}

	@Override
	public boolean imprimirItensComprovante(Valor comprovante, Cliente cliente) throws ECFException {
		boolean retorno = false;
		// The parameter is read at call time, not taken from the brasil field.
		if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()) {
			ArquivoAux arquivoAux = ArquivoAux.getInstance();
			ImpressoraECF ecfCarregado = controladorFiscal.getInformacaoECF();
			// In Brazil mode the pre-venda is printed only when the loaded ECF's serial is in the
			// auxiliary file; otherwise false is returned without printing.
			if (arquivoAux.obterPorNumeroSerie(ecfCarregado.getNs()) != null) {
				retorno = controladorFiscal.imprimirPrevenda(comprovante, cliente);

				for (ItemValor itemValor : comprovante.getAllItemsValor()) {
					if (EstadoItemValor.CANCELADO.equals(itemValor.getEstadoItemValor())) {
						// Because of &&, once retorno is false no further items are cancelled on
						// the printer, and a failed pre-venda print sends no cancellations at all.
						retorno = retorno && cancelarItemCupomFiscal(itemValor);
					}
				}
				return retorno;
			}
		} else {
			retorno = controladorFiscal.imprimirPrevenda(comprovante, cliente);
		}
		return retorno;
	}

	@Override
	public boolean efetuarPagamento(FormaPagamento formaPagamento, BigDecimal valor) throws ECFException {
		return controladorFiscal.efetuarPagamento(formaPagamento, valor);
	}

	@Override
	public boolean abrirCCD(FormaPagamento formaPagamento, BigDecimal valorTotal, int quantidadeParcelas, String coo)
			throws ECFException {
		// The driver takes the instalment count before the total, the reverse of this method's
		// parameters.
		return controladorFiscal.abrirCCD(formaPagamento, quantidadeParcelas, valorTotal, coo);
	}

	@Override
	public boolean reimprimirCCD(String texto) throws ECFException{
		return controladorFiscal.reimprimirCCD(texto);
	}

	@Override
	public boolean encerrarCCD() throws ECFException {
		return controladorFiscal.encerrarCCD();
	}

	@Override
	public boolean imprimirCCD(String texto) throws ECFException {
		return controladorFiscal.imprimirTextoCCD(texto);
	}

	public static ECFController getInstance() {
		return instance;
	}

	/**
	 * The file written by gerarListaArquivosMD5 is hashed again at every close and passed to the
	 * driver with the pre-venda number and campaign.
	 */
	@Override
	public boolean encerrarCupomFiscal(String numeroPrevenda, Campanha campanha)
			throws Exception, ECFException {
		return controladorFiscal
				.encerrarCupom(UtilMD5.gerarMD5(PAFECF.ARQMD5),
						numeroPrevenda, campanha);
	}

	@Override
	public boolean gerarArquivoEstoque(List<Producto> listaProduto) {
		// Builds a stock file for the session's node, the given products and ecfPDV; any exception
		// is printed, logged and returns false.
		GerarArquivoEstoque estoque = new GerarArquivoEstoque(getProdutoManager());
		try {
			return estoque.gerarArqEstoque(localSession.getNodoSesion(), listaProduto, ecfPDV);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Writes the ECF movement file of a period: the sale point's ECF and, from the records kept of it (the Redução Z
	 * with its totalizers, the cupons with their items, the other documents), one movement per document (COO).
	 * Dates are those of the Re. PAF-ECF file; amounts are in cents.
	 */
	@Override
	public boolean emitirMovimentoECF(Calendar dataInicial, Calendar dataFinal) throws ECFException {
		// The queries run from midnight of the first day to midnight of the day after the last, so
		// the final day's records fall inside the range.
		Calendar de = DateUtils.truncate(dataInicial, Calendar.DATE);
		Calendar ate = DateUtils.truncate(dataFinal, Calendar.DATE);
		ate.add(Calendar.DATE, 1);
		SimpleDateFormat data = new SimpleDateFormat("ddMMyyyy");
		SimpleDateFormat hora = new SimpleDateFormat("HHmmss");
		SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
		try {
			ECFModel ecf = new ECFModel();
			ecf.setNumSerie(texto(ecfPDV.getNf()));
			ecf.setmFAdicional(texto(ecfPDV.getMfAdicional()));
			ecf.setTipo(texto(ecfPDV.getTipoECF()));
			ecf.setMarca(texto(ecfPDV.getMarcaECF()));
			ecf.setModelo(texto(ecfPDV.getModeloECF()));
			ecf.setVersaoMF(texto(ecfPDV.getVsb()));
			// Padding to 14 characters lets both substrings succeed: the first 8 characters are
			// the date and the next 6 the time, and a missing value gives blanks.
			String swBasico = StringUtils.rightPad(texto(ecfPDV.getDataHoraSWBasico()), 14);
			ecf.setDataMF(swBasico.substring(0, 8));
			ecf.setHoraMF(swBasico.substring(8, 14));
			ecf.setIdentificador(texto(ecfPDV.getNumeroCaixa()));
			ConfigECFModel config = new ConfigECFModel();
			config.setPafECFs(Arrays.asList(ecf));
			config.setEcfFarmacia(ArquivoAux.getInstance().getFarmacia());
			config.setMd5PAF(UtilMD5.gerarMD5(PAFECF.ARQMD5));
			config.setDataInicial(dia.format(de.getTime()));
			// The file's final date is the day asked for, not the extended query limit.
			config.setDataFinal(dia.format(dataFinal.getTime()));

			// A TreeMap keyed by the numeric COO writes the movements in ascending COO order.
			Map<Long, MovimentoECF> movimentos = new TreeMap<Long, MovimentoECF>();
			// All R03s are fetched once and then matched to each R02 of the same ECF by equal CRZ.
			List<PafEcfR03> r03s = ecfManager.consultarR03(de, ate);
			for (PafEcfR02 r02 : ecfManager.consultarR02(de, ate)) {
				if (!doEcfPDV(r02.getEcf())) continue;
				MovimentoECF movimento = movimento(movimentos, r02.getCoo());
				movimento.setDataMov(data.format(r02.getDataMovimento().getTime()));
				movimento.setHoraMov(hora.format(r02.getHoraEmissao().getTime()));
				movimento.setIssqn(texto(r02.getParamIssqn()));
				ReducaoZ reducaoZ = new ReducaoZ();
				reducaoZ.setMovimentoECF(movimento);
				reducaoZ.setCrz(texto(r02.getCrz()));
				reducaoZ.setCro(texto(r02.getCro()));
				reducaoZ.setVendaBruta(texto(r02.getVendaBrutaDiaria()));
				reducaoZ.setTotalizadores(new ArrayList<Totalizador>());
				BigDecimal naoFiscal = BigDecimal.ZERO;
				for (PafEcfR03 r03 : r03s) {
					if (!doEcfPDV(r03.getEcf()) || !r02.getCrz().equals(r03.getCrz())) continue;
					// Sangria and suprimento make the one OPNF line that closes the reduction's totalizers.
					if ("OPNF".equals(r03.getTotalizadorParcial())) {
						naoFiscal = naoFiscal.add(r03.getValorAcumulado());
					} else {
						Totalizador totalizador = new Totalizador();
						totalizador.setCodigo(r03.getTotalizadorParcial());
						totalizador.setValor(texto(r03.getValorAcumulado()));
						reducaoZ.getTotalizadores().add(totalizador);
					}
				}
				// With no OPNF line the non-fiscal total is zero, written in cents.
				reducaoZ.setTotalizadorNF(texto(naoFiscal));
				movimento.getListaReducaoZ().add(reducaoZ);
			}
			// R04s are read before R05s, so each sale exists when its items are attached.
			for (PafEcfR04 r04 : ecfManager.consultarR04(de, ate)) {
				if (!doEcfPDV(r04.getEcf())) continue;
				VendaModel venda = new VendaModel();
				venda.setCcf(r04.getCcf_cvc_cbp());
				venda.setDataIni(data.format(r04.getDataInicioEmissao().getTime()));
				venda.setSubTotal(texto(r04.getSubTotalDocumento()));
				venda.setDescSubtotal(texto(r04.getDescontoSobreSubtotal()));
				venda.setTipoDesc(texto(r04.getIndicadorTipoDescSobreSubtotal()));
				venda.setAcresSubTotal(texto(r04.getAcrescimoSobreSubtotal()));
				venda.setTipoAcresSubTotal(texto(r04.getIndicadorTipoAcrescimoSobreSubtotal()));
				venda.setTotalLiquido(texto(r04.getValorTotalLiquido()));
				venda.setIndCancelamento(texto(r04.getIndicadorCancelamento()));
				venda.setCancAcrescimoSubTotal(texto(r04.getCancelamentoAcrescimoSubtotal()));
				venda.setOrdemDescAcresc(texto(r04.getOrdemAplicacaoDescAcrescimo()));
				venda.setNomeAdquirinte(texto(r04.getNomeAdquirente()));
				venda.setCpfCnpj(texto(r04.getCpf_cnpj_Adquirente()));
				venda.setItems(new ArrayList<ItemModel>());
				movimento(movimentos, r04.getCoo()).getVendas().add(venda);
			}
			for (PafEcfR05 r05 : ecfManager.consultarR05(de, ate)) {
				if (!doEcfPDV(r05.getEcf())) continue;
				ItemModel item = new ItemModel();
				item.setNumero(texto(r05.getNumeroItem()));
				item.setCodigo(texto(r05.getCodigoProdutoOuServico()));
				item.setDescricao(texto(r05.getDescricaoProdutoOuServico()));
				item.setQuantidade(texto(r05.getQuantidadeComercializada()));
				item.setUnidade(texto(r05.getUnidade()));
				item.setValorUnit(texto(r05.getValorUnitario()));
				item.setDesconto(texto(r05.getDescontoSobreItem()));
				item.setAcrescimo(texto(r05.getAcrescimoSobreItem()));
				item.setValorTotalLiquido(texto(r05.getValorTotalLiquido()));
				item.setTotalizadorParcial(texto(r05.getTotalizadorParcial()));
				item.setIndicadorCanc(texto(r05.getIndicadorCancelamento()));
				item.setQuantidadeCanc(texto(r05.getQuantidadeCancelada()));
				item.setValorCanc(texto(r05.getValorCancelado()));
				item.setCancAcrescimo(texto(r05.getCancDeAcrescimoNoItem()));
				item.setIndicadorAT(texto(r05.getIat()));
				item.setIndicadorPPT(texto(r05.getIppt()));
				item.setCasasQuant(texto(r05.getCasasDecimaisDaQntd()));
				item.setCasasValorUnit(texto(r05.getCasasDecimaisDeValorUnitario()));
				// An item joins every sale of its COO whose CCF equals its own; with no such sale
				// it is dropped, though its COO still gets a movement.
				for (VendaModel venda : movimento(movimentos, r05.getCoo()).getVendas()) {
					if (venda.getCcf().equals(r05.getCcf_cvc_cbp())) venda.getItems().add(item);
				}
			}
			for (PafEcfR06 r06 : ecfManager.consultarR06(de, ate)) {
				if (!doEcfPDV(r06.getEcf())) continue;
				OperacaoNF operacao = new OperacaoNF();
				operacao.setGnf(texto(r06.getGnf()));
				operacao.setCrg(texto(r06.getGrg()));
				operacao.setCdc(texto(r06.getCdc()));
				operacao.setNome(texto(r06.getDenominacao()));
				operacao.setDataEmi(data.format(r06.getDataFinalEmissao().getTime()));
				operacao.setHoraEmi(hora.format(r06.getHoraFinalEmissao().getTime()));
				// Non-fiscal documents are listed under the movement of their own COO.
				movimento(movimentos, r06.getCoo()).getListaOperacoes().add(operacao);
			}
			// The movements go to the file generator in COO order; its result is the method's
			// result.
			return new GerarArquivoMovECF().gerarMovECF(config, new ArrayList<MovimentoECF>(movimentos.values()));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return false;
		}
	}

	/** Whether a record was kept of the sale point's ECF, the one the movement file names. */
	private static boolean doEcfPDV(ImpressoraECF ecf) {
		return ecf != null && ecfPDV.getId().equals(ecf.getId());
	}

	/** The period's movement of a document (COO), made on its first record. */
	private static MovimentoECF movimento(Map<Long, MovimentoECF> movimentos, Object coo) {
		// The COO is trimmed and parsed, so " 123" becomes key 123 and text "000123"; a
		// non-numeric COO throws and the caller returns false.
		Long numero = Long.valueOf(coo.toString().trim());
		if (!movimentos.containsKey(numero)) {
			MovimentoECF movimento = new MovimentoECF();
			movimento.setCoo(String.format("%06d", numero));
			movimento.setListaReducaoZ(new ArrayList<ReducaoZ>());
			movimento.setVendas(new ArrayList<VendaModel>());
			movimento.setListaOperacoes(new ArrayList<OperacaoNF>());
			movimentos.put(numero, movimento);
		}
		return movimentos.get(numero);
	}

	/** A record's value as the movement file writes it: an amount in cents, nothing for no value. */
	private static String texto(Object valor) {
		if (valor instanceof BigDecimal) {
			return PafEcfRegistros.tratarBigDecimal((BigDecimal) valor).toString();
		}
		// Any other value is written with toString.
		return valor == null ? "" : valor.toString();
	}

	public IProductoManager getProdutoManager() {
		return produtoManager;
	}

	public void setProdutoManager(IProductoManager produtoManager) {
		this.produtoManager = produtoManager;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	@Override
	public boolean isRZMovimentoAtualEmitida() throws ECFException {
		EstadoECF.Estado rzMovimentoAtual = null;
		try {
			rzMovimentoAtual = getEstadoECF(EstadoECF.TipoEstadoECF.RZ_ATUAL_EMITIDA);
		} catch (ECFException ecfException) {
			// An ECFException is passed on unchanged.
			throw ecfException;
		}
		return rzMovimentoAtual.isAtivo();
	}

	@Override
	public boolean isRZMovimentoAnteriorPendente() throws ECFException {
		EstadoECF.Estado rzMovimentoAnterior = null;
		try {
			rzMovimentoAnterior = getEstadoECF(EstadoECF.TipoEstadoECF.RZ_DIA_ANTERIOR_PENDENTE);
		} catch (ECFException ecfException) {
			throw ecfException;
		}
		return rzMovimentoAnterior.isAtivo();
	}

	@Override
	public boolean possuiDocumentoAberto() throws ECFException {
		EstadoECF.Estado documentoAberto = null;
		try {
			documentoAberto = getEstadoECF(EstadoECF.TipoEstadoECF.ALGUM_DOCUMENTO_ABERTO);
		} catch (ECFException ecfException) {
			throw ecfException;
		}
		return documentoAberto.isAtivo();
	}

	@Override
	public boolean isDiaFiscalAberto() throws ECFException {
		// Returns true without asking the driver.
		return true;
	}

	@Override
	public ImpressoraECF getInformacaoECF() {
		// Asks the driver each time, so the answer reflects the printer rather than ecfPDV.
		return controladorFiscal.getInformacaoECF();
	}
}
