package com.st.components.swing;

/**
 * Stand-in for the host application's ActionDoneListener: the host calls it back when an action
 * is done.
 */
public interface ActionDoneListener {

	void done(Object o, Object ip);

	void done(Object o, Object ip, Object component);
}
