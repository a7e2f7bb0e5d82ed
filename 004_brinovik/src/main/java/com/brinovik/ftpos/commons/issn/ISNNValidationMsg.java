package com.brinovik.ftpos.commons.issn;

import java.util.List;

/**
 * Builds the outgoing ISSN message: the fixed-width fields of ISNNValidationFormatter, in their
 * order, joined into one line with no separator, the layout the answer comes back in.
 */
public class ISNNValidationMsg {

	private String outGoingMsg;

	public void CreateMsg(List<String> fields) {
		StringBuilder msg = new StringBuilder();
		for (String field : fields) {
			msg.append(field);
		}
		outGoingMsg = msg.toString();
	}

	public String getOutGoingMsg() {
		return outGoingMsg;
	}
}
