/*
 * Builds the outgoing fields of an ISSN validation request from a Mensaje and the validating node.
 * The constructor maps the transaction type to 1 or 2, parses the header values and fills parallel
 * per-item lists for troquel, bar code, quantity and split price. Every raw string first passes
 * through notNullStringToInt, so null or empty input becomes "0". A NumberFormatException stops
 * construction, and rrnAnulation starts at zero until setRrnAnulation replaces it.
 */
package com.brinovik.ftpos.commons.issn;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.LinkedList;
import java.util.List;

public class ISSNValidationOutgoing extends ValidacionRecetasTySManager {

    /**
     * 1 for Consumo and 2 for Anulacion; it stays null for any other TransactionType.
     */
    private Integer transactionType;
    private Integer planId;
    private Integer dniNumber;
    private Integer dniType;
    private Integer mutualId;
    private Integer cardVersion;
    private Integer cardExpDate;
    private Integer prescriptionDate;
    private String doctorsID;
    private String issuingProvinceEntity;
    private String doctorsSpecialty;
    private Long providersCUIT;
    private Integer branchNumber;
    private Integer itemsTotalNumber;
    private List<String> troquel = new LinkedList<>();
    private List<Long> barCode = new LinkedList<>();
    private List<Integer> quantity = new LinkedList<>();
    private List<Integer> priceInt = new LinkedList<>();
    private List<Integer> priceDecimals = new LinkedList<>();
    private Long rrnAnulation;
    /**
     * Scratch values reused for each item while splitting its price. After construction they hold
     * the last item's parts.
     */
    private String part1 = "";
    private String part2 = "";
    private String priceAux = "";

    private final long RRN_ZERO=0;


    public ISSNValidationOutgoing(final TransactionType tt, Mensaje request, OperacionValorAdapter ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora) {

        if (tt == TransactionType.Consumo) {
            transactionType = 1;
        }
        if (tt == TransactionType.Anulacion) {
            transactionType = 2;
        }

        rrnAnulation = RRN_ZERO;

        // Only NumberFormatException is caught here. A null nested object in the request raises
        // NullPointerException, which passes through without being printed.
        try {
            // Missing numeric fields parse as 0 because notNullStringToInt turns null or empty
            // input into "0". Text that is not digits throws NumberFormatException.
            planId = Integer.parseInt( notNullStringToInt(request.getEncabezadoReceta().getCredencial().getPlan()) );
            dniNumber = Integer.parseInt( notNullStringToInt(request.getEncabezadoReceta().getCredencial().getNumero()) );
            // A card number that is absent or zero falls back to the card track, which must then
            // be all digits.
            if(dniNumber==null || dniNumber==0){
                dniNumber =  Integer.parseInt(notNullStringToInt(request.getEncabezadoReceta().getCredencial().getTrack()));
            }
            dniType = Integer.parseInt( notNullStringToInt(request.getEncabezadoReceta().getBeneficiario().getTipoDoc()) );
            mutualId = 0; //TODO De dónde se puede sacar?
            cardVersion = Integer.parseInt( notNullStringToInt(request.getEncabezadoReceta().getCredencial().getVersion()) );
            cardExpDate = 0; //TODO Dónde está?
            prescriptionDate = Integer.parseInt( notNullStringToInt(request.getEncabezadoReceta().getFechaReceta()) );
            // Prescriber fields stay strings, so an absent value becomes the literal "0" rather
            // than an empty string.
            doctorsID = notNullStringToInt(request.getEncabezadoReceta().getPrescriptor().getNroMatricula());
            issuingProvinceEntity = notNullStringToInt(request.getEncabezadoReceta().getPrescriptor().getProvincia());
            doctorsSpecialty = notNullStringToInt(request.getEncabezadoReceta().getPrescriptor().getEspecialidad());
            providersCUIT = Long.parseLong(notNullStringToInt(request.getEncabezadoMensaje().getPrestador().getCuit()));
            branchNumber = Integer.parseInt(notNullStringToInt(nodoPorEntidadValidadora.getCodigo()));
            // The count and the lists follow the request's item order, so index i matches across
            // all the lists.
            itemsTotalNumber = request.getDetalleReceta().getItems().size();

            for (int i = 0; i < request.getDetalleReceta().getItems().size(); i++) {
                troquel.add(  notNullStringToInt(request.getDetalleReceta().getItems().get(i).getCodigoTroquel() ) );
                // A missing bar code is stored as 0. A present one must be digits that fit in a
                // long.
                barCode.add(  Long.parseLong( notNullStringToInt(request.getDetalleReceta().getItems().get(i).getCodigoBarras()) ) );
                quantity.add( Integer.parseInt(notNullStringToInt(request.getDetalleReceta().getItems().get(i).getCantidadSolicitada()) ));
                priceAux = notNullStringToInt(request.getDetalleReceta().getItems().get(i).getImporteUnitario());
                // A price without a dot has no cents. A single decimal digit counts as tens of
                // cents, so "12.5" and "12.50" both give 50.
                int dot = priceAux.indexOf('.');
                // For "7" there is no dot, so part1 is "7" and part2 goes from "0" to "00", giving
                // 7 and 0 cents.
                part1 = dot < 0 ? priceAux : priceAux.substring(0, dot);
                // A trailing dot, as in "12.", leaves an empty fraction, which becomes "0" and
                // then "00".
                part2 = dot < 0 ? "0" : notNullStringToInt(priceAux.substring(dot + 1));
                if (part2.length() == 1) part2 = part2 + "0";
                priceInt.add( Integer.parseInt(part1));
                priceDecimals.add(Integer.parseInt(part2));
            }

        } catch (NumberFormatException ex) {
            // A parse failure is printed and propagated, so no partially filled object is built.
            ex.printStackTrace();
            throw ex;
        }
    }


    public Integer getTransactionType() {
        return transactionType;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getDniNumber() {
        return dniNumber;
    }

    public Integer getDniType() {
        return dniType;
    }

    public Integer getMutualId() {
        return mutualId;
    }

    public Integer getCardVersion() {
        return cardVersion;
    }

    public Integer getCardExpDate() {
        return cardExpDate;
    }

    public Integer getPrescriptionDate() {
        return prescriptionDate;
    }

    public String getDoctorsID() {
        return doctorsID;
    }

    public String getIssuingProvinceEntity() {
        return issuingProvinceEntity;
    }

    public String getDoctorsSpecialty() {
        return doctorsSpecialty;
    }

    public Long getProvidersCUIT() {
        return providersCUIT;
    }

    public Integer getBranchNumber() {
        return branchNumber;
    }

    public Integer getItemsTotalNumber() {
        return itemsTotalNumber;
    }

    public List<String> getTroquel() {
        return troquel;
    }

    public List<Long> getBarCode() {
        return barCode;
    }

    public List<Integer> getQuantity() {
        return quantity;
    }

    public List<Integer> getPriceInt() {
        return priceInt;
    }

    public List<Integer> getPriceDecimals() {
        return priceDecimals;
    }

    public Long getRrnAnulation(){
        return rrnAnulation;
    }
    /**
     * Parses the code as a long; null or text that is not digits throws NumberFormatException.
     */
    public void setRrnAnulation(String code){ rrnAnulation = Long.parseLong(code); }

    /**
     * Only Anulacion changes the type, setting it to 2. Any other value leaves the current type
     * unchanged.
     */
    public void setTransactionType(TransactionType tt){
        if (tt == TransactionType.Anulacion) {
            transactionType = 2;
        }
    }

    /**
     * Returns a string: "0" for null or empty input, and the trimmed text otherwise.
     * Whitespace-only input trims to an empty string, which Integer.parseInt rejects.
     */
    protected String notNullStringToInt(String string){
        if (string==null || string.isEmpty()) return "0";
        return string.trim();
    }

}
