/*
 * Provides the shared pieces of the test validators. isEnabled and useThisManager decide, once per
 * manager instance, whether a manager answers with made-up data. The crear methods turn an XML
 * template from this package into a reply for the current operation. crearAutorizacion stamps the
 * date and time, replaces the items with one per occurrence, and for version 3 messages also adds
 * coseguro items; crearDeclaracion reuses it and drops the items; crearReverso builds cancellation
 * items from the convenio's recorded values. Fields common to both item kinds come from
 * crearItemReceta, so changing price or quantity there affects every reply.
 */
package com.brinovik.ftpos.commons.adesfa.test;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

public class AdesfaTestHelper
{
	private static final Logger logger = Logger.getLogger(AdesfaTestHelper.class);
	
	/**
     * @return true si el ambiente es eclipse en modo Debug y el useThisManager es que el usuario es SI (asume el validador como testing)
	 */
	public static boolean isEnabled(ValidacionRecetasTySManager manager, OperacionValorAdapter operacionValorAdapter)
	{
        // The cast expects a file-system helper; a null from the factory means no helper applies,
        // and the manager stays disabled.
        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(manager, operacionValorAdapter);
        
        if (helper == null)
        {
        	return false;
        }
        
        boolean isEnabled = helper.isEnabled(operacionValorAdapter, manager.getConvenioManager(), manager.getIdTipoFormato());
        
        if (EclipseUtil.isDebug())
        {
	        // Because && short-circuits, useThisManager and its dialog run only in debug mode with
	        // an enabled helper; every other case returns false without asking.
	        if (isEnabled && useThisManager(manager))
	        {
	        	return true;
	        }
        }
        
        return false;
	}

	/**
     * Genera un dialogo preguntandole al usuario si desea utilizar este manager
	 */
	public static boolean useThisManager(ValidacionRecetasTySManager manager)
	{
		// The answer is cached in the manager's useThisManager field, with null meaning not yet
		// asked. The question is therefore asked at most once per manager instance, and later
		// calls reuse the first answer.
		if (manager.useThisManager == null)
        {
        	manager.useThisManager = OptionDialog.openQuestion(
        			"Validación (modo desarrollador)",
        			"¿Desea utilizar el validador " + manager.getClass().getSimpleName() + " para testing? (Aprueba siempre pero con datos inventados)\n" +
        			" Caso contrario se proseguirá con la validación online."
        			);
        }
        
        return manager.useThisManager;
	}

	/**
	 * @see AdesfaTestManager#autorizacion(OperacionValorAdapterConvenio ovaConvenio)
	 * @see AdesfaTestManager30#autorizacion(OperacionValorAdapterConvenio ovaConvenio)
	 * 
	 * @param convenio
	 * @param helper
	 * @param manager
	 * @param testFile el archivo que contiene el mensaje de TEST que se enviará al flujo de validación
	 */
	public static Mensaje crearAutorizacion(OperacionValorAdapterConvenio convenio, ValidadorFileSystemHelper helper, IValidacionRecetasManager manager, String testFile)
	{
        // Any exception while loading or filling the template is printed, logged and turned into a
        // null return, which the calling managers hand straight to postProcesoRespuesta.
        try
        {
	        // Resolved against this helper's package, so testFile must live in
	        // com/brinovik/ftpos/commons/adesfa/test whichever manager calls it.
	        String rtaFile = AdesfaTestHelper.class.getPackage().getName().replaceAll("\\.", "/") + "/" + testFile;
	        URL rtaURL = AdesfaTestHelper.class.getClassLoader().getResource(rtaFile);
	
			// Authorization templates are loaded with the flag set to true, and crearReverso
			// passes false, the same split AdesfaFtcheqTestManager uses.
			Mensaje mensaje = helper.loadFile(new File(FileLocator.toFileURL(rtaURL).getPath()), convenio, true);
	        
			DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
			DateFormat horaFormatter = new SimpleDateFormat("HHmmss");
			Date now = Calendar.getInstance().getTime();
			mensaje.getEncabezadoMensaje().getInicioTrx().setFecha(fechaFormatter.format(now));
			mensaje.getEncabezadoMensaje().getInicioTrx().setHora(horaFormatter.format(now));
			
			Calendar fecha = convenio.getPrimerConvenio().getFechaEmision();
			// When the issue date is missing, today's date is used, so the prescription date
			// always has a yyyyMMdd value.
			if (fecha == null)
			{
				fecha =  new GregorianCalendar();
			}
			mensaje.getEncabezadoReceta().setFechaReceta(fechaFormatter.format(fecha.getTime()));
        
			/*
			 * Elimino si ya existen items
			 */
            if(mensaje.obtenerItemsReceta() == null)
            {
                DetalleReceta dr = new DetalleReceta();
                mensaje.setDetalleReceta(dr);
            }
            else
            {
            	// Clearing keeps the template's own items out of the reply, so it ends up with
            	// exactly one main item per occurrence.
            	mensaje.obtenerItemsReceta().clear();
            }
	            
            /*
             * Asigno items de cobertura en las coberturas adicionales
             */
            List<CoberturaAdicional> coberturasAdicionales = null;
            // Coseguros are built only when the version starts with "3" and at least one
            // additional coverage exists. Each coverage's detail is emptied first; in any other
            // case coberturasAdicionales stays null, and the loop below skips them.
            if (mensaje.getVersion().startsWith("3") && mensaje.getCoberturasAdicionales() != null && ! mensaje.getCoberturasAdicionales().isEmpty())
            {
            	coberturasAdicionales = mensaje.getCoberturasAdicionales();
            	
            	for (CoberturaAdicional ca : coberturasAdicionales)
            	{
            		ca.getDetalleReceta().clear();
            	}
            }
			
	        for(Short idIC : convenio.getOperacionAdapter().getNumerosDeOcurrencia())
	        {
	        	// creo los item de cobertura
	            Producto producto = convenio.getProducto(idIC);
	            
	            // The main item is approved with coverage type P at 66.66, and each additional
	            // coverage gets its own item at 11.11. For example, 2 occurrences with 2 coverages
	            // give 2 main items plus 4 coseguro items, 2 in each coverage.
	            ItemReceta itemReceta = crearItemRecetaAut(idIC, producto, "P", "66.66", convenio, manager);
                mensaje.obtenerItemsReceta().add(itemReceta);
	            
                /*
                 * Coseguros
                 */
                if (coberturasAdicionales != null)
                {
                	for (CoberturaAdicional ca : coberturasAdicionales)
                	{
                		ItemReceta irCoseg = crearItemRecetaAut(idIC, producto, "P", "11.11", convenio, manager);
                        ca.getDetalleReceta().add(irCoseg);
                	}
                }
	        }
        
	        return mensaje;
	        
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            logger.error(e);
            return null;
        }
	}
	
	/**
	 * @see AdesfaTestManager#reverso(OperacionValorAdapterConvenio ovaConvenio)
	 * @see AdesfaTestManager30#reverso(OperacionValorAdapterConvenio ovaConvenio)
	 * 
	 * @param convenio
	 * @param helper
	 * @param manager
	 * @param testFile el archivo que contiene el mensaje de TEST que se enviará al flujo de validación
	 */
	public static Mensaje crearReverso(OperacionValorAdapterConvenio convenio, ValidadorFileSystemHelper helper, IValidacionRecetasManager manager, String testFile)
	{
        try
        {
	        // This uses the same template lookup as crearAutorizacion, but the template's items
	        // are not cleared, so generated items are appended after any it already holds.
	        String rtaFile = AdesfaTestHelper.class.getPackage().getName().replaceAll("\\.", "/") + "/" + testFile;
	        URL rtaURL = AdesfaTestHelper.class.getClassLoader().getResource(rtaFile);
	
			Mensaje mensaje = helper.loadFile(new File(FileLocator.toFileURL(rtaURL).getPath()), convenio, false);
	        
			DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
			DateFormat horaFormatter = new SimpleDateFormat("HHmmss");
			mensaje.getEncabezadoMensaje().setNroReferencia(convenio.getPrimerConvenio().getNumeroAutorizacion());
			Date now = Calendar.getInstance().getTime();
			mensaje.getEncabezadoMensaje().getInicioTrx().setFecha(fechaFormatter.format(now));
			mensaje.getEncabezadoMensaje().getInicioTrx().setHora(horaFormatter.format(now));
			
			mensaje.getEncabezadoReceta().setFechaReceta(fechaFormatter.format(convenio.getPrimerConvenio().getFechaEmision().getTime()));
			
	        for(Short idIC : convenio.getOperacionAdapter().getNumerosDeOcurrencia())
	        {
	        	// creo los item
	            Producto producto = convenio.getProducto(idIC);
	            ItemReceta itemReceta = crearItemRecetaCanc(idIC, producto, convenio, manager);
	            
	            if(mensaje.obtenerItemsReceta() == null)
	            {
	                DetalleReceta dr = new DetalleReceta();
	                mensaje.setDetalleReceta(dr);
	            }
	            
	            mensaje.obtenerItemsReceta().add(itemReceta);
	        }
	        
            return mensaje;
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            logger.error(e);
            // On failure this returns Mensaje.EMPTY, while crearAutorizacion and crearDeclaracion
            // return null.
            return Mensaje.EMPTY;
        }
	}

	/**
	 * @see AdesfaTestManager#declaracion(OperacionValorAdapterConvenio ovaConvenio)
	 * 
	 * @param convenio
	 * @param helper
	 * @param manager
	 * @param testFile el archivo que contiene el mensaje de TEST que se enviará al flujo de validación
	 */
	public static Mensaje crearDeclaracion(OperacionValorAdapterConvenio convenio, ValidadorFileSystemHelper helper, IValidacionRecetasManager manager, String testFile)
	{
		// A declaration is an authorization built from the given template with its detail section
		// then set to null, so it carries no items; a null from crearAutorizacion passes through
		// unchanged.
		Mensaje rta = crearAutorizacion(convenio, helper, manager, testFile);
		if (rta != null)
		{
			rta.setDetalleReceta(null);
		}
		return rta;
	}

	/**
	 * Adds the approval fields to the common item: code 00, an approved quantity equal to the
	 * requested one, and the coverage type and percentage exactly as passed, without formatting.
	 */
	protected static ItemReceta crearItemRecetaAut(Short idIC, Producto producto, String tipoCobertura, String porcCobertura, OperacionValorAdapterConvenio convenio, IValidacionRecetasManager manager)
	{
        ItemReceta itemReceta = crearItemReceta(idIC, producto, convenio, manager);
    	itemReceta.setDescripcion(producto.getDescripcion());
    	itemReceta.setCodRta("00");
    	itemReceta.setMensajeRta("Item Aprobado");
    	itemReceta.setCodAutorizacion("TESTING " + idIC);
    	itemReceta.setCantidadAprobada(itemReceta.getCantidadSolicitada());
    	itemReceta.setTipoCobertura(tipoCobertura);
    	itemReceta.setPorcentajeCobertura(porcCobertura);

    	return itemReceta;
	}

	/**
	 * Adds the cancellation fields: the original authorization code and troquel, plus the
	 * convenio's coverage percentage and covered amount, both run through the manager's
	 * formatDecimal.
	 */
	protected static ItemReceta crearItemRecetaCanc(Short idIC, Producto producto, OperacionValorAdapterConvenio convenio, IValidacionRecetasManager manager)
	{
        ItemReceta itemReceta = crearItemReceta(idIC, producto, convenio, manager);
    	itemReceta.setCodAutOri(convenio.getCodigoAutorizacion(idIC));
    	itemReceta.setCodTroquel(producto.getCodigoTroquel());
    	itemReceta.setPorcentajeCobertura(manager.formatDecimal(convenio.getPorcentajeCobertura(idIC)));
    	itemReceta.setImporteCobertura(manager.formatDecimal(convenio.getMontoTotalCubierto(idIC)));

    	return itemReceta;
	}

	/**
	 * Sets the fields that both item kinds share. The unit price is 90% of the base price before
	 * formatting; for example, 100.00 times 0.9 gives the BigDecimal 90.000, which formatDecimal
	 * then renders.
	 */
	private static ItemReceta crearItemReceta(Short idIC, Producto producto, OperacionValorAdapterConvenio convenio, IValidacionRecetasManager manager)
	{
    	ItemReceta itemReceta = new ItemReceta();
    	itemReceta.setNroItem(idIC.toString());
    	itemReceta.setNumeroOcurrencia(idIC);
    	itemReceta.setCodBarras(producto.getCodigoBarra());
    	itemReceta.setImporteUnitario(manager.formatDecimal(convenio.getPrecioUnitarioBase(idIC).multiply(new BigDecimal("0.9"))));
    	itemReceta.setCantidadSolicitada(manager.formatInteger(convenio.getCantidad(idIC)));
    	return itemReceta;
	}
}
