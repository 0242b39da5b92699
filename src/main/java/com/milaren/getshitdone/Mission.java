package com.milaren.getshitdone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

class Mission implements Serializable {
	/**
	 * Changing this id makes missions stored by an earlier build fail to deserialize.
	 */
	private static final long serialVersionUID = -7438323634394510072L;
	
	/* Goal of the mission */
	private String goal;
	
	/* Length of the mission */
	private long missionLength = 0;
	
	/* Difficulty of the mission */
	private int difficulty = 1;
	
	/* Action to take upon success */
	private String successAction;
	
	/* Action to take upon failure */
	private String failureAction;
	
	/* The time the mission was started */
	private Date startTime;
	
	/* The time the current subgoal was started */
	private Date subgoalStartTime;
	
	/* Amount of earned resting time */
	private long savedUpBreakTime = 0;
	
	/* Amount of registered rest time */
	private long totalBreakTime = 0;
	
	/* Total time paused */
	private long totalPauseTime = 0;
	
	/* The subgoals of the mission */
	public ArrayList<String> subgoals = new ArrayList<String>();
	
	/* The time to start breaks, given in milliseconds after start of the mission. */
	public ArrayList<Long> breakTimes = new ArrayList<Long>();
	
	/* Indicates whether the mission is currently on a break */
	private boolean onBreak = false;
	
	/* Indicates whether the mission timer has stopped */
	private boolean isStopped = false;
	
	/* Indicates whether the mission timer has paused */
	private boolean isPaused = false;
	
	/* Indicates whether pausing of the mission is allowed */
	private boolean pauseEnabled = false;
	
	/* Indicates whether overtime is allowed */
	private boolean overtimeEnabled = false;
	
	/* In case the mission is off-schedule, 
	 * indicates whether to show progress meter  */
	private boolean showOvertime = false;
	
	/* The time this break started */
	private Date breakStartTime;
	
	/* The time this pause started */
	private Date pauseStartTime;
	
	public Mission(){
		
	}
	
	/**
	 * Both clocks start together and the break schedule is rebuilt from the current length, so set
	 * the length and difficulty before calling this.
	 */
	public void initMission(){
		startTime = new Date();
		subgoalStartTime = new Date();
		calculateBreakTimes(missionLength);
	}
	
	/**
	 * Replaces any earlier schedule; offsets are in milliseconds after the start and are only
	 * produced for difficulty 1, so other difficulties get an empty list.
	 */
	public void calculateBreakTimes(long missionLength){
		
		// Clear existing breakTimes
		breakTimes.clear();
		
		// Breaks are only scheduled for difficulty 1
		if(difficulty == 1){
			// Lengths of 15 minutes or less get no break; up to one hour gets a single break at
			// the midpoint, e.g. 40 min gives a break at 20 min.
			if(missionLength > 15 * 60 * 1000 && missionLength <= 60 * 60 * 1000){
				breakTimes.add(missionLength/2);
			}else if(missionLength > 60 * 60 * 1000){
				// One break per full half hour minus one, e.g. 2 h (7,200,000 ms) gives 4 - 1 = 3
				// breaks.
				int nrOfBreaks = (int)Math.floor(missionLength/(0.5*60*60*1000)) - 1;
				// Breaks split the mission into equal intervals, e.g. 2 h with 3 breaks gives
				// breaks at 30, 60 and 90 minutes; the last interval ends at the mission's end.
				long interval = missionLength/(nrOfBreaks+1);
				long breakMoment = interval;
				for(int i = 0; i < nrOfBreaks; i++){
					breakTimes.add(breakMoment);
					breakMoment += interval;
				}
			}
		}
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public long getMissionLength() {
		return missionLength;
	}

	public void setMissionLength(long missionLength) {
		// A length of zero means one hour (3,600,000 ms), so the mission always has a nonzero
		// length through this setter.
		this.missionLength = (missionLength == 0 ? 1000 * 60 * 60 : missionLength);
	}

	public String getSuccessAction() {
		return successAction;
	}

	public void setSuccessAction(String successAction) {
		this.successAction = successAction;
	}

	public String getFailureAction() {
		return failureAction;
	}

	public void setFailureAction(String failureAction) {
		this.failureAction = failureAction;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public long getTotalBreakTime() {
		return totalBreakTime;
	}

	public void setTotalBreakTime(long totalBreakTime) {
		this.totalBreakTime = totalBreakTime;
	}
	
	public ArrayList<Long> getBreakTimes() {
		return breakTimes;
	}

	public void setBreakTimes(ArrayList<Long> breakTimes) {
		this.breakTimes = breakTimes;
	}

	public long getSavedUpBreakTime() {
		return savedUpBreakTime;
	}

	public void setSavedUpBreakTime(long savedUpBreakTime) {
		this.savedUpBreakTime = savedUpBreakTime;
	}
	
	public String getNextSubgoal(){
		// With no subgoals left, the main goal counts as the next thing to do.
		return (subgoals.size() > 0 ? subgoals.get(0) : goal);
	}

	public Date getSubgoalStartTime() {
		return subgoalStartTime;
	}

	public void setSubgoalStartTime(Date subgoalStartTime) {
		this.subgoalStartTime = subgoalStartTime;
	}
	
	public void setStopped(){
		this.isStopped = true;
	}
	
	public boolean isStopped(){
		return isStopped;
	}

	public void setOnBreak(boolean onBreak) {
		this.onBreak = onBreak;
	}
	
	public boolean getOnBreak(){
		return onBreak;
	}

	/**
	 * Returns the same flag as getOnBreak.
	 */
	public boolean isOnABreak() {
		return onBreak;
	}

	public Date getBreakStartTime() {
		return breakStartTime;
	}

	public void setBreakStartTime(Date breakStartTime) {
		this.breakStartTime = breakStartTime;
	}

	public boolean isPauseEnabled() {
		return pauseEnabled;
	}

	public void setPauseEnabled(boolean pauseEnabled) {
		this.pauseEnabled = pauseEnabled;
	}

	public boolean isOvertimeEnabled() {
		return overtimeEnabled;
	}

	public void setOvertimeEnabled(boolean overtimeEnabled) {
		this.overtimeEnabled = overtimeEnabled;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

	public Date getPauseStartTime() {
		return pauseStartTime;
	}

	public void setPauseStartTime(Date pauseStartTime) {
		this.pauseStartTime = pauseStartTime;
	}

	public long getTotalPauseTime() {
		return totalPauseTime;
	}

	public void setTotalPauseTime(long totalPauseTime) {
		this.totalPauseTime = totalPauseTime;
	}

	public boolean isShowOvertime() {
		return showOvertime;
	}

	public void setShowOvertime(boolean showOvertime) {
		this.showOvertime = showOvertime;
	}

	
}
