/*
 * Returns a new, empty, mutable list of rows on every call.
 */
package com.brinovik.ftpos.plugin.employee.models;

import java.util.ArrayList;
import java.util.List;

public class EmployeeModel {

	public List<?> buildRows() {
		List rows = new ArrayList();

		return rows;

	}

}
