package com.brinovik.ftpos.p2;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.junit.After;
import org.junit.Test;

/**
 * The update check loads the update site that the setting site.p2 names (./pos.sh: the folder stubs/p2),
 * its repository/ folder, into p2's metadata and artifact managers; with the setting empty no site is loaded and
 * the check reports it is not configured.
 */
public class P2Util2Test {

	private final List<String> cargados = new ArrayList<>();

	@After
	public void tearDown() {
		System.clearProperty("site.p2");
	}

	private IProvisioningAgent agente() {
		IMetadataRepositoryManager metadatos = fake(IMetadataRepositoryManager.class,
				Map.of("loadRepository", a -> { cargados.add("metadatos " + a[0]); return null; }));
		IArtifactRepositoryManager artefactos = fake(IArtifactRepositoryManager.class,
				Map.of("loadRepository", a -> { cargados.add("artefactos " + a[0]); return null; }));
		return fake(IProvisioningAgent.class, Map.of("getService",
				a -> IMetadataRepositoryManager.SERVICE_NAME.equals(a[0]) ? metadatos : artefactos));
	}

	@Test
	public void loadsTheSiteTheSettingNames() throws Exception {
		System.setProperty("site.p2", "file:/opt/ftpos/stubs/p2");
		assertTrue(P2Util2.addUpdateSite(agente()));
		assertEquals("[metadatos file:/opt/ftpos/stubs/p2/repository/, artefactos file:/opt/ftpos/stubs/p2/repository/]",
				cargados.toString());

		cargados.clear();
		System.setProperty("site.p2", "");
		assertFalse(P2Util2.addUpdateSite(agente()));
		assertEquals("[]", cargados.toString());
	}
}
