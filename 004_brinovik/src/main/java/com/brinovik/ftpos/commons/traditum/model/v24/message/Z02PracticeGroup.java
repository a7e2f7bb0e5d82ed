package com.brinovik.ftpos.commons.traditum.model.v24.message;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractGroup;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.v24.segment.AUT;
import ca.uhn.hl7v2.model.v24.segment.PR1;
import ca.uhn.hl7v2.parser.ModelClassFactory;

import com.brinovik.ftpos.commons.traditum.model.v24.segment.ZAU;

import org.apache.log4j.Logger;

/**
 * <p>Represents a Z02_PRACTICE_GROUP group structure (a Group object).
 */
@SuppressWarnings("unused")
public class Z02PracticeGroup extends AbstractGroup {
	protected final Logger logger = Logger.getLogger(getClass());
	public Z02PracticeGroup(Group parent, ModelClassFactory factory) {
		super(parent, factory);
		init(factory);
	}

	/**
	 * The add order fixes segment order inside the group: PR1 is required, while AUT and ZAU are
	 * optional, and none of them repeat.
	 */
	private void init(ModelClassFactory factory) {
		try {
			this.add(PR1.class, true, false);
			this.add(AUT.class, false, false);
			this.add(ZAU.class, false, false);
		} catch (HL7Exception e) {
			// Errors are only logged, so a failed add leaves a group without the later segments
			// instead of failing the constructor.
			logger.error("Unexpected error creating Z02PracticeGroup - this is probably a bug in the source code generator.", e);
		}
	}

	public String getVersion() {
		return "2.4";
	}

	
	

	/**
	 * Returns
	 * PR1 (Procedimiento) - creates it if necessary
	 */
	public PR1 getPR1() {
		return this.getTyped("PR1", PR1.class);
	}
	
	/**
	 * Returns
	 * AUT (Autorizaciones) - creates it if necessary
	 */
	public AUT getAUT() {
		return this.getTyped("AUT", AUT.class);
	}
	
	/**
	 * Returns
	 * ZAU (Datos Autorizaciones) - creates it if necessary
	 */
	public ZAU getZAU() {
		return this.getTyped("ZAU", ZAU.class);
	}

}
