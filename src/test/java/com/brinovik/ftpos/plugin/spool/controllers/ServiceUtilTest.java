package com.brinovik.ftpos.plugin.spool.controllers;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.osgi.framework.BundleContext;

import org.junit.Test;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.FileSystemUtils;

/**
 * A device service installed and removed through ServiceUtil, as InstalacionController does:
 * the service bundle's resources copied two levels above its folder (javax.comm.properties of the platform among
 * them), then service.sh run there.
 */
public class ServiceUtilTest {

	@Test
	public void installsAndRemovesADeviceService() throws Exception {
		File pos = Files.createTempDirectory("ftpos-service").toFile();
		File plugin = new File(pos, "plugins/com.brinovik.ftpos.service.spool");
		new File(plugin, "resources").mkdirs();
		for (String recurso : new String[] { "service.sh", "javax.comm.properties.linux" }) {
			FileCopyUtils.copy(new File("002_com/src/main/bundles/com.brinovik.ftpos.service.spool/resources/" + recurso),
					new File(plugin, "resources/" + recurso));
		}
		System.setProperty("key", "k");
		// the framework's property that Platform.getOS reads, as Equinox gives it on this machine
		Field context = InternalPlatform.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(InternalPlatform.getDefault(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> "getProperty".equals(method.getName())
						&& "osgi.os".equals(args[0]) ? "linux" : null));
		try {
			ServiceUtil.upgradeFiles(plugin.getPath());
			// the serial ports' settings of this platform, under their own name
			assertTrue(new File(pos, "javax.comm.properties").isFile());
			String installed = ServiceUtil.externalExecute("-i", "1", "901", plugin.getPath());
			assertTrue(installed, installed.contains("service 901: installed"));
			assertTrue(new File(pos, "services/901").isFile());
			String state = ServiceUtil.externalExecute("-d", "1", "901", plugin.getPath());
			assertTrue(state, state.indexOf("daemon is already installed") > 0);
			ServiceUtil.externalExecute("-r", "1", "901", plugin.getPath());
			state = ServiceUtil.externalExecute("-d", "1", "901", plugin.getPath());
			assertTrue(state, state.indexOf("daemon is not installed") > 0);
		} finally {
			context.set(InternalPlatform.getDefault(), null);
			FileSystemUtils.deleteRecursively(pos);
		}
	}
}
