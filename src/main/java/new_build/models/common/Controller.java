/*
 * Handler contract for one message type: it processes messages, reports whether to keep running
 * and can be closed.
 */
package new_build.models.common;

import new_build.models.common.messages.Message;

public interface Controller<E extends Message> {
	Class<E> getExpectedClass();
	void processMessage(Message m);
	boolean keepRunning();
	void close();

}
