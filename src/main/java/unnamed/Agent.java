/*
 * Models one fighter in a two-fighter duel as a numbered state machine that drives a
 * StageCharacter figure, with health, fame, round wins, queued quarter turns and a timed reaction
 * run for special attacks. Input methods such as attack, kick, circleLeft, stepBack, block and
 * startSpecial check canAct or canMove, call processState to settle the current state, then call
 * setState, which plays the animation with the same number. tick advances timers each frame, runs
 * the reaction run, resolves strikes by calling opponent.onHit or opponent.takeBlockedHit, and
 * turns queued turns into turning states. Each agent reads and changes its opponent's turns, state
 * and running flag, so both must be linked through opponent before use. In Game.mode 3, fame and
 * several state changes happen only when Network.isServerMode is true, and setState records state
 * changes into history.
 */
package unnamed;

public final class Agent {

	/**
	 * Milliseconds left before previousHealth catches up with health after damage, so both values
	 * stay visible for 400 ms after each hit.
	 */
	private int healthLagTimer;


	/**
	 * Indexed through stateToIndex by the attacking state; used both for the damage in onHit and
	 * for the attacker's fame gain in tick.
	 */
	public static final int baseScores[] = {
		3, 3, 4, 5, 10, 1, 7, 7, 3
	};

	/**
	 * Also indexed through stateToIndex; scales the attacker's rank in the damage formula, and
	 * only index 4 (state 13) doubles it.
	 */
	public static final int multipliers[] = {
		1, 1, 1, 1, 2, 1, 1, 1, 1
	};

	/**
	 * One row per kind, so kind must be 0 to 8: column 0 is the charge time from getChargeTime,
	 * and column 1 equal to 1 means the charged attack can land while still charging.
	 */
	private static final int chargeSettings[][] = {
		{1500, 1},
		{1100, 0}, {1000, 0}, {1000, 0}, {1000, 0},
		{1800, 1},
		{1200, 0}, {1900, 0}, {1200, 0}
	};

	/**
	 * Milliseconds per kind after the cue in which a press counts as a hit in the reaction run;
	 * attack grades the press by thirds of this window.
	 */
	private static final int reactionWindows[] = {
		700, 500, 500, 500, 450,
		450, 450, 500, 500
	};

	public static final int specialKeys[][] = {
		{0x10000, 8192}, {0x10000, 8192}, {0x10000, 8192},
		{0x10000, 8192}, {0x10000, 8192}, {0x10000, 8192},
		{0x10000, 8192}, {0x10000, 8192}, {0x10000, 8192}
	};

	public StageCharacter figure;
	public Agent opponent;
	public int kind;
	public int state;
	public int pendingLeftTurns;
	public int pendingRightTurns;
	public int hits;
	public int defense;
	public int power;
	public int rank;
	/**
	 * Outcome of the reaction run: 0 while undecided, 1, 3 or 4 for a press in the first, second
	 * or last third of the window, and 2 for a press before the cue or after the window, or no
	 * press at all.
	 */
	public byte phase;
	/**
	 * Set by finishRun when a run ends with a graded press; cameraCue returns it once and clears
	 * it.
	 */
	private boolean resultReady;
	public boolean running;
	public boolean frozen;
	/**
	 * Milliseconds since the last setFame call; setFame resets it, so the drain in tick removes
	 * one point per 2500 ms without a fame change.
	 */
	private int fameIdleTime;
	private int freezeTimer;
	public int health;
	public int previousHealth;
	public int fame;
	public int wins;
	/**
	 * runTime counts milliseconds since the run started; cueTime is the random moment the cue
	 * appears; reactionTime is the press time measured from the cue, or 0 before any press.
	 */
	private int runTime;
	private int cueTime;
	private int reactionTime;
	public boolean roundOver;
	public boolean wonRound;
	/**
	 * Set once the current strike has been resolved, as a hit, a miss or a block, so tick judges
	 * each swing only once; every new attack clears it.
	 */
	private boolean hitChecked;
	private int side;
	private boolean finishingAttack;
	/**
	 * Set by restart; while set, onHit deals no damage, sounds are skipped and queueTurnsToFace
	 * does nothing.
	 */
	private boolean silent;
	public boolean fameLevelUp;
	public int fameLevelUpTimer;
	public boolean improved;
	/**
	 * Size of the last fame increase that did not come from a taunt; a taunt in state 2 adds twice
	 * this amount.
	 */
	private int lastFameGain;
	private int cooldownTime = 1500;
	private int cooldown;
	/**
	 * Bits set by updateFailMaskAndCooldown: 2 when circling left is not possible, 8 for circling
	 * right and 4 for stepping back.
	 */
	public int failMask;
	public boolean stateChanged;
	public boolean forced;
	public boolean knockedDown;
	public boolean lostMatch;
	public boolean blocking;
	private boolean beingHit;
	/**
	 * In Game.mode 4, processState sets bit state - 2 for each state it settles, and the value 2
	 * for a taunt.
	 */
	public long historyMask;
	/**
	 * Holds pairs of bytes, the new state and a forced flag, so the 40 bytes take 20 state
	 * changes.
	 */
	public byte history[];
	public int historyLen;
	public boolean remote;
	public boolean vibrate = false;

	public Agent(int kind, int shadowKind) {
		figure = new StageCharacter(kind, shadowKind);
		this.kind = kind;
		state = 1;
		history = new byte[40];
		historyLen = 0;
	}

	/**
	 * Tracks level-ups at thresholds 34 and 67 and clamps fame to 0 to 100 after improved is
	 * computed. For example 30 to 40 crosses 34 and starts a 3000 ms level-up display; a drop
	 * leaves lastFameGain unchanged.
	 */
	public final void setFame(int newValue, boolean fromTaunt) {
		if(newValue > fame) {
			if(!fromTaunt)
				lastFameGain = newValue - fame;
			else
				lastFameGain = 0;
		}
		fameIdleTime = 0;
		if((fame < 34 && newValue >= 34) || (fame < 67 && newValue >= 67)) {
			fameLevelUp = true;
			fameLevelUpTimer = 3000;
		}
		improved = newValue > fame;
		fame = newValue;
		if(fame > 100) {
			fame = 100;
			return;
		}
		if(fame < 0)
			fame = 0;
	}

	/**
	 * Freezing lasts 2500 ms; tick counts the timer down and returns the agent to idle when it
	 * runs out.
	 */
	private void setFrozen(boolean frozen) {
		this.frozen = frozen;
		if(frozen) {
			freezeTimer = 2500;
			return;
		} else {
			freezeTimer = 0;
			return;
		}
	}

	public final void clearKnockedDown() {
		knockedDown = false;
	}

	public final void clearLostMatch() {
		lostMatch = false;
	}

	public final void setHealth(int value) {
		health = value;
		previousHealth = value;
	}

	/**
	 * Any hit costs at least 1 even when the formula gives zero or less, and health never goes
	 * below 0. The old value stays in previousHealth while the 400 ms lag runs.
	 */
	private void applyDamage(int amount) {
		if(amount <= 0)
			amount = 1;
		previousHealth = health;
		healthLagTimer = 400;
		health -= amount;
		if(health < 0)
			health = 0;
	}

	public final int getChargeTime() {
		return chargeSettings[kind][0];
	}

	public final boolean hitsWhileCharging() {
		return chargeSettings[kind][1] == 1;
	}

	public final void markWinner() {
		roundOver = true;
		wonRound = true;
		wins++;
	}

	/**
	 * A dead loser is not marked roundOver here; that happens for it through state 17 in
	 * processState.
	 */
	public final void markLoser() {
		if(health > 0)
			roundOver = true;
		wonRound = false;
	}

	private boolean hasLost() {
		return isDead() || roundOver && !wonRound;
	}

	public final void restart() {
		resetRound();
		silent = true;
	}

	/**
	 * A loser is revived with 1 health and its lost-match flag cleared, so the next round can
	 * start.
	 */
	public final void stop() {
		if(!wonRound) {
			lostMatch = false;
			health = 1;
		}
		roundOver = false;
		wonRound = false;
	}

	/**
	 * Puts the agent back at its side's start point with 100 health and no fame; the final
	 * setState plays idle and may record it in history.
	 */
	public final void resetRound() {
		blocking = false;
		frozen = false;
		finishingAttack = false;
		roundOver = false;
		wonRound = false;
		fame = 0;
		health = 100;
		pendingRightTurns = 0;
		pendingLeftTurns = 0;
		state = 1;
		silent = false;
		lostMatch = false;
		knockedDown = false;
		if(side == 0)
			figure.teleport(-200, 0, 0);
		else
			figure.teleport(200, 2048, 0);
		historyLen = 0;
		setState(state);
	}

	public final boolean cameraCue() {
		boolean result = resultReady;
		if(resultReady)
			resultReady = false;
		return result;
	}

	public final void placeAt(int x, int y, int z, int angle) {
		figure.setTransform(x, y, z, 0, angle, 0);
	}

	public final Vector3D2 getPlace() {
		return figure.position;
	}

	private int getHeading() {
		return figure.getHeading();
	}

	public final int getX() {
		return figure.getX();
	}

	public final int getZ() {
		return figure.getZ();
	}

	public final int getPlaceX() {
		return figure.position.x;
	}

	public final int getPlaceZ() {
		return figure.position.z;
	}

	/**
	 * Acting is possible only when idle (1) or turning (24, 25), not frozen and not dead.
	 */
	public final boolean canAct() {
		return !frozen && !isDead() && (state == 1 || state == 25 || state == 24);
	}

	/**
	 * Also needs the figure's current animation to have reached the end that hasReachedEnd(3)
	 * checks.
	 */
	public final boolean canMove() {
		return !frozen && state != 4 && state != 5 && state != 7 && state != 9 && figure.hasReachedEnd(3);
	}

	private void queueRightTurn() {
		pendingRightTurns++;
	}

	private void queueLeftTurn() {
		pendingLeftTurns++;
	}

	private void dropRightTurn() {
		pendingRightTurns--;
	}

	private void dropLeftTurn() {
		pendingLeftTurns--;
	}

	/**
	 * True when the two fighters are less than 150 apart across one axis and this agent's
	 * coordinate along the other axis lies within 800 of the centre.
	 */
	public final boolean canStepBack() {
		return (Math.abs(getPlaceZ() - opponent.getPlaceZ()) < 150 && Math.abs(getPlaceX()) <= 800) || (Math.abs(getPlaceX() - opponent.getPlaceX()) < 150 && Math.abs(getPlaceZ()) <= 800);
	}

	/**
	 * Like canStepBack, but checks that the coordinate after a side step, offset by 400 toward the
	 * side chosen by which fighter is ahead, stays within 1200.
	 */
	public final boolean canCircleLeft() {
		return (Math.abs(getPlaceZ() - opponent.getPlaceZ()) < 150 && (getPlaceX() < opponent.getPlaceX() && Math.abs(getPlaceZ() - 400) <= 1200 || getPlaceX() > opponent.getPlaceX() && Math.abs(getPlaceZ() + 400) <= 1200)) || (Math.abs(getPlaceX() - opponent.getPlaceX()) < 150 && (getPlaceZ() < opponent.getPlaceZ() && Math.abs(getPlaceX() + 400) <= 1200 || getPlaceZ() > opponent.getPlaceZ() && Math.abs(getPlaceX() - 400) <= 1200));
	}

	public final boolean canCircleRight() {
		return (Math.abs(getPlaceZ() - opponent.getPlaceZ()) < 150 && (getPlaceX() > opponent.getPlaceX() && Math.abs(getPlaceZ() - 400) <= 1200 || getPlaceX() < opponent.getPlaceX() && Math.abs(getPlaceZ() + 400) <= 1200)) || (Math.abs(getPlaceX() - opponent.getPlaceX()) < 150 && (getPlaceZ() > opponent.getPlaceZ() && Math.abs(getPlaceX() + 400) <= 1200 || getPlaceZ() < opponent.getPlaceZ() && Math.abs(getPlaceX() - 400) <= 1200));
	}

	/**
	 * Returns true, meaning nothing to report, when the agent can neither act nor move, and false
	 * only when the step is not possible. When the agent can move, the current state is settled
	 * first. On success the opponent queues a left turn so it turns to keep facing this agent.
	 */
	public final boolean circleLeft(boolean force) {
		if(!force && !canAct() && !canMove())
			return true;
		if((force || canAct() || canMove()) && (force || canMove())) {
			processState();
			if(!force && !canCircleLeft())
				return false;
		} else
			if(!force && !canCircleLeft())
				return false;
		applyPendingTurns();
		setState(21);
		figure.sidestepLeft(opponent.getPlaceX(), opponent.getPlaceZ(), isCloseToOpponent());
		opponent.queueLeftTurn();
		return true;
	}

	public final boolean isTurning() {
		return state == 24 || state == 25;
	}

	public final boolean circleRight(boolean force) {
		if(!force && !canAct() && !canMove())
			return true;
		if((force || canAct() || canMove()) && (force || canMove())) {
			processState();
			if(!force && !canCircleRight())
				return false;
		} else
			if(!force && !canCircleRight())
				return false;
		applyPendingTurns();
		setState(20);
		figure.sidestepRight(opponent.getPlaceX(), opponent.getPlaceZ(), isCloseToOpponent());
		opponent.queueRightTurn();
		return true;
	}

	/**
	 * Steps in only when the opponent is not already closing in or sidestepping (states 22, 20,
	 * 21, 26) and the two are more than 450 apart.
	 */
	public final void stepForward(boolean force) {
		if(force || canAct() || canMove()) {
			if(force || canMove())
				processState();
			if(opponent.state != 22 && opponent.state != 20 && opponent.state != 21 && opponent.state != 26 && !isCloseToOpponent()) {
				applyPendingTurns();
				setState(22);
				figure.advance(opponent.getPlaceX(), opponent.getPlaceZ());
			}
		}
	}

	/**
	 * Returns true without moving when stepping back does not apply: the agent is busy, the
	 * opponent is already backing off (23) or the two are not close.
	 */
	public final boolean stepBack(boolean force) {
		if(!force && (!canAct() && !canMove() || opponent.state == 23 || !isCloseToOpponent()))
			return true;
		if((force || (canAct() || canMove()) && opponent.state != 23 && isCloseToOpponent()) && (force || canMove())) {
			processState();
			if(!force && !canStepBack())
				return false;
		} else
			if(!force && !canStepBack())
				return false;
		int headingBefore = figure.getHeading();
		applyPendingTurns();
		// Headings use 4096 units per full turn. If applying queued turns changed the heading by
		// more than a quarter turn, the model is flipped half a turn and the retreat uses state 27
		// with the heading from after the turns; otherwise a plain state 23 retreat.
		if(MathUtil.abs(headingBefore - figure.getHeading()) > 1024) {
			int heading = figure.getHeading();
			figure.setTransform(getX(), figure.getY(), getZ(), 0, heading - 2048, 0);
			state = 27;
			figure.retreat(opponent.getPlaceX(), opponent.getPlaceZ(), heading);
		} else {
			state = 23;
			figure.retreat(opponent.getPlaceX(), opponent.getPlaceZ(), figure.getHeading());
		}
		setState(state);
		return true;
	}

	/**
	 * More than one queued turn on either side means the agent is facing away, and onHit then uses
	 * state 19 instead of 18.
	 */
	private boolean isTurnedAway() {
		return pendingRightTurns > 1 || pendingLeftTurns > 1;
	}

	/**
	 * Each queued right turn rotates the model +1024 and each left turn -1024, and the transform
	 * is applied once at the end.
	 */
	private void applyPendingTurns() {
		while(pendingRightTurns > 0) {
			pendingRightTurns--;
			figure.rotateModel(0, 1024, 0);
		}
		for(; pendingLeftTurns > 0; figure.rotateModel(0, -1024, 0))
			pendingLeftTurns--;

		figure.applyTransform();
	}

	/**
	 * Reach is 450, or 850 for kinds 1, 2, 4 and 5, and an opponent backing off in state 23 is
	 * never reachable.
	 */
	private boolean isTargetReachable() {
		int range = 450;
		if(hasLongReach())
			range = 850;
		return Math.sqrt((getPlaceX() - opponent.getPlaceX()) * (getPlaceX() - opponent.getPlaceX()) + (getPlaceZ() - opponent.getPlaceZ()) * (getPlaceZ() - opponent.getPlaceZ())) <= range && opponent.state != 23;
	}

	/**
	 * Measures between stored positions, unlike isCloseOnGround, which uses the figure's getX and
	 * getZ and also excludes an opponent in state 23 or 26.
	 */
	public final boolean isCloseToOpponent() {
		return Math.sqrt((getPlaceX() - opponent.getPlaceX()) * (getPlaceX() - opponent.getPlaceX()) + (getPlaceZ() - opponent.getPlaceZ()) * (getPlaceZ() - opponent.getPlaceZ())) <= 450D;
	}

	public final boolean isCloseOnGround() {
		return Math.sqrt((getX() - opponent.getX()) * (getX() - opponent.getX()) + (getZ() - opponent.getZ()) * (getZ() - opponent.getZ())) <= 450D && opponent.state != 23 && opponent.state != 26;
	}

	/**
	 * forced marks the new state as forced in history; a forced kick settles the current state
	 * only when hard is also set.
	 */
	public final boolean kick(boolean force, boolean hard) {
		if(force || (canAct() || canMove()) && isCloseOnGround()) {
			if(force || canMove()) {
				forced = true;
				if((force && hard) || !force)
					processState();
			}
			if(force || isCloseOnGround()) {
				hitChecked = false;
				setState(16);
				return true;
			}
		}
		return false;
	}

	public final void unblock() {
		blocking = false;
	}

	/**
	 * blocking is set before processState so that updateState settles into state 34 rather than
	 * idle.
	 */
	public final void block() {
		blocking = true;
		processState();
		setState(34);
	}

	private void takeBlockedHit(boolean force) {
		if(force || state != 14) {
			processState();
			setState(14);
		}
	}

	/**
	 * Special states 30 to 32 count only while the opponent is alive.
	 */
	public final boolean isInSpecial() {
		return !opponent.isDead() && (state == 30 || state == 31 || state == 32);
	}

	/**
	 * Needs no queued turns and a gap of more than 450. Kinds 4 and 5 stay in place. The reaction
	 * run itself starts when processState later handles state 30.
	 */
	public final boolean startSpecial(boolean force) {
		if(force || (canAct() || canMove()) && hasNoTurnsPending() && !isCloseToOpponent()) {
			if(force || canMove())
				processState();
			if(force || opponent.state != 22 && opponent.state != 26 && opponent.state != 20 && opponent.state != 21) {
				hitChecked = false;
				phase = 0;
				resultReady = false;
				if(kind != 4 && kind != 5)
					figure.advance(opponent.getX(), opponent.getZ());
				setState(30);
				return true;
			}
		}
		return false;
	}


	public final void releasePowerAttack() {
		hitChecked = false;
		setState(13);
	}

	/**
	 * A blocking agent can never charge; if the kind hits while charging, hitChecked is cleared so
	 * the charge itself can strike.
	 */
	public final boolean startPowerAttack(boolean force, boolean hard) {
		if(!blocking && (force || (canAct() || canMove()) && state != 11 && state != 12)) {
			if(force || canMove()) {
				forced = true;
				if((force && hard) || !force)
					processState();
			}
			if(hitsWhileCharging())
				hitChecked = false;
			setState(11);
			return true;
		}
		return false;
	}

	/**
	 * Any state not listed falls to index 0, the same as state 5.
	 */
	private static int stateToIndex(int state) {
		switch(state) {
		case 5:
			return 0;
		case 7:
			return 1;
		case 9:
			return 2;
		case 26:
			return 3;
		case 13:
			return 4;
		case 16:
			return 5;
		case 31:
			return 6;
		case 32:
			return 7;
		case 12:
			return 8;
		}
		return 0;
	}

	public final boolean isDead() {
		return health <= 0;
	}

	public final boolean isFacingOpponent() {
		figure.applyTransform();
		return figure.isFacing(opponent.getX(), opponent.getZ());
	}

	private boolean isFacingOpponentPlace() {
		figure.applyTransform();
		return figure.isFacing(opponent.getPlaceX(), opponent.getPlaceZ());
	}

	/**
	 * Kind 6 knocks down with state 33 and the other kinds with state 9; states 13 and 32 knock
	 * down for every kind.
	 */
	private static boolean knocksDown(int state, int kind) {
		return (kind == 6 && state == 33) || (kind != 6 && state == 9) || state == 13 || state == 32;
	}

	/**
	 * processState runs with beingHit set so an interrupted move can snap back and cancel the
	 * turns it queued on the opponent.
	 */
	public final void onHit(int attackState, int attackerKind) {
		if(vibrate && Game.vibration)
			Game.vibrator.vibrate(100);
		improved = false;
		blocking = false;
		if(Game.mode != 3 || Game.mode == 3 && Network.isServerMode())
			setFame(fame - 2, false);
		beingHit = true;
		processState();
		beingHit = false;
		// Damage is scaled by the attacker's fame: 10 below 34, 15 up to 66 and 20 from 67
		// (divided by 10 later).
		int fameFactor = 10;
		if(opponent.fame >= 34)
			if(opponent.fame >= 67)
				fameFactor = 20;
			else
				fameFactor = 15;
		if(!silent) {
			int penalty = 0;
			if(attackState == 31 || attackState == 32)
				switch(opponent.phase) {
				case 1:
					penalty = 3;
					break;

				case 3:
					penalty = 2;
					break;
				}
			// Example: state 13 gives index 4, base 10 and multiplier 2; with attacker rank 3 and
			// fame 50 this gives (10 + 6 / 2) * 15 / 10 = 19, minus defense 4 / 2 gives 17. A
			// special struck with the attacker's phase 1 or 3 loses 3 or 2 points.
			applyDamage(((baseScores[stateToIndex(attackState)] + multipliers[stateToIndex(attackState)] * opponent.rank / 2) * fameFactor) / 10 - defense / 2 - penalty);
		}
		if(health <= 0)
			state = 17;
		else {
			int lungeStun = 0;
			// nextInt(100) <= 50 covers 51 of the 100 values, so a kind 3 lunge freezes with a 51
			// percent chance.
			if(attackerKind == 3 && attackState == 26 && Game.random.nextInt(100) <= 50)
				lungeStun = 1;
			// A kick freezes only when this agent is not facing the attacker. Because the argument
			// includes !frozen, a hit on an agent that is already frozen passes false and clears
			// the freeze.
			setFrozen((attackState == 16 || lungeStun != 0) && (!isFacingOpponent() || lungeStun != 0) && !frozen);
			if(knocksDown(attackState, attackerKind))
				state = 29;
			else
			if(isTurnedAway())
				state = 19;
			else {
				state = 18;
				applyPendingTurns();
			}
		}
		setState(state);
		// In mode 3, clients play the hit sound here, because tick leaves hit resolution to the
		// server.
		if(Game.mode == 3 && !Network.isServerMode() && !silent && Game.musicVolume != 0)
			playActionSound(0, opponent, this);
	}

	public final boolean isRecovering() {
		return figure.anim == 29 || figure.anim == 18 || figure.anim == 19;
	}

	public final void enterIdle() {
		processState();
		setState(1);
	}

	public final void clearHistory() {
		historyLen = 0;
	}

	/**
	 * In mode 3 a change is recorded only while history has room and the state differs from the
	 * last recorded one. Once dead, only state 17 still plays its animation.
	 */
	public final void setState(int newState) {
		if(Game.mode == 3 && historyLen < history.length && (historyLen < 2 || (historyLen >= 2 && history[historyLen - 2] != (byte)newState))) {
			history[historyLen] = (byte)newState;
			history[historyLen + 1] = forced ? (byte)1 : (byte)0;
			historyLen += 2;
		}
		forced = false;
		stateChanged = true;
		if(newState == 29 || newState == 17)
			knockedDown = true;
		state = newState;
		if(!isDead() || state == 17)
			figure.playAnim(newState);
	}

	/**
	 * When the last fame change was not an increase, lastFameGain is zeroed so the taunt gives no
	 * fame.
	 */
	public final void taunt() {
		if(canAct() && state != 2) {
			processState();
			setState(2);
			if(!improved)
				lastFameGain = 0;
		}
	}

	public final Transform getWorldTransform() {
		return figure.getWorldTransform();
	}

	/**
	 * finishingAttack lets this strike land in tick even after the round is over.
	 */
	public final void startFinishingAttack() {
		enterIdle();
		attack(false, false, false);
		hitChecked = false;
		finishingAttack = true;
	}

	private boolean hasLongReach() {
		return kind == 2 || kind == 1 || kind == 4 || kind == 5;
	}

	private boolean isSmallKind() {
		return kind != 1 && kind != 4;
	}

	public final boolean isInComboWindow() {
		return figure.isInComboWindow(3);
	}

	/**
	 * During a run, the first press is graded. Example with window 700: a press 100 ms after the
	 * cue gives phase 1, 300 ms gives phase 3 (at least 233) and 500 ms gives phase 4 (at least
	 * 466). A press before the cue or after the window gives phase 2, with a negative reactionTime
	 * if early.
	 */
	public final boolean attack(boolean lunge, boolean force, boolean hard) {
		if(running && (phase == 0 || (phase == 2 && reactionTime == 0))) {
			hitChecked = false;
			if(runTime >= cueTime && runTime - cueTime <= reactionWindows[kind] && !roundOver) {
				if(runTime - cueTime >= (reactionWindows[kind] * 2) / 3)
					phase = 4;
				else
				if(runTime - cueTime >= (reactionWindows[kind] * 1) / 3)
					phase = 3;
				else
					phase = 1;
				reactionTime = runTime - cueTime;
				return true;
			}
			if(reactionTime == 0) {
				phase = 2;
				reactionTime = runTime - cueTime;
				return false;
			}
		} else
		if(isInSpecial())
			return false;
		// The current state is settled unless the agent is mid attack or lunging; if settling
		// leaves state 10, the attack is refused.
		if(force || (canMove() && state != 4 && state != 5 && state != 7 && state != 9 && state != 6 && state != 8 && state != 10 && state != 26)) {
			forced = true;
			if((force && hard) || !force)
				processState();
			if(state == 10)
				return false;
		}
		if(force || canAct() || figure.isInComboWindow(3)) {
			if(!lunge) {
				// The chain 5, 7, 9, 33 continues only inside the combo window, after the current
				// strike was resolved, and while the opponent is reeling in state 18 or 19.
				if(figure.isInComboWindow(3) && hitChecked) {
					if(opponent.state == 18 || opponent.state == 19) {
						if(state == 5)
							state = 7;
						else
						if(state == 7)
							state = 9;
						else
						if(state == 9)
							state = 33;
						hitChecked = false;
						setState(state);
						return true;
					}
				} else
				if(canAct() || force) {
					hitChecked = false;
					setState(4);
					return true;
				}
			} else
			if(force || (opponent.state != 22 && opponent.state != 26)) {
				// A lunge (26) needs no queued turns unless forced and falls back to a plain
				// attack (4) otherwise; short-reach kinds move toward the opponent.
				if(hasNoTurnsPending() || force) {
					state = 26;
					if(!hasLongReach())
						figure.advance(opponent.getPlaceX(), opponent.getPlaceZ());
				} else
					state = 4;
				hitChecked = false;
				setState(state);
				return true;
			}
		}
		return false;
	}

	public final void setSide(int side) {
		this.side = side;
		if(side == 0)
			figure.setTransform(-200, 0, 0, 0, 0, 0);
		else
			figure.setTransform(200, 0, 0, 0, 2048, 0);
	}

	public final boolean isAtEndFrame() {
		return figure.isAtEndFrame();
	}

	/**
	 * The win pose (3) starts only when this agent is alive and marked winner and the opponent has
	 * lost and either finished its death animation or stopped animating. Otherwise the agent
	 * settles into frozen (28), blocking (34) or idle.
	 */
	private void updateState() {
		if(!isDead() && wonRound && opponent != null && opponent.hasLost() && ((opponent.state == 17 && opponent.isAtEndFrame()) || !opponent.isAnimating())) {
			wonRound = true;
			setState(3);
			if(!silent && Game.musicVolume != 0)
				playActionSound(3, this, opponent);
			if(!opponent.isDead())
				opponent.setState(1);
		} else
		if(!isDead()) {
			if(frozen)
				state = 28;
			else
			if(blocking)
				state = 34;
			else
				state = 1;
			setState(state);
		}
	}

	public final boolean hasHighFame() {
		return fame >= 67;
	}

	public final boolean hasMidFame() {
		return fame >= 34 && fame < 67;
	}

	public final boolean hasNoTurnsPending() {
		return pendingRightTurns == 0 && pendingLeftTurns == 0;
	}

	/**
	 * Starting a run resets runTime and places the cue at a random 0 to 1199 ms.
	 */
	private void setRunning(boolean running) {
		this.running = running;
		if(running) {
			if(!silent && Game.musicVolume != 0)
				playActionSound(4, this, opponent);
			runTime = 0;
			cueTime = Game.random.nextInt(1200);
		}
	}

	/**
	 * Before a press, returns the live time from the cue, which is negative while the cue is not
	 * yet shown.
	 */
	public final int getReactionTime() {
		if(phase == 1 || phase == 3 || phase == 4)
			return reactionTime;
		if(reactionTime == 0)
			return runTime - cueTime;
		else
			return reactionTime;
	}

	public final int getReactionWindow() {
		return reactionWindows[kind];
	}

	public final boolean isCueShown() {
		return running && runTime >= cueTime;
	}

	public static int getFameLevelUpTime() {
		return 3000;
	}

	public final void updateFailMaskAndCooldown() {
		failMask = 0;
		if(!canCircleLeft())
			failMask |= 2;
		if(!canCircleRight())
			failMask |= 8;
		if(!canStepBack())
			failMask |= 4;
		cooldown = cooldownTime;
	}

	private void endMotion() {
		figure.reset();
		updateFailMaskAndCooldown();
	}

	/**
	 * Settles the current state before a new one: wind-ups advance (4 to 5, 5 to 6, 7 to 8, 9 to
	 * 10, 11 to 12), moves end their motion, turning states use one queued turn, and 30 starts the
	 * run. State 17 returns at once and sets lostMatch when the opponent already has 2 wins.
	 */
	public final void processState() {
		if(Game.mode == 4 && state <= 32) {
			int record = 1;
			// A taunt without fame gain, a release (13) out of range or a special finish (32) on
			// an opponent that is not down is not recorded.
			if(state == 2 && lastFameGain == 0)
				record = 0;
			if(state == 13 && !isCloseOnGround())
				record = 0;
			if(state == 32 && opponent.state != 29)
				record = 0;
			if(record != 0)
				if(state != 2)
					historyMask |= 1L << state - 2;
				else
					historyMask |= 2L;
		}
		switch(state) {
		default:
			break;

		case 2:
			if(Game.mode != 3 || (Game.mode == 3 && Network.isServerMode())) {
				if(lastFameGain > 0 && !silent && Game.musicVolume != 0)
					playActionSound(3, this, opponent);
				setFame(fame + 2 * lastFameGain, true);
			}
			updateState();
			break;

		case 31:
			// After the first part of a special, a second run starts unless the first was missed
			// or the opponent is dead; otherwise the motion ends and control falls into
			// updateState.
			if(phase != 2 && !opponent.isDead()) {
				phase = 0;
				hitChecked = false;
				setRunning(true);
				break;
			}
			endMotion();
			// fall through

		case 34:
		case 13:
		case 10:
		case 8:
		case 6:
		case 14:
		case 15:
		case 33:
		case 36:
		case 1:
		case 16:
		case 18:
		case 19:
			updateState();
			break;

		case 29:
			updateState();
			break;

		case 4:
			state = 5;
			break;

		case 5:
			state = 6;
			break;

		case 7:
			state = 8;
			break;

		case 9:
			state = 10;
			break;

		case 3:
			roundOver = true;
			break;

		case 11:
			state = 12;
			break;

		case 12:
			state = 12;
			break;

		case 32:
		case 22:
		case 23:
		case 26:
		case 27:
		case 20:
		case 21:
			// Outside mode 3, a move interrupted early by a hit snaps the figure back and undoes
			// the turns it queued on the opponent; an interrupted state 27 queues two left turns
			// to restore its half-turn flip.
			if(Game.mode != 3 && beingHit && figure.isEarlyInAnim() && !figure.jumping) {
				figure.setPosition(figure.getX(), figure.getY(), figure.getZ());
				figure.setRotation(0, figure.getHeading(), 0);
				if(state == 20)
					opponent.dropRightTurn();
				if(state == 21)
					opponent.dropLeftTurn();
				if(state == 27) {
					queueLeftTurn();
					queueLeftTurn();
				}
			}
			// A lunge by a long-reach kind keeps its motion state, because the figure did not move
			// for it.
			if(state != 26 || !hasLongReach())
				endMotion();
			updateState();
			break;

		case 24:
			if(pendingRightTurns > 0) {
				figure.rotateModel(0, 1024, 0);
				pendingRightTurns--;
				updateFailMaskAndCooldown();
			}
			updateState();
			break;

		case 25:
			if(pendingLeftTurns > 0) {
				figure.rotateModel(0, -1024, 0);
				pendingLeftTurns--;
				updateFailMaskAndCooldown();
			}
			updateState();
			break;

		case 28:
			state = 28;
			break;

		case 30:
			setRunning(true);
			break;

		case 17:
			if(!roundOver && opponent.wins >= 2) {
				lostMatch = true;
				roundOver = true;
			}
			return;
		}
		// The settled state is played again unless the agent is dead, has won or is in a run;
		// during a finishing attack only state 9 is skipped.
		if(finishingAttack) {
			if(state != 9)
				setState(state);
		} else
		if(!isDead() && !wonRound && !running)
			setState(state);
	}

	/**
	 * Ends both agents' runs. On the server, or outside mode 3, state 30 moves to 31 and 31 to 32;
	 * a missed run makes the opponent take a blocked hit, except that kind 4 in state 30 returns
	 * to idle. A graded run sets resultReady instead.
	 */
	public final void finishRun() {
		setRunning(false);
		opponent.setRunning(false);
		reactionTime = 0;
		if(state == 30) {
			if(Game.mode != 3 || (Game.mode == 3 && Network.isServerMode()))
				setState(31);
			if(phase == 2) {
				if(kind == 5)
					figure.advance(opponent.getX(), opponent.getZ());
				if(kind != 4) {
					opponent.applyPendingTurns();
					if(Game.mode != 3 || (Game.mode == 3 && Network.isServerMode()))
						opponent.takeBlockedHit(true);
				} else
				if(Game.mode != 3 || (Game.mode == 3 && Network.isServerMode()))
					setState(1);
			} else
				resultReady = true;
		} else
		if(state == 31) {
			if(Game.mode != 3 || (Game.mode == 3 && Network.isServerMode()))
				setState(32);
			if(phase == 2) {
				opponent.applyPendingTurns();
				if(Game.mode != 3 || (Game.mode == 3 && Network.isServerMode()))
					opponent.takeBlockedHit(true);
				if(kind == 4 || kind == 5)
					figure.advance(opponent.getX(), opponent.getZ());
			} else
				resultReady = true;
		}
	}

	/**
	 * Timers use delta in milliseconds.
	 */
	public final void tick(long delta) {
		if(figure == null)
			return;
		if(healthLagTimer > 0) {
			healthLagTimer = (int)(healthLagTimer - delta);
			if(healthLagTimer <= 0)
				previousHealth = health;
		}
		if(cooldown > 0)
			cooldown = (int)(cooldown - delta);
		// Clients in mode 3 only advance their run clock and mark a missed window; the server
		// decides when the run ends.
		if(Game.mode == 3 && !Network.isServerMode()) {
			if(running) {
				runTime = (int)(runTime + delta);
				if(runTime - cueTime > reactionWindows[kind] && phase == 0)
					phase = 2;
			}
		} else
		if((Game.mode != 3 || (Game.mode == 3 && Network.isServerMode())) && running) {
			if(opponent.isDead()) {
				setRunning(false);
				opponent.setRunning(false);
				setState(1);
				return;
			}
			runTime = (int)(runTime + delta);
			if(remote) {
				// A remote run waits until phase is decided and then until 2200 ms have passed or
				// the round is over.
				if(runTime < 2200 && !roundOver || phase == 0)
					return;
				finishRun();
			} else {
				if(runTime - cueTime > reactionWindows[kind] && phase == 0)
					phase = 2;
				if(runTime < 2200 && !roundOver)
					return;
				finishRun();
			}
		}
		// While either agent is in a run, the figures and every later step are paused.
		if(running || (opponent != null && opponent.running))
			return;
		figure.update();
		fameLevelUpTimer = (int)(fameLevelUpTimer - delta);
		if(fameLevelUpTimer <= 0)
			fameLevelUp = false;
		if(frozen) {
			freezeTimer = (int)(freezeTimer - delta);
			if(freezeTimer < 0) {
				setFrozen(false);
				enterIdle();
			}
		}
		if(!figure.active)
			processState();
		else
		if(!isDead())
			switch(state) {
			case 5:
			case 7:
			case 9:
			case 12:
			case 13:
			case 16:
			case 26:
			case 31:
			case 32:
			case 33:
				// A charged attack that lands while charging may strike again whenever the
				// opponent is not reeling.
				if(state == 12 && hitsWhileCharging() && opponent.state != 18 && opponent.state != 19)
					hitChecked = false;
				if(Game.mode == 3 && !silent && (Game.mode != 3 || !Network.isServerMode()) || !isStriking() || hitChecked || state == 13 && hitsWhileCharging())
					break;
				hitChecked = true;
				// A full hit needs the opponent not guarding (14 or 34) or guarding while not
				// facing, or a release (13) of a kind that does not hit while charging, and no
				// queued turns unless charging.
				if((opponent.state != 14 && opponent.state != 34 || (opponent.state == 14 || opponent.state == 34) && !opponent.isFacingOpponent() || state == 13 && !hitsWhileCharging()) && (pendingRightTurns == 0 && pendingLeftTurns == 0 || state == 12 && hitsWhileCharging())) {
					if(!isCloseOnGround() && (state != 26 || !isTargetReachable()) && (opponent.state != 22 || !opponent.canMove()) && state != 31 && state != 32 || (state != 12 || !hitsWhileCharging()) && (opponent.state == 23 || opponent.state == 20 || opponent.state == 21 || opponent.state == 27 || opponent.state == 17)) {
						if(!silent && Game.musicVolume != 0)
							playActionSound(1, this, opponent);
						break;
					}
					if(roundOver && !finishingAttack)
						break;
					if(finishingAttack)
						finishingAttack = false;
					opponent.onHit(state, kind);
					if(!silent && Game.musicVolume != 0)
						playActionSound(0, this, opponent);
					// Example: state 5 with base 3 and power 4 gives 3 + 3 = 6, and jabs (5, 7)
					// keep two thirds, so 4.
					int fameGain = baseScores[stateToIndex(state)] + baseScores[stateToIndex(state)] * power / 4;
					if(state == 5 || state == 7)
						fameGain = (fameGain * 2) / 3;
					setFame(fame + fameGain, false);
					// A charge that kills releases into state 13 at once.
					if(opponent.isDead() && state == 12)
						setState(13);
					break;
				}
				// A guard holds only if the opponent is guarding, facing this agent and in range;
				// otherwise this is a miss.
				if(opponent.state != 14 && opponent.state != 34 || !isFacingOpponent() || !isCloseOnGround() && !isInSpecial() && (state != 26 || !isTargetReachable())) {
					if(!silent && Game.musicVolume != 0)
						playActionSound(1, this, opponent);
					break;
				}
				if(hasLongReach() && isSmallKind() && state == 26) {
					figure.advance(opponent.getX(), opponent.getZ());
					endMotion();
				}
				processState();
				opponent.takeBlockedHit(true);
				if(isSmallKind() || isCloseOnGround() || kind == 4)
					setState(15);
				if(!silent && Game.musicVolume != 0)
					playActionSound(2, this, opponent);
				break;

			case 6:
			case 8:
			case 10:
			case 11:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 27:
			case 28:
			case 29:
			case 34:
			default:
				break;
			}
		// Queued turns become turning states only from an idle agent, with right turns taken
		// first.
		if((Game.mode != 3 || silent || (Game.mode == 3 && Network.isServerMode())) && canAct() && state != 24 && state != 25) {
			if(pendingRightTurns > 0)
				setState(24);
			else
			if(pendingLeftTurns > 0)
				setState(25);
		}
		fameIdleTime = (int)(fameIdleTime + delta);
		if(fameIdleTime > 2500 && !wonRound && !hasLost() && (Game.mode != 3 || (Game.mode == 3 && Network.isServerMode())))
			setFame(fame - 1, false);
	}

	/**
	 * Headings are brought into 0 to 4095 because Java % keeps the sign. The same heading as the
	 * opponent queues two right turns (a half turn), a quarter-turn difference queues one turn,
	 * and opposite headings without facing queue a left turn here and a right turn on the
	 * opponent.
	 */
	public final void queueTurnsToFace() {
		if(!silent && opponent != null && !isFacingOpponentPlace() && pendingRightTurns == 0 && pendingLeftTurns == 0 && canAct() && state != 25 && state != 24 && opponent.state != 20 && opponent.state != 21) {
			int theirHeading = opponent.getHeading() % 4096;
			int myHeading;
			if((myHeading = getHeading() % 4096) < 0)
				myHeading += 4096;
			if(theirHeading < 0)
				theirHeading += 4096;
			if(MathUtil.abs(myHeading - theirHeading) != 2048) {
				if(MathUtil.abs(myHeading - theirHeading) == 0) {
					queueRightTurn();
					queueRightTurn();
					return;
				}
				if((myHeading + 1024) % 4096 == theirHeading) {
					queueLeftTurn();
					return;
				}
				if((myHeading + 4096 - 1024) % 4096 == theirHeading)
					queueRightTurn();
			} else
			if(!isFacingOpponent()) {
				queueLeftTurn();
				opponent.queueRightTurn();
			}
		}
	}

	/**
	 * Code 0 is a landed hit, 1 a miss, 2 a blocked hit, 3 a win or a taunt with fame, and 4 the
	 * start of a run; sounds are chosen by the kinds and states of self and other.
	 */
	public final void playActionSound(int code, Agent self, Agent other) {
		switch(code) {
		case 0:
			// Kind 1 as the target narrows the random pick to one sound.
			int range = 2;
			if(other.kind == 1)
				range = 1;
			if(other.state == 29 && Game.mode != 4) {
				Game.sfx.playSound(15);
				return;
			}
			if(self.state == 16) {
				Game.sfx.playSound(10 + Game.random.nextInt(range));
				return;
			}
			if(other.kind == 3) {
				if(self.kind == 0) {
					Game.sfx.playSound(10 + Game.random.nextInt(range));
					return;
				} else {
					Game.sfx.playSound(1 + Game.random.nextInt(2));
					return;
				}
			}
			if(other.kind == 0) {
				if(Game.random.nextInt(4) == 0) {
					Game.sfx.playSound(10 + Game.random.nextInt(range));
					return;
				} else {
					Game.sfx.playSound(1 + Game.random.nextInt(2));
					return;
				}
			}
			switch(self.kind) {
			case 5:
				if(Game.random.nextInt(2) == 0) {
					Game.sfx.playSound(10 + Game.random.nextInt(range));
					return;
				} else {
					Game.sfx.playSound(8 + Game.random.nextInt(2));
					return;
				}

			case 2:
				Game.sfx.playSound(1 + Game.random.nextInt(2));
				return;

			case 3:
				if(self.state == 26 || self.state == 16)
					Game.sfx.playSound(10 + Game.random.nextInt(range));
				else
					Game.sfx.playSound(5 + Game.random.nextInt(3));
				return;

			case 0:
				if(Game.random.nextInt(2) == 0) {
					Game.sfx.playSound(10 + Game.random.nextInt(range));
					return;
				} else {
					Game.sfx.playSound(8 + Game.random.nextInt(2));
					return;
				}

			case 1:
				if(self.state == 26) {
					Game.sfx.playSound(12 + Game.random.nextInt(2));
					return;
				}
				if(Game.random.nextInt(5) == 0)
					Game.sfx.playSound(1 + Game.random.nextInt(2));
				else
					Game.sfx.playSound(5 + Game.random.nextInt(3));
				return;

			default:
				break;
			}
			if(Game.random.nextInt(5) == 0)
				Game.sfx.playSound(1 + Game.random.nextInt(2));
			else
				Game.sfx.playSound(5 + Game.random.nextInt(3));
			return;

		case 1:
			Game.sfx.playSound(12 + Game.random.nextInt(2));
			return;

		case 2:
			switch(other.kind) {
			case 2:
			case 7:
				Game.sfx.playSound(8 + Game.random.nextInt(2));
				break;

			default:

				if(Game.random.nextInt(4) == 0)
					Game.sfx.playSound(5 + Game.random.nextInt(3));
				else
					Game.sfx.playSound(0);
				break;
			}
			return;

		case 3:
			if(Game.mode != 4)
				Game.sfx.playSound(14);
			return;

		case 4:
			Game.sfx.playSound(4);
			return;
		}
	}

	public final void poseLyingDown() {
		figure.poseLyingDown();
	}

	public final void resetPose() {
		figure.resetPose();
	}

	public final void getUp() {
		setState(36);
	}

	public final int getDeathSpotX() {
		return figure.getDeathSpotX();
	}

	public final int getDeathSpotZ() {
		return figure.getDeathSpotZ();
	}

	public final boolean isCoolingDown() {
		return cooldown > 0;
	}

	public final boolean isAnimating() {
		return figure.active && state != 1;
	}

	private boolean isStriking() {
		return figure.isInStartWindow() || (state == 12 && hitsWhileCharging());
	}

	public final boolean isInHitWindow() {
		return figure.isInHitWindow();
	}

	/**
	 * False while the opponent's attack has passed its first frame (a lunge after frame 9), except
	 * for the wind-up state 4.
	 */
	public final boolean canEscape() {
		return !(opponent.isAttacking() && (opponent.figure.anim == 26 || opponent.figure.getFrameProgress() > 0) && (opponent.figure.anim != 26 || opponent.figure.getFrameProgress() > 9) && opponent.state != 4);
	}

	public final boolean canSlip() {
		return !(opponent.isAttacking() && (opponent.figure.anim == 26 || opponent.figure.getFrameProgress() > 0) && (opponent.figure.anim != 26 || opponent.figure.getFrameProgress() > 9) && opponent.state != 4);
	}

	/**
	 * Needs to be close and not already backing off, and the opponent either not attacking,
	 * turning, sidestepping, or at most 3 frames into an attack other than state 5.
	 */
	public final boolean canBackAway() {
		return isCloseOnGround() && state != 23 && (!opponent.isAttacking() || !opponent.hasNoTurnsPending() || opponent.state == 20 || opponent.state == 21 || (opponent.figure.getFrameProgress() <= 3 && opponent.state != 5));
	}

	private boolean isAttacking() {
		return state == 4 || state == 5 || state == 7 || state == 9 || state == 26 || state == 13;
	}

	public final void render() {
		figure.render();
	}

	public final void renderMidFamePart() {
		figure.renderPart(0);
	}

	public final void renderHighFamePart() {
		figure.renderPart(1);
	}

	public final void dispose() {
		figure.release();
		opponent = null;
		history = null;
	}
}
