/*
 * Commands a client sends, each paired with a text keyword so that a string can be turned back
 * into a command.
 */
package new_build.models.common.messages;

public enum Command {
	LOGIN("login"),
	REGISTER("register"),
	SENDMESSAGE("send"),
	CHANGEUSER("changeuser"),
	CHANGEPROFILEPIC("changepic"),
	LOGOUT("logout"),
	ADDGROUP("addgroup"),
	ADDUSER("adduser"),
	REMOVEUSER("removeuser"),
	CHANGEROLE("changerole"),
	UNKNOWN(""),
	ADDPOLL("addpoll"),
	VOTE_POLL("vote"),
	ADDTASK("addtask"),
	CHANGETASK("changetask"),
	GET_ALL_USERS("getallusers")
	;
	
	
	private String accordingString;
	
	Command(String accordingString) {
		this.accordingString = accordingString;
	}
	
	private static Command[] getAllValues() {
		Command[] returnArray = {LOGIN, REGISTER, SENDMESSAGE, CHANGEUSER, LOGOUT, 
				ADDGROUP, REMOVEUSER, CHANGEROLE, UNKNOWN, ADDPOLL, VOTE_POLL, ADDTASK, CHANGETASK};
		return returnArray;
	}
	
	/**
	 * Looks for an exact, case-sensitive match in the getAllValues array, so "send" gives
	 * SENDMESSAGE while "Send", null or any unmatched string gives UNKNOWN.
	 */
	public static Command getCommandFromString(String s) {
		if (s==null) {
			return UNKNOWN;
		}
		for (Command c: Command.getAllValues()) {
			if (s.equals(c.accordingString)) {
				return c;
			}
		}
		return UNKNOWN;
		
	}
	

}
