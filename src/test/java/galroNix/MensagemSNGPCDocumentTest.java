/*
 * Builds SNGPC movement messages with the XMLBeans bindings, validates them with an error
 * listener, and inspects the serialized text. newMessage creates the header and a body with empty
 * medicine and input sections, and hands the medicine section back through a one-element array.
 * addSale fills in a consumer sale and its prescriber, and each test adds the remaining parts. A
 * complete sale validates and is parsed back, a sale lacking its medicine item fails, and a
 * reception filled in out of schema order is serialized in schema order.
 */
package galroNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.xmlbeans.XmlOptions;
import org.junit.Test;

/**
 * The SNGPC movement message as SngpcValidator writes it: built through the bindings, checked with
 * validate(), serialized and read back. Needs the type system compiled from sngpc.xsd on the class
 * path.
 */
public class MensagemSNGPCDocumentTest {

    /**
     * clear() leaves the time fields unset and ZONE_OFFSET is cleared as well, so the date
     * serializes as a plain value such as 2014-04-05 with no zone suffix.
     */
    private static Calendar day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2014, Calendar.APRIL, dayOfMonth);
        c.clear(Calendar.ZONE_OFFSET);
        return c;
    }

    /**
     * The listener collects each validation error, so the list's text is "[]" when the document is
     * valid, which is what the tests compare against.
     */
    private static List<Object> errors(MensagemSNGPCDocument doc) {
        List<Object> errors = new ArrayList<Object>();
        XmlOptions options = new XmlOptions();
        options.setErrorListener(errors);
        doc.validate(options);
        return errors;
    }

    /**
     * The array is an out parameter because the return value is the document itself.
     */
    private static MensagemSNGPCDocument newMessage(CtMsgMovimentacao.Corpo.Medicamentos[] medicamentos) {
        MensagemSNGPCDocument doc = MensagemSNGPCDocument.Factory.newInstance();
        CtMsgMovimentacao mov = doc.addNewMensagemSNGPC();
        CtMsgMovimentacao.Cabecalho cab = mov.addNewCabecalho();
        cab.setCnpjEmissor("06376772000109");
        cab.setCpfTransmissor("93092873149");
        cab.setDataInicio(day(5));
        cab.setDataFim(day(5));
        CtMsgMovimentacao.Corpo corpo = mov.addNewCorpo();
        medicamentos[0] = corpo.addNewMedicamentos();
        // The input section is created but left empty; after the round trip it must still hold no
        // sales.
        corpo.addNewInsumos();
        return doc;
    }

    private static CtSaidaMedicamentoVendaAoConsumidor addSale(CtMsgMovimentacao.Corpo.Medicamentos medicamentos) {
        CtSaidaMedicamentoVendaAoConsumidor saida = medicamentos.addNewSaidaMedicamentoVendaAoConsumidor();
        // Enumerated values are taken from their schema text through forString.
        saida.setTipoReceituarioMedicamento(StTipoReceituario.Enum.forString("2"));
        saida.setNumeroNotificacaoMedicamento("000123");
        saida.setDataPrescricaoMedicamento(day(1));
        saida.setDataVendaMedicamento(day(5));
        saida.setUsoMedicamento(StTipoUsoMedicamento.X_1);
        CtPrescritor prescritor = saida.addNewPrescritorMedicamento();
        prescritor.setNomePrescritor("Jose Prescriptor");
        prescritor.setNumeroRegistroProfissional("54321");
        prescritor.setConselhoProfissional(StConselhoProfissional.Enum.forString("CRM"));
        prescritor.setUFConselho(StUF.Enum.forString("GO"));
        return saida;
    }

    @Test
    public void saleIsWrittenValidAndReadBack() throws Exception {
        CtMsgMovimentacao.Corpo.Medicamentos[] medicamentos = new CtMsgMovimentacao.Corpo.Medicamentos[1];
        MensagemSNGPCDocument doc = newMessage(medicamentos);
        // A sale needs at least one medicine item to validate, as the test without one shows.
        CtMedicamentoVenda venda = addSale(medicamentos[0]).addNewMedicamentoVenda();
        venda.setRegistroMSMedicamento("1427700060017");
        venda.setNumeroLoteMedicamento("145236");
        venda.setQuantidadeMedicamento(1);
        venda.setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.X_1);
        venda.setUsoProlongado(StSimNaoNull.N);

        // Validation must pass before the text is checked, so the assertions below are about a
        // valid document.
        assertEquals("[]", errors(doc).toString());
        String xml = doc.xmlText();
        assertTrue(xml, xml.startsWith("<urn:mensagemSNGPC xmlns:urn=\"urn:sngpc-schema\"><urn:cabecalho>"
                + "<urn:cnpjEmissor>06376772000109</urn:cnpjEmissor>"));
        assertTrue(xml, xml.contains("<urn:dataInicio>2014-04-05</urn:dataInicio>"));
        // usoProlongado is written before registroMSMedicamento, even though it was set last.
        assertTrue(xml, xml.contains("<urn:medicamentoVenda><urn:usoProlongado>N</urn:usoProlongado>"
                + "<urn:registroMSMedicamento>1427700060017</urn:registroMSMedicamento>"));

        MensagemSNGPCDocument read = MensagemSNGPCDocument.Factory.parse(xml);
        CtSaidaMedicamentoVendaAoConsumidor saida = read.getMensagemSNGPC().getCorpo().getMedicamentos()
                .getSaidaMedicamentoVendaAoConsumidorArray(0);
        assertEquals(StTipoReceituario.X_2, saida.getTipoReceituarioMedicamento());
        assertEquals(StConselhoProfissional.CRM, saida.getPrescritorMedicamento().getConselhoProfissional());
        // compareTo compares only the instant, whereas Calendar.equals also compares settings such
        // as the time zone.
        assertEquals(0, day(1).compareTo(saida.getDataPrescricaoMedicamento()));
        assertEquals(1, saida.getMedicamentoVendaArray(0).getQuantidadeMedicamento());
        // The empty input section survives serialization as an element with no sales.
        assertEquals(0, read.getMensagemSNGPC().getCorpo().getInsumos().sizeOfSaidaInsumoVendaAoConsumidorArray());
    }

    @Test
    public void saleWithoutMedicineFailsValidation() {
        CtMsgMovimentacao.Corpo.Medicamentos[] medicamentos = new CtMsgMovimentacao.Corpo.Medicamentos[1];
        MensagemSNGPCDocument doc = newMessage(medicamentos);
        addSale(medicamentos[0]);

        // validate() without options gives only true or false, so the errors are gathered again to
        // see which element is missing.
        assertFalse(doc.validate());
        String errors = errors(doc).toString();
        assertTrue(errors, errors.contains("Expected element 'medicamentoVenda@urn:sngpc-schema'"));
    }

    @Test
    public void receptionWrittenOutOfOrderIsStoredInSchemaOrder() {
        CtMsgMovimentacao.Corpo.Medicamentos[] medicamentos = new CtMsgMovimentacao.Corpo.Medicamentos[1];
        MensagemSNGPCDocument doc = newMessage(medicamentos);
        CtEntradaInsumo entrada = doc.getMensagemSNGPC().getCorpo().getInsumos().addNewEntradaInsumos();
        // SngpcValidator.createEntrada sets the date before it adds the invoice and the item.
        entrada.setDataRecebimentoInsumo(day(3));
        // The invoice and the item are added after the date, the reverse of their order in the
        // schema.
        CtNotaFiscal nf = entrada.addNewNotaFiscalEntradaInsumo();
        nf.setTipoOperacaoNotaFiscal(StTipoOperacaoNotaFiscal.X_1);
        nf.setNumeroNotaFiscal(1234);
        nf.setDataNotaFiscal(day(2));
        nf.setCnpjOrigem("11111111000111");
        nf.setCnpjDestino("06376772000109");
        CtInsumoBasicoEntrada insumo = entrada.addNewInsumoEntrada();
        insumo.setClasseTerapeutica(StClasseTerapeutica.Enum.forString("2"));
        insumo.setCodigoInsumo("7891234567890");
        insumo.setNumeroLoteInsumo("L1");
        insumo.setQuantidadeInsumo(BigDecimal.ONE);
        insumo.setInsumoCNPJFornecedor("11111111000111");
        insumo.setTipoUnidade(StTipoUnidadeInsumo.Enum.forString("1"));

        assertEquals("[]", errors(doc).toString());
        String xml = doc.xmlText();
        // The invoice's number comes before the item in the text.
        assertTrue(xml, xml.indexOf("<urn:numeroNotaFiscal>1234<") < xml.indexOf("<urn:insumoEntrada>"));
        // The reception date is written after the item, although it was set first.
        assertTrue(xml, xml.indexOf("<urn:insumoEntrada>") < xml.indexOf("<urn:dataRecebimentoInsumo>2014-04-03<"));
    }
}
