/*
 * Builds the XML binding objects for one service namespace and registers its top-level element
 * names, so a JAXB context can marshal and unmarshal the request and response messages. The
 * no-argument factories return empty beans, which callers fill through setters or through the live
 * lists that some getters return. The one-argument factories wrap a filled bean in a JAXBElement
 * with a fixed QName. Marshalling needs that wrapper because these types carry no root-element
 * annotation of their own. The private QName constants are the only shared state, and each is read
 * by exactly one wrapping factory.
 */
package com.brinovik.tcode.webservices;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _AnularOperacion_QNAME = new QName("http://webservices.tcode.brinovik.com/", "anularOperacion");
    private final static QName _SendCancelacTransaccParcialResponse_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendCancelacTransaccParcialResponse");
    private final static QName _SendCancelacTransaccParcial_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendCancelacTransaccParcial");
    private final static QName _SendMedicamentosDHSerie_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendMedicamentosDHSerie");
    private final static QName _TransaccionPlainWSTcode_QNAME = new QName("http://webservices.tcode.brinovik.com/", "transaccionPlainWSTcode");
    private final static QName _AnularOperacionResponse_QNAME = new QName("http://webservices.tcode.brinovik.com/", "anularOperacionResponse");
    private final static QName _SendMedicamentosDHSerieResponse_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendMedicamentosDHSerieResponse");
    private final static QName _GetTransaccionesNoConfirmadasResponse_QNAME = new QName("http://webservices.tcode.brinovik.com/", "getTransaccionesNoConfirmadasResponse");
    private final static QName _SendConfirmaTransacc_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendConfirmaTransacc");
    private final static QName _WebServiceResultTcode_QNAME = new QName("http://webservices.tcode.brinovik.com/", "webServiceResultTcode");
    private final static QName _GetTransaccionesNoConfirmadas_QNAME = new QName("http://webservices.tcode.brinovik.com/", "getTransaccionesNoConfirmadas");
    private final static QName _SendMedicamentosResponse_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendMedicamentosResponse");
    private final static QName _SendMedicamentos_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendMedicamentos");
    private final static QName _SendConfirmaTransaccResponse_QNAME = new QName("http://webservices.tcode.brinovik.com/", "sendConfirmaTransaccResponse");

    /**
     * Kept public and argument-free so the class can be created reflectively.
     */
    public ObjectFactory() {
    }

    /**
     * Each no-argument factory returns a new bean with every field null and every list still
     * unallocated, so two messages built from the same factory never share data.
     */
    public GetTransaccionesNoConfirmadas createGetTransaccionesNoConfirmadas() {
        return new GetTransaccionesNoConfirmadas();
    }

    public SendConfirmaTransaccResponse createSendConfirmaTransaccResponse() {
        return new SendConfirmaTransaccResponse();
    }

    /**
     * This method is named after the class, but the element wrapper for the same class is
     * createTransaccionPlainWSTcode, so unlike the other factories the two do not form an
     * overloaded pair.
     */
    public TransaccionPlainWS createTransaccionPlainWS() {
        return new TransaccionPlainWS();
    }

    public SendMedicamentosDHSerie createSendMedicamentosDHSerie() {
        return new SendMedicamentosDHSerie();
    }

    public GetTransaccionesNoConfirmadasResponse createGetTransaccionesNoConfirmadasResponse() {
        return new GetTransaccionesNoConfirmadasResponse();
    }

    public SendMedicamentosDHSerieResponse createSendMedicamentosDHSerieResponse() {
        return new SendMedicamentosDHSerieResponse();
    }

    public AnularOperacionResponse createAnularOperacionResponse() {
        return new AnularOperacionResponse();
    }

    /**
     * WebServiceResultTcode gets both a bean factory and an element wrapper below, so it can be a
     * root element as well as the nested return value of SendMedicamentosResponse,
     * SendMedicamentosDHSerieResponse and SendCancelacTransaccParcialResponse.
     */
    public WebServiceResultTcode createWebServiceResultTcode() {
        return new WebServiceResultTcode();
    }

    public SendConfirmaTransacc createSendConfirmaTransacc() {
        return new SendConfirmaTransacc();
    }

    public SendMedicamentos createSendMedicamentos() {
        return new SendMedicamentos();
    }

    public SendMedicamentosResponse createSendMedicamentosResponse() {
        return new SendMedicamentosResponse();
    }

    public SendCancelacTransaccParcial createSendCancelacTransaccParcial() {
        return new SendCancelacTransaccParcial();
    }

    public SendCancelacTransaccParcialResponse createSendCancelacTransaccParcialResponse() {
        return new SendCancelacTransaccParcialResponse();
    }

    public AnularOperacion createAnularOperacion() {
        return new AnularOperacion();
    }

    /**
     * From here to the last no-argument factory, the types have no element declaration in this
     * registry, so they travel only nested inside other messages and cannot be wrapped as root
     * elements through this class.
     */
    public MedicamentosDTOTcode createMedicamentosDTOTcode() {
        return new MedicamentosDTOTcode();
    }

    public WebServiceError createWebServiceError() {
        return new WebServiceError();
    }

    /**
     * WebServiceResult is the base type of WebServiceConfirmResult, so a bean from the next
     * factory can be used wherever the base type is expected.
     */
    public WebServiceResult createWebServiceResult() {
        return new WebServiceResult();
    }

    public WebServiceConfirmResult createWebServiceConfirmResult() {
        return new WebServiceConfirmResult();
    }

    public WebServiceResultOperacionesNoConfirmadas createWebServiceResultOperacionesNoConfirmadas() {
        return new WebServiceResultOperacionesNoConfirmadas();
    }

    public MedicamentosDTOdhSerieTcode createMedicamentosDTOdhSerieTcode() {
        return new MedicamentosDTOdhSerieTcode();
    }

    /**
     * Each wrapping factory passes null as the scope, which makes the element global, and keeps
     * the given bean by reference, so changes made to the bean later still show up when the
     * element is marshalled.
     */
    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "anularOperacion")
    public JAXBElement<AnularOperacion> createAnularOperacion(AnularOperacion value) {
        return new JAXBElement<AnularOperacion>(_AnularOperacion_QNAME, AnularOperacion.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendCancelacTransaccParcialResponse")
    public JAXBElement<SendCancelacTransaccParcialResponse> createSendCancelacTransaccParcialResponse(SendCancelacTransaccParcialResponse value) {
        return new JAXBElement<SendCancelacTransaccParcialResponse>(_SendCancelacTransaccParcialResponse_QNAME, SendCancelacTransaccParcialResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendCancelacTransaccParcial")
    public JAXBElement<SendCancelacTransaccParcial> createSendCancelacTransaccParcial(SendCancelacTransaccParcial value) {
        return new JAXBElement<SendCancelacTransaccParcial>(_SendCancelacTransaccParcial_QNAME, SendCancelacTransaccParcial.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendMedicamentosDHSerie")
    public JAXBElement<SendMedicamentosDHSerie> createSendMedicamentosDHSerie(SendMedicamentosDHSerie value) {
        return new JAXBElement<SendMedicamentosDHSerie>(_SendMedicamentosDHSerie_QNAME, SendMedicamentosDHSerie.class, null, value);
    }

    /**
     * The element name transaccionPlainWSTcode differs from the bean's XML type name
     * transaccionPlainWS; for example, unmarshalling a root element named transaccionPlainWSTcode
     * yields a TransaccionPlainWS value.
     */
    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "transaccionPlainWSTcode")
    public JAXBElement<TransaccionPlainWS> createTransaccionPlainWSTcode(TransaccionPlainWS value) {
        return new JAXBElement<TransaccionPlainWS>(_TransaccionPlainWSTcode_QNAME, TransaccionPlainWS.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "anularOperacionResponse")
    public JAXBElement<AnularOperacionResponse> createAnularOperacionResponse(AnularOperacionResponse value) {
        return new JAXBElement<AnularOperacionResponse>(_AnularOperacionResponse_QNAME, AnularOperacionResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendMedicamentosDHSerieResponse")
    public JAXBElement<SendMedicamentosDHSerieResponse> createSendMedicamentosDHSerieResponse(SendMedicamentosDHSerieResponse value) {
        return new JAXBElement<SendMedicamentosDHSerieResponse>(_SendMedicamentosDHSerieResponse_QNAME, SendMedicamentosDHSerieResponse.class, null, value);
    }

    /**
     * Element names come in request and response pairs, such as getTransaccionesNoConfirmadas and
     * getTransaccionesNoConfirmadasResponse; both halves must be declared here, or one direction
     * of the exchange cannot be read as a root element.
     */
    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "getTransaccionesNoConfirmadasResponse")
    public JAXBElement<GetTransaccionesNoConfirmadasResponse> createGetTransaccionesNoConfirmadasResponse(GetTransaccionesNoConfirmadasResponse value) {
        return new JAXBElement<GetTransaccionesNoConfirmadasResponse>(_GetTransaccionesNoConfirmadasResponse_QNAME, GetTransaccionesNoConfirmadasResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendConfirmaTransacc")
    public JAXBElement<SendConfirmaTransacc> createSendConfirmaTransacc(SendConfirmaTransacc value) {
        return new JAXBElement<SendConfirmaTransacc>(_SendConfirmaTransacc_QNAME, SendConfirmaTransacc.class, null, value);
    }

    /**
     * Along with transaccionPlainWSTcode, this is a declared element that has no request or
     * response partner.
     */
    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "webServiceResultTcode")
    public JAXBElement<WebServiceResultTcode> createWebServiceResultTcode(WebServiceResultTcode value) {
        return new JAXBElement<WebServiceResultTcode>(_WebServiceResultTcode_QNAME, WebServiceResultTcode.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "getTransaccionesNoConfirmadas")
    public JAXBElement<GetTransaccionesNoConfirmadas> createGetTransaccionesNoConfirmadas(GetTransaccionesNoConfirmadas value) {
        return new JAXBElement<GetTransaccionesNoConfirmadas>(_GetTransaccionesNoConfirmadas_QNAME, GetTransaccionesNoConfirmadas.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendMedicamentosResponse")
    public JAXBElement<SendMedicamentosResponse> createSendMedicamentosResponse(SendMedicamentosResponse value) {
        return new JAXBElement<SendMedicamentosResponse>(_SendMedicamentosResponse_QNAME, SendMedicamentosResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendMedicamentos")
    public JAXBElement<SendMedicamentos> createSendMedicamentos(SendMedicamentos value) {
        return new JAXBElement<SendMedicamentos>(_SendMedicamentos_QNAME, SendMedicamentos.class, null, value);
    }

    @XmlElementDecl(namespace = "http://webservices.tcode.brinovik.com/", name = "sendConfirmaTransaccResponse")
    public JAXBElement<SendConfirmaTransaccResponse> createSendConfirmaTransaccResponse(SendConfirmaTransaccResponse value) {
        return new JAXBElement<SendConfirmaTransaccResponse>(_SendConfirmaTransaccResponse_QNAME, SendConfirmaTransaccResponse.class, null, value);
    }

}
