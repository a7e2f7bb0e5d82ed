package com.brinovik.ftpos.prototipo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDetalle;

import org.junit.Test;

/**
 * The prototype dialog updates a master row only when the row read back by primary key differs from
 * the one edited; the read row is a clone whose columns hold the table's values.
 */
public class PrototipoMaestroRowTest {

	private static PrototipoDatoAdicionalDetalle detalle(String campo, Object valor) {
		PrototipoDetalle pd = new PrototipoDetalle();
		pd.setCampo(campo);
		PrototipoDatoAdicionalDetalle pdad = new PrototipoDatoAdicionalDetalle() {
		};
		pdad.setPrototipoDetalle(pd);
		pdad.setObjectData(valor);
		return pdad;
	}

	@Test
	public void aRowReadWithTheSameValuesIsNoChangeAndAnotherValueIs() throws Exception {
		PrototipoMaestroRow editada = new PrototipoMaestroRow("medicos", null, false, true);
		editada.addColumn("mat_pk", detalle("mat_pk", 1234L));
		editada.addColumn("nombre", detalle("nombre", "Pérez"));

		PrototipoMaestroRow leida = (PrototipoMaestroRow) editada.clone();
		for (PrototipoMaestroColumn col : leida.getColumns()) {
			col.setValue(col.getColumnName().equals("mat_pk") ? (Object) 1234L : "Pérez");
		}
		assertEquals(leida, editada);
		assertEquals(leida.hashCode(), editada.hashCode());

		leida.getColumn("nombre").setValue("Gómez");
		assertNotEquals(leida, editada);
		assertEquals("Pérez", editada.getColumn("nombre").getDetalle().getObjectData());
	}
}
