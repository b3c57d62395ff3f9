/*
 * Controls a computer-driven fighter. setFighters binds the controlled and opposing Agent and
 * picks a behaviour mode from hit counts and skill tier. update is then called every frame with
 * elapsed milliseconds and runs a priority chain of reactions, each gated by 0-99 rolls from
 * Game.random against thresholds that the constructor shifts by difficulty and level.
 * advanceScript steps scripted sequences one index per call. update and advanceScript dereference
 * self and foe, so setFighters must come first, and clearFighters drops both references again.
 */
package unnamed;

public final class Beam{

	/**
	 * Floor for currentOffense; difficulty moves it by offenseStep and each constructor level adds
	 * offenseGain, e.g. difficulty 2, level 2 gives 30+15+10=55.
	 */
	private int minOffense = 30;

	private int offenseStep = 15;

	private int offenseGain = 5;

	private int minDefense = 35;

	private int defenseStep = 15;

	/**
	 * Percent chance to chain another attack inside the combo window; kind 6 fighters get
	 * chainBonus on top in setFighters.
	 */
	private int chainChance = 20;

	private int chainStep = 15;

	private int chainBonus = 5;

	/**
	 * Compared with roll <= cueChance, so 61 of the 100 possible rolls answer a shown cue.
	 */
	private int cueChance = 60;

	/**
	 * Per-frame percent chance to act in every mode, plus lowHealthBonus; e.g. difficulty 0, level
	 * 0 gives 15-10=5.
	 */
	private int attackBias = 15;

	private int attackStep = 10;

	private int attackGain = 3;

	private int lowHealth = 20;

	private int lowTierBonus = 15;

	private int midTierBonus = 10;

	private int highTierBonus = 7;

	/**
	 * Cumulative upper bounds for chooseAction's close range roll: 0-10 sidestep, 11-20 kick,
	 * 21-30 power attack, 31-55 back off, 56-99 attack.
	 */
	private int pressureLow = 10;

	private int pressureMid = 20;

	private int pressureHigh = 30;

	private int pressureCap = 55;

	/**
	 * disableSpecials sets this to -1 so that roll <= specialRoll can never match a roll of 0 or
	 * more.
	 */
	private int specialRoll = 5;

	private int sidestepRoll = 20;

	private int stepForwardRoll = 65;

	private int feintChance = 10;

	/**
	 * Cumulative bounds for mode 5 at close range: 0-5 sidestep, 6-17 back off, 18-35 block, 36-40
	 * kick, 41-85 attack, 86-100 power attack.
	 */
	private int strikeLow = 5;

	private int strikeMid = 17;

	private int strikeMidHigh = 35;

	private int kickRoll = 40;

	private int attackRoll = 85;

	/**
	 * Lowered by 10 in setFighters in one case; rolls above it then match no close range band and
	 * no action is taken.
	 */
	private int finisherA = 100;

	/**
	 * Cumulative bounds for mode 5 at range: 0-10 sidestep, 11-25 step forward, 26-65 long attack,
	 * 66-85 special, 86-100 power or long attack.
	 */
	private int retreatLow = 10;

	private int retreatMid = 25;

	private int retreatHigh = 65;

	private int retreatCap = 85;

	private int finisherB = 100;

	/**
	 * Cumulative bounds for mode 4 at close range: 0-20 back off, 21-45 block, 46-75 attack, 76-99
	 * sidestep.
	 */
	private int stanceLow = 20;

	private int stanceMid = 45;

	private int stanceHigh = 75;

	private int stanceCap = 100;

	/**
	 * Bounds for mode 4 at range: 0-30 long attack, 31-60 special, 61-80 step forward, 81-99
	 * sidestep.
	 */
	private int kiteRoll = 30;

	private int kiteCap = 60;

	private int kiteTop = 80;

	/**
	 * Percent evasion chances when the foe charges, chosen per skill tier 0, 1 and 2.
	 */
	private int evadeChanceBase = 8;

	private int evadeChanceMid = 30;

	private int evadeChanceHigh = 60;

	/** The fighter controlled by this AI. */
	private Agent self;

	/** The opposing fighter. */
	private Agent foe;

	/**
	 * -1 while no power attack is tracked; otherwise milliseconds since the charge began. Script 8
	 * reuses it as a plain timer.
	 */
	private int chargeTimer;

	/**
	 * Milliseconds the foe has kept blocking; cleared when the foe stops blocking and by some of
	 * the responses chosen after 800 ms.
	 */
	private int foeBlockTime;

	private int difficulty;

	/**
	 * Holds the constructor argument plus one; skillTier and setFighters read this shifted value.
	 */
	private int level;

	private int mode;

	/**
	 * Set when mode 2 feints with a sidestep, so the next update attacks as a follow-up.
	 */
	private boolean wantsFollowUp;

	/**
	 * Set when the own special shows a cue; cleared when the cue is answered or trySpecial starts
	 * a special. Script 6 answers a cue only while it is false.
	 */
	private boolean missedCue;

	private boolean locked;

	private boolean specialsAllowed;

	/**
	 * Set after a long attack or special attempt made against a charging foe at range; it then
	 * forces the next close range evasion regardless of the roll.
	 */
	private boolean feinted;

	/**
	 * Stays 0 until health first drops below lowHealth; since every tier bonus is above 0, the
	 * bonus is assigned once per instance.
	 */
	private int lowHealthBonus;

	/**
	 * Milliseconds since the fighter was last close on the ground; ranged attacks and specials
	 * mostly require more than 1000.
	 */
	private int timeApart;

	private int currentOffense;

	private int currentDefense;

	private int regenTimer;

	private int totalTime;

	/**
	 * Example: difficulty 1, level 3 gives minOffense 45, attackBias 24 and a stored level of 4.
	 */
	public Beam(int difficulty, int level){
		this.difficulty = difficulty;
		this.level = level;
		this.level++;

		//	difficulty shifts the base values down or up
		switch(difficulty){
		case 0:
			minOffense -= offenseStep;
			attackBias -= attackStep;
			minDefense -= defenseStep;
			chainChance -= chainStep;
			break;

		case 2:
			minOffense += offenseStep;
			attackBias += attackStep;
			minDefense += defenseStep;
			chainChance += chainStep;
			break;

		default:
			break;
		}

		// Here level is the constructor parameter, not the incremented field, so the gains use the
		// unshifted value.
		for(int i = 0; i < level; i++){
			minOffense += offenseGain;
			attackBias += attackGain;
		}

		currentOffense = minOffense;
		currentDefense = minDefense;
		mode = 0;
		specialsAllowed = true;
		lowHealthBonus = 0;
	}

	/**
	 * Clears the flag so trySpecial refuses, and drops specialRoll below any possible roll so
	 * chooseAction never picks its special band.
	 */
	public final void disableSpecials(){
		specialsAllowed = false;
		specialRoll = -1;
	}

	/**
	 * Mode 5 when the fighter has at most one hit, otherwise mode 2 for tiers 1 and 2 when it has
	 * more hits than the foe, otherwise mode 0. The threshold and chain adjustments here add up
	 * again on each call.
	 */
	public final void setFighters(final Agent fighter, final Agent enemy){
		  self = fighter;
		  foe = enemy;
		  mode = 0;

		  if(skillTier() != 0){
			  if(self.hits <= 1){
				  mode = 5;

				  // On difficulty 0 with a fighter that hits while charging, both finisher bands
				  // shrink by 10, so mode 5 rolls 91-99 do nothing.
				  if(difficulty == 0 && fighter.hitsWhileCharging()){
					finisherA -= 10;
					finisherB -= 10;
				  }
			  }

			  else if(self.hits > enemy.hits){
				  mode = 2;
			  }

			  else{
				  mode = 0;
			  }
		  }

		  else if(self.hits <= 1){

			  if(level > 3){
				attackBias -= (level - 3) * attackGain;
			  }

			  mode = 5;

			  if(difficulty == 0 && fighter.hitsWhileCharging()){
				finisherA -= 10;
				finisherB -= 10;
			  }
		  }

		  if(fighter.kind == 6){
			chainChance += chainBonus;
		  }
	}

	/**
	 * A coin flip picks the preferred direction and the other is tried as fallback; right needs
	 * canEscape and left needs canSlip, and if neither side is allowed nothing moves.
	 */
	private void sidestep(){
		if(Game.random.nextInt(2) == 0){
			if(self.canCircleRight() && self.canEscape()){
				self.circleRight(false);
			}
			else if(self.canCircleLeft() && self.canSlip()){
				self.circleLeft(false);
			}
		}

		else{
			if(self.canCircleLeft() && self.canSlip()){
				self.circleLeft(false);
			}
			else if(self.canCircleRight() && self.canEscape()){
				self.circleRight(false);
			}
		}
	}

	/**
	 * Bands are cumulative. When not facing the opponent, rolls 11-30 skip the kick and power
	 * bands and land in the back-off band, and rolls 56-99 do nothing.
	 */
	private void chooseAction(){
		final int roll = Game.random.nextInt(100);

		if(self.isCloseToOpponent()){
			if(roll <= pressureLow){
				sidestep();
			}
			else if(roll <= pressureMid && self.isFacingOpponent()){
				self.kick(false, false);
			}
			else if(roll <= pressureHigh && self.isFacingOpponent()){
				// Zeroing the timer lets update count the charge and release it after
				// getChargeTime.
				chargeTimer = 0;
				self.startPowerAttack(false, false);
			}
			else if(roll <= pressureCap){
				if(self.canBackAway() && self.canStepBack()){
					self.stepBack(false);
				}
			}
			else if(self.isFacingOpponent()){
				self.attack(false, false, false);
			}
		}
		else{
			// With timeApart at 1000 or less, rolls 0-5 fall through to the sidestep band.
			if(roll <= specialRoll && timeApart > 1000){
				trySpecial();
				return;
			}

			else if(roll <= sidestepRoll){
				sidestep();
			}

			else if(roll <= stepForwardRoll){
				self.stepForward(false);
			}

			else if(timeApart > 1000){
				self.attack(true, false, false);
			}
		}
	}

	/**
	 * @return	tier 0, 1 or 2, derived from difficulty and level
	 */
	private int skillTier(){
		if((difficulty == 0 && level <= 3) || (difficulty == 1 && level <= 1)){
			return 0;
		}

		if(
				(difficulty == 0 && level == 4) ||
				(difficulty == 1 && level > 1) ||
				(difficulty == 2 && level <= 0)
		){
			return 1;
		}

		return 2;
	}

	/**
	 * Starts a special only at range, away from the ground contact and while the foe is not in
	 * state 23, and clears any pending missed cue.
	 */
	private void trySpecial(){
		if(specialsAllowed == true){
			if(!self.isCloseOnGround() && !self.isCloseToOpponent() &&
					foe.state != 23
			){
				self.startSpecial(false);
				missedCue = false;
			}
		}
	}

	/**
	 * Of ten outcomes, two move (back off when close and possible, otherwise step forward), one
	 * sidesteps and seven do nothing.
	 */
	private void idleAction(){
		switch(Game.random.nextInt(10)){
		case 0:
		case 1:
			if(self.isCloseToOpponent() &&
					self.canBackAway() &&
					self.canStepBack()
			){
				self.stepBack(false);
			}
			else{
				self.stepForward(false);
			}
			break;

		case 2:
			sidestep();
			break;

		default:
			break;
		}
	}

	/**
	 * Advances a scripted action sequence by one step.
	 *
	 * @return	the next step index, the same index while waiting, or -1 when the script is finished
	 */
	public final int advanceScript(final int scriptNum, int index, final long delta){
		switch(scriptNum){

		case 1:
			switch(index){
			case 0:
				if(self.canAct()){
					self.circleLeft(true);
					return ++index;
				}
				break;

			case 1:
				if(self.canAct()){
					self.circleRight(true);
					return ++index;
				}
				break;

			case 2:
				if(self.canAct()){
					self.stepBack(true);
					return ++index;
				}
				break;

			case 3:
				if(self.canAct()){
					self.stepForward(true);
					return ++index;
				}
				break;

			case 4:
				if(self.canAct()){
					return -1;
				}
				break;
			}
			break;

		case 2:
			if(index == 0){
				self.attack(false, false, false);
				return ++index;
			}
			else if(index == 1){
				if(self.canAct()){
					return -1;
				}
			}
			break;

		case 3:
			if(index == 0){
				self.attack(false, false, false);
				return ++index;
			}

			else if(index < 3){
				// Up to two extra attacks, at indices 1 and 2, and only while the own state is 5,
				// 7 or 33 and the foe is in state 18 inside the combo window.
				if(
						self.state == 5 ||
						self.state == 7 ||
						self.state == 33
				){
					if(foe.state == 18 && self.isInComboWindow()){
						self.attack(false, false, false);
						return ++index;
					}
				}
			}
			if(index == 3){
				if(self.canAct()){
					return -1;
				}
			}
			break;

		case 4:
		case 9:

			if(index == 0){
				self.startPowerAttack(true, false);
				chargeTimer = 0;
				return ++index;
			}

			else if(index == 1){
				// Adds frame time until it exceeds the fighter's charge time, then releases and
				// sets -1 so this step cannot release twice.
				if(chargeTimer >= 0){
					chargeTimer += delta;
					if(chargeTimer > self.getChargeTime()){
						self.releasePowerAttack();
						chargeTimer = -1;
						return ++index;
					}
				}
			}

			if(scriptNum == 9){
				if(index == 2){
					if(self.canAct()){
						self.taunt();
						return ++index;
					}
				}

				else if(index == 3){
					if(self.canAct()){
						return -1;
					}
				}
			}
			else{
				if(index == 2){
					if(self.canAct()){
						return -1;
					}
				}
			}
			return index;

		case 5:
			if(index == 0){
				// Index advances even when stepping back is not possible.
				if(self.canStepBack()){
					self.stepBack(true);
				}
				return ++index;
			}

			else if(index == 1){
				if(self.canAct()){
					self.attack(true, false, false);
					return ++index;
				}
			}

			else if(index == 2){
				if(self.canAct()){
					self.stepForward(true);
					return ++index;
				}
			}
			else if(index == 3){
				if(self.canAct()){
					return -1;
				}
			}
			break;

		case 6:
			if(index == 0){
				if(self.canStepBack()){
					self.stepBack(true);
				}
				return ++index;
			}
			else if(index == 1){
				if(self.canAct()){
					self.startSpecial(true);
					return ++index;
				}
			}
			else if(index == 2){
				if(self.isInSpecial()){
					// Answers a cue during the special only while no miss was recorded, then sets
					// phase 4.
					if(self.running && !missedCue && self.isCueShown()){
						self.attack(false, false, false);
						self.phase = 4;
					}
				}

				else if(self.canAct()){
					self.stepForward(true);
					return ++index;
				}
			}
			if(index == 3){
				if(self.canAct()){
					return -1;
				}
			}
			break;

		case 7:
			if(index == 0){
				self.block();
				return ++index;
			}

			else if(index == 1){
				// Keeps blocking until the foe reaches state 15.
				if(foe.state == 15){
					self.unblock();
					self.enterIdle();
					return ++index;
				}
			}
			else if(index == 2){
				if(self.canAct()){
					return -1;
				}
			}
			break;

		case 8:
			if(index == 0){
				self.circleRight(true);
				chargeTimer = 0;
				return ++index;
			}
			else if(index == 1){
				chargeTimer += delta;

				// After 500 ms the foe is made to long attack whenever it can act, while this
				// fighter kicks once it can; the script ends when both can act.
				if(chargeTimer > 500){
					if(foe.canAct()){
						foe.attack(true, false, false);
					}
				}

				if(self.canAct()){
					self.kick(true, false);
					return ++index;
				}
			}
			else if(index == 2){
				if(self.canAct() && foe.canAct()){
					return -1;
				}
			}
			break;
		}
		return index;
	}

	public final void update(final long delta){
		totalTime += delta;

		// Any frame close on the ground restarts the 1000 ms gap that ranged actions wait for.
		if(self.isCloseOnGround()){
			timeApart = 0;
		}
		else{
			timeApart += delta;
		}

		regenTimer += delta;

		//	every 400 ms the current effort levels decay toward their minimums
		if(regenTimer > 400){
			// Reset to 0 instead of subtracting 400, so overshoot is lost: 390 plus a 30 ms frame
			// gives 420 and restarts at 0.
			regenTimer = 0;

			currentOffense -= 4;
			if(currentOffense < minOffense){
				currentOffense = minOffense;
			}

			currentDefense -= 4;
			if(currentDefense < minDefense){
				currentDefense = minDefense;
			}
		}

		if(!self.roundOver && !foe.roundOver){

			// Tiers 1 and 2 also switch to mode 4. Example: attackBias 20 plus the tier 0 bonus 15
			// means rolls 0-35 act, 36 of 100.
			if(self.health < lowHealth && lowHealthBonus == 0){
				switch(skillTier()){

				case 0:
					lowHealthBonus = lowTierBonus;
					break;

				case 1:
					mode = 4;
					lowHealthBonus = midTierBonus;
					break;

				case 2:
					mode = 4;
					lowHealthBonus = highTierBonus;
					break;
				}
			}

			// The fighter takes no action at all while the foe performs a special.
			if(foe.isInSpecial()){
				return;
			}

			// Returns every frame during the own special. A shown cue is answered with chance
			// cueChance, moving to phase 1 or 3 one time in four each and phase 4 otherwise; an
			// unanswered cue sets phase 2 and leaves missedCue true.
			if(self.isInSpecial()){
				if(self.running){
					if(self.phase == 0){
						if(self.isCueShown()){
							missedCue = true;

							if(Game.random.nextInt(100) <= cueChance){
								self.attack(false, false, false);

								switch(Game.random.nextInt(4)){

								case 0:
									self.phase = 1;
									break;
								case 1:
									self.phase = 3;
									break;
								case 2:
								case 3:
									self.phase = 4;
									break;
								}
								missedCue = false;
								return;
							}
							self.phase = 2;
						}
					}
				}

				return;
			}

			if(foe.state == 29 && skillTier() != 0 && self.canAct() && self.state != 2
					&& Game.random.nextInt(3) == 0
			){
				self.taunt();
				return;
			}

			// A charge is tracked only while in states 12 or 11; any other state drops the timer.
			if(self.state != 12 && self.state != 11){
				chargeTimer = -1;
			}

			if(chargeTimer >= 0){
				chargeTimer += delta;
				if(chargeTimer > self.getChargeTime()){
					self.releasePowerAttack();
					chargeTimer = -1;
					return;
				}

				// Tiers 1 and 2 abandon a state 12 charge that cannot hit through when not close
				// on the ground or when turns are pending.
				if(skillTier() == 2 || skillTier() == 1){
					if(self.hitsWhileCharging() == false && self.state == 12){
						if(!self.isCloseOnGround() || !self.hasNoTurnsPending()){
							chargeTimer = -1;
							self.enterIdle();
						}
					}
				}

				return;
			}

			// A frozen foe gets an attack (tier 0), a power attack (tier 1), or for tier 2 a 50%
			// step back that falls back to a power attack when stepping back is not possible.
			if(foe.frozen){
				if(self.isCloseToOpponent()){
					switch(skillTier()){
					case 0:
						self.attack(false, false, false);
						return;

					case 1:
						chargeTimer = 0;
						self.startPowerAttack(false, false);
						return;

					case 2:
						if(Game.random.nextInt(2) == 0){
							if(self.canStepBack()){
								self.stepBack(false);
								return;
							}
						}
						chargeTimer = 0;
						self.startPowerAttack(false, false);
						return;
					}
				}

				else{
					if(timeApart > 1000){
						trySpecial();
					}
				}
				return;
			}

			if(foe.state == 12 ||
					foe.state == 13
			){
				if(foe.hitsWhileCharging()){
					if(self.isCloseToOpponent()){

						int evadeChance = evadeChanceBase;

						switch(skillTier()){
						case 0:
							break;

						case 1:
							evadeChance = evadeChanceMid;
							break;

						case 2:
							evadeChance = evadeChanceHigh;
							break;
						}

						// Evades only on a roll at or below the tier chance or after a feint, e.g.
						// rolls 0-8 of 100 at tier 0, and only if the fighter can act or move.
						if((!self.canAct() && !self.canMove()) || (
								Game.random.nextInt(100) > evadeChance && !feinted)
						){
							return;
						}

						feinted = false;

						if(self.canStepBack() && self.canBackAway()){
							self.stepBack(false);
						}

						else{
							sidestep();
						}
						return;
					}

					if(self.canAct() || self.canMove()){

						switch(skillTier()){
						case 0:
							if(Game.random.nextInt(100) < 30){
								self.attack(true, false, false);
								feinted = true;
							}
							break;

						case 1:
						case 2:

							int specialChance = 20;

							if(skillTier() == 2){
								specialChance = 33;
							}

							if(Game.random.nextInt(100) < specialChance && timeApart > 1000){
								trySpecial();
								feinted = true;
								return;
							}

							if(timeApart > 1000){
								self.attack(true, false, false);
								feinted = true;
							}
							return;
						}
					}
					return;
				}

				// Against a charge that does not hit through, evasion is tried without returning,
				// so later checks still run this frame.
				int evadeChance = evadeChanceBase;

				switch(skillTier()){
				case 0:
					break;

				case 1:
					evadeChance = evadeChanceMid;
					break;

				case 2:
					evadeChance = evadeChanceHigh;
					break;
				}

				if(self.canAct() || self.canMove()){
					if(Game.random.nextInt(100) <= evadeChance || feinted){

						if(Game.random.nextInt(3) == 0){
							if(self.canStepBack() && self.canBackAway()){
								self.stepBack(false);
							}

							else{
								sidestep();
							}
						}

						else{
							sidestep();
						}
					}
				}
			}

			// Two out of three sidestep, the third backs off if possible.
			if(foe.state == 16 && self.state == 29 && self.canMove()){
				switch(Game.random.nextInt(3)){
				case 0:
				case 1:
					sidestep();
					break;

				default:
					if(self.canStepBack()){
						self.stepBack(false);
					}
					break;
				}
			}

			if(foe.blocking){
				foeBlockTime += delta;

				// While the block lasts over 800 ms the method returns every frame; responses that
				// leave foeBlockTime set, such as the tier 0 attack, repeat this branch next
				// frame.
				if(foeBlockTime > 800){
					switch(skillTier()){
					case 0:
						if(self.isCloseToOpponent()){
							switch(Game.random.nextInt(6)){
							case 0:
								chargeTimer = 0;
								self.startPowerAttack(false, false);
								foeBlockTime = 0;
								break;

							case 1:
							case 2:
								sidestep();
								foeBlockTime = 0;
								break;

							case 3:
							case 4:
								self.attack(false, false, false);
								break;

							case 5:
								if(self.canStepBack()){
									self.stepBack(false);
								}
								break;

							default:
								break;
							}
						}

						else if(timeApart > 1000){
							if(Game.random.nextInt(3) == 0){
								foeBlockTime = 0;
								trySpecial();
							}
							else{
								self.attack(true, false, false);
							}
						}

						break;

					case 1:
					case 2:
						if(self.isCloseToOpponent()){
							switch(Game.random.nextInt(3)){
							case 0:
								chargeTimer = 0;
								self.startPowerAttack(false, false);
								foeBlockTime = 0;
								break;

							case 1:
								sidestep();
								foeBlockTime = 0;
								break;

							case 2:
								if(self.canStepBack()){
									self.stepBack(false);
								}
								break;
							}
						}

						else if(timeApart > 1000){
							foeBlockTime = 0;
							trySpecial();
						}
						break;
					}
					return;
				}
			}
			else{
				foeBlockTime = 0;
			}

			if(!locked && !self.blocking){

				// Chains an attack when the own state is 5 or 7, or 9 for kind 6, the foe is in
				// state 18 or 19, and the chain roll passes inside the combo window.
				if((self.state == 5
						|| self.state == 7 ||
						(self.state == 9 && self.kind == 6))

						&& (
							foe.state == 18 ||
							foe.state == 19
						)

						&& Game.random.nextInt(100) < chainChance && self.isInComboWindow()){
					self.attack(false, false, false);
				}

				if(wantsFollowUp && (self.canAct() || self.canMove())){
					if(self.isFacingOpponent()){
						if(skillTier() == 2){
							if(Game.random.nextInt(3) == 0){
								if(self.isCloseToOpponent()){
									if(!foe.isFacingOpponent()){
										self.kick(false, false);
									}
									else{
										self.attack(false, false, false);
									}
								}
								else{
									self.attack(true, false, false);
								}
							}
							else if(self.isCloseToOpponent()){
								self.attack(false, false, false);
							}
							else{
								self.attack(true, false, false);
							}
						}
						else if(Game.random.nextInt(2) == 0 && !foe.isFacingOpponent() && self.isCloseToOpponent()){
							self.kick(false, false);
						}
						else if(self.isCloseToOpponent()){
							self.attack(false, false, false);
						}
						else{
							self.attack(true, false, false);
						}
					}
					// Cleared even when not facing, so a follow-up is tried once at most.
					wantsFollowUp = false;
				}

				if(self.canAct() || self.canMove()){
					// Cleared before the mode actions; a power attack started below sets it back
					// to 0.
					chargeTimer = -1;

					switch(mode){

					case 0:
						if(Game.random.nextInt(100) <= attackBias + lowHealthBonus){
							chooseAction();
						}
						break;

					case 2:
						if(wantsFollowUp){

							if(self.canAct() || self.canMove()){
								if(self.isFacingOpponent()){
									if(!foe.isFacingOpponent()){
										self.kick(false, false);
									}
									else{
										self.attack(false, false, false);
									}
									wantsFollowUp = false;
					 			}
					 			else if(skillTier() == 2){
					 				sidestep();
					 			}
							}
						}
			 			else if(Game.random.nextInt(100) <= attackBias + lowHealthBonus){
			 				if(!self.hasNoTurnsPending()){
			 					idleAction();
			 				}

			 				// A sidestep here sets wantsFollowUp so the next frame attacks from
			 				// the new angle.
			 				if(Game.random.nextInt(100) <= feintChance){
								sidestep();
								wantsFollowUp = true;
			 				}

			 				else{
			 					chooseAction();
			 				}
						}
						break;

					case 4:
						if(Game.random.nextInt(100) <= attackBias + lowHealthBonus){
							final int roll = Game.random.nextInt(100);

							if(self.isCloseToOpponent()){
								if(roll <= stanceLow){
									if(self.canBackAway() && self.canStepBack()){
										self.stepBack(false);
									}
								}
								else if(roll <= stanceMid){
									self.block();
								}
								else if(roll <= stanceHigh){
									self.attack(false, false, false);
								}
								else if(roll > stanceCap){
								}

								else{
									sidestep();
								}
							}

							else{
								if(roll <= kiteRoll){
									self.attack(true, false, false);
								}

								else if(roll <= kiteCap && timeApart > 1000){
									trySpecial();
								}

								else if(roll <= kiteTop){
									self.stepForward(false);
								}

								else{
									sidestep();
								}
							}
						}
						break;

					case 5:
						if(Game.random.nextInt(100) <= attackBias + lowHealthBonus){
							final int roll = Game.random.nextInt(100);

							// With turns pending an idle action runs, and four times in five
							// nothing else happens this frame.
							if(!self.hasNoTurnsPending()){
								idleAction();
								if(Game.random.nextInt(5) != 0){
									return;
								}
							}

							if(self.isCloseToOpponent()){

								if(roll <= strikeLow){
									sidestep();
								}

								else if(roll <= strikeMid){
									if(self.canBackAway() && self.canStepBack()){
										self.stepBack(false);
									}
								}

								else if(roll <= strikeMidHigh){
									self.block();
								}
								else if(roll <= kickRoll){
									self.kick(false, false);
								}

								else if(roll <= attackRoll){
									self.attack(false, false, false);
								}

								else if(roll <= finisherA){
									// A fighter that cannot hit while charging uses the power
									// attack only one time in three and attacks otherwise.
									if(self.hitsWhileCharging() || Game.random.nextInt(3) == 0){
										chargeTimer = 0;
										self.startPowerAttack(false, false);
									}
									else{
										self.attack(false, false, false);
									}
								}
							}

							else{
								if(roll <= retreatLow){
									sidestep();
								}

								else if(roll <= retreatMid){
									self.stepForward(false);
								}

								else if(roll <= retreatHigh){
									self.attack(true, false, false);
								}

								else if(roll <= retreatCap && timeApart > 1000){
									trySpecial();
								}

								else if(roll <= finisherB){
									if(self.hitsWhileCharging()){
										chargeTimer = 0;
										self.startPowerAttack(false, false);
									}

									else{
										if(timeApart > 1000){
											self.attack(true, false, false);
										}
									}
								}
							}
						}
						break;
					}
				}
				return;
			}

			// Reached while blocking: if not facing the opponent, tier 2 drops the block at once
			// and tiers 0 and 1 do so on a bias roll.
			if(!self.isFacingOpponent()){
				switch(skillTier()){
				case 0:
				case 1:
					if(Game.random.nextInt(100) < attackBias + lowHealthBonus){
						locked = false;

						self.unblock();
						self.enterIdle();
					}
					break;

				case 2:
					self.unblock();
					self.enterIdle();
					break;
				}
			}

			// Raises a block when the foe is in its hit window or on a bias roll; otherwise,
			// unless the foe is in state 26, drops it on a bias roll.
			if(self.state != 14 && !self.blocking){
				if((self.canAct() || self.canMove())
						&& (foe.isInHitWindow() || Game.random.nextInt(100) < attackBias + lowHealthBonus)
				){
					locked = false;
					self.block();
				}
			}
			else if(foe.state != 26 && Game.random.nextInt(100) < attackBias + lowHealthBonus){
				locked = false;
				self.unblock();
				self.enterIdle();
			}
			return;
		}

		// Once a round is over, a charge in state 12, a hit-through charge in state 11, or state
		// 34 is ended by returning to idle.
		if(self.state == 12 || (self.state == 11 && self.hitsWhileCharging())
				|| self.state == 34
		){
			self.enterIdle();
		}
	}

	/**
	 * After this, update and advanceScript need setFighters again before they are called.
	 */
	public final void clearFighters(){
		self = null;
		foe = null;
	}
}
