/*
 * Reads and writes the fixed-width text files exchanged with the DDS drug wholesaler over SFTP,
 * one visit overload per file kind. Stock and stock-movement files become an inventory Valor, and
 * then a web-service call replaces the node's stock with it. Remito files become an emitted remito
 * operation for the node whose DDS client code matches. Distribution-order response files update
 * the matching budget's observations and state. Purchase and distribution orders are written out
 * from a Valor. Product lookup by barcode or DDS material, the nodosPorEntidad mapping between
 * nodes and DDS client codes, and the error-backup directory are shared by all these paths.
 */
package com.brinovik.ftpos.sftpdds.file.visitor.impl;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.PedidoJS;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.sftpdds.file.impl.MaterialsFile;
import com.brinovik.ftpos.sftpdds.file.impl.PendingDistributionOrderFile;
import com.brinovik.ftpos.sftpdds.file.impl.PickingFile;
import com.brinovik.ftpos.sftpdds.file.impl.PurchaseOrderFile;
import com.brinovik.ftpos.sftpdds.file.impl.RemitFile;
import com.brinovik.ftpos.sftpdds.file.impl.StockFile;
import com.brinovik.ftpos.sftpdds.file.impl.StockMovementsFile;
import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;
import com.brinovik.ftpos.sftpdds.manager.IDrogueriaDelSudSftpManager;
import com.brinovik.ftpos.sftpdds.util.EstadoDetalleDDSPedidoDistribucionRespuestaEnum;
import com.brinovik.ftpos.sftpdds.util.FileDDSMovimientoStockRow;
import com.brinovik.ftpos.sftpdds.util.FileDDSOrdenCompra;
import com.brinovik.ftpos.sftpdds.util.FileDDSPedidoDistribucion;
import com.brinovik.ftpos.sftpdds.util.FileDDSStockRow;
import com.brinovik.ftpos.sftpdds.util.MovimientoCodigoDDSEnum;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoHeader;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionfile.FileDDSPedidoRow;
import com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile.FileDDSPedidoDistribucionRespuestaRow;
import com.brinovik.ftpos.sftpdds.util.remitoFile.FileDDSRemitoRow;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftpos.web.service.client.impl.InventarioWSClient;
import com.brinovik.ftpos.web.service.client.impl.PedidoWSClient;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.symmetric.manager.ISymmetricManager;
import com.brinovik.util.Profiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Each visit overload takes the File from its element, and a null file counts as nothing to do and
 * yields true. The boolean results come from the private readers and writers below, and several of
 * those report true even when a later step, such as a web-service call, fails.
 */
public class SftpDdsFileVisitor implements ISftpDdsFileVisitor {

	private final ICoreManager coreManager;
	private final ILocalSession localSession;
	private final ISymmetricManager symmetricManager;
	/**
	 * Used here only to get the directory where the readers and writers store their error and
	 * progress report files.
	 */
	private final IDrogueriaDelSudSftpManager drogueriaDelSudSftp;
	private final IPedidoActivoManager pedidoActivoManager;
	protected final Logger logger = Logger.getLogger(getClass());
	/**
	 * Maps nodes to DDS client codes in both directions: the distribution-order writer looks up a
	 * node id to get a numeric code, and the remito reader looks up a five-character code to get a
	 * node.
	 */
	private final List<NodoPorEntidad> nodosPorEntidad;
	boolean isTestingMode;
	
	public SftpDdsFileVisitor(ICoreManager coreManager,ILocalSession localSession,ISymmetricManager symmetricManager,
			IPedidoActivoManager pedidoActivoManager,IDrogueriaDelSudSftpManager drogueriaDelSudSftp,List<NodoPorEntidad> nodosPorEntidad){
		
		this.coreManager = coreManager;
		this.localSession = localSession;
		this.drogueriaDelSudSftp = drogueriaDelSudSftp;
		this.symmetricManager = symmetricManager;
		this.pedidoActivoManager = pedidoActivoManager;
		this.nodosPorEntidad = nodosPorEntidad;
		// Boolean.valueOf accepts "true" in any letter case; an absent property falls back to
		// "false" and leaves test mode off.
		this.isTestingMode = Boolean.valueOf(System.getProperties().getProperty("enabledTestModeDDS","false"));
	}
	

	@Override
	public boolean visitForReading(MaterialsFile materialsElem) {
		// The materials file is reported as processed without being read.
		return true;
	}


	@Override
	public boolean visitForReading(StockFile stockElem) {
		boolean processedSuccessfully = true;
		
		File file = stockElem.getFile();
		logger.info("Se comienza la lectura del archivo de: " + stockElem.getFilename());
		if (file != null) {
			// The result is always true, because readFileDDSStock returns true on every path.
			// Problems show only in the logs and in the backup report files.
			processedSuccessfully = this.readFileDDSStock(file);
		}
		return processedSuccessfully;
	}


	@Override
	public boolean visitForReading(StockMovementsFile stockMovementsElem) {
		boolean processedSuccessfully = true;
		File file = stockMovementsElem.getFile();
		logger.info("Se comienza la lectura del archivo: " + stockMovementsElem.getFilename());
		if (file != null) {
			// The result is false only when the movements file could not be read, no inventory id
			// was produced, or the stock-replacement web service failed.
			processedSuccessfully = this.readFileDDSMovimientoStock(file);
		}
		return processedSuccessfully;
	}


	@Override
	public boolean visitForReading(RemitFile remitElem) {
		boolean processedSuccessfully = true;
		File file = remitElem.getFile();
		if (file != null) {
			// The result is false when reading fails, no node matches the client code, or the
			// remito operation cannot be created.
			processedSuccessfully = readRemitoFile(file);
		}
		return processedSuccessfully;
	}


	@Override
	public boolean visitForReading(PendingDistributionOrderFile pendingDistrOrderElem) {
		boolean processedSuccessfully = true;
		File file = pendingDistrOrderElem.getFile();
		logger.info("Se comienza la lectura del archivo: " +pendingDistrOrderElem.getFilename());
		if (file != null) {
			// The result is false when no budget matches the id in the file name, when reading
			// fails, or when saving the budget fails.
			processedSuccessfully = readPendingDistributionOrderFile(file);
		}
		return processedSuccessfully;
	}


	@Override
	public boolean visitForReading(PurchaseOrderFile purchaseOrderElem) {
		// Purchase-order files are reported as processed without being read.
		return true;
	}


	@Override
	public boolean visitForReading(PickingFile pickingFile) {
		// Picking files are reported as processed without being read.
		return true;
	}


	@Override
	public boolean visitForWriting(PendingDistributionOrderFile pendingDistrOrderElem) {
		boolean processedSuccessfully = true;
		File file = pendingDistrOrderElem.getFile();
		 
		logger.info("Se comienza la escritura de la transferencia");
		// The output path is the element's directory joined with its file name and extension. The
		// element's File is passed along too, but only its name is used, to name the error backup
		// file.
		if (writeFileDDSPedidoDistribucion(file, pendingDistrOrderElem.getValor(),
				pendingDistrOrderElem.getDirectoryForFile()+File.separator+pendingDistrOrderElem.getFilenameWithExtension())) {
			
			// Taking the budget runs only after the file was written successfully. An exception
			// here is printed and the visit still returns true, so the written file stays in
			// place.
			try {
				coreManager.getOperacionManager().crearOperacionTomarPresupuesto((Presupuesto)pendingDistrOrderElem.getValor());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			processedSuccessfully = true;
		} else {
			processedSuccessfully =  false;
		}
		return processedSuccessfully;
	}


	@Override
	public boolean visitForWriting(PurchaseOrderFile purchaseOrderElem) {
		boolean processedSuccessfully = true;
		File file = purchaseOrderElem.getFile();
		
		logger.info("Se comienza la escritura de la transferencia");
		// The order is written first, and only on success is it stored as an active order. A
		// failure there is printed and does not change the true result.
		if (writeFileDDSOrdenCompra(file, purchaseOrderElem.getValor(),
				purchaseOrderElem.getDirectoryForFile()+File.separator+purchaseOrderElem.getFilenameWithExtension())) {
			
			try {
				pedidoActivoManager.guardarPedidoActivo((Pedido) purchaseOrderElem.getValor(), null, null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			processedSuccessfully = true;
		} else {
			processedSuccessfully =  false;
		}
		return processedSuccessfully;
	}
	
	
	/**
	 * Reads a DDS stock snapshot and merges it into one ItemValor per product. It keeps only the
	 * products whose DDS quantity differs from the current stock, turns them into an inventory,
	 * and asks the web service to replace the node's stock with it. Rows with unknown or ambiguous
	 * products are written to report files instead.
	 */
	private Boolean readFileDDSStock(File archivo) {
    	String task = Profiler.start("Procesando el archivo de Stock DDS");
    	
    	Calendar inicio = Calendar.getInstance();
		Calendar fin   = null ;
		
		String path = drogueriaDelSudSftp.getDirectoryForErrorsFilesBackup()+File.separator; // Path para guardar archivos
		// The report names use the second underscore-separated token of the file name; for example
		// "STOCK_ABC.txt" gives "ABC.txt". A name with no underscore throws before any reading
		// starts.
		String nombreArchivo = archivo.getName().split("_")[1] ;
		
    	List<ItemValor> itemsValores = null;
    	
    	String observacionItemDuplicadosDDS = "";
    	
    	try {
    		// The progress marker is written first with only the start time, since fin is still
    		// null. It is rewritten with both times after the inventory is replaced.
    		guardarInicioYFinStock( inicio , fin, path+"STOCK_PROCESANDO_"+nombreArchivo); // Guarda el inicio y fin del procesamiento de stock
    		
    		logger.debug("Procesando archivo " +  archivo.getName());
    		FileReader file = new FileReader(archivo);
    		BufferedReader reader = new BufferedReader(file);
    		
    		// Listas para datos anormales
    		List <FileDDSStockRow> listaProductosNoExistenDDS = new ArrayList<FileDDSStockRow>();
    		List <Producto> listaProductosMasDeUnaOpcion      = new ArrayList<Producto>();
    		List <FileDDSStockRow> listaProductosNoExistenDDSCero= new ArrayList<FileDDSStockRow>();
    		List <Producto> listaProductosMasDeUnaOpcionCero      = new ArrayList<Producto>();
    		
    		// Lista DE ITEM VALOR PARA LOS CAMBIOS 
    		Map<Long,ItemValor> itemValoresMAP = new HashMap<>();
    		Map<Long,BigDecimal> stockActualMAP = new HashMap<>();
    		
    		// Para obtener el CODIGO BARRA, el CODIGO, la CANTIDAD
    		String line = null;
			try {
			// Reading stops at end of file or at the first empty line, so any rows after a blank
			// line are not processed.
			while ((line = reader.readLine()) != null && line.length() != 0) {
				// Only 'D' rows carry data. The 'F' trailer and lines starting with any other
				// character are ignored.
				if (line.charAt(0) == 'D') { // si es fila valida
					
					// A row too short for the fixed layout, or with non-numeric quantity or
					// material, throws an unchecked exception. Such exceptions are not caught in
					// this method and leave it after the finally closes the file.
					FileDDSStockRow productoDDS = parseoFileStock(line);				
					List<Producto> productos = busquedaProductoDDS(productoDDS.getCodigoBarras(),productoDDS.getMaterial().toString());// BUSCO SEGUN CODIGO O SEGUN CODIGO DDS
					
					if (productos.size() == 1){ // Trabaja el codigo que encuentra 
						Producto producto = productos.get(0);
						// Only the integral long value of the quantity is kept as the DDS stock
						// for the product.
						BigDecimal stockDDS = new BigDecimal(productoDDS.getCantidad().longValue());
						
	                        ItemValor itemValor = new ItemValor(); 
	                        itemValor.setProducto(producto);
	                        itemValor.setCantidad(stockDDS);
	                    
	                    ItemValor itemValorExistente = itemValoresMAP.get(producto.getId());
	                    if(itemValorExistente != null) { //Si el producto ya existe se debe sumar la cantidad 
	                    	itemValorExistente.setCantidad(itemValorExistente.getCantidad().add( itemValor.getCantidad() )); // sumo las cantidades
	                    	// Each repeated product adds one line with its material and barcode.
	                    	// These lines end up at the bottom of the inventory's observation.
	                    	observacionItemDuplicadosDDS += "Material:"+productoDDS.getMaterial()+" CodBar:"+productoDDS.getCodigoBarras()+"\n";
	                    } else {
	                    	// Every product enters the map; merged quantities equal to the current
	                    	// stock are left out of the inventory after reading.
	                    	itemValoresMAP.put(producto.getId(), itemValor);
	                    	stockActualMAP.put(producto.getId(), producto.getStockActual());
	                    }	
					}else if (productos.size() == 0){ // Guarda codigo en archivo
						
						if (productoDDS.getCantidad() ==0){ // DDS TIENE EN CERO, SI EL CLIENTE TIENE MAS QUE CERO SE DEBE AVISAR.
							listaProductosNoExistenDDSCero.add(productoDDS);							
							
						}else {							
							listaProductosNoExistenDDS.add(productoDDS);							
						}  
					}else {
						
						if (productoDDS.getCantidad() ==0){ // DDS TIENE EN CERO, SI EL CLIENTE TIENE MAS QUE CERO SE DEBE AVISAR.
							// When a code matches several products, every candidate product is
							// added to the report list, not the DDS row itself.
							listaProductosMasDeUnaOpcionCero.addAll(productos);
							
						}else {							
							listaProductosMasDeUnaOpcion.addAll(productos);							
						}						
						
					}
				}else if (line.charAt(0) == 'F') { // si es fila final
				}
			}			
			} finally {
				// Closing the FileReader in finally releases the file on both normal and
				// exceptional exits from the read loop.
				file.close();
			}
			itemsValores = new ArrayList<ItemValor>();
			// Worked case: the current stock is 5, and two DDS rows for the product carry 3 and 2.
			// The merged quantity is 5, which BigDecimalUtils.equals matches against the stock, so
			// no inventory line is produced. With rows of 3 and 4 the merged quantity is 7, and
			// that line is kept.
			for (Map.Entry<Long,ItemValor> entrada : itemValoresMAP.entrySet())
				if (!BigDecimalUtils.equals(entrada.getValue().getCantidad(), stockActualMAP.get(entrada.getKey())))
					itemsValores.add(entrada.getValue());
			
    				// Loggeo de lecturas de lineas de archivo
    		logger.debug("Fin proceso archivo "+ archivo.getName());
			
				// ES IMPORTANTE ESTA PARTE, AQUI GUARDO LOS ERRORES DE CARGA DEL ARCHIVO
			if (!listaProductosNoExistenDDS.isEmpty())
				guardarArchivoFaltas(listaProductosNoExistenDDS,path+"STOCK_FALTAS_"+nombreArchivo);
			// Up to four reports are written, one per kind of anomaly, and rows whose DDS quantity
			// is zero go to separate files. Each write replaces any earlier file with the same
			// name.
			if (!listaProductosMasDeUnaOpcion.isEmpty())	
				guardarArchivoProductos(listaProductosMasDeUnaOpcion,path+"STOCK_REPETIDOS_"+nombreArchivo);
			if (!listaProductosNoExistenDDSCero.isEmpty())
				guardarArchivoFaltas(listaProductosNoExistenDDSCero,path+"STOCK_FALTAS_CERO_DDS_"+nombreArchivo);
			if (!listaProductosMasDeUnaOpcionCero.isEmpty())
				guardarArchivoProductos(listaProductosMasDeUnaOpcionCero,path+"STOCK_REPETIDOS_CERO_DDS_"+nombreArchivo);				
        
    	} catch (IOException e) {
    		logger.error(e.toString());
    		e.printStackTrace();
    		logger.debug("ANTES DE ESTO ROMPE EL ARCHIVO DE STOCK:" + archivo.getName());
    	}
    	
		Profiler.endLog(task);
		
		try{
			// An inventory is created only when at least one product's stock actually changes;
			// otherwise nothing is sent to the web service.
			if (!itemsValores.isEmpty()) {
				
				fin = Calendar.getInstance() ;
				// The observation records the start and end times, and after them the lines for
				// duplicated DDS rows.
				String observacion = "Se actualizo correctamente el INVENTARIO\n";
				observacion += "Se comenzo a  procesar: " +DateUtils.formatDateTime(inicio)+"\n";
				observacion += "Se termino de procesar: : "+DateUtils.formatDateTime(fin)+"\n";
				
				observacion += "\n"+observacionItemDuplicadosDDS;
				
				Long idInventario = crearInventario(itemsValores,archivo.getName(),inicio,fin,observacion);
				if(idInventario != null) {
					// A false result from the stock-replacement call is only logged, and the
					// method still reports success.
					Boolean isWSOK = reemplazaInventarioWS(idInventario);
					if(!isWSOK) logger.error("SE ROMPE EL ARCHIVO EN EL LLAMADO AL WS DEVUELVE FALSE:"+archivo.getName());
					
					logger.debug("SE PROCESO CORRECTAMENTE SIN EXEPCIONES EL ARCHIVO DE STOCK:"+archivo.getName());
					guardarInicioYFinStock( inicio , fin, path+"STOCK_PROCESANDO_"+nombreArchivo); // Guarda el inicio y fin del procesamiento de stock					
					return true;
				}
				
			}
        }catch(Exception e) {
        	logger.error(e.toString());
        	e.printStackTrace();
        	logger.error("SE ROMPE EL ARCHIVO EN EL LLAMADO AL WS:"+archivo.getName());
        	return true;
        }
		
		// This point is reached when no product changed or when crearInventario returned no id,
		// and both cases are reported as success.
		logger.debug("SE PROCESO CORRECTAMENTE SIN EXEPCIONES EL ARCHIVO DE STOCK:"+archivo.getName());
	    return true;
	}
	
	/**
	 * Fixed-width layout of a stock row: column 0 holds the record type, then barcode 1–18,
	 * quantity 19–28, material 29–46 and center 47–50. Every row must be at least 51 characters
	 * long.
	 */
	private FileDDSStockRow parseoFileStock(String line) {
		
		FileDDSStockRow rowProduct = new FileDDSStockRow();
		// Posiciones para sacar los datos (posicionTipoRegistro,posicionCodigoBarras,posicionCantidad);
		int cTipoRegistro 		= 1;
        int cCodigoBarras       = 18+cTipoRegistro;
        int cCantidad           = 10+cCodigoBarras;
        int cMaterial           = 18+cCantidad;
        int cCentro             = 4+cMaterial;

        rowProduct.setTipoRegistro(line.charAt(0));
        // replaceAll removes every space, not just leading and trailing ones, so a field such as "
        // 77 91 " becomes "7791". The center field is kept as read, spaces included.
        rowProduct.setCodigoBarras(line.substring(cTipoRegistro,cCodigoBarras).replaceAll(" ", ""));
        rowProduct.setCantidad(Long.parseLong(line.substring(cCodigoBarras,cCantidad).replaceAll(" ", "")));
        rowProduct.setMaterial(Long.parseLong(line.substring(cCantidad,cMaterial).replaceAll(" ", "")));
        rowProduct.setCentro(line.substring(cMaterial,cCentro));
        
        
        return rowProduct;
	}
	
	/**
	 * Looks up enabled products by the given code for the session node using the purchase search
	 * type. It then fills them through a result built with conStock(), and the stock readers rely
	 * on getStockActual() from these products.
	 */
	private List<Producto> busquedaProductoEnBase(String codBarras) {
    	String task = Profiler.start("Cargar Producto: ");
    			
			List<Producto> productos = coreManager.getItemValorManager().getProductoManager().findEnabledByCode(codBarras,
																						coreManager.getNodoManager().getNodoSesion(),
																						null, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS.COMPRA,
																							false);

			ProductoResultado resultado = ProductoResultado.crear().conStock();
	    	coreManager.getItemValorManager().getProductoManager().fillProductos(coreManager.getNodoManager().getNodoSesion(), productos, resultado);

    	Profiler.endLog(task);
    	return productos;	
    }
	/**
	 * Resolves a DDS row to products. A barcode search comes first, and any match is returned as
	 * it is, even several. Only when the barcode finds nothing is the material used, and then only
	 * products whose enabled DDS code equals the material exactly are kept.
	 */
	private List<Producto> busquedaProductoDDS(String codBarras,String material) {

		List<Producto> productos = busquedaProductoEnBase(codBarras);
		
		if (!productos.isEmpty())
			return productos;
		
		// Material arrives as the string form of a parsed Long, so leading zeros are gone: field
		// "000000000000012345" is searched as "12345". A product whose stored DDS code keeps
		// leading zeros is therefore filtered out below.
		List<Producto> productosAux = busquedaProductoEnBase(material);

		if (!productosAux.isEmpty()){ // aqui filtro para que el material concuerde siempre con el producto encontrar
			List<Producto> productosRemove = new ArrayList<Producto>();
			for(Producto p : productosAux){
				boolean isMaterial = false;
				
				List <ProductoCodigo> codigosProducto = coreManager.getItemValorManager().getProductoManager().getCodigosHabilitados( p,
						localSession.getNodoSesion(), TipoCodigo.ID_DDS );				
				for (ProductoCodigo productoCodigo : codigosProducto) {
					if (material.equals(productoCodigo.getCodigo())){
						isMaterial = true;
					}
				}
				if (!isMaterial)
					productosRemove.add(p);

			}
			productosAux.removeAll(productosRemove);
		}
		
		
		// If no product passes the material filter, the empty barcode result is returned.
		if (!productosAux.isEmpty())
			productos = productosAux;
    				
    	return productos;	
    }
	
		
	/**
	 * Builds an inventory Valor from the items, numbers them, stores the times and observation,
	 * and saves it through the stock manager. It returns the id the Valor holds after the save
	 * attempt, and callers treat null as failure.
	 */
	private Long crearInventario(List<ItemValor> itemsValores,String codificacion,Calendar inicio,Calendar fin,String observacion) {		
		// Esto es para que vaya directo al Inventario
		long idTipoOperacion = 279;
		
		Deposito deposito = null;
	    // A deposit is looked up only when multiple deposits are in use. If none is found, the
	    // error is logged and the inventory is still created with a null deposit.
	    if (Parametro.getManagerInstance().getUsaMultiplesDepositos()){
			deposito = coreManager.getValorManager().getItemValorManager().getProductoManager().getDepositoManager().findDepositoById( localSession.getDepositoOrDefault1(), localSession.getNodoSesion() );
			if ( deposito == null ){
	           logger.error( "No se puede crear el inventario, no hay un deposito por defecto para el nodo y su configuraciones es de multiple depositos.");
			}
		}

	    Valor valor = coreManager.getOperacionManager().getStockManager().nuevoInventario(deposito);
	    // Occurrence numbers start at 1 and follow the list order. With three items they become 1,
	    // 2 and 3.
	    short nroOcurrencia = 1;
		for (ItemValor itemValor :itemsValores){
				itemValor.setNumeroOcurrencia( nroOcurrencia++ );
		 	valor.addItemValor(itemValor);
		}
		 valor.setCodificacion(codificacion);
		 // The emission date holds the processing start and the expiry date holds the processing
		 // end.
		 valor.setFechaEmision(inicio); 
		 valor.setFechaVencimiento(fin);
		 this.concatObservationForValor(valor, observacion);
		 
		 try {
			// A failed save is only printed. The id read below then depends on what the Valor
			// holds at that point.
			coreManager.getOperacionManager().getStockManager().saveInventario( idTipoOperacion, valor, coreManager.getOperacionManager(), null);
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 
	    Long idInventario = valor.getId();
	    
	    logger.info("Se genero el inventario: "+idInventario);
	    
	    return idInventario;
	}
	
	/**
	 * Asks the inventory web service to replace the node's stock with the given inventory. Any
	 * exception is printed and turned into false.
	 */
	private Boolean reemplazaInventarioWS(long idInventario) {
		try {
			InventarioWSClient inventarioWS = new InventarioWSClient(localSession);
			inventarioWS.reemplazarEnStock(idInventario);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Writes one fixed-width line per product: barcode padded to 16, description to 50 and the
	 * integral stock to 5. A null field is replaced by the error marker without padding, so that
	 * line loses its alignment.
	 */
	private void guardarArchivoProductos(List<Producto> listaProductos, String fileName) throws IOException ,NullPointerException {
		
		String textoArchivo = new String();
		String error = "ERROR - NPE";
		
		for ( Producto producto : listaProductos){
			textoArchivo += producto.getCodigoBarra()   != null ? String.format("%-16s",producto.getCodigoBarra().toString()) : error;
			textoArchivo += producto.getDescripcion()   != null ? String.format("%-50s",producto.getDescripcion().toString()) : error;
			// toBigInteger drops the fraction, so a stock of 12.7 prints as "12   ". Padding with
			// %-5s never truncates, so a longer number simply widens the line.
			textoArchivo += producto.getStockActual()   != null ? String.format("%-5s" ,producto.getStockActual().toBigInteger().toString()) : error; // importante tocar los 5 cuando tengamos stocks grandes
			textoArchivo += "\n";
		}
		
		// FileWriter without append overwrites any existing file of the same name.
		try (FileWriter fileProductos = new FileWriter(fileName)) {
			fileProductos.write(textoArchivo);
		}
	}	

	/**
	 * Writes the DDS rows whose product was not found: barcode padded to 16, material to 10 and
	 * quantity to 5, one row per line.
	 */
	private void guardarArchivoFaltas(List<FileDDSStockRow> listaProductosNoExistenDDS, String fileName) throws IOException {
		
		String textoArchivo = new String();
		String error = "ERROR - NPE"; // NPE NullPointerException
		
		for ( FileDDSStockRow producto : listaProductosNoExistenDDS){
			textoArchivo += producto.getCodigoBarras() != null ? String.format("%-16s",producto.getCodigoBarras().toString())  : error;
			textoArchivo += producto.getMaterial() 	   != null ? String.format("%-10s",producto.getMaterial().toString()) 	: error;
			textoArchivo += producto.getCantidad() 	   != null ? String.format("%-5s" ,producto.getCantidad().toString())     : error; // importante tocar los 5 cuando tengamos stocks grandes
			textoArchivo += "\n";
		}
		
		try (FileWriter fileFaltas = new FileWriter(fileName)) {
			fileFaltas.write(textoArchivo);
		}
		
	}
	/**
	 * Writes the progress marker. A null inicio or fin leaves its line empty, so the first call
	 * writes only the start line.
	 */
	private void guardarInicioYFinStock(Calendar inicio, Calendar fin, String fileName) throws IOException {
		
		String textoArchivo = new String();
		if (inicio != null)
			textoArchivo += "Se comenzo a  procesar: " +DateUtils.formatDateTime(inicio);
		textoArchivo += "\n";
		if (fin != null)
			textoArchivo += "Se termino de procesar: " +DateUtils.formatDateTime(fin);
										
		try (FileWriter file = new FileWriter(fileName)) {
			file.write(textoArchivo);
		}
		
	}

	/**
	 * Applies DDS stock movements to the node's stock. Each row's signed quantity is added to or
	 * subtracted from the running stock of its product, and the resulting absolute quantities are
	 * sent as an inventory that replaces stock through the web service.
	 */
	private boolean readFileDDSMovimientoStock(File archivo) {
		String task = Profiler.start("Procesando el archivo de Movimiento Stock DDS");
        
		List<ItemValor> itemsValores = new ArrayList<ItemValor>();
		Map<Long,ItemValor> itemsPorProducto = new HashMap<>();
		
		String path = drogueriaDelSudSftp.getDirectoryForErrorsFilesBackup()+File.separator; // Path para guardar archivos
		// The report names use the third underscore-separated token of the file name; a name with
		// fewer than two underscores throws before the try.
		String nombreArchivo = archivo.getName().split("_")[2];
		
		Calendar inicio = Calendar.getInstance();
		Calendar fin   = null ;
		
    	try {
    		logger.debug("Procesando archivo " +  archivo.getName());
    		FileReader file = new FileReader(archivo);
    		BufferedReader reader = new BufferedReader(file);
    		
    		// Listas para datos anormales
    		try {
    		List <FileDDSMovimientoStockRow> listaProductosNoExistenDDS = new ArrayList<FileDDSMovimientoStockRow>();
    		List <Producto> listaProductosMasDeUnaOpcion      = new ArrayList<Producto>();
    		List <FileDDSMovimientoStockRow> listaProductosNoExistenDDSCero= new ArrayList<FileDDSMovimientoStockRow>();
    		List <Producto> listaProductosMasDeUnaOpcionCero      = new ArrayList<Producto>();
    		
    		// Para obtener el CODIGO BARRA, el CODIGO, la CANTIDAD
    		String line = null;
			// Unlike the stock reader, empty lines are skipped and reading continues until end of
			// file.
			while ((line = reader.readLine()) != null) {
				
				if (line.length() == 0 || line.isEmpty()) 
					continue;
				
				if (line.charAt(0) == 'D') { // si es fila valida				
					
					FileDDSMovimientoStockRow productoDDS = parseoFileMovimientoStock(line);
					
					// Rows with an unknown movement code are skipped before any lookup. This
					// guarantees that every row reaching the missing-product reports has a
					// non-null movement code.
					if (productoDDS.getCodigoMovimiento() == null){
						logger.error("El producto: " +productoDDS.getCodigoBarras()+"no tiene un codigo de movimiento valido.");
						continue;
					}
					List<Producto> productos = busquedaProductoDDS(productoDDS.getCodigoBarras(),productoDDS.getMaterial().toString());
					
					if (productos.size() == 1){ // Trabaja el codigo que encuentra						
						Producto producto = productos.get(0);
							
							// Each item holds the new absolute stock, not the movement. Example:
							// current 10 with a '-' movement of 3 gives 7, and with '+' gives 13.
							// Rows for one product are merged, each starting from the stock left by
							// the previous row.
							BigDecimal stockMovDDS = new BigDecimal(productoDDS.getCantidad().longValue());
							// itemsPorProducto holds the item already created for a product, so
							// the next row for that product starts from its running quantity and
							// not from the stored stock.
							ItemValor itemValorPrevio = itemsPorProducto.get(producto.getId());
							BigDecimal stockActualNodo = itemValorPrevio != null ? itemValorPrevio.getCantidad() : producto.getStockActual();
							
							ItemValor itemValor = new ItemValor(); 
							itemValor.setProducto(producto);							
							
							MovimientoCodigoDDSEnum movimiento = productoDDS.getCodigoMovimiento();
							
							// Ignora las salidas de mercaderia por remito y las entradas de mercaderia
							if (!MovimientoCodigoDDSEnum.SALIDA_MERCADERIA_REMITO.equals(movimiento)
									&& !MovimientoCodigoDDSEnum.ENTRADA_MERCADERIA.equals(movimiento)){
								// '=' and any other sign keep the running quantity unchanged, and
								// both cases are logged as errors.
								if ( movimiento.getMovStock() == '-'  ){
									itemValor.setCantidad( stockActualNodo.subtract(stockMovDDS) );                       	
								} 
								else if (movimiento.getMovStock() == '+' ){
									itemValor.setCantidad( stockActualNodo.add(stockMovDDS) );								
	                            }							
								else if (movimiento.getMovStock() == '='  ){
									logger.error("El codigo ("+movimiento.getCodigo()+") no esta DOCUMENTADO se deja el STOCK IGUAL");
									itemValor.setCantidad( stockActualNodo);
	                            }else{
	                            	logger.error("No se pudo obtener operacion segun el codigo");
	                            	itemValor.setCantidad(stockActualNodo);
	                            }
								
								// A repeated product updates its existing item in place; a new
								// product is added both to the list and to the map, so the list
								// order follows each product's first appearance.
								if (itemValorPrevio != null)
									itemValorPrevio.setCantidad(itemValor.getCantidad());
								else {
									itemsValores.add(itemValor);
									itemsPorProducto.put(producto.getId(), itemValor);
								}
							}
					}else if (productos.size() == 0){ // Guarda codigo en archivo
						
						// Movement rows that cannot be resolved are reported no matter what their
						// movement code is, including the codes that are ignored for matched
						// products.
						if (productoDDS.getCantidad() ==0){ // DDS TIENE EN CERO, SI EL CLIENTE TIENE MAS QUE CERO SE DEBE AVISAR.
							listaProductosNoExistenDDSCero.add(productoDDS);							
						}else {							
							listaProductosNoExistenDDS.add(productoDDS);							
						}  
					}else {
						
						if (productoDDS.getCantidad() ==0){ // DDS TIENE EN CERO, SI EL CLIENTE TIENE MAS QUE CERO SE DEBE AVISAR.
							listaProductosMasDeUnaOpcionCero.addAll(productos);
							
						}else {							
							listaProductosMasDeUnaOpcion.addAll(productos);							
						}						
						
					}
				}else if (line.charAt(0) == 'F') { // si es fila final
				}
			}
			
    				// Loggeo de lecturas de lineas de archivo
    		logger.debug("Fin proceso archivo "+ archivo.getName());
			
				// ES IMPORTANTE ESTA PARTE, AQUI GUARDO LOS ERRORES DE CARGA DEL ARCHIVO
			if (!listaProductosNoExistenDDS.isEmpty())
				guardarArchivoFaltasMovimientoStock(listaProductosNoExistenDDS,path+"MOVIMIENTOS_STOCK__FALTAS_"+nombreArchivo);
			// These report names use a double underscore after MOVIMIENTOS_STOCK and separate
			// files for zero-quantity rows, in the same way as the stock reader.
			if (!listaProductosMasDeUnaOpcion.isEmpty())	
				guardarArchivoProductos(listaProductosMasDeUnaOpcion,path+"MOVIMIENTOS_STOCK__REPETIDOS_"+nombreArchivo);
			if (!listaProductosNoExistenDDSCero.isEmpty())
				guardarArchivoFaltasMovimientoStock(listaProductosNoExistenDDSCero,path+"MOVIMIENTOS_STOCK__FALTAS_CERO_DDS_"+nombreArchivo);
			if (!listaProductosMasDeUnaOpcionCero.isEmpty())
				guardarArchivoProductos(listaProductosMasDeUnaOpcionCero,path+"MOVIMIENTOS_STOCK__REPETIDOS_CERO_DDS_"+nombreArchivo);
    		} finally {
    			file.close();
    		}
			
    	} catch (IOException e) {
    		logger.error(e.toString());
    		e.printStackTrace();
    		return false;
    	}
		Profiler.endLog(task);
		
		fin = Calendar.getInstance() ;
		// Unlike the stock reader, the items are not compared against the current stock, so a
		// product whose movements cancel out is still sent. The null observation adds no timestamp
		// line.
		if (!itemsValores.isEmpty()){
	        Long idInventario = crearInventario(itemsValores,archivo.getName(),inicio,fin,null);
	        if(idInventario != null)
	        	return reemplazaInventarioWS(idInventario);
	        else 
	        	return false;
		}else {
			logger.info("No habia Stock que modificar");
			return true;
		}
		
	}
	
    /**
     * Fixed-width layout of a movement row: type 0, CUIT 1–18, order number 19–28, document 29–38,
     * position 39–42, barcode 43–60, quantity 61–70, movement code 71–73, material 74–91 and
     * second document 92–109. Every row must be at least 110 characters long.
     */
    private FileDDSMovimientoStockRow parseoFileMovimientoStock(String line) {
		
		FileDDSMovimientoStockRow rowProduct = new FileDDSMovimientoStockRow();
		// Posiciones para sacar los datos (posicionTipoRegistro,posicionCodigoBarras,posicionCantidad);
		int cTipoRegistro 		      = 1;
        int cCUIT       			  = 18+cTipoRegistro;
        int cNumeroOrdenCompra 		  = 10+cCUIT;
        int cNumeroDocumento          = 10+cNumeroOrdenCompra;
        int cNumeroPosicion           = 4+cNumeroDocumento;
        int cCodigoBarras             = 18+cNumeroPosicion;
        int cCantidad                 = 10+cCodigoBarras;
        int cCodigoMovimiento         = 3+cCantidad;
        int cMaterial                 = 18+cCodigoMovimiento;
        int cNumeroDocumento2         = 18+cMaterial;     

        rowProduct.setTipoRegistro(line.charAt(0));
        rowProduct.setCuit(line.substring(cTipoRegistro,cCUIT).replaceAll(" ", ""));
        rowProduct.setNumeroOrdenCompra(line.substring(cCUIT,cNumeroOrdenCompra).replaceAll(" ", ""));
        rowProduct.setNumeroDocumento(line.substring(cNumeroOrdenCompra,cNumeroDocumento).replaceAll(" ", ""));
        rowProduct.setNumeroPosicion(line.substring(cNumeroDocumento,cNumeroPosicion).replaceAll(" ", ""));
        rowProduct.setCodigoBarras(line.substring(cNumeroPosicion,cCodigoBarras).replaceAll(" ", ""));
        rowProduct.setCantidad(Long.parseLong(line.substring(cCodigoBarras,cCantidad).replaceAll(" ", "")));
        
        Long codigo = Long.parseLong(line.substring(cCantidad,cCodigoMovimiento).replaceAll(" ", ""));
        // getMovimientoCodigo yields null for a code it does not know. The row is still returned,
        // and the reader then skips it.
        rowProduct.setCodigoMovimiento(MovimientoCodigoDDSEnum.getMovimientoCodigo(codigo));
        
        if (rowProduct.getCodigoMovimiento() == null) // El codigo no se encuentra entre los contemplados
			logger.error("El codigo de movimiento "+codigo+"no esta contemplado y se ignorara.");
        	
        rowProduct.setMaterial(Long.parseLong(line.substring(cCodigoMovimiento,cMaterial).replaceAll(" ", "")));
        // The last field is kept as read, with spaces included.
        rowProduct.setNumeroDocumento2(line.substring(cMaterial,cNumeroDocumento2));
        
        return rowProduct;
	}
	
    /**
     * Writes the unresolved movement rows as fixed-width lines with barcode, material, quantity
     * and movement description. The description is padded to 5 characters and is never truncated.
     */
    private void guardarArchivoFaltasMovimientoStock(List<FileDDSMovimientoStockRow> listaProductosNoExistenDDS, String fileName) throws IOException {
		
		String textoArchivo = new String();
		String error = "ERROR - NPE";
		
		for ( FileDDSMovimientoStockRow producto : listaProductosNoExistenDDS){
			textoArchivo += producto.getCodigoBarras().toString()  != null ? String.format("%-16s",producto.getCodigoBarras().toString()) : error;
			textoArchivo += producto.getMaterial().toString() 	   != null ? String.format("%-10s",producto.getMaterial().toString()) 	: error;
			textoArchivo += producto.getCantidad().toString() 	   != null ? String.format("%-5s" ,producto.getCantidad().toString())     : error; // importante tocar los 5 cuando tengamos stocks grandes
			textoArchivo += producto.getCodigoMovimiento().getDescripcion().toString()  != null ? String.format("%-5s" ,producto.getCodigoMovimiento().getDescripcion().toString())     : error;
			textoArchivo += "\n";
		}
		
		try (FileWriter fileFaltas = new FileWriter(fileName)) {
			fileFaltas.write(textoArchivo);
		}
		
	}	
	
	/**
	 * Writes a DDS purchase order for the Valor. The supplier's numeric CUIT goes in the header,
	 * and there is one row per item with a sequential record number, the barcode and the integral
	 * quantity. The result is what FileDDSOrdenCompra.writeFile returns.
	 */
	private Boolean writeFileDDSOrdenCompra(File archivo, Valor valor, String filename) {
		FileDDSPedidoHeader header = new FileDDSPedidoHeader();
		
		// Se usan los ultimos 10 digitos del id como numero secuencial
		String idValor = Long.toString(valor.getId());
		// The header uses the last ten digits of the id: 123456789012 gives "3456789012".
		// StringUtils.substring turns a negative start into 0, so an id of 12345 is used whole.
		header.setNumeroSecuncial(StringUtils.substring(idValor, idValor.length()-10, idValor.length()));
		Long idProveedor = valor.getEntidadThin().getId();
	    // The Valor's entity id is loaded as a heavy supplier entity and cast to Proveedor, so the
	    // Valor's entity must be a supplier.
	    Proveedor proveedor = (Proveedor) coreManager.getGenericEntidadManager().findHeavyById(idProveedor, coreManager.getGenericEntidadManager().getTipoEntidadManager().findById(TipoEntidad.ID_PROVEEDORES));
	    
	    String cuitProveedor = proveedor.getCuitSoloNumeros();
		header.setCuitCliente(cuitProveedor);
		
		List<FileDDSPedidoRow> productos = new ArrayList<>();
		
		// Items are initialized before getItemsValor is read, and record numbers follow the set's
		// iteration order.
		coreManager.getValorManager().initializeAll(valor);
		Set<? extends ItemValor> itemsValor = valor.getItemsValor();
		int numeroRegistro = 1;
		for (ItemValor iv : itemsValor) {
			FileDDSPedidoRow fila = new FileDDSPedidoRow();
			
			fila.setNumRegistro(Integer.toString(numeroRegistro));
			
			fila.setCodigoBarra(iv.getCodigoBarras());			
			// toBigInteger truncates the fraction, so a quantity of 2.9 is written as "2".
			fila.setCantidadUnidadesVenta(iv.getCantidad().toBigInteger().toString());
			productos.add(fila);
			numeroRegistro++;				
			 
		}
		
		FileDDSOrdenCompra ordenCompra = new FileDDSOrdenCompra(header,productos);
		
		return ordenCompra.writeFile(filename);
	}
	
	/**
	 * Writes a DDS distribution order for the budget. The header gets the sequential id and the
	 * numeric DDS client code of the client's node, and each item becomes a row. Items with empty
	 * or all-nines barcodes are still written, and their product descriptions are collected into
	 * an error observation and an error report file.
	 */
	private Boolean writeFileDDSPedidoDistribucion(File archivo, Valor valor, String filename) {
		FileDDSPedidoHeader header = new FileDDSPedidoHeader();
		
		String idValor = Long.toString(valor.getId());
		header.setNumeroSecuncial(StringUtils.substring(idValor, idValor.length()-10, idValor.length()));
		
		Long idCliente = valor.getEntidad().getId();
		Entidad cliente = coreManager.getGenericEntidadManager().findThinById( idCliente );
				
		// The client is mapped to the node related to it, and that node's id selects the DDS
		// client code in nodosPorEntidad.
		Entidad nodoCliente = coreManager.getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithCliente(cliente);
		
		
		Long idNodo = nodoCliente.getId();
		
		Long codigoCliente = null;
		// The loop does not stop at the first match, so the last matching entry with a numeric
		// code wins. A non-numeric code is logged and skipped.
		for(NodoPorEntidad nxe : nodosPorEntidad){
			if ( idNodo != null &&  idNodo.equals( nxe.getNodo().getId() ) ){
				try {
					codigoCliente =	Long.parseLong(nxe.getCodigo());
			    }catch(NumberFormatException e){
					logger.error("El codigo de la Drogueria no es un numero: "+nxe.getCodigo());
					e.printStackTrace();
			    }
			}
		}
		// Si no se encontro el codigoCliente se debe terminar el guardado
		if (codigoCliente == null)
		{
			logger.error("No se pudo crear el Pedido de Distribucion, no se encontro el Numero de Cliente de DDS");
			return false;
		}		
		// The code is written in plain decimal form, with any leading zeros from the configured
		// code removed by the parse.
		header.setNumeroCliente(Long.toString(codigoCliente.longValue()));
		
		List<FileDDSPedidoRow> productos = new ArrayList<>();
		
		coreManager.getValorManager().initializeAll(valor);
		Set<? extends ItemValor> itemsValor = valor.getItemsValor();
		int numeroRegistro = 1; 
		String errorEnCodigos = "";
		for (ItemValor iv : itemsValor) {
			
			obtenerCodigoDDSProductoById(iv.getProducto().getId());
			FileDDSPedidoRow fila = new FileDDSPedidoRow();

			fila.setNumRegistro(Integer.toString(numeroRegistro));			
			fila.setCodigoBarra(iv.getCodigoBarras());
			
			// An empty barcode or the all-nines barcode marks the item as unmatched for DDS, and
			// its description is added to the error list.
			if (fila.getCodigoBarra().equals("") || fila.getCodigoBarra().equals("9999999999999")){
				errorEnCodigos += iv.getProducto().getDescripcion()+"\n";
			}
			fila.setCantidadUnidadesVenta(iv.getCantidad().toBigInteger().toString());
			productos.add(fila);
			numeroRegistro++;				
		}	
		// This observation is appended even when there were no code errors, and then it holds only
		// the heading.
		this.concatObservationForValor(valor, "Errores en codigos: \n"+errorEnCodigos);
		FileDDSPedidoDistribucion pedidoDistribucion = new FileDDSPedidoDistribucion(header,productos);
	
		// The error report holds the Valor's codificacion followed by one product description per
		// line. A failure to write it is printed and does not stop the order file from being
		// written.
		if (!errorEnCodigos.isEmpty()){
			try {
				String path = drogueriaDelSudSftp.getDirectoryForErrorsFilesBackup()+File.separator;
				String nombreArchivo = archivo.getName();						
				this.guardarArchivoErrorCodigoPedido(valor.getCodificacion()+"\n"+errorEnCodigos,path+"ERROR_EN_CODIGOS_PEDIDOS_"+nombreArchivo);
			} catch (IOException e) {
				e.printStackTrace();
			}						
		}
		return pedidoDistribucion.writeFile(filename);	

	}
	
	private void guardarArchivoErrorCodigoPedido(String errorEnCodigos, String fileName) throws IOException {
		
		try (FileWriter fileFaltas = new FileWriter(fileName)) {
			fileFaltas.write(errorEnCodigos);
		}
		
	}		
	
	/**
	 * Returns the first enabled DDS code of the product for the session node, or an empty string
	 * when the product has none.
	 */
	private String obtenerCodigoDDSProductoById (Long idProducto) {
		String codigoDDS = "";
		Producto producto = coreManager.getItemValorManager().getProductoManager().findById( idProducto );
  
		List <ProductoCodigo> codigosProducto = coreManager.getItemValorManager().getProductoManager().getCodigosHabilitados( producto,
						 localSession.getNodoSesion(), TipoCodigo.ID_DDS );
		if (!codigosProducto.isEmpty())
			codigoDDS = codigosProducto.get(0).getCodigo();
		
		return codigoDDS;
	}
	
	/**
	 * Processes DDS's response to a distribution order. The budget is found from the id suffix in
	 * the file name. Rows that were not fulfilled correctly are attached to their items, added to
	 * the budget's observations and written to a report, and then the budget is moved to PREPARADO
	 * and saved.
	 */
	private boolean readPendingDistributionOrderFile(File archivo) {
        logger.debug("Procesando archivo " + archivo.getName());
        
		String task = Profiler.start("Procesando el archivo de Respuesta de Pedido de Distribucion");

		String path = drogueriaDelSudSftp.getDirectoryForErrorsFilesBackup()+File.separator;
		String nombreArchivo = archivo.getName();

		
		Valor valor = null;
		try {
			// Characters 15 to 24 of the file name are taken as the last ten digits of the budget
			// id. A shorter name throws StringIndexOutOfBoundsException, and a non-numeric slice
			// throws NumberFormatException during the lookup; neither is caught here.
			String idPresupuesto = nombreArchivo.substring(15, 25);
			valor = obtenerValorTerminacionID(idPresupuesto);
			
		} catch (ValidationException e) {
			e.printStackTrace();
		}
		// Without a budget, the method returns false before the file is opened.
		if (valor == null){
			logger.error("No se encontro el VALOR asociado");
			return false;
		}
		
		try {
    		
    		FileReader file = new FileReader(archivo);
    		BufferedReader reader = new BufferedReader(file);
    		
    		// Listas para datos anormales
    		List <FileDDSPedidoDistribucionRespuestaRow> listPedidoDistribucionRespuestaDDSRow = new ArrayList<FileDDSPedidoDistribucionRespuestaRow>();
    		List <FileDDSPedidoDistribucionRespuestaRow> listPedidoEstadoIncorrecto = new ArrayList<FileDDSPedidoDistribucionRespuestaRow>();
    		
    		// Items are initialized so that agregarObservacionItemValor can read each item's
    		// product.
    		coreManager.getValorManager().initialize(valor,valor.getItemsValor());
    		Set<? extends ItemValor> itemsValor = valor.getItemsValor();
    	
    		try {
    		String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0 || line.isEmpty()) 
					continue;
				// Lines starting with 'C' are header records and are skipped.
				if (line.charAt(0) == 'C') 
					continue;
				
				if (line.charAt(0) == 'D') { // si es fila valida				
					
						FileDDSPedidoDistribucionRespuestaRow pedidoDistribucionRespuestaDDSRow = parseoFileDDSPedidoDistribucionRespuestaRow(line);
						
						listPedidoDistribucionRespuestaDDSRow.add(pedidoDistribucionRespuestaDDSRow);
						
						// A row with an empty or all-nines barcode gets an ERROR marker as its
						// barcode, padded to thirteen characters. It is reported without touching
						// any item, since no product lookup is done for it.
						if (pedidoDistribucionRespuestaDDSRow.getCodigoBarra().equals("") ||
								pedidoDistribucionRespuestaDDSRow.getCodigoBarra().equals("9999999999999")){
							
							pedidoDistribucionRespuestaDDSRow.setCodigoBarra("ERROR        ");
							listPedidoEstadoIncorrecto.add(pedidoDistribucionRespuestaDDSRow);
							
						}else{				
							// Any state other than CORRECTO counts as an error. The matching item
							// gets the row's observation, and the row is added to the report.
							if (!pedidoDistribucionRespuestaDDSRow.getEstado().equals(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.CORRECTO) ){ //Si no fue correcto los agrego al archivo
								agregarObservacionItemValor(itemsValor,pedidoDistribucionRespuestaDDSRow);
								listPedidoEstadoIncorrecto.add(pedidoDistribucionRespuestaDDSRow);							
								
							}
						}
				}else if (line.charAt(0) == 'F') { // si es fila final
				}
			}
			} finally {
				file.close();
			}
			
    				// Loggeo de lecturas de lineas de archivo
    		logger.debug("Fin proceso archivo "+ archivo.getName());
			
				// ES IMPORTANTE ESTA PARTE, AQUI GUARDO LOS ERRORES DE CARGA DEL ARCHIVO
			if (!listPedidoEstadoIncorrecto.isEmpty())
				guardarArchivoErroresPedidoDistribucion(listPedidoEstadoIncorrecto,path+"RESPUESTA_PEDIDO_DISTRIBUCION_"+nombreArchivo,valor);
			else
			{	// Si todo salió ok...
				// With no error rows, the budget gets a timestamped CORRECTO observation and no
				// report file is written.
				this.concatObservationForValor(valor, "CORRECTO");
			}
			try {
				// The budget moves to PREPARADO whether or not any row reported an error. Errors
				// show only in its observations and the backup file. A ValidationException on save
				// is printed and the method returns false.
				valor.setEstado( new EstadoValor( EstadoValor.PREPARADO ) );
				coreManager.getValorManager().save(valor,true,false,true);
				logger.debug("Se guardo el Valor: "+valor.getId().toString());
			} catch (ValidationException e) {
				e.printStackTrace();
				return false;
			}
			
			
    	} catch (IOException e) {
    		// An IOException here, including one from writing the error report, returns false
    		// before the budget is saved, so the state change and the observations are not
    		// persisted.
    		logger.error(e.toString());
    		e.printStackTrace();
    		return false;
    	}
		Profiler.endLog(task);
		
		return true;
	}
	
	/**
	 * Resolves the response row to a product through its barcode and SAP material. When exactly
	 * one product matches, the first item of the budget with that product gets the row's formatted
	 * observation, which replaces any earlier one. Zero or several matches leave every item
	 * unchanged.
	 */
	private void agregarObservacionItemValor(Set<? extends ItemValor> itemsValor, FileDDSPedidoDistribucionRespuestaRow pedidoDistribucionRespuestaDDSRow) {
		
		List<Producto> productos= busquedaProductoDDS(pedidoDistribucionRespuestaDDSRow.getCodigoBarra(),pedidoDistribucionRespuestaDDSRow.getCodigoMatSAP()); // BUSCO TAMBIEN POR CODIGO DDS (MATERIAL)
		if (!productos.isEmpty()){
			if (productos.size() == 1){ // Trabaja el codigo que encuentra
				Long idProducto = productos.get(0).getId();
	    		String obs = "";
				
	    		obs = crearObservacion(pedidoDistribucionRespuestaDDSRow, obs);
				
				for (ItemValor iv : itemsValor) {
					if (iv.getProducto().getId().equals(idProducto)){
						iv.setObservacion(obs);
						break;
					}
				}
			}else{
				// Aqui no es necesario agregar observacion al item.
			}
		}
	}
	
	/**
	 * Appends one fixed-width record to obs: barcode padded to 16, state description to 40, and
	 * the requested and sent quantities to 5 each. Requested 10 and sent 8 end with "10   8    ".
	 */
	private String crearObservacion(FileDDSPedidoDistribucionRespuestaRow pedidoDistribucionRespuestaDDSRow, String obs) {
		
		String error = "ERROR - NPE"; // NPE NullPointerException
		obs += pedidoDistribucionRespuestaDDSRow.getCodigoBarra().toString()  		 != null ? String.format("%-16s",pedidoDistribucionRespuestaDDSRow.getCodigoBarra().toString()) : error;
		obs += pedidoDistribucionRespuestaDDSRow.getEstado().getDescripcion().toString() 	!= null ? String.format("%-40s",pedidoDistribucionRespuestaDDSRow.getEstado().getDescripcion().toString()) 	: error;
		obs += pedidoDistribucionRespuestaDDSRow.getCantidadPedida().toString()	!= null ? String.format("%-5s" ,pedidoDistribucionRespuestaDDSRow.getCantidadPedida().toString())     : error; // importante tocar los 5 cuando tengamos stocks grandes
		obs += pedidoDistribucionRespuestaDDSRow.getCantidadEnviada().toString()	!= null ? String.format("%-5s" ,pedidoDistribucionRespuestaDDSRow.getCantidadEnviada().toString())     : error;
		
		return obs;
	}

	/**
	 * Finds a Valor from the last ten digits of its id. The suffix is added to the minimum
	 * sequence id of this node and, failing that, to that of the node's creation node. The local
	 * candidate is used only if it exists and is a budget.
	 */
	private Valor obtenerValorTerminacionID(String idValorUltimosDigitos) throws ValidationException {
		
		if (idValorUltimosDigitos == null)
			return null;
		
		Valor valor = null;
		
		logger.debug("Los 10 ultimos digitos del valor son: "+idValorUltimosDigitos);
    	// getMinSeqId is called for the local internal id and again for the internal id derived
    	// from the session node's creation node.
    	long idMinLocal = symmetricManager.getMinSeqId( symmetricManager.getIdInterno() );
    	Nodo node = coreManager.getNodoManager().getNodoSesion();
    	String nodeId = node.getNodoCreacion().getId().toString();
    	
    	logger.debug("Nodo Grupo: "+nodeId);
    	long idMinConcentrador = symmetricManager.getMinSeqId( symmetricManager.getIdInterno(nodeId) );

    	logger.debug("idMinLocal "+ idMinLocal + "y idMinConcentrador "+ idMinConcentrador);    	
    	// me fijo en ambos ids (local o concentrador) para ver si lo encuentro.
		Long idLocal =   idMinLocal + Long.valueOf(idValorUltimosDigitos);
		Long idConcentrador =   idMinConcentrador + Long.valueOf(idValorUltimosDigitos);
		
		valor = coreManager.getValorManager().findById( idLocal );
		if (valor == null || ! TipoValor.ID_PRESUPUESTO.equals(valor.getTipoValor().getId()) ){ // Si es nulo o no cumple las condiciones...
			valor = coreManager.getValorManager().findById( idConcentrador );
		}
		
		if (valor != null)
			logger.debug("Se va modificar el Valor: "+valor.getId().toString());
		return valor;
	}
	
	/**
	 * Appends a new observation on its own line, prefixed with the current date and time. Existing
	 * "A" plus new "B" gives "A\n(date time) \nB". A null newObs adds only the line break after an
	 * existing observation.
	 */
	private void concatObservationForValor(Valor valor,String newObs){
		String observacionAnterior = valor.getObservaciones() != null ?valor.getObservaciones()+"\n" : "";
		valor.setObservaciones(observacionAnterior+(newObs != null ?"("+DateUtils.getDateAndTimeAsString(new Date())+") \n" +newObs : ""));
	}
	
	
	/**
	 * Fixed-width layout of a response row: record number 1–6, SAP material 7–24, MSP code 25–42,
	 * barcode 43–60, barcode type 61–62, drug 63–80, requested 81–90, sent 91–100, state 101–102,
	 * lot 103–112, lot expiry 113–120, suggested price 121–129, session 130–131, delivery 132–141,
	 * sale price 142–150 and commercial document 151–160. Every row must be at least 161
	 * characters long.
	 */
	private FileDDSPedidoDistribucionRespuestaRow parseoFileDDSPedidoDistribucionRespuestaRow(String line) {
		
		FileDDSPedidoDistribucionRespuestaRow rowProduct = new FileDDSPedidoDistribucionRespuestaRow();
		// Posiciones para sacar los datos (posicionTipoRegistro,posicionCodigoBarras,posicionCantidad);
		int cTipoRegistro 		      = 1;
        int cNumRegistro       	      = 6+cTipoRegistro;
        int cCodigoMatSAP 			  = 18+cNumRegistro;
        int cCodigoMSP                = 18+cCodigoMatSAP;
        int cCodigoBarra              = 18+cCodigoMSP;
        int cTipoCodigoBarra          = 2+cCodigoBarra;
        int cDrogaComercial           = 18+cTipoCodigoBarra;
        int cCantidadPedida           = 10+cDrogaComercial;        
        int cCantidadEnviada          = 10+cCantidadPedida;
        int cEstado                   = 2+cCantidadEnviada;
        int cNumeroLote               = 10+cEstado;
        int cVencimientoLote          = 8+cNumeroLote;
        int cPrecioSugerido           = 9+cVencimientoLote;
        int cSession                  = 2+cPrecioSugerido;
        int cReparto                  = 10+cSession;
        int cPrecioVenta              = 9+cReparto;
        int cNumeroDocumentoComercial = 10+cPrecioVenta; 
        
        rowProduct.setNumRegistro(line.substring(cTipoRegistro,cNumRegistro).replaceAll(" ", ""));
        rowProduct.setCodigoMatSAP(line.substring(cNumRegistro,cCodigoMatSAP).replaceAll(" ", ""));
        rowProduct.setCodigoMSP(line.substring(cCodigoMatSAP,cCodigoMSP).replaceAll(" ", ""));
        rowProduct.setCodigoBarra(line.substring(cCodigoMSP,cCodigoBarra).replaceAll(" ", ""));
        rowProduct.setTipoCodigoBarra(line.substring(cCodigoBarra,cTipoCodigoBarra).replaceAll(" ", ""));
        rowProduct.setDrogaComercial(line.substring(cTipoCodigoBarra,cDrogaComercial).replaceAll(" ", ""));
        
        Long cantidadPedido = Long.parseLong(line.substring(cDrogaComercial,cCantidadPedida).replaceAll(" ", ""));
        rowProduct.setCantidadPedida(cantidadPedido);
        
        Long cantidadEnviada = Long.parseLong(line.substring(cCantidadPedida,cCantidadEnviada).replaceAll(" ", ""));
        rowProduct.setCantidadEnviada(cantidadEnviada);      
        
        // The two-character state code is mapped through
        // EstadoDetalleDDSPedidoDistribucionRespuestaEnum, with all spaces removed first.
        rowProduct.setEstado(EstadoDetalleDDSPedidoDistribucionRespuestaEnum.getEstadoPorCodigo(line.substring(cCantidadEnviada,cEstado).replaceAll(" ", "")));
        rowProduct.setNumeroLote(line.substring(cEstado,cNumeroLote).replaceAll(" ", ""));
        rowProduct.setVencimientoLote(line.substring(cNumeroLote,cVencimientoLote).replaceAll(" ", ""));
        rowProduct.setPrecioSugerido(line.substring(cVencimientoLote,cPrecioSugerido).replaceAll(" ", ""));
        rowProduct.setSession(line.substring(cPrecioSugerido,cSession).replaceAll(" ", ""));
        rowProduct.setReparto(line.substring(cSession,cReparto).replaceAll(" ", ""));
        rowProduct.setPrecioVenta(line.substring(cReparto,cPrecioVenta).replaceAll(" ", ""));
        rowProduct.setNumeroDocumentoComercial(line.substring(cPrecioVenta,cNumeroDocumentoComercial).replaceAll(" ", ""));
        
        
        return rowProduct;
	}
	
	/**
	 * Builds one record per error row, appends the whole text to the budget's observations and
	 * writes the same text to fileName.
	 */
	private void guardarArchivoErroresPedidoDistribucion(List<FileDDSPedidoDistribucionRespuestaRow> listaProductosNoExistenDDS, String fileName,Valor valor) throws IOException {
		
		String textoArchivo = new String();
		
		for ( FileDDSPedidoDistribucionRespuestaRow producto : listaProductosNoExistenDDS){
			
			// crearObservacion appends to the accumulated text and returns it, so each row adds
			// its record and then a line break.
			textoArchivo = crearObservacion(producto,textoArchivo);
			textoArchivo += "\n";
		}		
		// The observation is added before the file is written. If the write throws, the caller
		// returns without saving, and this in-memory change is lost.
		this.concatObservationForValor(valor, textoArchivo);
		
		try (FileWriter file = new FileWriter(fileName)) {
			file.write(textoArchivo);
		}

	}
	
	/**
	 * Turns a DDS remito file into an emitted remito for the node whose DDS client code matches.
	 * It also notes the file name on the associated budget. Only rows with exactly one matching
	 * product become items, and the rows that fail the lookup are listed in the remito's
	 * observations.
	 */
	private boolean readRemitoFile(File archivo) {
		String task = Profiler.start("Procesando el archivo de Remito");
		
		Valor valorPresupuestoAsociado = null;
		String idValorPresupuestoAsociado = "";
		try {			
			logger.debug("Procesando archivo " + archivo.getName());
    		
    		FileReader file = new FileReader(archivo);
    		BufferedReader reader = new BufferedReader(file);
    		
    		// Listas para datos anormales
    		List <FileDDSRemitoRow> listFileDDSRemitoRowErrores = new ArrayList<>();
    		List <ItemValor> itemsValores = new ArrayList<ItemValor>();
    		List <ItemPedido> itemsPedido = new ArrayList<ItemPedido>();
    		
    		String numeroRemito = "";
    		String codigoCliente = "";
    		try {
    		
    		String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0 || line.isEmpty()) 
					continue;
				if (line.charAt(0) == 'C') 
					continue;
				
				if (line.charAt(0) == 'D') { // si es fila valida				
					
					FileDDSRemitoRow pedidoDistribucionRespuestaDDSRow = parseoRemitoFileRow(line);
						// The first non-empty order number becomes the associated budget suffix.
						// Later rows with a different number are logged as errors and do not
						// replace it.
						if (! idValorPresupuestoAsociado.equals(pedidoDistribucionRespuestaDDSRow.getNumeroPedido()) ){
							if (idValorPresupuestoAsociado.isEmpty())
								idValorPresupuestoAsociado = pedidoDistribucionRespuestaDDSRow.getNumeroPedido();
							else				
								logger.error("El remito tiene asociado mas de un PRESUPUESTO ");
						}
						
						// Remito number and client code are replaced whenever a row differs, so
						// the values from the last data row are the ones used.
						if (! numeroRemito.equals(pedidoDistribucionRespuestaDDSRow.getNumeroRemito()) )					
							numeroRemito = pedidoDistribucionRespuestaDDSRow.getNumeroRemito();

						if (! codigoCliente.equals(pedidoDistribucionRespuestaDDSRow.getCodigoCuenta()) )					
							codigoCliente = pedidoDistribucionRespuestaDDSRow.getCodigoCuenta();						

						// The material is passed as the string form of a Long, so leading zeros
						// are dropped before the DDS-code comparison.
						List<Producto> productos = busquedaProductoDDS(pedidoDistribucionRespuestaDDSRow.getCodigoBarra(),
																	   pedidoDistribucionRespuestaDDSRow.getCodigoMaterial().toString()); // BUSCO TAMBIEN POR CODIGO DDS (MATERIAL)
						if (productos.size() == 1){ // Trabaja el codigo que encuentra						
							Producto producto = productos.get(0);

							BigDecimal stockDDS = new BigDecimal(pedidoDistribucionRespuestaDDSRow.getCantidad().longValue());
								
	                        ItemValor itemValor = new ItemValor(); 
	                        itemValor.setProducto(producto);
	                        itemValor.setCantidad(stockDDS);
	                        
	                        itemsValores.add(itemValor);
	                        
	                        // Each matched row also yields an ItemPedido with the same product and
	                        // quantity, which is collected into itemsPedido.
	                        ItemPedido itemPedido = new ItemPedido(); 
	                        itemPedido.setProducto(producto);
	                        itemPedido.setCantidad(stockDDS);
	                        
	                        itemsPedido.add(itemPedido);
	                     
							
						}else if (productos.size() == 0){ // Guarda codigo en archivo
							  
							// Unresolved rows keep their reason text. It is written into the
							// remito observations through toStringError.
							pedidoDistribucionRespuestaDDSRow.setErrorBusqueda("Producto inexistente");
							listFileDDSRemitoRowErrores.add(pedidoDistribucionRespuestaDDSRow);							
						}else {
							pedidoDistribucionRespuestaDDSRow.setErrorBusqueda("Multiples productos");
							listFileDDSRemitoRowErrores.add(pedidoDistribucionRespuestaDDSRow);
						}
						
				}else if (line.charAt(0) == 'F') { // si es fila final
				}
			}
			
    				// Loggeo de lecturas de lineas de archivo
    		logger.debug("Fin proceso archivo "+ archivo.getName());
			 			
			} finally {
				file.close();
			}
			// Nothing is created when no row matched a product, and the method then returns true.
			if(!itemsValores.isEmpty()){			
				StringBuffer sb = new StringBuffer();
				for (FileDDSRemitoRow fileDDSRemitoRow : listFileDDSRemitoRowErrores) {
				      sb.append(fileDDSRemitoRow.toStringError() + "\n");
				}
				String observaciones = sb.toString();				
				// Characters 5 to 9 of the account code are taken as the DDS client code, so
				// "0000012345" gives "12345". An account field with fewer than ten characters
				// after space removal throws here.
				codigoCliente = codigoCliente.substring(5, 10);
				logger.info("Codigo de cliente DEL SUD: " + codigoCliente);
				Long idNodoDestino = null;
				// The first node whose code equals the five characters exactly is chosen.
				for(NodoPorEntidad nxe : nodosPorEntidad){
					if (codigoCliente != null && codigoCliente.equals( nxe.getCodigo() )){
							idNodoDestino = nxe.getNodo().getId();
							break;
					}
				}
				logger.info("El el nodo destino del pedido es: "+ idNodoDestino);
				if (idNodoDestino == null){
					logger.error("No se encontro un nodo destino para el pedido.");
					return false;
				}
				try {
					// The budget gets the file name as a timestamped observation and is saved. A
					// ValidationException is printed and does not stop the remito.
					valorPresupuestoAsociado = obtenerValorTerminacionID(idValorPresupuestoAsociado);
					if (valorPresupuestoAsociado != null){
						concatObservationForValor(valorPresupuestoAsociado, archivo.getName());
						coreManager.getValorManager().save(valorPresupuestoAsociado);
					}
				} catch (ValidationException e) {
					e.printStackTrace();	
				}
				Entidad entidadNodo = (Entidad) coreManager.getNodoManager().findById(idNodoDestino);
				
				
				// Each "R" in the remito number becomes "-", so "0001R00001234" gives
				// "0001-00001234" as the remito codification.
				Boolean isWSOK = crearRemito(itemsValores, numeroRemito.replace("R", "-"), observaciones, entidadNodo);
				if(!isWSOK) {
					logger.error("No se pudo crear la operacion remito para el archivo:"+archivo.getName());
					return false;
				}
				
			}

    	} catch (IOException e) {
    		logger.error(e.toString());
    		e.printStackTrace();
    		return false;
    	}
		Profiler.endLog(task);
		
		return true;
	}
	
	/**
	 * Fixed-width layout of a remito row: account 1–10, order number 11–20, date 21–28, remito
	 * number 29–41, delivery 42–51, position 52–57, barcode 58–75, quantity 76–85, movement code
	 * 86–88 and material 89–106. Every row must be at least 107 characters long.
	 */
	private FileDDSRemitoRow parseoRemitoFileRow(String line) {
		
		FileDDSRemitoRow rowProduct = new FileDDSRemitoRow();
		// Posiciones para sacar los datos (posicionTipoRegistro,posicionCodigoBarras,posicionCantidad);
		int cTipoRegistro 		      = 1;
        int cCodigoCuenta      		  = 10 + cTipoRegistro;
        int cNumeroPedido             = 10 + cCodigoCuenta;
        int cFechaRemito              = 8 + cNumeroPedido;
        int cNumeroRemito             = 13+ cFechaRemito;
        int cNumeroEntrega            = 10 + cNumeroRemito;
        int cNumeroPosicion           = 6 + cNumeroEntrega;
        int cCodigoBarras             = 18 + cNumeroPosicion;
        int cCantidad                 = 10 + cCodigoBarras;
        int cCodigoMovimiento         = 3 + cCantidad;
        int cCodigoMaterial           = 18 + cCodigoMovimiento;
        
        rowProduct.setCodigoCuenta(line.substring(cTipoRegistro,cCodigoCuenta).replaceAll(" ", ""));
        rowProduct.setNumeroPedido(line.substring(cCodigoCuenta,cNumeroPedido).replaceAll(" ", ""));
        rowProduct.setFechaRemito(line.substring(cNumeroPedido,cFechaRemito).replaceAll(" ", ""));
        rowProduct.setNumeroRemito(line.substring(cFechaRemito,cNumeroRemito).replaceAll(" ", ""));
        rowProduct.setNumeroEntrega(line.substring(cNumeroRemito,cNumeroEntrega).replaceAll(" ", ""));
        rowProduct.setNumeroPosicion(line.substring(cNumeroEntrega,cNumeroPosicion).replaceAll(" ", ""));
        rowProduct.setCodigoBarra(line.substring(cNumeroPosicion,cCodigoBarras).replaceAll(" ", ""));
        Long cantidad = Long.parseLong(line.substring(cCodigoBarras,cCantidad).replaceAll(" ", ""));
        rowProduct.setCantidad(cantidad);
        
        Long codigo = Long.parseLong(line.substring(cCantidad,cCodigoMovimiento).replaceAll(" ", ""));
        
        // An unknown movement code leaves the row's movement null, and the remito reader does not
        // check it.
        rowProduct.setCodigoMovimiento(MovimientoCodigoDDSEnum.getMovimientoCodigo(codigo));
        
        Long codigoMaterial = Long.parseLong(line.substring(cCodigoMovimiento,cCodigoMaterial).replaceAll(" ", ""));
        rowProduct.setCodigoMaterial(codigoMaterial);
        
        return rowProduct;
	}
	
	
	/**
	 * Creates and saves an emitted-remito operation for the client related to the node, with the
	 * given items priced at the node's sale price. Any exception while building or saving is
	 * logged and returns false.
	 */
	private boolean crearRemito(List<ItemValor> itemsValores, String codificacion, String observaciones,Entidad entidadClienteNodo) {

		TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById( TipoOperacion.ID_EMITIR_REMITO );
		try {
			Operacion nuevaOperacion = coreManager.getOperacionManager().obtenerOperacion( tipoOperacion, false);
			Valor valor = nuevaOperacion.getComprobante();
				valor.setCodificacion(codificacion);
				valor.setObservaciones(observaciones);
				// ACA SE SETEEA EL CLIENTE CON AL QUE SE LE DEBE MANDAR EL REMITO EL NODO QUE LO RECIBE (TENGO QUE BUSCAR EL CLIENTE) 
				Entidad cliente = coreManager.getGenericEntidadManager().getAppropriateClienteByEntidadRelacionWithNodo(entidadClienteNodo);
				coreManager.getGenericEntidadManager().setEntidadValor(valor, cliente);
				// Favorite concepts are filled before the items are added, and the remaining
				// concepts after them.
				coreManager.getConceptoManager().fillValoresConceptoFavoritos(valor);
				
			    short nroOcurrencia = 1;
			 	// Each item is linked to the remito, its product's price is filled for the session
			 	// node, and its price is set to that node sale price. Items are numbered from 1 in
			 	// list order.
			 	for (ItemValor iv : itemsValores){
						iv.setValor(valor);					
						coreManager.getItemValorManager().getProductoManager().fillPrecio( iv.getProducto(), localSession.getNodoSesion() );
						coreManager.getItemValorManager().fillProducto( iv ); 
						iv.setProducto( iv.getProducto() );
						iv.setPrecio ( iv.getProducto().getPrecioVentaNodo() );
						iv.setNumeroOcurrencia( nroOcurrencia++ );
				 	valor.addItemValor(iv);				
			 	}
			 	// Concepts are filled and recalculated only after all items are present. The
			 	// Valor's concepts are computed first and then the operation's, which takes the
			 	// Valor as input.
			 	coreManager.getConceptoManager().fillValoresConcepto(valor);
	            	// CALCULO LOS VALORES CONCEPTOS DEL VALOR
				coreManager.getConceptoManager().recalcularValoresConcepto(valor);
					// CALCULO LOS VALORES CONCEPTOS DE LA OPERACION
				coreManager.getConceptoManager().recalcularValoresConcepto(nuevaOperacion, valor);
				
				// Saving the operation persists the remito built from its comprobante, and its id
				// is logged afterwards.
				coreManager.getOperacionManager().save( nuevaOperacion );
				  
			 logger.info("Se creo correctamente el remito id: "+valor.getId());	
			return true;
		} catch (Exception e) {
			logger.error("No se puedo crear el REMITO: "+e);
			e.printStackTrace();
			return false;
		}
	
	}
	
		/**
		 * Builds a supplier order for the destination node, with the supplier related to the
		 * session node, state NO_CREADO and items priced at the node sale price. It then sends the
		 * order as JSON through PedidoWSClient and returns the service's result, or false when
		 * building or sending throws.
		 */
		private Boolean pedidoPendienteWS(List<ItemPedido> listItemsPedido, Long idNodoDestino,String codificacion, String observacion,Nodo nodoPadre) {
			
			Entidad nodoProveedor = localSession.getNodoSesion();
	
			Entidad proveedor = coreManager.getGenericEntidadManager().getAppropriateProveedorByEntidadRelacionWithNodo(nodoProveedor);
			
			Pedido pedido = (Pedido)coreManager.getValorManager().crearValor( TipoValor.ID_PEDIDO_A_PROVEEDOR );
			Entidad entidadNdo = (Entidad) coreManager.getNodoManager().findById(idNodoDestino);
			coreManager.getGenericEntidadManager().setEntidadValor(pedido,entidadNdo);
			pedido.setProveedor( coreManager.getGenericEntidadManager().findThinById( proveedor.getId() ) );

			logger.debug("El proveedor del pedido es: "+proveedor.getId());
			pedido.setEstado(coreManager.getEstadoValorManager().findById(EstadoValor.NO_CREADO));
			pedido.setCodificacion(codificacion);
			pedido.setObservaciones(observacion);
		
			Nodo nodoCreacion = coreManager.getNodoManager().findById( idNodoDestino );
			// The destination node's type id is set to "2" before it is assigned as the creation,
			// modification and owning node of the order.
			nodoCreacion.setIdTipoNodo( "2" );
			pedido.setNodoCreacion( nodoCreacion );
			pedido.setNodoModificacion( nodoCreacion );
			pedido.setNodo( nodoCreacion );
			
			coreManager.getConceptoManager().fillValoresConceptoFavoritos(pedido);
		    short nroOcurrencia = 1;
		 	for (ItemPedido iv : listItemsPedido){
					iv.setValor(pedido);	
					coreManager.getItemValorManager().getProductoManager().fillPrecio( iv.getProducto(), localSession.getNodoSesion() );
					coreManager.getItemValorManager().fillProducto( iv ); 
					iv.setProducto( iv.getProducto() );
					iv.setPrecio ( iv.getProducto().getPrecioVentaNodo() );
					iv.setNumeroOcurrencia( nroOcurrencia++ );
			 	pedido.addItemValor(iv);				
		 	}
		 	coreManager.getConceptoManager().fillValoresConcepto(pedido);
		 	coreManager.getConceptoManager().recalcularValoresConcepto(pedido);
		 	
		    PedidoJS pedidoJS = null;
			try {
				pedidoJS = new PedidoJS (pedido, listItemsPedido);
				PedidoWSClient pedidoWS = new PedidoWSClient(localSession);
				String idEstadoPedido = null;
				
				// The order is sent as a one-element list with a null state id and the given
				// parent node. The success log does not check the returned value.
				Boolean result = pedidoWS.crearPedidoDistribuidoDDS(Arrays.asList(new PedidoJS[] {pedidoJS}), codificacion, idEstadoPedido, nodoPadre);
				logger.info("Se creo correctamente el pedido pendiente.");

				return result;
			} catch (Exception e) {
				logger.error("Hubo un error al convertir el Pedido al JSON para su uso ene l WebServices"+e);
				e.printStackTrace();
				
				return false;
			}		

		}



}
