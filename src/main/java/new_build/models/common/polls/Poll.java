/*
 * Yes/no poll that keeps at most one vote per user and splits the recorded votes into for, against
 * and abstained lists. Its running flag is computed from the expiry date at construction and on
 * each checkDate call, and stopRunning can clear it. Votes are accepted only while the flag is
 * set.
 */
package new_build.models.common.polls;

import java.io.Serializable;
import java.sql.Date;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedList;

import new_build.models.common.data.Sendable;
import new_build.models.network_organisation.User;

public class Poll implements Sendable, Serializable {
	private static final long serialVersionUID = 3152539989109693280L;
	
	
	private HashMap<User, Boolean> voteMap; //true = voted for, false = voted against, null = abstension
	private int pollID;
	private String pollText;
	private Date expiringDate;
	private boolean isRunning;
	
	public Poll(int pollID, String pollText, Date expiringDate) {
		this.voteMap = new HashMap<>();
		this.pollID = pollID;
		this.pollText = pollText;
		this.expiringDate = expiringDate;
		this.isRunning = checkDate();
	}
	
	/**
	 * Entries with a null value are abstentions, and both this method and getVotesAgainst skip
	 * them, so the three lists together partition the map's keys.
	 */
	public LinkedList<User> getVotesFor() {
		LinkedList<User> userList = new LinkedList<>();
		for (User u: voteMap.keySet()) {
			if (voteMap.get(u) != null) {
				if (voteMap.get(u).booleanValue()) {
					userList.add(u);
				}
			}
		}
		return userList;
	}
	
	public LinkedList<User> getVotesAgainst() {
		System.out.println("voteListSize: "+voteMap.size());
		LinkedList<User> userList = new LinkedList<>();
		for (User u: voteMap.keySet()) {
			if (voteMap.get(u) != null) {
				if (!voteMap.get(u).booleanValue()) {
					userList.add(u);
				}
			}
		}
		return userList;
	}
	
	public LinkedList<User> getVotesAbstensions() {
		LinkedList<User> userList = new LinkedList<>();
		for (User u: voteMap.keySet()) {
			if (voteMap.get(u) == null) {
				userList.add(u);
			}
		}
		return userList;
	}
	
	public int getPollID() {
		return pollID;
	}
	
	public HashMap<User, Boolean> getVoteMap() {
		return voteMap;
	}
	
	public String getPollText() {
		return pollText;
	}
	
	public Date getExpiringDate() {
		return expiringDate;
	}
	
	public boolean getIsRunning() {
		return isRunning;
	}
	
	/**
	 * Compares against today's date at midnight. If expiringDate is also a midnight date, a poll
	 * expiring tomorrow keeps running and one expiring today counts as ended.
	 */
	public boolean checkDate(){
		Date now = Date.valueOf(LocalDate.now());
		if(expiringDate.after(now)){
			this.setIsRunning(true);
			return true;
		}
		this.setIsRunning(false);
		return false;
	}
	
	/**
	 * Ignored once the poll is not running; a second vote by the same user overwrites the first,
	 * and a null value records an abstention.
	 */
	public void addVote(User votingUser, Boolean voteValue) {
		if (isRunning) {
			voteMap.put(votingUser, voteValue);
		}
	}

	private void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	
	@Override
	public Class<Poll> getType() {
		return Poll.class;
	}

	public void setId(int id) {
		this.pollID = id;		
	}

	public void stopRunning() {
		isRunning = false;
	}
	
	
	
}
