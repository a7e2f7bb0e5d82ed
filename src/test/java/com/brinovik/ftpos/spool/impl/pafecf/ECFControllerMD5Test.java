package com.brinovik.ftpos.spool.impl.pafecf;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.parametro.manager.IParametroProvider;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * At the start the PAF-ECF lists the program's executables (jar and exe files below the working
 * folder) with their MD5 in arqMD5.txt: the header records N1 and N2, an N3 per file, N9 with their count, and
 * the signature (EAD) at the end.
 */
public class ECFControllerMD5Test {

	@After
	public void tearDown() {
		ParametroProvider.setInstanceForTest(null);
	}

	@Test
	public void listsTheExecutablesWithTheirCount() throws Exception {
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class));
		Constructor<ECFController> constructor = ECFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);

		assertTrue(constructor.newInstance().gerarListaArquivosMD5());

		List<String> lineas = Files.readAllLines(PAFECF.ARQMD5.toPath(), StandardCharsets.US_ASCII);
		assertTrue(lineas.get(0).startsWith("N1"));
		assertTrue(lineas.get(1).startsWith("N2"));
		long n3 = lineas.stream().filter(l -> l.startsWith("N3")).count();
		String n9 = lineas.stream().filter(l -> l.startsWith("N9")).findFirst().get();
		assertEquals(n3, Long.parseLong(n9.substring(n9.length() - 6)));
		assertTrue(lineas.get(lineas.size() - 1).startsWith("EAD"));
	}
}
