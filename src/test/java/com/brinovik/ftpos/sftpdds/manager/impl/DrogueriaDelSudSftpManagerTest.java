package com.brinovik.ftpos.sftpdds.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.sftpdds.file.ISftpDdsFile;
import com.brinovik.ftpos.sftpdds.file.impl.MaterialsFile;
import com.brinovik.ftpos.sftpdds.file.impl.PendingDistributionOrderFile;
import com.brinovik.ftpos.sftpdds.file.impl.PickingFile;
import com.brinovik.ftpos.sftpdds.file.impl.PurchaseOrderFile;
import com.brinovik.ftpos.sftpdds.file.impl.RemitFile;
import com.brinovik.ftpos.sftpdds.file.impl.StockFile;
import com.brinovik.ftpos.sftpdds.file.impl.StockMovementsFile;
import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;
import com.brinovik.parametro.manager.IParametroProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file exchange with Droguería Del Sud: the distributor's files in the URL's folder are
 * downloaded to DIRECTORIO_ARCHIVOS_EXTERNOS, read through the visitor as the type their name
 * gives, and removed from the server; a file whose reading fails is kept in the errors folder;
 * the order files the visitor writes are uploaded. A local SFTP server stands in for the
 * distributor's.
 */
public class DrogueriaDelSudSftpManagerTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private IParametroProvider parametrosAnteriores;
	private final DrogueriaDelSudSftpManager manager = new DrogueriaDelSudSftpManager();
	private File local;

	@Before
	public void setUp() throws IOException {
		local = carpeta.newFolder("externos");
		parametrosAnteriores = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest((IParametroProvider) Proxy.newProxyInstance(
				IParametroProvider.class.getClassLoader(), new Class<?>[] { IParametroProvider.class },
				(proxy, method, args) -> "getDirectorioArchivosExternos".equals(method.getName()) ? local.getPath() : null));
	}

	@After
	public void tearDown() {
		manager.disconnect();
		ParametroProvider.setInstanceForTest(parametrosAnteriores);
	}

	@Test
	public void laUrlNecesitaSftpUsuarioClaveYHost() throws Exception {
		for (String url : Arrays.asList("ftp://dds:clave@localhost/in", "sftp://dds:clave@local host/in")) {
			try {
				manager.initialize(url, false);
				fail(url);
			} catch (MalformedURLException e) {
			}
		}
		for (String url : Arrays.asList("sftp://localhost/in", "sftp://dds@localhost/in", "sftp://:clave@localhost/in")) {
			try {
				manager.initialize(url, false);
				fail(url);
			} catch (ValidationException e) {
			}
		}
		manager.initialize("sftp://dds:clave@localhost:2222/in", true);
		assertEquals(local.getPath() + File.separator + "errores", manager.getDirectoryForErrorsFilesBackup());
	}

	@Test
	public void seLeenLosArchivosDeLaDrogueriaYSeEnvianLosPedidos() throws Exception {
		Path raiz = carpeta.newFolder("servidor").toPath();
		Path remoto = Files.createDirectory(raiz.resolve("in"));
		escribir(remoto.resolve("STOCK_20240102.TXT"), "D stock");
		escribir(remoto.resolve("REMITO_77.TXT"), "D remito");
		escribir(remoto.resolve("0000200187000420123456789.res"), "D respuesta");
		escribir(remoto.resolve("LEEME.TXT"), "no es de la drogueria");
		escribir(remoto.resolve("0000200187301234567891234567890.PO"), "pedido ya enviado");
		// The oldest file is read first, then by name.
		Files.setLastModifiedTime(remoto.resolve("STOCK_20240102.TXT"), FileTime.fromMillis(0));

		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(carpeta.getRoot().toPath().resolve("hostkey")));
		sshd.setPasswordAuthenticator((usuario, clave, sesion) -> "dds".equals(usuario) && "cl@ve".equals(clave));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(raiz));
		sshd.start();
		try {
			manager.initialize("sftp://dds:cl%40ve@localhost:" + sshd.getPort() + "/in", false);
			VisitorDePrueba visitor = new VisitorDePrueba();
			PurchaseOrderFile pedido = new PurchaseOrderFile(local.getPath(), "0000200187301234567899876543210", "PO");

			manager.processSftpFiles(visitor, Collections.singletonList(pedido));

			assertEquals(Arrays.asList("StockFile D stock", "PendingDistributionOrderFile D respuesta", "RemitFile D remito",
					"PurchaseOrderFile escrito"), visitor.visitas);
			assertEquals(Arrays.asList("0000200187301234567891234567890.PO", "0000200187301234567899876543210.PO", "LEEME.TXT"),
					nombres(remoto));
			assertEquals("pedido 9876543210", new String(Files.readAllBytes(remoto.resolve("0000200187301234567899876543210.PO")),
					StandardCharsets.UTF_8));
			assertTrue(new File(local, "STOCK_20240102.TXT").exists());
			File errores = new File(manager.getDirectoryForErrorsFilesBackup());
			assertEquals(Arrays.asList("0000200187000420123456789.res", "REMITO_77.TXT"), nombres(errores.toPath()));
			assertFalse(new File(local, "REMITO_77.TXT").exists());
		} finally {
			sshd.stop(true);
		}
	}

	private static void escribir(Path archivo, String texto) throws IOException {
		Files.write(archivo, texto.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> nombres(Path directorio) throws IOException {
		List<String> nombres = new ArrayList<>();
		Files.list(directorio).forEach(p -> nombres.add(p.getFileName().toString()));
		Collections.sort(nombres);
		return nombres;
	}

	/** Records each visit; the stock file reads well, the remit's reading throws, the response fails. */
	private static class VisitorDePrueba implements ISftpDdsFileVisitor {

		private final List<String> visitas = new ArrayList<>();

		private boolean leido(ISftpDdsFile archivo) {
			try {
				visitas.add(archivo.getClass().getSimpleName() + " "
						+ new String(Files.readAllBytes(archivo.getFile().toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return archivo instanceof StockFile;
		}

		public boolean visitForReading(MaterialsFile materialsElem) { return leido(materialsElem); }

		public boolean visitForReading(StockFile stockElem) { return leido(stockElem); }

		public boolean visitForReading(StockMovementsFile stockMovementsElem) { return leido(stockMovementsElem); }

		public boolean visitForReading(RemitFile remitElem) {
			leido(remitElem);
			throw new StringIndexOutOfBoundsException();
		}

		public boolean visitForReading(PendingDistributionOrderFile pendingDistrOrderElem) { return leido(pendingDistrOrderElem); }

		public boolean visitForReading(PurchaseOrderFile purchaseOrderElem) { return leido(purchaseOrderElem); }

		public boolean visitForReading(PickingFile pickingFile) { return leido(pickingFile); }

		public boolean visitForWriting(PendingDistributionOrderFile pendingDistrOrderElem) { return false; }

		public boolean visitForWriting(PurchaseOrderFile purchaseOrderElem) {
			visitas.add("PurchaseOrderFile escrito");
			try {
				escribir(purchaseOrderElem.getFile().toPath(), "pedido " + purchaseOrderElem.getNumeroSecuencial(purchaseOrderElem.getFilenameWithExtension()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return true;
		}
	}

}
