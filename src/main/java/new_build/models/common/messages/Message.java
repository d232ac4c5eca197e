/*
 * Serializable envelope for client-server traffic: a group, a control header enum, the sender,
 * text content and an optional Sendable payload, stamped with its creation time.
 */
package new_build.models.common.messages;

import java.io.Serializable;
import java.sql.Date;

import new_build.models.common.data.Sendable;
import new_build.models.network_organisation.Group;
import new_build.models.network_organisation.User;

public class Message implements Serializable, Sendable {
	private static final long serialVersionUID = 4788505745262030072L;
	private String content;
	private Sendable extension;
	private User sendingUser;
	private Group group;
	/**
	 * Typed as Enum so it can hold a Command from the client or a ServerStatus from the server,
	 * which the user-management screen compares with ==.
	 */
	private Enum controlHeader;
	private Date timeStamp;
	
	
	public Message(Group group, Enum controllerHeader, User sendingUser, String content,
			Sendable extension) {
		this.group = group;
		this.extension = extension;
		this.content = content;
		this.controlHeader = controllerHeader;
		this.sendingUser = sendingUser;
		// Stamped with the construction time as a java.sql.Date built from the current
		// milliseconds; setTimeStamp can replace it later.
		timeStamp = new Date(new java.util.Date().getTime());
	}
	
	public String getContent() {
		return content;
	}
	
	public Sendable getExtension() {
		return extension;
	}
	
	/**
	 * True only when a payload was supplied; the user-list request in UsermanagementController
	 * passes null.
	 */
	public boolean hasExtension() {
		return extension != null;
	}
	
	public Group getGroup() {
		return group;
	}

	
	public Class getType(){
		return Message.class;
	}

	public Class<? extends Enum> getControlHeaderType() {
		return controlHeader.getClass();
	}
	
	public Enum getControlHeader() {
		return controlHeader;
	}
	
	public User getSendingUser() {
		return sendingUser;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}


	
	
	
	
}
