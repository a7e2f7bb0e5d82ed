package com.brinovik.ftpos.commons.traditum.model.v24.message;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.model.v24.segment.PID;
import ca.uhn.hl7v2.model.v24.segment.PRD;
import ca.uhn.hl7v2.model.v24.segment.PV1;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.parser.ModelClassFactory;

import java.io.IOException;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class ZQA_Z02 extends AbstractMessage {
	protected final Logger logger = Logger.getLogger(getClass());

	public ZQA_Z02() throws HL7Exception, IOException {
		this(new DefaultModelClassFactory());
	}

	public ZQA_Z02(ModelClassFactory factory) throws HL7Exception, IOException {
		super(factory);
		init(factory);
		// Runs after init so MSH exists. It sets MSH-9 to ZQA^Z02 with processing ID P.
		initQuickstart("ZQA", "Z02", "P");
	}

	/**
	 * PV1 comes after the practice groups here, and no MSA is present. PRD and the practice group
	 * repeat, while the rest occur once.
	 */
	private void init(ModelClassFactory factory) {
		try {
			this.add(MSH.class, true, false);
			this.add(PRD.class, true, true);
			this.add(PID.class, true, false);
			this.add(Z02PracticeGroup.class, true, true);
			this.add(PV1.class, true, false);
		} catch (HL7Exception e) {
			logger.error("Unexpected error creating ZQA_Z02 - this is probably a bug in the source code generator.", e);
		}
	}

	@Override
	public String getVersion() {
		return "2.4";
	}

	/**
	 * Returns MSH (Segmento de Control) - creates it if necessary
	 */
	public MSH getMSH() {
		return this.getTyped("MSH", MSH.class);
	}


	/**
	 * Returns a specific repetition of
	 * PRD (Datos del Prescriptor) - creates it if necessary
	 * @param rep The repetition index (0-indexed)
	 */
	public PRD getPRD(int rep) { 
		// Unlike ZPA_Z02.getPRD, this goes through getTyped and may create the requested
		// repetition instead of returning null.
		return this.getTyped("PRD", rep, PRD.class);
	}

	/**
	 * Returns the number of existing repetitions of PRD 
	 */
	public int getPRDReps() {
		return this.getReps("PRD");
	}

	/**
	 * Returns PID (Segmento Identificación del Paciente) - creates it if necessary
	 */
	public PID getPID() {
		return this.getTyped("PID", PID.class);
	}


	/**
	 * Returns a specific repetition of
	 * Z02_PRACTICE_GROUP (a Group object) - creates it if necessary
	 * @param rep The repetition index (0-indexed)
	 */
	public Z02PracticeGroup getZ02PracticeGroup(int rep) { 
		// The name must match the one under which init registered the group, or the lookup fails.
		return this.getTyped("Z02PracticeGroup", rep, Z02PracticeGroup.class);
	}

	/**
	 * Returns the number of existing repetitions of Z02_PRACTICE_GROUP 
	 */
	public int getZ02PracticeGroupReps() {
		return this.getReps("Z02PracticeGroup");
	}



	/**
	 * Returns PV1 (Información de Visita) - creates it if necessary
	 */
	public PV1 getPV1() {
		return this.getTyped("PV1", PV1.class);
	}

}
