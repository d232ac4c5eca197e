package new_build.server.control.observation;

import java.io.Serializable;

import new_build.models.common.messages.Message;
import new_build.models.network_organisation.User;

/**
 * Listener that receives message input on behalf of a user.
 */
public interface MessageInputListener extends Serializable {

    /**
     * Passes a message to this listener.
     *
     * @param message the message for this listener
     */
    void sendInformation(Message message);

    /**
     * Returns the user that waits for the input.
     *
     * @return the user waiting for the answer
     */
    User listeningUser();
}
