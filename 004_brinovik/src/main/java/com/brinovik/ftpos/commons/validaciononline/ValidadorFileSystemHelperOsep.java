/*
 * Writes OSEP request files and turns their fixed-width reply files back into Mensaje objects.
 * saveFile builds a single "trama=" line for an authorization or a cancellation and places it
 * first in the backup folder, then under the fixed name in the working folder. loadFile reads a
 * reply as ISO-8859-1 and parses it with fixedformat4j into header, item and footer records or a
 * single cancel record. The transform methods then copy those fields into a new Mensaje, turning
 * amounts in hundredths back into decimals. Reply items are matched to the convenio quantities by
 * their position, counted from 1.
 */
package com.brinovik.ftpos.commons.validaciononline;

import com.ancientprogramming.fixedformat4j.format.FixedFormatManager;
import com.ancientprogramming.fixedformat4j.format.impl.FixedFormatManagerImpl;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.commons.osep.model.FooterRta;
import com.brinovik.ftpos.commons.osep.model.HeaderRta;
import com.brinovik.ftpos.commons.osep.model.ItemsDataRta;
import com.brinovik.ftpos.commons.osep.model.Respuesta;
import com.brinovik.ftpos.commons.osep.model.RespuestaCancel;
import com.brinovik.ftpos.commons.osep.model.RespuestaError;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ValidadorFileSystemHelperOsep extends
        ValidadorFileSystemHelper {

    /**
     * Shared formatters that split the reply timestamp into the ADESFA date (yyyyMMdd) and time
     * (HHmmss) for inicioTrx.
     */
    protected SimpleDateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
    protected SimpleDateFormat horaFormatter = new SimpleDateFormat("HHmmss");

    /**
     * Returns the request file in path, or null if any step throws, because every exception is
     * logged and swallowed here. A copy stays in backPath as _OSEP<formatted id>.1.
     */
    public File saveFile(File path, File backPath, Mensaje request, Integer idMsj, boolean autorizacion) {
        File target = null;
        try {
            if (!backPath.exists())
                backPath.mkdirs();

            // The trama is written to a temp file first, so the final names only ever point to a
            // fully written file.
            File tmpBak = File.createTempFile("tns", null, backPath);

            if (autorizacion) {
                writeFileAuth(request, tmpBak);
            } else {
                writeFileCancel(request, tmpBak);
            }

            String fileName = fileNameFormatter.format(idMsj);
            File bakTarget = new File(backPath, "_OSEP" + fileName + ".1");
            // Commons IO moveFile fails when the destination already exists, so any earlier file
            // with this name is removed first.
            FileUtils.deleteQuietly(bakTarget);
            FileUtils.moveFile(tmpBak, bakTarget);

            // The backup keeps its own file while this copy is the one moved into the working
            // folder.
            File bakTargetCopy = new File(backPath, "_OSEP" + fileName + ".1.copy");
            FileUtils.copyFile(bakTarget, bakTargetCopy);


            // The working file name has no id in it, so each call replaces the previous request.
            target = new File(path, "_OSEP.1");
            FileUtils.deleteQuietly(target);
            FileUtils.moveFile(bakTargetCopy, target);
        } catch (Exception e) {
            logger.error("Imposible escribir archivo OSEP", e);
        }
        return target;
    }

    /**
     * The Formatter writes into the same StringBuffer as the append calls, so literal and
     * formatted fields come out in call order. Zero padding fixes each width, but a number wider
     * than its width is printed in full and shifts every later field. A blank or non-numeric
     * required field throws IllegalArgumentException before anything is written.
     */
    private void writeFileAuth(Mensaje request, File tmpBak) throws IOException {
        StringBuffer sb = new StringBuffer();
        Formatter out = new Formatter(sb);
        try {
            sb.append("trama=");
            sb.append("31202");
            tipoOSEP(request, out);
            sb.append("0");
            sb.append("03");

            Receta encabezadoReceta = request.getEncabezadoReceta();
            String nroReceta = encabezadoReceta.getFormulario().getNumero();
            if (StringUtils.isBlank(nroReceta) || !StringUtils.isNumeric(nroReceta))
                throw new IllegalArgumentException("Número de receta inválido: " + nroReceta);
            // Example: receta "4521" is written as sixteen zeros followed by 4521.
            out.format("%1$020d", Long.parseLong(nroReceta));
            // Always 20 characters, see getIdAfiliado.
            sb.append(getIdAfiliado(encabezadoReceta));
            out.format("%1$03d", 0);
            sb.append("005076");
            String nroMatricula = encabezadoReceta.getPrescriptor().getNroMatricula();
            if (StringUtils.isBlank(nroMatricula) || !StringUtils.isNumeric(nroMatricula))
                throw new IllegalArgumentException("Número de Matrícula inválido: " + nroMatricula);
            out.format("%1$06d", Long.parseLong(nroMatricula));

			// An unknown specialty is logged and sent as "01" instead of rejecting the request;
			// only 01, 03 and 05 pass through unchanged.
			String especialidad = encabezadoReceta.getPrescriptor().getEspecialidad();
			if (StringUtils.isBlank(especialidad) || !StringUtils.isNumeric(especialidad)
					|| (!"01".equals(especialidad) && !"05".equals(especialidad) && !"03".equals(especialidad))) {
				logger.error("Código de especialidad inválido: " + especialidad);
				especialidad = "01";
			}
			out.format("%1$02d", Long.parseLong(especialidad));
            out.format("%1$012d", 0);
            // Prescription and dispensing dates are copied as they are, without padding or a width
            // check.
            out.format(encabezadoReceta.getFechaReceta());
            out.format(encabezadoReceta.getDispensa().getFecha());
            out.format("%1$010d", 0);
            String nroMatAut = encabezadoReceta.getPreautorizacion().getCodigo();
            if (StringUtils.isBlank(nroMatAut) || !StringUtils.isNumeric(nroMatAut))
                throw new IllegalArgumentException("Número de Matrícula Autorizador inválido: " + nroMatAut);
            out.format("%1$08d", Long.parseLong(nroMatAut));
            out.format("%1$010d", 0);
            String diagnostico = encabezadoReceta.getDiagnostico();
			// A non-numeric diagnosis, including null, for which parseLong also throws
			// NumberFormatException, is sent as six asterisks so the field keeps its width.
			try {
				out.format("%1$06d", Long.parseLong(diagnostico));
			} catch (NumberFormatException e) {
				logger.error("El código de diagnóstico no es numérico: " + diagnostico);
				sb.append("******");
			}

                // Four more six-character fields follow the diagnosis, always filled with
                // asterisks.
                sb.append("******");
            sb.append("******");
            sb.append("******");
            sb.append("******");


            // Two-digit item count, 0 when the list is null; more than 99 items would widen the
            // field.
            out.format("%1$02d", request.obtenerItemsReceta() != null ? request.obtenerItemsReceta().size() : 0);
            String plan = encabezadoReceta.getCredencial().getPlan();
            if (StringUtils.isBlank(plan) || !StringUtils.isNumeric(plan))
                throw new IllegalArgumentException("Código de Plan inválido: " + plan);
            // The plan is checked once and then repeated in every item block.
            long codPlan = Long.parseLong(plan);
            if (request.obtenerItemsReceta() != null) {
                for (ItemReceta itemReceta : request.obtenerItemsReceta()) {
                    // Each item block has quantity (3), "0", alfabeta code (13), coverage (5),
                    // unit price (9), plan (3) and thirteen zeros, 47 characters in all.
                    out.format("%1$03d", Long.parseLong(itemReceta.getCantidadSolicitada()));
                    sb.append("0");
                    out.format("%1$013d", Long.parseLong(itemReceta.getAlfabeta()));
                    // x100 sends amounts in hundredths: coverage "70.5" becomes 00000000007050
                    // padded to 07050, and price "1234.56" becomes 000123456.
                    out.format("%1$05d", x100(itemReceta.getPorcentajeCobertura()));
                    out.format("%1$09d", x100(itemReceta.getImporteUnitario()));
                    out.format("%1$03d", codPlan);
                    out.format("%1$013d", 0);
                }
            }

            FileUtils.writeStringToFile(tmpBak, sb.toString());
        } finally {
            out.close();
        }
    }

    /**
     * Pharmacy field: a letter plus the provider code in ten digits, e.g. "123" gives F0000000123.
     * Subclasses override it to change the letter.
     */
    public void tipoOSEP(Mensaje request, Formatter out) {
        out.format("F%1$010d", getIdFarmacia(request));
    }

    /**
     * Cancellation layout: zero prescription number, affiliate, the literal "2" and the reference
     * number in twelve digits. A non-numeric reference makes parseLong throw and no file is
     * written.
     */
    private void writeFileCancel(Mensaje request, File tmpBak) throws IOException {
        StringBuffer sb = new StringBuffer();
        Formatter out = new Formatter(sb);

        sb.append("trama=");
        sb.append("61202");
        tipoOSEP(request, out);
        sb.append("0");
        sb.append("00");
        out.format("%1$020d", 0);
        sb.append(getIdAfiliado(request.getEncabezadoReceta()));
        sb.append("2");
        out.format("%1$012d", Long.parseLong(request.getEncabezadoMensaje().getNroReferencia()));

        out.close();
        FileUtils.writeStringToFile(tmpBak, sb.toString());
    }

    /**
     * Used for the pharmacy field of both request types.
     */
    public Long getIdFarmacia(Mensaje request) {
        String idFarmacia = request.getEncabezadoMensaje().getPrestador().getCodigo();
        if (StringUtils.isBlank(idFarmacia) || !StringUtils.isNumeric(idFarmacia))
            throw new IllegalArgumentException("Número de Farmacia inválido: " + idFarmacia);
        return Long.parseLong(idFarmacia);
    }

    /**
     * Example: "12345678" pads to 0000000000012345678 and becomes 000000000001234*5678.
     */
    private String getIdAfiliado(Receta encabezadoReceta) {
        String idAfiliado = encabezadoReceta.getCredencial().getNumero();
        if (StringUtils.isBlank(idAfiliado) || !StringUtils.isNumeric(idAfiliado))
            throw new IllegalArgumentException("Número de afiliado inválido: " + idAfiliado);
        // 19 digits with an '*' inserted before the last four
        idAfiliado = String.format("%1$019d", Long.parseLong(idAfiliado));
        idAfiliado = new StringBuilder(idAfiliado).insert(idAfiliado.length()-4, '*').toString();
        if (idAfiliado.length() != 20)
            throw new IllegalArgumentException("Número de afiliado inválido, deben ser 20 caracteres");
        return idAfiliado;
    }


    /**
     * longValue drops anything past hundredths, so "12.345" gives 1234.
     */
    private Long x100(String num) {
        return new BigDecimal(num).multiply(BigDecimalUtils.BD_100).longValue();
    }

    /**
     * Returns null when the file cannot be read; the stack trace is printed instead of logged.
     */
    @Override
    public Mensaje loadFile(File fileRta, OperacionValorAdapterConvenio ovaConvenio, boolean autorizacion) {

        final String osepEncoding = "ISO-8859-1";
        String fileContent = null;
        try {
            fileContent = FileUtils.readFileToString(fileRta, osepEncoding);
        if (fileContent == null)
            return null;
        if (autorizacion) {
            Respuesta rta = analizarRtaAuth(fileContent);
            return transformarAuthOsepAdesfa(rta, ovaConvenio);
        } else {
            RespuestaCancel rta = analizarRtaCanc(fileContent);
            return transformarCancelOsepAdesfa(rta);
        }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The header return code always fills rta. An error reply stops right after its message is
     * set, so it carries no items, reference or timestamp. Otherwise rtaAdicional collects code
     * and description pairs in a fixed order: thirteen from the header, four for each item and
     * three from the footer.
     */
    protected Mensaje transformarAuthOsepAdesfa(Respuesta rta, OperacionValorAdapterConvenio ovaConvenio) {
        Mensaje msj = new Mensaje();
        EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
        msj.setEncabezadoMensaje(encabezadoMensaje);
        msj.setEncabezadoReceta(new Receta());
        DetalleReceta detalleReceta = new DetalleReceta();
        msj.setDetalleReceta(detalleReceta);
        ArrayList<Linea> rtaAdicional = new ArrayList<Linea>();

        HeaderRta header = rta.getHeader();

        encabezadoMensaje.setRta(new com.brinovik.ft.adesfa.Respuesta(header.getReturnCode().toString(), header.getReturnCodeDesc(), ""));

        if (rta.isError()) {
			RespuestaError rtaError = (RespuestaError) rta;
			encabezadoMensaje.getRta().setMensaje(rtaError.getMensajeError());
            return msj;
        }

        rtaAdicional.add(new Linea(header.getReturnCode().toString(), header.getReturnCodeDesc()));
        rtaAdicional.add(new Linea(header.getAfiliado().toString(), header.getAfiliadoDesc()));
        rtaAdicional.add(new Linea(header.getPrestPrescrip().toString(), header.getPrestPrescripDesc()));
        rtaAdicional.add(new Linea(header.getFarmOS().toString(), header.getFarmOSDesc()));
        rtaAdicional.add(new Linea(header.getFechaPrescripcion().toString(), header.getFechaPrescripcionDesc()));
        rtaAdicional.add(new Linea(header.getFechaVenta().toString(), header.getFechaVentaDesc()));
        rtaAdicional.add(new Linea(header.getMatriculaAutorizador().toString(), header.getMatriculaAutorizadorDesc()));
        rtaAdicional.add(new Linea(header.getNroReceta().toString(), header.getNroRecetaDesc()));
        rtaAdicional.add(new Linea(header.getfD1().toString(), header.getDiagnostico(header.getfD1())));
        rtaAdicional.add(new Linea(header.getfD2().toString(), header.getDiagnostico(header.getfD2())));
        rtaAdicional.add(new Linea(header.getfD3().toString(), header.getDiagnostico(header.getfD3())));
        rtaAdicional.add(new Linea(header.getfD4().toString(), header.getDiagnostico(header.getfD4())));
        rtaAdicional.add(new Linea(header.getCantItems().toString(), header.getCantItemsDesc()));

        // Pre-incremented, so items are numbered from 1, the same index passed to
        // ovaConvenio.getCantidad.
        short nroItem = 0;
        for (ItemsDataRta itemsDataRta : rta.getItems()) {
            ItemReceta item = new ItemReceta();
            item.setNroItem(Integer.valueOf(++nroItem).toString());
            item.setNumeroOcurrencia(nroItem);
            item.setCantidadSolicitada(ovaConvenio.getCantidad(nroItem).toString());
            // Reply amounts are in hundredths: 7050 becomes 70.50.
            item.setPorcentajeCobertura(divide100(new BigDecimal(itemsDataRta.getPorcCobertura().intValue())).toString());
            item.setImporteUnitario(divide100(new BigDecimal(itemsDataRta.getPrecioUnitario().intValue())).toString());
            item.setImporteCobertura(divide100(new BigDecimal(itemsDataRta.getMontoCargoOS().intValue())).toString());
            msj.obtenerItemsReceta().add(item);


            rtaAdicional.add(new Linea(itemsDataRta.getCantUnidades().toString(), itemsDataRta.getCantUnidadesDesc()));
            rtaAdicional.add(new Linea(itemsDataRta.getCodigoFarmaco().toString(), itemsDataRta.getCodigoFarmacoDesc()));
            rtaAdicional.add(new Linea(itemsDataRta.getTamFarmaco().toString(), itemsDataRta.getTamFarmacoDesc()));
            rtaAdicional.add(new Linea(itemsDataRta.getfPorcCobertura().toString(), itemsDataRta.getfPorcCoberturaDesc()));

			// An item counts as approved only when all four of its field codes are zero.
			boolean ok = (itemsDataRta.getCantUnidades().intValue() == 0
					&& itemsDataRta.getCodigoFarmaco().intValue() == 0
					&& (itemsDataRta.getTamFarmaco().intValue() == 0 & itemsDataRta.getfPorcCobertura().intValue() == 0));

            item.setCodRta(ok ? "0" : "1");
            item.setMensajeRta(ok ? "Aprobado" : "Rechazado");
			// Approved items take the requested quantity from the convenio; rejected ones get
			// "0.00".
			item.setCantidadAprobada(ok ? ovaConvenio.getCantidad(Short.valueOf(nroItem)).toString() : "0.00");
        }

        FooterRta footer = rta.getFooter();

        rtaAdicional.add(new Linea(footer.getTotalReceta().toString(), "Total Receta: " + divide100(new BigDecimal(footer.getTotalReceta().intValue())).toString()));
        rtaAdicional.add(new Linea(footer.getTotalOS().toString(), "Total OS: " + divide100((new BigDecimal(footer.getTotalOS().intValue()))).toString()));
        rtaAdicional.add(new Linea(footer.getNroAut().toString(), footer.getNroAutDesc()));

        // The footer reference and authorization number become the message reference and id.
        encabezadoMensaje.setNroReferencia(footer.getCodRef());
		encabezadoMensaje.setIdMsj(footer.getNroAut());
        FechaHora fechahora = new FechaHora();
        fechahora.setFecha(fechaFormatter.format(footer.getFecha()));
        fechahora.setHora(horaFormatter.format(footer.getFecha()));
        encabezadoMensaje.setInicioTrx(fechahora);


        msj.getEncabezadoReceta().setRtaAdicional(rtaAdicional);

        return msj;
    }

    /**
     * The cancel reply's transaction code fills both the reference and the id. The beneficiary and
     * provider names are copied into new Beneficiario and Prestador objects.
     */
    private Mensaje transformarCancelOsepAdesfa(RespuestaCancel rta) {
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

        encabezadoMensaje.setRta(new com.brinovik.ft.adesfa.Respuesta(rta.getReturnCode().toString(), rta.getReturnCodeDesc(), ""));
        encabezadoMensaje.setNroReferencia(rta.getCodTrx());
        encabezadoMensaje.setIdMsj(rta.getCodTrx());

        rtaAdicional.add(new Linea(rta.getReturnCode().toString(), rta.getReturnCodeDesc()));

        FechaHora fechahora = new FechaHora();
        fechahora.setFecha(fechaFormatter.format(rta.getFecha()));
        fechahora.setHora(horaFormatter.format(rta.getFecha()));
        encabezadoMensaje.setInicioTrx(fechahora);

        encabezadoReceta.getBeneficiario().setNombre(rta.getApellidoNombreBenef());
        encabezadoMensaje.getPrestador().setRazonSocial(rta.getApellidoNombrePrestador());

        encabezadoReceta.setRtaAdicional(rtaAdicional);

        return msj;
    }

    /**
     * Two decimals, rounding half up, e.g. 1235 gives 12.35.
     */
    private BigDecimal divide100(BigDecimal num) {
        return num.divide(BigDecimalUtils.BD_100, 2, BigDecimal.ROUND_HALF_UP);
    }


	/**
	 * The header is read from the start of the content, items begin at offset 22 and each takes 35
	 * characters, and the footer follows the last item. With two items they start at 22 and 57,
	 * and the footer at 92. Any failure, such as short content or a bad number, falls back to
	 * reading the whole content as a RespuestaError. Content under four characters throws
	 * IllegalArgumentException.
	 */
	private Respuesta analizarRtaAuth(String fileContent) {
		FixedFormatManager manager = new FixedFormatManagerImpl();
		try {
			Respuesta rta = new Respuesta();
			rta.setHeader(manager.load(HeaderRta.class, fileContent));

			List<ItemsDataRta> its = new ArrayList<ItemsDataRta>();

			int lenItems = 35;
			int curItemStartIdx = 22;

			String nextData = fileContent.substring(curItemStartIdx);
			for (int i = 0; i < rta.getHeader().getCantItems().intValue(); i++) {
				if (i < rta.getHeader().getCantItems().intValue())
					its.add(manager.load(ItemsDataRta.class, nextData));
				nextData = nextData.substring(lenItems);
			}

			rta.setItems(its);

			rta.setFooter(manager.load(FooterRta.class, nextData));

			return rta;
		} catch (Exception e) {
			if (fileContent.length() < 4)
				throw new IllegalArgumentException("Contenido del archivo inválido " + fileContent);
			return manager.load(RespuestaError.class, fileContent);
		}
	}

	/**
	 * A cancel reply is a single fixed-width record with no error fallback, so parse failures
	 * propagate to the caller.
	 */
	private RespuestaCancel analizarRtaCanc(String fileContent) {
		FixedFormatManager manager = new FixedFormatManagerImpl();
		return manager.load(RespuestaCancel.class, fileContent);
	}
}
