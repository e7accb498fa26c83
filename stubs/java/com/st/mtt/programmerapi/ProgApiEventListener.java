package com.st.mtt.programmerapi;

/**
 * Replacement for the programmer API's ProgApiEventListener: receives the events of a load.
 */
public interface ProgApiEventListener {

	void programApiInfo(ProgApiEvent event);
}
