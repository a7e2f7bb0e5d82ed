/*
 * Event wrapping an Eclipse command execution that gathers problem messages, which handlers add
 * one by one and read back as a list or as one joined text.
 */
package com.brinovik.ftpos.commons.event;

import com.brinovik.ftpos.commons.publisher.Event;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;

public class CloseEvent extends Event<ExecutionEvent> {
	private List<String> problems = new ArrayList<>();

	public CloseEvent(ExecutionEvent event) {
		super(event);
	}

	public List<String> getProblems() {
		return problems;
	}

	public void addProblem(String problem) {
		problems.add(problem);
	}
	
	/**
	 * Each problem is followed by a newline, so "a" and "b" give "a\nb\n"; an empty list gives an
	 * empty string.
	 */
	public String getAllProblems() {
		StringBuffer sb = new StringBuffer();
		for (String p : problems) {
			sb.append(p);
			sb.append('\n');
		}
		return sb.toString();
	}

}
