public class ActionDispatcher {
	/**
	 * Runs one unit's turn. The unit acts only when nothing is queued (stats[19] and stats[20]
	 * negative), stats[7] is not positive and stats[18] is in the listed idle set; otherwise it
	 * returns at once.
	 */
	public static void dispatch(Object[] unit) {
		short[] stats = (short[]) unit[1];
		short currentAction = stats[18];
		short previousAction = stats[20];
		short queuedAction = stats[19];
		if (previousAction >= 0 || queuedAction >= 0 || stats[7] > 0
				|| currentAction != 70 && currentAction != 34 && currentAction != 2 && currentAction != 33
				&& currentAction != 1 && currentAction != 3 && currentAction != 4 && currentAction != 8
				&& currentAction != 69 && currentAction != 55 && currentAction != 74) {
			return;
		}
		Object[] data = (Object[]) unit[2];
		short[] ai = (short[]) data[0];
		byte[] bounds = (byte[]) data[2];
		long[] times = (long[]) data[3];
		short unitX = stats[5];
		short unitY = stats[6];
		short aiAction = ai[9];
		Object[] ally = UnitBehavior.findAlliedUnit(unit);
		short[] allyStats = (short[]) ally[1];
		Object[] allyData = (Object[]) ally[2];
		short[] allyAi = (short[]) allyData[0];
		byte[] allyBounds = (byte[]) allyData[2];
		short[] targetStats = (short[]) ((Object[]) GameState.shotTable[ai[1]])[1];
		int offsetX = targetStats[5] - unitX;
		int offsetY = targetStats[6] - unitY;
		// Sight flags are refreshed for every unit except the current one, unless quarter (the team in
		// possession) equals opponent (the CPU team).
		if (GameState.currentShot != unit || GameState.quarter == GameState.opponent) {
			SightUpdater.updateSightFlags(unit);
		}
		// The current unit follows the global flag bits instead of the AI: bits 0x4020 are checked
		// first, then 0x40000, then bit 1, then 0x3fde, so the lowest-ranked set group never runs
		// when a higher one is set.
		if (GameState.currentShot == unit && (GameState.quarter != -1 || GameState.currentKeys == 0 || GameState.playerStats[7] > 0)) {
			if ((GameState.currentKeys & 0x4020) != 0) {
				if (GameState.quarter == ai[0]) {
					if (GameState.animation == unit
							&& (GameState.screen != 10 || GameState.menuIndex == 2 || GameState.menuIndex == 5)
							&& GameState.cooldown <= 0) {
						UnitBehavior.queueAction(unit, 11);
					}
				} else if (GameState.animOffsets[17] == 0 && currentAction != 8 && !GameState.dialogOpen) {
					if ((ai[8] & 0x8000) != 0 && (GameState.lastKeyPress & 0x4020) != 0) {
						UnitBehavior.queueAction(unit, 49);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 0x40000) != 0 && !GameState.dialogOpen && currentAction != 74) {
				if (GameState.animation == unit) {
					UnitBehavior.queueAction(unit, 35);
				} else if (currentAction != 8) {
					if ((ai[8] & 0x8000) != 0 && (GameState.lastKeyPress & 0x40000) != 0) {
						UnitBehavior.queueAction(unit, 56);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 1) != 0 && !GameState.dialogOpen) {
				if (GameState.quarter == ai[0]) {
					// no shot while the check ball is held (phaseDone): the hoops are not in play yet
					if (GameState.animation == unit && GameState.attackDelay <= 0 && !GameState.phaseDone) {
						UnitBehavior.selectShotAction(unit, ai, currentAction);
					}
				} else if (GameState.quarter == -1) {
					UnitBehavior.queueAction(unit, 40);
				} else if (currentAction != 8) {
					if ((ai[8] & 0x8000) != 0 && (GameState.lastKeyPress & 1) != 0) {
						UnitBehavior.queueAction(unit, 52);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 0x3fde) != 0 && !GameState.dialogOpen && stats[18] != 74) {
				if (GameState.animation == unit) {
					UnitBehavior.queueAction(unit, 1);
				} else if (currentAction != 2) {
					UnitBehavior.queueAction(unit, 2);
					// Right after queuing 2, if stats[18] reads 4 the pending action is applied at
					// once.
					if (stats[18] == 4) {
						UnitBehavior.applyPendingAction(unit);
					}
				}
			}
			// Bit 0x20 of frameTimes[8] tracks flag 0x80000; clearing it leaves 0x40 untouched.
			if (ai[0] == GameState.quarter) {
				if ((GameState.currentKeys & 0x80000) == 0) {
					GameState.frameTimes[8] &= ~0x20;
				} else {
					GameState.frameTimes[8] |= 0x20;
					GameState.frameTimes[8] |= 0x40;
				}
			}
			return;
		}
		ActorAi.chooseAction(unit);
		// The AI routine comes from the type in ai[9]: up to 7, 8 to 23, 24 to 34, and
		// above 34.
		if (ai[9] <= 7) {
			ActorAi.executeAction(unit);
		} else if (ai[9] <= 23) {
			UnitAiBehavior.runTurn(unit);
		} else if (ai[9] <= 34) {
			ActorBehavior.runState(unit);
		} else {
			ActorBehavior2.updateActorState(unit);
		}
	}
}
