/*
 * Serializable payload naming a poll by ID and carrying a three-state vote, optionally with the
 * voting user.
 */
package new_build.models.common.polls;

import java.io.Serializable;

import new_build.models.common.data.Sendable;
import new_build.models.network_organisation.User;

public class Vote implements Serializable, Sendable {
	private static final long serialVersionUID = -4714045047489013951L;
	/*
	 * vote value
	 */
	private Boolean value; //true = voted for, false = voted against, null = abstension
	
	private int pollVotedIn;
	private User userVoted;
	
	
	/**
	 * Leaves userVoted null; the three-argument constructor sets it.
	 */
	public Vote(int pollId, Boolean value) {
		this.pollVotedIn = pollId;
		this.value = value;
	}
	
	public Vote(int pollId, User userVoted, Boolean value) {
		this.pollVotedIn = pollId;
		this.value = value;
		this.userVoted = userVoted;
	}

	public Boolean getValue() {
		return value;
	}

	public int getPollVotedIn() {
		return pollVotedIn;
	}
	
	public User getUserVoted(){
		return userVoted;
	}
	
	@Override
	public Class<Vote> getType() {
		return Vote.class;
	}

	
	
}
