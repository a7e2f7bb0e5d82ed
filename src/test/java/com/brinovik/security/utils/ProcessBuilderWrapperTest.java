package com.brinovik.security.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hardware serials are read from a command's output, drained while the command runs. */
public class ProcessBuilderWrapperTest {

	@Test
	public void bothStreamsAreDrainedAndTheExitValueKept() throws Exception {
		ProcessBuilderWrapper pbw = new ProcessBuilderWrapper("/bin/sh", "-c",
				"seq 1 100000; echo fallo 1>&2; exit 3");
		assertEquals(3, pbw.getStatus());
		assertTrue(pbw.getInfos().startsWith("1" + System.lineSeparator()));
		assertTrue(pbw.getInfos().endsWith("100000" + System.lineSeparator()));
		assertEquals("fallo" + System.lineSeparator(), pbw.getErrors());
	}
}
