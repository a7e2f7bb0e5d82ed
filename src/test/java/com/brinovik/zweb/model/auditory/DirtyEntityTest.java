package com.brinovik.zweb.model.auditory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.brinovik.zweb.model.auditory.conf.AuditableClass;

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

	/** An audited entity saved (id and transaction set) is still the one the flush's set holds: equal ones hash alike. */
	@Test
	public void anAuditedEntityIsFoundAgainOnceSavedInItsTransaction() {
		AuditableClass producto = new AuditableClass();
		producto.setQualifiedClassname("com.brinovik.ftweb.gestion.producto.modelo.Producto");
		Set<AuditedEntity> auditadas = new HashSet<AuditedEntity>();
		AuditedEntity auditada = new AuditedEntity();
		auditada.setAuditableClass(producto);
		auditada.setEntityId("15");
		auditada.setOperation("UPDATE");
		auditadas.add(auditada);
		auditada.setId(3L);
		auditada.setAuditTransaction(new AuditTransaction());

		AuditedEntity otra = new AuditedEntity();
		otra.setAuditableClass(producto);
		otra.setEntityId("15");
		otra.setOperation("UPDATE");
		assertTrue(auditadas.contains(auditada) && auditadas.contains(otra));
	}
}
