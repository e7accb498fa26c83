package com.st.mtt.programmerapi;

import java.util.EventObject;

/**
 * Replacement for the programmer API's ProgApiEvent: the progress of a load, and its result once
 * it has ended.
 */
@SuppressWarnings("serial")
public class ProgApiEvent extends EventObject {

	private final int progressPercent;
	private final String programmingResult;

	public ProgApiEvent(Object source, int progressPercent, String programmingResult) {
		super(source);
		this.progressPercent = progressPercent;
		this.programmingResult = programmingResult;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	/**
	 * @return ProgrammerApi.SUCCESS, ProgrammerApi.FAILED, or "" while the load runs
	 */
	public String getProgrammingResult() {
		return programmingResult;
	}
}
