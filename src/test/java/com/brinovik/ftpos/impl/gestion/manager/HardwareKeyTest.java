package com.brinovik.ftpos.impl.gestion.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.security.utils.DiskSerialUtils;
import com.brinovik.security.utils.EncriptionUtils;
import com.brinovik.security.utils.OSVersionUtils;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The machine's hashes as 026_utils computes them (each found serial followed by ":MD5:" and its
 * MD5), and the login's check of a user bound to his till's disks (FTPosUsuarioManager.checkHwKey): a user
 * without serials logs in anywhere; one whose serial is none of this machine's disks is refused; one whose
 * serial is of this machine's first disk logs in (where the machine reports its disks' serials).
 */
public class HardwareKeyTest {

	private static SegUsuario usuario(String serial) {
		SegUsuario usuario = new SegUsuario();
		usuario.setSerialNumber1(serial);
		return usuario;
	}

	@Test
	public void hashesTheMachineAndChecksTheUsersDisk() throws Exception {
		Process uname = new ProcessBuilder("uname", "-a").start();
		String sistema = new BufferedReader(new InputStreamReader(uname.getInputStream())).readLine().trim();
		assertEquals(Collections.singletonList(sistema + ":MD5:" + EncriptionUtils.getMD5sum(sistema)),
				OSVersionUtils.getInstance().getSerialsNumbers());

		FTPosUsuarioManager manager = new FTPosUsuarioManager();
		assertTrue(manager.checkHwKey(usuario(null)));
		assertFalse(manager.checkHwKey(usuario(EncriptionUtils.getMD5sum("WD-WCC4E0123456"))));
		List<String> discos = DiskSerialUtils.getInstance().getSerialsNumbers();
		if (!discos.isEmpty()) {
			assertTrue(manager.checkHwKey(usuario(discos.get(0).split(":MD5:")[1].toLowerCase())));
		}
	}
}
