/*
 * Builds an ECF printer with only a make and model, plus two products, and has GerarArquivoEstoque
 * write its stock file. The file at PAFECF.ARQ_ESTOQUE is then read back and its records are
 * checked in order.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The fiscal menu's stock file (Estoque) heads the chosen products with the ECF's make and model
 * (E1), lists one E2 per product, counts them in E9 and is signed (EAD).
 */
public class GerarArquivoEstoqueTest {

	@Test
	public void listsTheChosenProductsAndSignsTheFile() throws Exception {
		ImpressoraECF ecf = new ImpressoraECF();
		ecf.setMarcaECF("DARUMA");
		ecf.setModeloECF("MACH 2");

		// The first argument is null and the product manager is a fake. The list order is the
		// order the E2 records are expected in, and the call must report success with true.
		assertTrue(new GerarArquivoEstoque(Fakes.fake(IProductoManager.class)).gerarArqEstoque(null,
				Arrays.asList(producto(1L, "IBUPROFENO 400 MG"), producto(2L, "PARACETAMOL 500 MG")), ecf));

		// The file is decoded as ISO-8859-1 and split on CRLF, so every record must end in \r\n;
		// with bare \n endings the records would stay joined and index 1 onward would fail.
		String[] registros = new String(Files.readAllBytes(PAFECF.ARQ_ESTOQUE.toPath()), StandardCharsets.ISO_8859_1)
				.split("\r\n");
		assertTrue(registros[0].startsWith("E1") && registros[0].contains("DARUMA"));
		assertTrue(registros[1].startsWith("E2") && registros[1].contains("IBUPROFENO 400 MG"));
		assertTrue(registros[2].startsWith("E2") && registros[2].contains("PARACETAMOL 500 MG"));
		// E9 must end with the product count padded to six digits: two products give "000002".
		assertTrue(registros[3].startsWith("E9") && registros[3].endsWith("000002"));
		assertEquals("EAD", registros[4].substring(0, 3));
	}

	/**
	 * Sets only id, description and unit "UN", which are enough for the E2 records checked above.
	 */
	private static Producto producto(Long id, String descripcion) {
		Producto producto = new Producto();
		producto.setId(id);
		producto.setDescripcion(descripcion);
		producto.setUnidadDeMedida("UN");
		return producto;
	}
}
