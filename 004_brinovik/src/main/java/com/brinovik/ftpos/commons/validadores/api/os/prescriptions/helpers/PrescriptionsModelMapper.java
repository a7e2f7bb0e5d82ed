/*
 * Converts a prescription-validation response DTO tree into the Mensaje message model returned to
 * the caller. The single public method, apiosToMessage, always builds the message header and the
 * list of prescription search results; only when the response carries a prescription does it also
 * fill the prescription header, additional coverages and detail lines. Each private converter
 * creates a fresh target object and fills it only when the source is non-null, using the
 * blankIfNull overloads to turn nulls into empty, trimmed strings. Dates come out in two forms: a
 * dashed, unpadded form from extractDate and a compact eight-digit form from the shared formatter
 * field.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.helpers;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.DetalleRecetaConsulta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaConsulta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Accion;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.BonoItem;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.Dispensa;
import com.brinovik.ft.adesfa.modelo.Droga;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.Formulario;
import com.brinovik.ft.adesfa.modelo.Institucion;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ft.adesfa.modelo.Preautorizacion;
import com.brinovik.ft.adesfa.modelo.Prescriptor;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;
import com.brinovik.ft.adesfa.modelo.Retira;
import com.brinovik.ft.adesfa.modelo.Terminal;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.BeneficiaryDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.CredentialDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.DispensationDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.DrugDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.EstablishmentDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.FormDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.FunderDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PaymentMethodDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PreauthorizationDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriberDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionDetailSearchDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionSearchDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ReceiverDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ResponseAdditionalCoverageDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ResponseDetails;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ResponsePrescriptionDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ResponsePrescriptionItemDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.RxReferenceDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.TerminalDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.VoucherDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.VoucherItemDTO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no per-call state; the only field is the date formatter reused by every call to
 * extractDatePrescriptionRequest.
 */
public class PrescriptionsModelMapper {

    /**
     * Compact pattern with no separators, used only for the prescription date and for search-form
     * dates; a Calendar on the fifth day of the third month gives the four-digit year followed by
     * 0305.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * The response must be non-null, since its getters are called without a guard; the result
     * always has a header and a search-result list, which is empty when there are no search
     * results.
     */
    public Mensaje apiosToMessage (PrescriptionResponseDTO response) {

        Mensaje adesfaResponse = new Mensaje();
        adesfaResponse.setEncabezadoRespuesta(convertEncabezadoMensaje(response));

        // Without a prescription, the prescription header, coverages and detail are never set on
        // the Mensaje, so they keep whatever defaults it has; coverages are skipped here too even
        // though they come from the top-level response.
        if (response.getPrescription() != null) {

          Receta receta = convertReceta(response.getPrescription());
          adesfaResponse.setEncabezadoReceta(receta);
          adesfaResponse.setCoberturasAdicionales(convertCoberturasAdicionales(response.getAdditionalCoveragesResponse()));
          // The detail pairs the prescription's own items with the Rx reference list taken from
          // the top level of the response.
          adesfaResponse.setDetalleReceta(convertDetalleReceta(response.getPrescription().getItemsResponse(), response.getRxReference()));

        }

        // Sits outside the prescription branch so that search results are mapped even for
        // responses with no prescription.
        adesfaResponse.setRecetas(convertRecetaConsulta(response.getPrescriptionRequest()));

        return adesfaResponse;
    }

    /**
     * Start convert methods
     */

    private EncabezadoMensaje convertEncabezadoMensaje(PrescriptionResponseDTO response) {

        EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
        Respuesta rta = new Respuesta();

        rta.setCodRtaGeneral(checkNullError(response.getResponseCode()));
        rta.setMensaje(checkNullError(response.getResponseDetail()));
        rta.setDescripcion(checkNullError(response.getResponseMessage()));

        // blankIfNull already trims, so the extra trim has no further effect; an absent reference
        // number becomes an empty string.
        encabezadoMensaje.setNroReferencia(blankIfNull(response.getReferenceNumber()).trim());
        encabezadoMensaje.setRta(rta);
        encabezadoMensaje.setNroReferenciaCancel(blankIfNull(response.getCancellationReferenceNumber()));
        // Unlike the other header fields, the validator reference number stays null when absent
        // rather than becoming an empty string.
        encabezadoMensaje.setNroReferenciaValidador(response.getValidatorReferenceNumber() != null ? response.getValidatorReferenceNumber().trim() : null);
        encabezadoMensaje.setIdMsj(blankIfNull(response.getId()));
        // convertTerminal returns an empty Terminal when the DTO has none, so the header always
        // carries a terminal object.
        encabezadoMensaje.setTerminal(convertTerminal(response.getTerminal()));

        return encabezadoMensaje;
    }

    /**
     * Also used for the prescription nested in each additional coverage. Most sub-objects are
     * always created, empty when their source is null; the exceptions are bonos (null when there
     * are no vouchers), accion (null when both flags are null), the category copied as is, and the
     * date set only when present.
     */
    private Receta convertReceta(ResponsePrescriptionDTO prescription) {

        Receta receta = new Receta();

        receta.setBeneficiario(convertBeneficiario(prescription.getBeneficiary()));
        receta.setCredencial(convertCredencial(prescription.getCredential()));
        receta.setDispensa(convertDispensa(prescription.getDispensation()));
        receta.setFinanciador(convertFinanciador(prescription.getFunder()));
        receta.setFormulario(convertFormulario(prescription.getForm()));
        receta.setInstitucion(convertInstitucion(prescription.getEstablishment()));
        receta.setPreautorizacion(convertPreautorizacion(prescription.getPreauthorization()));
        receta.setPrescriptor(convertPrescriptor(prescription.getPrescriberDTO()));
        receta.setRetira(convertRetira(prescription.getReceiver()));
        receta.setMedioPago(convertMediopago(prescription.getPaymentMethod()));
        receta.setCategoriaCDL(prescription.getBcCategory());
        receta.setBonos(convertVoucher(prescription.getVouchers()));
        receta.setRtaAdicional(convertRtaAdicional(prescription.getResponseDetails()));
        receta.setAccion(convertAccion(prescription));

        // The prescription date uses the compact eight-digit form, whereas the form, credential
        // and preauthorization dates inside the same Receta use the dashed form.
        if (prescription.getDate() != null) {
            receta.setFechaReceta(extractDatePrescriptionRequest(prescription.getDate()));
        }

        return receta;
    }

    /**
     * Returns an empty list for null input. Each coverage keeps its reference number and order,
     * and a coverage without a prescription is still added with no header or detail.
     */
    private List<CoberturaAdicional> convertCoberturasAdicionales(List<ResponseAdditionalCoverageDTO> additionalCoverages) {

        List<CoberturaAdicional> coberturasAdicionales = new ArrayList<>();

        if(additionalCoverages != null) {
            for(ResponseAdditionalCoverageDTO coverage : additionalCoverages) {

                CoberturaAdicional coberturaAdicional = new CoberturaAdicional();
                coberturaAdicional.setNroReferencia(coverage.getResponseReferenceNumber());
                coberturaAdicional.setOrden(coverage.getOrder());

                if(coverage.getPrescription() != null) {
                    // Coverage items are set as a plain list and may be null when the coverage
                    // prescription has no item list; no Rx references are attached to coverages.
                    List<ItemReceta> itemsCA = convertItemReceta(coverage.getPrescription().getItemsResponse());
                    Receta recetaCA = convertReceta(coverage.getPrescription());
                    coberturaAdicional.setDetalleReceta(itemsCA);
                    coberturaAdicional.setEncabezadoReceta(recetaCA);
                }

                coberturasAdicionales.add(coberturaAdicional);
            }
        } else {
            return coberturasAdicionales;
        }

        return coberturasAdicionales;
    }

    /**
     * The items may be null when itemsResponse is null, while the Rx references are always a list,
     * empty when none were given.
     */
    private DetalleReceta convertDetalleReceta(List<ResponsePrescriptionItemDTO> itemsResponse, List<RxReferenceDTO> rxReference) {

        DetalleReceta detalleReceta = new DetalleReceta();
        detalleReceta.setItems(convertItemReceta(itemsResponse));
        detalleReceta.setReferenciasRx(convertReferenciasRx(rxReference));

        return detalleReceta;
    }

    /**
     * Returns an empty list for null input. Each entry's form is dereferenced without a check, so
     * every search result needs a form; the prescriber value is copied as is.
     */
    private List<RecetaConsulta> convertRecetaConsulta(List<PrescriptionSearchDTO> prescriptionRequest) {

        List<RecetaConsulta> recetas = new ArrayList<>();

        if(prescriptionRequest != null) {
            for(PrescriptionSearchDTO prescriptionSearchDTO : prescriptionRequest) {
                RecetaConsulta recetaConsulta = new RecetaConsulta();
                recetaConsulta.setDetalleReceta(convertDetalleRecetaConsulta(prescriptionSearchDTO.getPrescriptionDetail()));
                // The raw form date goes onto fechaFormulario, while the Formulario built on the
                // next line carries the same date as a compact eight-digit string.
                recetaConsulta.setFechaFormulario(prescriptionSearchDTO.getForm().getDate());
                recetaConsulta.setFormulario(convertFormularioPrescriptionRequest(prescriptionSearchDTO.getForm()));
                recetaConsulta.setNroReceta(prescriptionSearchDTO.getPrescriptionNumber());
                recetaConsulta.setPrescriptor(prescriptionSearchDTO.getPrescriber());

                recetas.add(recetaConsulta);
            }
        } else {
            return recetas;
        }

        return recetas;
    }

    /**
     * Returns an empty list for null input; each reference's own items go through
     * convertItemReceta, so they become null when that reference has no item list.
     */
    private List<ReferenciaRx> convertReferenciasRx(List<RxReferenceDTO> rxReference) {

        List<ReferenciaRx> referenciasRx = new ArrayList<>();

        if(rxReference != null) {
            for(RxReferenceDTO rxReferenceDTO : rxReference) {
                ReferenciaRx referenciaRx = new ReferenciaRx();
                referenciaRx.setCantidadPrescripta(rxReferenceDTO.getPrescribedQuantity());
                referenciaRx.setDroga(convertDroga(rxReferenceDTO.getDrug()));
                referenciaRx.setGenericoPresentacion(rxReferenceDTO.getGenericPresentation());
                referenciaRx.setItems(convertItemReceta(rxReferenceDTO.getItems()));
                referenciaRx.setNroLinea(rxReferenceDTO.getLineNumber());

                referenciasRx.add(referenciaRx);
            }
        } else {
            return referenciasRx;
        }

        return referenciasRx;
    }

    /**
     * Follows the pattern used by most single-object converters here: an empty object for a null
     * source, otherwise each text field passed through blankIfNull so that it is trimmed and never
     * null.
     */
    private Prescriptor convertPrescriptor(PrescriberDTO prescriber) {
        Prescriptor prescriptor = new Prescriptor();
        if (prescriber != null) {
            prescriptor.setApellido(blankIfNull(prescriber.getLastName()));
            prescriptor.setCuit(blankIfNull(prescriber.getCuit()));
            prescriptor.setEspecialidad(blankIfNull(prescriber.getSpecialty()));
            prescriptor.setNombre(blankIfNull(prescriber.getName()));
            prescriptor.setNroMatricula(blankIfNull(prescriber.getLicenseNumber()));
            prescriptor.setProvincia(blankIfNull(prescriber.getProvince()));
            prescriptor.setTipoMatricula(blankIfNull(prescriber.getLicenseType()));
            prescriptor.setTipoPrescriptor(blankIfNull(prescriber.getType()));
        }
        return prescriptor;
    }

    private Beneficiario convertBeneficiario(BeneficiaryDTO beneficiary) {
        Beneficiario beneficiario = new Beneficiario();
        if (beneficiary != null) {
            beneficiario.setApellido(blankIfNull(beneficiary.getLastName()));
            // The age is turned into text directly; a missing age becomes an empty string like the
            // other fields.
            beneficiario.setEdad(beneficiary.getAge()==null? "" : beneficiary.getAge().toString());
            beneficiario.setEdadUnidad(blankIfNull(beneficiary.getAgeUnit()));
            // Dashed date form; a missing birthdate yields an empty string.
            beneficiario.setFechaNacimiento(extractDate(beneficiary.getBirthdate()));
            beneficiario.setNombre(blankIfNull(beneficiary.getName()));
            beneficiario.setNroDoc(blankIfNull(beneficiary.getDocumentNumber()));
            beneficiario.setParentesco(blankIfNull(beneficiary.getKinship()));
            beneficiario.setSexo(blankIfNull(beneficiary.getGender()));
            beneficiario.setTipoDoc(blankIfNull(beneficiary.getDocumentType()));
        }
        return beneficiario;
    }

    private Financiador convertFinanciador(FunderDTO funder) {

        Financiador financiador = new Financiador();

        if (funder != null) {
            financiador.setCodigo(blankIfNull(funder.getCode()));
            financiador.setCodigoADESFA(blankIfNull(funder.getAdesfaCode()));
            financiador.setCuit(blankIfNull(funder.getCuit()));
            financiador.setSucursal(blankIfNull(funder.getStore()));
        }

        return financiador;
    }

    private Credencial convertCredencial(CredentialDTO credential) {

        Credencial credencial = new Credencial();

        if (credential != null) {
            credencial.setcvc2(blankIfNull(credential.getCsv2()));
            // A missing provisional flag stays null instead of becoming an empty string; otherwise
            // its String.valueOf text is stored.
            credencial.setEsProvisorio(credential.getIsProvisional() == null ? null : String.valueOf(credential.getIsProvisional()));
            credencial.setModoIngreso(blankIfNull(credential.getInputSource()));
            credencial.setNumero(blankIfNull(credential.getNumber()));
            credencial.setPlan(blankIfNull(credential.getPlan()));
            credencial.setTrack(blankIfNull(credential.getTrack()));
            // The expiration date uses the dashed form and is empty when absent.
            credencial.setVencimiento(extractDate(credential.getExpirationDate()));
            credencial.setVersion(blankIfNull(credential.getVersion()));
        }
        return credencial;
    }

    private Preautorizacion convertPreautorizacion(PreauthorizationDTO preauthorization) {
        Preautorizacion preautorizacion = new Preautorizacion();
        if (preauthorization != null) {
            preautorizacion.setCodigo(blankIfNull(preauthorization.getCode()));
            // The preauthorization date uses the dashed form and is empty when absent.
            preautorizacion.setFecha(extractDate(preauthorization.getDate()));
        }
        return preautorizacion;
    }

    private Dispensa convertDispensa(DispensationDTO dispensation) {

        Dispensa dispensa = new Dispensa();

        if (dispensation != null) {
            // The date and time both come from the same dispensation Calendar: the dashed date
            // here and the six-digit time on the next line, each empty when the Calendar is
            // missing.
            dispensa.setFecha(dispensation.getDateTime()==null? "" : extractDate(dispensation.getDateTime()));
            dispensa.setHora(dispensation.getDateTime()==null? "": extractHour(dispensation.getDateTime()));
        }
        return dispensa;
    }

    /**
     * Adds the dashed date to the shared base fields; it is used for the prescription's own form.
     */
    private Formulario convertFormulario(FormDTO form) {

        Formulario formulario = convertFormularioBase(form);

        if (form != null) {
            formulario.setFecha(extractDate(form.getDate()));
        }
        return formulario;
    }

    /**
     * Adds the compact eight-digit date to the shared base fields; it is used for forms in search
     * results.
     */
    private Formulario convertFormularioPrescriptionRequest(FormDTO form) {

        Formulario formulario = convertFormularioBase(form);

        if (form != null) {
            formulario.setFecha(extractDatePrescriptionRequest(form.getDate()));
        }
        return formulario;
    }

    /**
     * Shared by both form converters, so a new form field added here reaches both the prescription
     * header and the search results.
     */
    private Formulario convertFormularioBase(FormDTO form) {

        Formulario formulario = new Formulario();

        if (form != null) {
            formulario.setNroAutEspecial(blankIfNull(form.getAuthNumber()));
            formulario.setNroFormulario(blankIfNull(form.getFormNumber()));
            formulario.setNumero(blankIfNull(form.getId()));
            formulario.setSerie(blankIfNull(form.getSerial()));
            formulario.setTipo(blankIfNull(form.getType()));
        }

        return formulario;
    }

    /**
     * The code and description are copied without blankIfNull, so a null in the DTO stays null in
     * Droga.
     */
    private Droga convertDroga(DrugDTO drug) {
        Droga droga = new Droga();
        if (drug != null) {
            droga.setCodigo(drug.getCode());
            droga.setDescripcion(drug.getDescription());
        }
        return droga;
    }

    private Institucion convertInstitucion(EstablishmentDTO establishment) {

        Institucion institucion = new Institucion();

        if (establishment != null) {
            institucion.setCodigo(blankIfNull(establishment.getCode()));
            institucion.setCodigoADESFA(blankIfNull(establishment.getAdesfaCode()));
            institucion.setCuit(blankIfNull(establishment.getCuit()));
            institucion.setSucursal(blankIfNull(establishment.getStore()));
        }
        return institucion;
    }

    private Retira convertRetira (ReceiverDTO receiver) {

        Retira retira = new Retira();

        if (receiver != null) {
            retira.setApellido(blankIfNull(receiver.getLastName()));
            retira.setNombre(blankIfNull(receiver.getName()));
            retira.setNroDoc(blankIfNull(receiver.getDocumentNumber()));
            retira.setNroTelefono(blankIfNull(receiver.getPhoneNumber()));
            retira.setTipoDoc(blankIfNull(receiver.getDocumentType()));
        }
        return retira;
    }

    /**
     * Returns null for null input rather than an empty list, unlike the other list converters
     * here; callers therefore set a null item list when the source had none.
     */
    private List<ItemReceta> convertItemReceta(List<ResponsePrescriptionItemDTO> prescriptionItem) {

        if(prescriptionItem != null) {

            List<ItemReceta> itemsReceta = new ArrayList<>();

            for (ResponsePrescriptionItemDTO item : prescriptionItem) {
                ItemReceta itemReceta = new ItemReceta();

                itemReceta.setAlfabeta(blankIfNull(item.getAlfabetaCode()));
                itemReceta.setCantidadAprobada(blankIfNull(item.getApprovedQuantity()));
                itemReceta.setCantidadSolicitada(blankIfNull(item.getRequestedQuantity()));
                itemReceta.setNroItem(blankIfNull(item.getItemNumber()));
                // The die code is copied raw, without blanking or trimming, and so is the status
                // further down.
                itemReceta.setCodigoTroquel(item.getDieCode());
                itemReceta.setKairos(blankIfNull(item.getKairosCode()));
                itemReceta.setCodigo(blankIfNull(item.getCode()));
                itemReceta.setImporteUnitario(blankIfNull(item.getUnitPrice()));
                itemReceta.setPorcentajeCobertura(blankIfNull(item.getCoverage()));
                itemReceta.setCodPreautorizacion(blankIfNull(item.getPreauthorizationCode()));
                itemReceta.setImporteCobertura(blankIfNull(item.getCoverageAmount()));
                itemReceta.setDiagnostico(blankIfNull(item.getDiagnosis()));
                itemReceta.setDosisDiaria(blankIfNull(item.getDailyDose()));
                itemReceta.setDiasTratamiento(blankIfNull(item.getDaysOfTreatment()));
                itemReceta.setGenerico(blankIfNull(item.getGenericType()));
                itemReceta.setCodRta(blankIfNull(item.getResponseCode()));
                itemReceta.setMensajeRta(blankIfNull(item.getResponseDetail()));
                // Falls back to zero when the item number is missing: a null number gives an empty
                // string, so 0 is used, while 3 gives "3" and the original 3 is kept; nroItem
                // receives the text form of the same number.
                itemReceta.setNumeroOcurrencia(blankIfNull(item.getItemNumber()).isEmpty() ? Short.valueOf("0") : item.getItemNumber());
                itemReceta.setCodigoBarras(blankIfNull(item.getBarCode()));
                itemReceta.setEstado(item.getStatus());
                itemReceta.setImporteACargoAfiliado(blankIfNull(item.getAffiliateAmount()));
                itemReceta.setDescripcion(blankIfNull(item.getDescription()));
                itemReceta.setTipoCobertura(blankIfNull(item.getCoverageType()));
                itemReceta.setTipoBonificacion(blankIfNull(item.getBonusType()));
                itemReceta.setValorBonificacion(blankIfNull(item.getBonusValue()));
                // The item vouchers become null when the item has none or an empty list.
                itemReceta.setBonosItem(convertVoucherItem(item.getVouchersItem()));
                itemReceta.setImporteDescuento(blankIfNull(item.getDiscountAmount()));

                itemsReceta.add(itemReceta);
            }

            return itemsReceta;
        } else {
            return null;
        }
    }

    /**
     * Returns null for both null and empty input, so an empty voucher list and a missing one look
     * the same downstream.
     */
    private List<BonoItem> convertVoucherItem(List<VoucherItemDTO> voucherItems) {
        if(voucherItems == null || voucherItems.isEmpty())
            return null;
        List<BonoItem> bonoItems = new ArrayList<>();
        for(VoucherItemDTO voucherItem : voucherItems)
            bonoItems.add(toBonoItem(voucherItem));

        return bonoItems;
    }

    /**
     * Fields with no counterpart in the DTO are set to empty strings or new empty lists; number,
     * observations, usage and the coverage flag are copied without blanking.
     */
    private BonoItem toBonoItem(VoucherItemDTO voucherItem) {
        BonoItem bonoItem = new BonoItem();

        bonoItem.setCantidadAprobada(blankIfNull(voucherItem.getApprovedQuantity()));
        bonoItem.setCostoBono(blankIfNull(voucherItem.getVoucherCost()));
        bonoItem.setExisteCobertura(voucherItem.getHasCoverage());
        bonoItem.setImporteCobertura(blankIfNull(voucherItem.getCoverageAmount()));
        bonoItem.setImporteGentileza(blankIfNull(voucherItem.getCourtesyAmount()));
        bonoItem.setLiquida("");
        bonoItem.setMensajesAdicionales(new ArrayList<>());
        bonoItem.setNumero(voucherItem.getNumber());
        bonoItem.setObservaciones(voucherItem.getObservations());
        bonoItem.setPorcentajeCobertura("");
        bonoItem.setProveedor("");
        bonoItem.setProveedoresPosibles(new ArrayList<>());
        bonoItem.setRepone("");
        bonoItem.setUso(voucherItem.getUsage());

        return bonoItem;
    }

    /**
     * The search detail's items are passed through as the same list reference, not converted
     * element by element.
     */
    private DetalleRecetaConsulta convertDetalleRecetaConsulta(PrescriptionDetailSearchDTO prescriptionDetailSearch) {

        DetalleRecetaConsulta detalleRecetaConsulta = new DetalleRecetaConsulta();

        if(prescriptionDetailSearch != null) {
            detalleRecetaConsulta.setItems(prescriptionDetailSearch.getItems());
        }

        return detalleRecetaConsulta;
    }

    /**
     * The installments and amounts go through the blankIfNull overload for their type, so missing
     * values become empty strings.
     */
    private MedioPago convertMediopago(PaymentMethodDTO paymentMethod) {
        MedioPago medioPago = new MedioPago();
        if (paymentMethod != null) {
            medioPago.setCantidadCuotas(blankIfNull(paymentMethod.getInstallmentsNumber()));
            medioPago.setMontoAutorizado(blankIfNull(paymentMethod.getAuthorizedAmount()));
            medioPago.setMontoTrx(blankIfNull(paymentMethod.getAmount()));
            medioPago.setSaldo(blankIfNull(paymentMethod.getBalance()));
        }
        return medioPago;
    }

    private Terminal convertTerminal(TerminalDTO terminal) {
        Terminal adesfaTerminal = new Terminal();
        if (terminal != null) {
            adesfaTerminal.setNumero(blankIfNull(terminal.getNumber()));
            adesfaTerminal.setTipo(blankIfNull(terminal.getType()));
        }
        return adesfaTerminal;
    }

    /**
     * Returns an immutable empty list for null input; otherwise each detail becomes a Linea of its
     * code and text, in the original order.
     */
    private List<Linea> convertRtaAdicional(List<ResponseDetails> details) {
        if (details == null) {
            return Collections.emptyList();
        }

        return details.stream().map(detail -> new Linea(detail.getCode(), detail.getDetail()))
                .collect(Collectors.toList());
    }

    /**
     * Returns null only when both flags are null; if just one is set, the other is copied into
     * Accion as null.
     */
    private Accion convertAccion(ResponsePrescriptionDTO prescription) {
        if (prescription.getRequiresReceiverData() == null && prescription.getRequiresPhysicalPresentation() == null) {
            return null;
        }
        Accion accion = new Accion();
        accion.setRequiereDatosRetira(prescription.getRequiresReceiverData());
        accion.setRequierePresentacionFisica(prescription.getRequiresPhysicalPresentation());
        return accion;
    }

    /**
     * Returns null for both null and empty input, matching convertVoucherItem.
     */
    private List<BonoEncabezado> convertVoucher(List<VoucherDTO> vouchers) {
        if (vouchers == null || vouchers.isEmpty())
            return null;

        List<BonoEncabezado> bonos = new ArrayList<>();
        for (VoucherDTO voucher : vouchers)
            bonos.add(toBonoEncabezado(voucher));

        return bonos;
    }

    /**
     * The points message is blank and the provider and manufacturer lists start empty; every
     * points value and the usage are copied raw from the DTO.
     */
    private BonoEncabezado toBonoEncabezado(VoucherDTO voucher) {
        BonoEncabezado bono = new BonoEncabezado();
        bono.setConsumePuntos(voucher.getConsumesPoints());
        bono.setMensajePuntos("");
        bono.setNumero(voucher.getNumber());
        bono.setProveedoresPosibles(new ArrayList<>());
        bono.setPuntosAccCliente(voucher.getCustomerAccumulatePoints());
        bono.setPuntosAccPrestador(voucher.getProviderAccumulatedPoints());
        bono.setPuntosAConsumir(voucher.getPointsToBeConsumed());
        bono.setPuntosCliente(voucher.getCustomerPoints());
        bono.setPuntosConsumidos(voucher.getConsumedPoints());
        bono.setPuntosPrestador(voucher.getProviderPoints());
        bono.setReqFabricantes(new ArrayList<>());
        bono.setUso(voucher.getUsage());

        return bono;
    }

    /**
     * Formatter Methods
     */
    private String checkNullError(String message){
        // StringUtils.isEmpty is true only for null and "", so a whitespace-only message is
        // returned unchanged instead of the fallback text.
        return StringUtils.isEmpty(message) ? "Descripci\u00f3n no disponible" : message;
    }

    /**
     * Trims as well as replacing null, so " 12 " becomes "12" and an all-space value becomes "".
     */
    private String blankIfNull(String data){
        return  data==null?"":data.trim();
    }

    private String blankIfNull(Integer data){
        return  data==null?"": data.toString().trim();
    }

    private String blankIfNull(Short data){
        return  data==null?"": data.toString().trim();
    }

    /**
     * toPlainString avoids exponent notation, so a value with unscaled value 1 and scale -3 is
     * written as "1000" rather than "1E+3".
     */
    private String blankIfNull(BigDecimal data){
        return  data==null?"": data.toPlainString().trim();
    }

    /**
     * Produces year-month-day with no zero padding: month index 2 and day 5 give a string ending
     * in "-3-5".
     */
    private String extractDate(Calendar fecha) {
        if (fecha == null) {
            return "";
        }
        // Calendar.MONTH is zero-based
        return new StringBuilder(String.valueOf(fecha.get(Calendar.YEAR)))
                .append("-").append(String.valueOf(fecha.get(Calendar.MONTH) + 1))
                .append("-").append(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * Formats the Calendar's instant through the shared formatter, so the output follows the
     * formatter's time zone rather than the Calendar's own time zone.
     */
    private String extractDatePrescriptionRequest(Calendar fecha) {
        if (fecha == null) {
            return "";
        }
        return sdf.format(fecha.getTime());
    }

    /**
     * Uses the 24-hour field and pads each part to two digits, so 9:05:07 in the evening gives
     * "210507" and in the morning gives "090507".
     */
    private String extractHour(Calendar hora) {
        if (hora == null) {
            return "";
        }
        return new StringBuilder(StringUtils.leftPad(String.valueOf(hora.get(Calendar.HOUR_OF_DAY)), 2, '0'))
                .append(StringUtils.leftPad(String.valueOf(hora.get(Calendar.MINUTE)), 2, '0'))
                .append(StringUtils.leftPad(String.valueOf(hora.get(Calendar.SECOND)), 2, '0')).toString();
    }

}
