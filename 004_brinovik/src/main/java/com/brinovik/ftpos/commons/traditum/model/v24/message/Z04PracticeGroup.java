/*
 * Describes a version 2.4 group made of a required, non-repeating PR1 segment followed by an
 * optional, non-repeating ZAU segment. The constructor registers both through init, and the
 * getters then fetch them by name.
 */
package com.brinovik.ftpos.commons.traditum.model.v24.message;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractGroup;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.v24.segment.PR1;
import ca.uhn.hl7v2.parser.ModelClassFactory;

import com.brinovik.ftpos.commons.traditum.model.v24.segment.ZAU;

import org.apache.log4j.Logger;

/**
 * <p>Represents a Z04_PRACTICE_GROUP group structure (a Group object).
 */
@SuppressWarnings("unused")
@Deprecated
public class Z04PracticeGroup extends AbstractGroup {
	protected final Logger logger = Logger.getLogger(getClass());
	public Z04PracticeGroup(Group parent, ModelClassFactory factory) {
		super(parent, factory);
		init(factory);
	}

	private void init(ModelClassFactory factory) {
		try {
			// For add, the second flag marks the structure as required and the third marks it as
			// repeating. The order of the calls sets the order of the segments.
			this.add(PR1.class, true, false);
			this.add(ZAU.class, false, false);
		} catch (HL7Exception e) {
			// The error is only logged, so construction still completes with a group that may lack
			// these segments.
			logger.error("Unexpected error creating Z04PracticeGroup - this is probably a bug in the source code generator.", e);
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
	 * ZAU (Datos Autorizaciones) - creates it if necessary
	 */
	public ZAU getZAU() {
		return this.getTyped("ZAU", ZAU.class);
	}

}
