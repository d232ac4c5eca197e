/*
 * Wraps one socket as a two-way stream of serialized Message objects. The constructor opens both
 * object streams, getNextMessage blocks for the next incoming object, sendMessage writes one, and
 * close tears down both streams and the socket. Each incoming object must pass a deserialization
 * filter before it is built.
 */
package new_build.models.network_organisation;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;

import new_build.models.common.messages.Message;

public class Connection {
    /**
     * Admits only classes in new_build and java packages and their subpackages. The trailing !*
     * rejects every other class, which makes readObject throw InvalidClassException.
     */
    private static final ObjectInputFilter MESSAGE_FILTER =
            ObjectInputFilter.Config.createFilter("new_build.**;java.**;!*");

    private Socket connectionSocket;
    private ObjectInputStream ois;
    private ObjectOutputStream oos;

    public Connection(Socket connectionSocket) throws IOException {
        this.connectionSocket = connectionSocket;
        // The output stream is built first because the ObjectInputStream constructor blocks until
        // it reads the peer's stream header. If both ends opened their input first, each would
        // wait forever.
        oos = new ObjectOutputStream(connectionSocket.getOutputStream());
        ois = new ObjectInputStream(connectionSocket.getInputStream());
        ois.setObjectInputFilter(MESSAGE_FILTER);
        System.out.println("connection established!");


    }

    public Message getNextMessage() throws IOException, ClassNotFoundException {
        try {
            return (Message) ois.readObject();
        } catch (SocketException | EOFException e) {
            System.out.println(e.getMessage());
            return null;
        }

    }

    public void sendMessage(Message m) throws IOException {
        // objects sent before are written anew, not as references to their first, outdated state
        oos.reset();
        oos.writeObject(m);
        oos.flush();
        System.out.println("message send");
    }

    public void close(boolean ignoreErrors) {
        try {
            // If one close throws, the closes after it are skipped.
            ois.close();
            oos.close();
            connectionSocket.close();
        } catch (IOException e) {
            if (!ignoreErrors) {
                e.printStackTrace();
            }
        }
    }
}
