/*
 * Writes an ISSN request to disk and turns the ISSN answer file back into a Mensaje. saveFile
 * writes the given text to a temporary file in a backup directory and renames it to a fixed name
 * pattern there. It then copies that file and moves the copy into the delivery directory, so the
 * backup keeps its own file. loadFile reads an authorization or cancellation answer through
 * ISSNValidationIncoming and maps it into the Mensaje model. The item total read from an
 * authorization answer is kept in quantitySent, and a later cancellation answer on the same
 * instance is checked against it.
 */
package com.brinovik.ftpos.commons.validaciononline;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.issn.ISSNValidationIncoming;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ValidadorFileSystemHelperIssn  extends ValidadorFileSystemHelper{

	/**
	 * Produces the eight-digit year-month-day part that ends every generated file name.
	 */
	protected SimpleDateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat horaFormatter = new SimpleDateFormat("HHmmss");
	/**
	 * Set only when an authorization answer is loaded and null before that. A cancellation loaded
	 * first therefore compares against null, which Object.equals always reports as unequal, and
	 * the result is "Error".
	 */
	private Integer quantitySent;
	
	
	/**
	 * Returns the delivered file, or null when any step throws, since the exception is only
	 * logged. Both branches write msg unchanged. Writing to a temporary file first means the named
	 * file appears only when its content is complete. A null idMsj or a session without a sale
	 * point fails here and also yields null.
	 */
	public File saveFile(File path, File backPath, Mensaje request, Integer idMsj, boolean autorizacion, String msg, ILocalSession localSession) {
		File target = null;
		String date = fechaFormatter.format(new Date());
		try {
			if (!backPath.exists())
				backPath.mkdirs();
			// The temporary name starts with "tns" and gets the default ".tmp" suffix.
			File tmpBak = File.createTempFile("tns", null, backPath);
			
			if (autorizacion) {
				writeFileAuth(request, tmpBak, msg);
			} else {
				writeFileCancel(request, tmpBak, msg);
			}

			String fileName = formatFileName(localSession, idMsj);//fileName formateado como se requiere  
			
			File bakTarget = new File(backPath, "IFDPT" +fileName + date + ".in");
			// FileUtils.moveFile refuses an existing destination, so any earlier file with this
			// name is removed first.
			FileUtils.deleteQuietly(bakTarget);
			FileUtils.moveFile(tmpBak, bakTarget);
			
			File bakTargetCopy = new File(backPath, "IFDPT" +fileName + date + ".in.copy");
			// The copy, not the backup file, goes to the delivery directory, so bakTarget stays
			// behind as the backup.
			FileUtils.copyFile(bakTarget, bakTargetCopy);
			
			// Example: sale point "7" and message 123 give IFDPT0070123 followed by the date and
			// ".in".
			target = new File(path, "IFDPT" +fileName + date + ".in");
			FileUtils.deleteQuietly(target);
			FileUtils.moveFile(bakTargetCopy, target);
		} catch (Exception e) {
			logger.error("Imposible escribir archivo ISSN", e);
		}
		return target;
	}
	/**
	 * Arma el nombre de archivo con el código de puesto (3 dígitos) y el número de mensaje (4 dígitos).
	 */
	private String formatFileName(ILocalSession localSession, Integer idMsj) {
		String puesto = localSession.getPuestoVenta().getCodigo();
		String num = idMsj.toString();
		//agrega 0 a la izquierda	
		if (puesto.length() < 3) {
			// Left-pads with zeros, so "7" becomes "007".
			for (int i = puesto.length(); i < 3; i++) {
				puesto = "0" + puesto;
			}
		} else {
			// Keeps only the last three characters, so "12345" becomes "345".
			Integer charsToRemove = puesto.length() - 3;
			puesto = puesto.substring(charsToRemove);
		}

		if (num.length() < 4) {
			for (int i = num.length(); i < 4; i++) {
				num = "0" + num;
			}
		} else {
			// Keeps only the last four digits, so 123456 becomes "3456".
			Integer charsToRemove = num.length() - 4;
			num = num.substring(charsToRemove);
		}

		String fileName = puesto + num;

		return 	fileName;
	}
	
	
	
	/**
	 * The Formatter writes nothing. The file content is msg, written with the platform default
	 * charset.
	 */
	private void writeFileAuth(Mensaje request, File tmpBak, String msg) throws IOException {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
		
			FileUtils.writeStringToFile(tmpBak, msg);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes "F" and the pharmacy id zero-padded to ten digits, so 4521 gives F0000004521. An
	 * invalid code propagates the IllegalArgumentException.
	 */
	public void tipoOSEP(Mensaje request, Formatter out) {

		out.format("F%1$010d", getIdFarmacia(request));
	}
	
	
	
	/**
	 * Same output as writeFileAuth: the file holds msg and nothing from request.
	 */
	private void writeFileCancel(Mensaje request, File tmpBak, String msg) throws IOException {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);

		out.close();
		FileUtils.writeStringToFile(tmpBak, msg);
	}
	
	
	/**
	 * Blank or non-digit codes are rejected. A digit string longer than a long can hold still
	 * fails in parseLong with NumberFormatException.
	 */
	public Long getIdFarmacia(Mensaje request) {
		String idFarmacia = request.getEncabezadoMensaje().getPrestador().getCodigo();
		if (!StringUtils.isBlank(idFarmacia) && StringUtils.isNumeric(idFarmacia)) {
			return Long.parseLong(idFarmacia);
		} else {
			throw new IllegalArgumentException("Número de Farmacia inválido: " + idFarmacia);
		}
	}
	
	
	/**
	 * Only IOException is caught, and it returns null. On the authorization path quantitySent is
	 * stored before mapping, so a later cancellation can compare against it.
	 */
	@Override
	public Mensaje loadFile(File fileRta, OperacionValorAdapterConvenio ovaConvenio, boolean autorizacion) {
		String fileContent = null;
		try {
			fileContent = FileUtils.readFileToString(fileRta);
			if (fileContent == null)
				return null;

			ISSNValidationIncoming answer = new ISSNValidationIncoming();

			if (autorizacion) {

				answer.validationAnswerReader(fileContent);
				quantitySent = answer.getItemsTotalNumber();
				return transformarAuthIssnAdesfa(answer, ovaConvenio);
			}
			
			answer.anulationAnswerReader(fileContent);
			
	
			return transformarCancelIssnAdesfa(answer);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	
	
	
	/**
	 * Builds the response in one of two ways. When the general answer code is 1, only approved
	 * lines whose bar code matches an agreement item produce items, each carrying just the answer
	 * code and message. Otherwise every agreement item yields an item, and the header gets the
	 * reference number, global code and date.
	 */
	protected Mensaje transformarAuthIssnAdesfa(ISSNValidationIncoming rta, OperacionValorAdapterConvenio ovaConvenio){
		
		Mensaje msj = new Mensaje();
		EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
		msj.setEncabezadoMensaje(encabezadoMensaje);
		msj.setEncabezadoReceta(new Receta());
		
		DetalleReceta detalleReceta = new DetalleReceta();
		msj.setDetalleReceta(detalleReceta);
		
		
		String errorCode =rta.getAnswerGeneralCode().toString();

		
		ArrayList<Linea> rtaAdicional = new ArrayList<Linea>();
		encabezadoMensaje.setRta(new Respuesta(errorCode, rta.getAnswerGeneralDesc(), rta.getGlobalErrorDesc(rta.getAnswerGlobalCode())));
		
		  if(rta.getAnswerGeneralCode()==1){
			  
			  for(int i=0;i<rta.getApprovedItems();i++){
				  for(int j=0;j<ovaConvenio.getItemsValor().size();j++){
					  // The answer bar code is trimmed before comparing and the agreement one is
					  // not. Indexes run up to getApprovedItems, so the answer lists must be at
					  // least that long.
					  if(ovaConvenio.getItemsValor().get(j).getCodigoBarras().equals(rta.getBarCode().get(i).toString().trim())){
						  ItemReceta itemRespuesta = new ItemReceta();
						  itemRespuesta.setNroItem(ovaConvenio.getItemsValor().get(j).getNumeroOcurrencia().toString());
						  itemRespuesta.setNumeroOcurrencia(ovaConvenio.getItemsValor().get(j).getNumeroOcurrencia());
						  itemRespuesta.setCodRta(rta.getPerItemAnswer().get(i).toString());
						  itemRespuesta.setMensajeRta(rta.getItemErrorDesc(rta.getPerItemAnswer().get(i)));
						  msj.obtenerItemsReceta().add(itemRespuesta);
					  }
				  }
			  }
			  
		  return msj;
		  }
		  
		  
		  
		  
		  
		short nroItem = 0;
		for (int i = 0; i < ovaConvenio.getItemsValor().size(); i++) {
			
			ItemReceta item = new ItemReceta();
			for(int j= 0 ; j < rta.getApprovedItems(); j++)
			{
				// A match copies quantity, unit price and coverage from answer line j into the
				// item for agreement item i.
				if(ovaConvenio.getItemsValor().get(i).getCodigoBarras().equals(rta.getBarCode().get(j).toString().trim()))
				{
					item.setNroItem(ovaConvenio.getItemsValor().get(i).getNumeroOcurrencia().toString());
					item.setNumeroOcurrencia(ovaConvenio.getItemsValor().get(i).getNumeroOcurrencia());
					item.setCantidadSolicitada(rta.getQuantity().get(j).toString());
					item.setImporteUnitario(rta.getPvpPrice().get(j).toString());
					item.setImporteCobertura(rta.getCoveredPerItem().get(j).toString());
					msj.obtenerItemsReceta().add(item);
					rtaAdicional.add(new Linea(rta.getQuantity().toString(),rta.getQuantity().toString()));

					item.setCodRta(rta.getPerItemAnswer().get(j).toString());
					item.setMensajeRta(rta.getItemErrorDesc(rta.getPerItemAnswer().get(j)));
					item.setCantidadAprobada(rta.getQuantity().get(j).toString());
								
				}			
			}
			
			
			// An empty item number means no approved line matched this agreement item. Example:
			// three agreement items and two matched lines leave the third with code "1", "Producto
			// no cubierto" and zero amounts.
			if(item.getNroItem()==null || item.getNroItem().isEmpty()){
				item.setNroItem(ovaConvenio.getItemsValor().get(i).getNumeroOcurrencia().toString());
				item.setNumeroOcurrencia(Short.parseShort(ovaConvenio.getItemsValor().get(i).getNumeroOcurrencia().toString()));
				item.setCantidadSolicitada(ovaConvenio.getItemsValor().get(i).getCantidad().toString());
				item.setImporteUnitario("0");
				item.setImporteCobertura("0");
				msj.obtenerItemsReceta().add(item);
				rtaAdicional.add(new Linea("0","0"));

				item.setCodRta("1");
				item.setMensajeRta("Producto no cubierto");
				item.setCantidadAprobada("0");
			}
			
		}
		encabezadoMensaje.setNroReferencia(rta.getRrrnnNumber().toString());
		// The global answer code, not a message number, goes into IdMsj.
		encabezadoMensaje.setIdMsj(rta.getAnswerGlobalCode().toString()); //Código de Respuesta Global
		FechaHora fechahora = new  FechaHora();
		fechahora.setFecha(rta.getDate());
		fechahora.setHora(rta.getTime());
		encabezadoMensaje.setInicioTrx(fechahora);
		return msj;
		
	}
	
	
	/**
	 * A cancellation is approved only when the answer's general code equals the item total from
	 * the earlier authorization. Example: 3 and 3 give "0" "Anulación Aprobada"; anything else
	 * gives "1" "Error". The message also gets an empty Prestador and Beneficiario.
	 */
	private Mensaje transformarCancelIssnAdesfa(ISSNValidationIncoming rta){
		
		Mensaje msj = new Mensaje();
		EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
		msj.setEncabezadoMensaje(encabezadoMensaje);
		encabezadoMensaje.setPrestador(new Prestador());
		
		Receta encabezadoReceta = new Receta();
		msj.setEncabezadoReceta(encabezadoReceta);
		
		DetalleReceta detalleReceta = new DetalleReceta();
		msj.setDetalleReceta(detalleReceta);
		encabezadoReceta.setBeneficiario(new Beneficiario());
		
		ArrayList<Linea> rtaAdicional = new ArrayList<Linea>();
		String codeDesc = "" ;
		Integer anulationAnswerCode = 0;
		if(rta.getAnswerGeneralCodeAnulation().equals(quantitySent)){
			anulationAnswerCode = 0;
			codeDesc = "Anulación Aprobada";
		} else {
			anulationAnswerCode =1;
			codeDesc = "Error";
		}
		encabezadoMensaje.setRta(new Respuesta(anulationAnswerCode.toString(),codeDesc , "" ));
		
		
		FechaHora fechahora = new  FechaHora();
		fechahora.setFecha(rta.getDate());
		fechahora.setHora(rta.getTime());
		encabezadoMensaje.setInicioTrx(fechahora);
		
		return msj;
		
	}
	
	
	
}
