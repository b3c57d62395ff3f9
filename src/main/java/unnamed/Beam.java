package unnamed;

public final class Beam{

	private int minOffense = 30;

	private int offenseStep = 15;

	private int offenseGain = 5;

	private int minDefense = 35;

	private int defenseStep = 15;

	private int guardBonusBase = 20;

	private int guardStep = 15;

	private int guardBonus = 5;

	private int counterChance = 60;

	private int attackBias = 15;

	private int attackStep = 10;

	private int attackGain = 3;

	private int retreatThreshold = 20;

	private int lowPriorityDelay = 15;

	private int midPriorityDelay = 10;

	private int highPriorityDelay = 7;

	private int pressureLow = 10;

	private int pressureMid = 20;

	private int pressureHigh = 30;

	private int pressureCap = 55;

	private int dodgeThreshold = 5;

	private int guardRoll = 20;

	private int pushRoll = 65;

	private int feintChance = 10;

	private int strikeLow = 5;

	private int strikeMid = 17;

	private int strikeMidHigh = 35;

	private int lungeChance = 40;

	private int heavyChance = 85;

	private int finisherA = 100;

	private int retreatLow = 10;

	private int retreatMid = 25;

	private int retreatHigh = 65;

	private int retreatCap = 85;

	private int finisherB = 100;

	private int stanceLow = 20;

	private int stanceMid = 45;

	private int stanceHigh = 75;

	private int stanceCap = 100;

	private int kiteRoll = 30;

	private int kiteCap = 60;

	private int kiteTop = 80;

	private int rangeChanceBase = 8;

	private int rangeChanceMid = 30;

	private int rangeChanceHigh = 60;

	/** The fighter controlled by this AI. */
	private Agent self;

	/** The opposing fighter. */
	private Agent foe;

	private int holdTimer;

	private int idleTimer;

	private int role;

	private int level;

	private int mode;

	private boolean wantsFollowUp;

	private boolean chasing;

	private boolean locked;

	private boolean active;

	private boolean feinted;

	private int pressureBonus;

	private int calmTime;

	private int currentOffense;

	private int currentDefense;

	private int regenTimer;

	private int totalTime;

	public Beam(int role, int level){
		this.role = role;
		this.level = level;
		this.level++;

		//	role shifts the base values down or up
		switch(role){
		case 0:
			minOffense -= offenseStep;
			attackBias -= attackStep;
			minDefense -= defenseStep;
			guardBonusBase -= guardStep;
			break;

		case 2:
			minOffense += offenseStep;
			attackBias += attackStep;
			minDefense += defenseStep;
			guardBonusBase += guardStep;
			break;

		default:
			break;
		}

		for(int i = 0; i < level; i++){
			minOffense += offenseGain;
			attackBias += attackGain;
		}

		currentOffense = minOffense;
		currentDefense = minDefense;
		mode = 0;
		active = true;
		pressureBonus = 0;
	}

	public final void deactivate(){
		active = false;
		dodgeThreshold = -1;
	}

	public final void setFighters(final Agent x, final Agent y){
		  self = x;
		  foe = y;
		  mode = 0;

		  if(Beam.this.distanceBand() != 0){
			  if(self.hits <= 1){
				  mode = 5;

				  if(role == 0 && x.hasSpecial()){
					finisherA -= 10;
					finisherB -= 10;
				  }
			  }

			  else if(self.hits > y.hits){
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

			  if(role == 0 && x.hasSpecial()){
				finisherA -= 10;
				finisherB -= 10;
			  }
		  }

		  if(x.kind == 6){
			guardBonusBase += guardBonus;
		  }
	}

	private void defend(){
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

	private void chooseAction(){
		final int roll = Game.random.nextInt(100);

		if(self.isCloseToOpponent()){
			if(roll <= Beam.this.pressureLow){
				defend();
			}
			else if(roll <= Beam.this.pressureMid && self.isPathClear()){
				self.kick(false, false);
			}
			else if(roll <= Beam.this.pressureHigh && self.isPathClear()){
				holdTimer = 0;
				self.startPowerAttack(false, false);
			}
			else if(roll <= Beam.this.pressureCap){
				if(self.canFollow() && self.canStepBack()){
					self.stepBack(false);
				}
			}
			else if(self.isPathClear()){
				self.attack(false, false, false);
			}
		}
		else{
			if(roll <= Beam.this.dodgeThreshold && Beam.this.calmTime > 1000){
				tryDodge();
				return;
			}

			else if(roll <= Beam.this.guardRoll){
				defend();
			}

			else if(roll <= Beam.this.pushRoll){
				self.stepForward(false);
			}

			else if(Beam.this.calmTime > 1000){
				self.attack(true, false, false);
			}
		}
	}

	/**
	 * @return	band 0, 1 or 2, derived from role and level
	 */
	private int distanceBand(){
		if((role == 0 && level <= 3) || (role == 1 && level <= 1)){
			return 0;
		}

		if(
				(role == 0 && level == 4) ||
				(role == 1 && level > 1) ||
				(role == 2 && level <= 0)
		){
			return 1;
		}

		return 2;
	}

	private void tryDodge(){
		if(active == true){
			if(!self.isCloseOnGround() && !self.isCloseToOpponent() &&
					foe.state != 23
			){
				self.startSpecial(false);
				chasing = false;
			}
		}
	}

	private void idleAction(){
		switch(Game.random.nextInt(10)){
		case 0:
		case 1:
			if(self.isCloseToOpponent() &&
					self.canFollow() &&
					self.canStepBack()
			){
				self.stepBack(false);
			}
			else{
				self.stepForward(false);
			}
			break;

		case 2:
			defend();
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
				holdTimer = 0;
				return ++index;
			}

			else if(index == 1){
				if(holdTimer >= 0){
					holdTimer += delta;
					if(holdTimer > self.getChargeTime()){
						self.releasePowerAttack();
						holdTimer = -1;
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
				if(self.isBusy()){
					if(self.running && !chasing && self.isCueShown()){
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
				holdTimer = 0;
				return ++index;
			}
			else if(index == 1){
				holdTimer += delta;

				if(holdTimer > 500){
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

		if(self.isCloseOnGround()){
			calmTime = 0;
		}
		else{
			calmTime += delta;
		}

		regenTimer += delta;

		//	every 400 ms the current effort levels decay toward their minimums
		if(regenTimer > 400){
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

			if(self.health < retreatThreshold && pressureBonus == 0){
				switch(Beam.this.distanceBand()){

				case 0:
					pressureBonus = lowPriorityDelay;
					break;

				case 1:
					mode = 4;
					pressureBonus = midPriorityDelay;
					break;

				case 2:
					mode = 4;
					pressureBonus = highPriorityDelay;
					break;
				}
			}

			if(foe.isBusy()){
				return;
			}

			if(self.isBusy()){
				if(self.running){
					if(self.phase == 0){
						if(self.isCueShown()){
							chasing = true;

							if(Game.random.nextInt(100) <= counterChance){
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
								chasing = false;
								return;
							}
							self.phase = 2;
						}
					}
				}

				return;
			}

			if(foe.state == 29 && distanceBand() != 0 && self.canAct() && self.state != 2
					&& Game.random.nextInt(3) == 0
			){
				self.taunt();
				return;
			}

			if(self.state != 12 && self.state != 11){
				holdTimer = -1;
			}

			if(holdTimer >= 0){
				holdTimer += delta;
				if(holdTimer > self.getChargeTime()){
					self.releasePowerAttack();
					holdTimer = -1;
					return;
				}

				if(distanceBand() == 2 || distanceBand() == 1){
					if(self.hasSpecial() == false && self.state == 12){
						if(!self.isCloseOnGround() || !self.hasNoTurnsPending()){
							holdTimer = -1;
							self.enterIdle();
						}
					}
				}

				return;
			}

			if(foe.frozen){
				if(self.isCloseToOpponent()){
					switch(distanceBand()){
					case 0:
						self.attack(false, false, false);
						return;

					case 1:
						holdTimer = 0;
						self.startPowerAttack(false, false);
						return;

					case 2:
						if(Game.random.nextInt(2) == 0){
							if(self.canStepBack()){
								self.stepBack(false);
								return;
							}
						}
						holdTimer = 0;
						self.startPowerAttack(false, false);
						return;
					}
				}

				else{
					if(calmTime > 1000){
						tryDodge();
					}
				}
				return;
			}

			if(foe.state == 12 ||
					foe.state == 13
			){
				if(foe.hasSpecial()){
					if(self.isCloseToOpponent()){

						int mod = rangeChanceBase;

						switch(distanceBand()){
						case 0:
							break;

						case 1:
							mod = rangeChanceMid;
							break;

						case 2:
							mod = rangeChanceHigh;
							break;
						}

						if((!self.canAct() && !self.canMove()) || (
								Game.random.nextInt(100) > mod && !feinted)
						){
							return;
						}

						feinted = false;

						if(self.canStepBack() && self.canFollow()){
							self.stepBack(false);
						}

						else{
							defend();
						}
						return;
					}

					if(self.canAct() || self.canMove()){

						switch(distanceBand()){
						case 0:
							if(Game.random.nextInt(100) < 30){
								self.attack(true, false, false);
								feinted = true;
							}
							break;

						case 1:
						case 2:

							int dodgeLevel = 20;

							if(distanceBand() == 2){
								dodgeLevel = 33;
							}

							if(Game.random.nextInt(100) < dodgeLevel && calmTime > 1000){
								tryDodge();
								feinted = true;
								return;
							}

							if(calmTime > 1000){
								self.attack(true, false, false);
								feinted = true;
							}
							return;
						}
					}
					return;
				}

				int rangeChance = rangeChanceBase;

				switch(distanceBand()){
				case 0:
					break;

				case 1:
					rangeChance = rangeChanceMid;
					break;

				case 2:
					rangeChance = rangeChanceHigh;
					break;
				}

				if(self.canAct() || self.canMove()){
					if(Game.random.nextInt(100) <= rangeChance || feinted){

						if(Game.random.nextInt(3) == 0){
							if(self.canStepBack() && self.canFollow()){
								self.stepBack(false);
							}

							else{
								defend();
							}
						}

						else{
							defend();
						}
					}
				}
			}

			if(foe.state == 16 && self.state == 29 && self.canMove()){
				switch(Game.random.nextInt(3)){
				case 0:
				case 1:
					defend();
					break;

				default:
					if(self.canStepBack()){
						self.stepBack(false);
					}
					break;
				}
			}

			if(foe.blocking){
				idleTimer += delta;

				if(idleTimer > 800){
					switch(distanceBand()){
					case 0:
						if(self.isCloseToOpponent()){
							switch(Game.random.nextInt(6)){
							case 0:
								holdTimer = 0;
								self.startPowerAttack(false, false);
								idleTimer = 0;
								break;

							case 1:
							case 2:
								defend();
								idleTimer = 0;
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

						else if(calmTime > 1000){
							if(Game.random.nextInt(3) == 0){
								idleTimer = 0;
								tryDodge();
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
								holdTimer = 0;
								self.startPowerAttack(false, false);
								idleTimer = 0;
								break;

							case 1:
								defend();
								idleTimer = 0;
								break;

							case 2:
								if(self.canStepBack()){
									self.stepBack(false);
								}
								break;
							}
						}

						else if(calmTime > 1000){
							idleTimer = 0;
							tryDodge();
						}
						break;
					}
					return;
				}
			}
			else{
				idleTimer = 0;
			}

			if(!locked && !self.blocking){

				if((self.state == 5
						|| self.state == 7 ||
						(self.state == 9 && self.kind == 6))

						&& (
							foe.state == 18 ||
							foe.state == 19
						)

						&& Game.random.nextInt(100) < guardBonusBase && self.isInComboWindow()){
					self.attack(false, false, false);
				}

				if(wantsFollowUp && (self.canAct() || self.canMove())){
					if(self.isPathClear()){
						if(distanceBand() == 2){
							if(Game.random.nextInt(3) == 0){
								if(self.isCloseToOpponent()){
									if(!foe.isPathClear()){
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
						else if(Game.random.nextInt(2) == 0 && !foe.isPathClear() && self.isCloseToOpponent()){
							self.kick(false, false);
						}
						else if(self.isCloseToOpponent()){
							self.attack(false, false, false);
						}
						else{
							self.attack(true, false, false);
						}
					}
					wantsFollowUp = false;
				}

				if(self.canAct() || self.canMove()){
					holdTimer = -1;

					switch(mode){

					case 0:
						if(Game.random.nextInt(100) <= attackBias + pressureBonus){
							chooseAction();
						}
						break;

					case 2:
						if(wantsFollowUp){

							if(self.canAct() || self.canMove()){
								if(self.isPathClear()){
									if(!foe.isPathClear()){
										self.kick(false, false);
									}
									else{
										self.attack(false, false, false);
									}
									wantsFollowUp = false;
					 			}
					 			else if(distanceBand() == 2){
					 				defend();
					 			}
							}
						}
			 			else if(Game.random.nextInt(100) <= attackBias + pressureBonus){
			 				if(!self.hasNoTurnsPending()){
			 					idleAction();
			 				}

			 				if(Game.random.nextInt(100) <= feintChance){
								defend();
								wantsFollowUp = true;
			 				}

			 				else{
			 					chooseAction();
			 				}
						}
						break;

					case 4:
						if(Game.random.nextInt(100) <= attackBias + pressureBonus){
							final int rand = Game.random.nextInt(100);

							if(self.isCloseToOpponent()){
								if(rand <= stanceLow){
									if(self.canFollow() && self.canStepBack()){
										self.stepBack(false);
									}
								}
								else if(rand <= stanceMid){
									self.block();
								}
								else if(rand <= stanceHigh){
									self.attack(false, false, false);
								}
								else if(rand > stanceCap){
								}

								else{
									defend();
								}
							}

							else{
								if(rand <= kiteRoll){
									self.attack(true, false, false);
								}

								else if(rand <= kiteCap && calmTime > 1000){
									tryDodge();
								}

								else if(rand <= kiteTop){
									self.stepForward(false);
								}

								else{
									defend();
								}
							}
						}
						break;

					case 5:
						if(Game.random.nextInt(100) <= attackBias + pressureBonus){
							final int t = Game.random.nextInt(100);

							if(!self.hasNoTurnsPending()){
								idleAction();
								if(Game.random.nextInt(5) != 0){
									return;
								}
							}

							if(self.isCloseToOpponent()){

								if(t <= strikeLow){
									defend();
								}

								else if(t <= strikeMid){
									if(self.canFollow() && self.canStepBack()){
										self.stepBack(false);
									}
								}

								else if(t <= strikeMidHigh){
									self.block();
								}
								else if(t <= lungeChance){
									self.kick(false, false);
								}

								else if(t <= heavyChance){
									self.attack(false, false, false);
								}

								else if(t <= finisherA){
									if(self.hasSpecial() || Game.random.nextInt(3) == 0){
										holdTimer = 0;
										self.startPowerAttack(false, false);
									}
									else{
										self.attack(false, false, false);
									}
								}
							}

							else{
								if(t <= retreatLow){
									defend();
								}

								else if(t <= retreatMid){
									self.stepForward(false);
								}

								else if(t <= retreatHigh){
									self.attack(true, false, false);
								}

								else if(t <= retreatCap && calmTime > 1000){
									tryDodge();
								}

								else if(t <= finisherB){
									if(self.hasSpecial()){
										holdTimer = 0;
										self.startPowerAttack(false, false);
									}

									else{
										if(calmTime > 1000){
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

			if(!self.isPathClear()){
				switch(distanceBand()){
				case 0:
				case 1:
					if(Game.random.nextInt(100) < attackBias + pressureBonus){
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

			if(self.state != 14 && !self.blocking){
				if((self.canAct() || self.canMove())
						&& (foe.isBraced() || Game.random.nextInt(100) < attackBias + pressureBonus)
				){
					locked = false;
					self.block();
				}
			}
			else if(foe.state != 26 && Game.random.nextInt(100) < attackBias + pressureBonus){
				locked = false;
				self.unblock();
				self.enterIdle();
			}
			return;
		}

		if(self.state == 12 || (self.state == 11 && self.hasSpecial())
				|| self.state == 34
		){
			self.enterIdle();
		}
	}

	public final void clearFighters(){
		self = null;
		foe = null;
	}
}
