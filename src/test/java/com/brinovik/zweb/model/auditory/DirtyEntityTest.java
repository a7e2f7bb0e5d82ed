package com.brinovik.zweb.model.auditory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The entry findDirty registers is removed again with the one built at flush time. */
public class DirtyEntityTest {

	@Test
	public void anEntryIsFoundAgainByEntityAndIdWhateverTheStates() {
		Object entity = new Object();
		Set<DirtyEntity> pendientes = new HashSet<DirtyEntity>();
		pendientes.add(new DirtyEntity(entity, 7L, new Object[] { "a" }, new Object[] { "b" }, new String[] { "p" }, null));
		pendientes.add(new DirtyEntity(new Object(), 7L, null, null, null, null));

		assertTrue(pendientes.remove(new DirtyEntity(entity, 7L, new Object[] { "c" }, null, new String[] { "p" }, null)));
		assertEquals(1, pendientes.size());
	}
}
