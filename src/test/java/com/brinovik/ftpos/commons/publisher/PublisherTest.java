package com.brinovik.ftpos.commons.publisher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

public class PublisherTest {

	static class Consulta extends Event<String> {
		Consulta() {
			super("consulta");
		}
	}

	/**
	 * An event cancelled while its job still waits to start frees its class, so the next event of that
	 * class is dispatched and not dropped as "ya estaba solicitado".
	 */
	@Test
	public void anEventCancelledBeforeItsJobStartsLetsTheNextOneOfItsClassThrough() throws Exception {
		Publisher.addHandler(new EventHandler<Consulta>(Consulta.class) {
		});
		Consulta cancelada = new Consulta();
		Job.getJobManager().suspend();
		try {
			assertTrue(Publisher.pushEvent(cancelada));
			cancelada.cancelar();
		} finally {
			Job.getJobManager().resume();
		}
		assertFalse(Publisher.hasPendingEvents(Consulta.class));
		assertTrue(Publisher.pushEvent(new Consulta()));
	}
}
