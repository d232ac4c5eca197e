/*
 * Reads lines from standard input and turns each one into a Message sent through the controller,
 * taking the first word as the group name, the second as the command and the rest as text, until
 * the controller's keepRunning flag goes false. A second routine, packMessageContent, builds a
 * command-specific message from the same tokens.
 */
package new_build.client.listener;

import java.util.Scanner;

import new_build.client.controller.ClientController;
import new_build.models.client_interfaces.ClientInputListener;
import new_build.models.client_interfaces.ClientView;
import new_build.models.common.messages.Command;
import new_build.models.common.messages.Message;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.UserLogin;

public class ConsoleListener implements ClientInputListener {

    private ClientController controller;

    private ClientView assignedView;

    /**
     * One Scanner on System.in is used for the whole life of the listener.
     */
    private Scanner scanner;

    public ConsoleListener(ClientController controller) {
        this.controller = controller;
        scanner = new Scanner(System.in);
    }

    /**
     * Returns null when there are fewer than three tokens and for every command it does not build.
     */
    private Message packMessageContent(String[] messageInfo) {
        if (messageInfo.length < 3) {
            return null;
        }

        // The group is resolved for every command, but only SENDMESSAGE uses it; the others
        // address Group.DEFAULT_GROUP.
        Group groupSendTo = controller.getGroupByName(messageInfo[0]);
        Command command = Command.getCommandFromString(messageInfo[1]);
        StringBuilder builder = new StringBuilder();
        switch (command) {
            case REGISTER:
                assert messageInfo.length == 6;
                // Tokens 2 to 5 become the UserLogin, with id 0 and a null last argument, carried
                // as the extension with no sender or text.
                UserLogin loginTry = new UserLogin(0, messageInfo[2], messageInfo[3], messageInfo[4], messageInfo[5],null);
                return new Message(Group.DEFAULT_GROUP, command, null, null, loginTry);
            case LOGIN:
                assert  messageInfo.length == 4;
                // For the input "lobby login alice pw", the text becomes "alice pw".
                builder.append(messageInfo[2] + " " + messageInfo[3]);
                return new Message(Group.DEFAULT_GROUP, command, null, builder.toString(), null);
            case SENDMESSAGE:
                // All tokens, including the group name and the command word, are joined with
                // single spaces, so the text is the whole input line as split.
                for (int i = 0; i < messageInfo.length; i++) {
                    builder.append(messageInfo[i]);
                    if (i < messageInfo.length - 1) {
                        builder.append(" ");
                    }
                }
                return new Message(groupSendTo, command, controller.getSendingUser(), builder.toString(), null);
            case LOGOUT:
            case ADDGROUP:
            case ADDUSER:
            case REMOVEUSER:
            case CHANGEROLE:
            case UNKNOWN:
                return null;
            case CHANGEUSER:
                assert messageInfo.length == 6;
                UserLogin changedUser = new UserLogin(0, messageInfo[2], messageInfo[3], messageInfo[4], messageInfo[5],null);
                return new Message(Group.DEFAULT_GROUP, command, null, null, changedUser);
            default:
                return null;
        }
    }

    /**
     * Blocks on each line; a shutdown is noticed only after the next line has been read and sent.
     */
    @Override
    public void run() {
        String[] messageInfo;
        String groupName;
        Command command;
        while (controller.keepRunning()) {
            // Splitting on a single space keeps empty tokens between repeated spaces but drops
            // trailing ones.
            messageInfo = scanner.nextLine().split(" ");

            if (messageInfo.length < 2) {
                System.out.println("not enough message-information - syntax is: <group> <command> [<additional information>]");
                continue;
            }
            groupName = messageInfo[0];
            command = Command.getCommandFromString(messageInfo[1]);

            StringBuilder builder = new StringBuilder();
            for (int i = 2; i < messageInfo.length; i++) {
                builder.append(messageInfo[i]);
                if (i < messageInfo.length - 1) {
                    builder.append(" ");
                }

            }
            // With exactly six tokens, for example "lobby register a b c d", the message carries a
            // UserLogin built from a, b, c and d as well as the text "a b c d".
            if (messageInfo.length == 6 && command.equals(Command.REGISTER)) {
                UserLogin loginTry = new UserLogin(0, messageInfo[2], messageInfo[3], messageInfo[4], messageInfo[5], null);
                controller.sendMessage(new Message(controller.getGroupByName(groupName), command, controller.getSendingUser(), builder.toString(), loginTry));
            } else {
                // The sender is null until login succeeds; this print only reports that a user is
                // present.
                if (controller.getSendingUser() != null) {
                    System.out.println("SENDING USER EXISTS");
                }
                controller.sendMessage(new Message(controller.getGroupByName(groupName), command, controller.getSendingUser(), builder.toString(), null));
            }
        }
    }

    /**
     * Failures are printed inside controller.sendMessage, so this call gives the caller no error.
     */
    public void sendInput(Message msg) {
        controller.sendMessage(msg);
    }
}
