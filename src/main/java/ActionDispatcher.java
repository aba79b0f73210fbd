public class ActionDispatcher {
	/**
	 * Runs one unit's turn. The unit acts only when nothing is queued (stats[19] and stats[20]
	 * negative), stats[7] is not positive and stats[18] is in the listed idle set; otherwise it
	 * returns at once.
	 */
	public static void dispatch(Object[] unit) {
		short[] stats = (short[]) unit[1];
		short pendingAction = stats[18];
		short nextAction = stats[20];
		short queuedAction = stats[19];
		if (nextAction >= 0 || queuedAction >= 0 || stats[7] > 0
				|| pendingAction != 70 && pendingAction != 34 && pendingAction != 2 && pendingAction != 33
				&& pendingAction != 1 && pendingAction != 3 && pendingAction != 4 && pendingAction != 8
				&& pendingAction != 69 && pendingAction != 55 && pendingAction != 74) {
			return;
		}
		Object[] motion = (Object[]) unit[2];
		short[] motionData = (short[]) motion[0];
		byte[] motionFlags = (byte[]) motion[2];
		long[] motionTimes = (long[]) motion[3];
		short unitX = stats[5];
		short unitY = stats[6];
		short unitType = motionData[9];
		Object[] partnerUnit = UnitBehavior.findAlliedUnit(unit);
		short[] partnerStats = (short[]) partnerUnit[1];
		Object[] partnerMotion = (Object[]) partnerUnit[2];
		short[] partnerData = (short[]) partnerMotion[0];
		byte[] partnerFlags = (byte[]) partnerMotion[2];
		short[] targetStats = (short[]) ((Object[]) GameState.shotTable[motionData[1]])[1];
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
				if (GameState.quarter == motionData[0]) {
					if (GameState.animation == unit
							&& (GameState.screen != 10 || GameState.menuIndex == 2 || GameState.menuIndex == 5)
							&& GameState.cooldown <= 0) {
						UnitBehavior.queueAction(unit, 11);
					}
				} else if (GameState.animOffsets[17] == 0 && pendingAction != 8 && !GameState.dialogOpen) {
					if ((motionData[8] & 0x8000) != 0 && (GameState.lastKeyPress & 0x4020) != 0) {
						UnitBehavior.queueAction(unit, 49);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 0x40000) != 0 && !GameState.dialogOpen && pendingAction != 74) {
				if (GameState.animation == unit) {
					UnitBehavior.queueAction(unit, 35);
				} else if (pendingAction != 8) {
					if ((motionData[8] & 0x8000) != 0 && (GameState.lastKeyPress & 0x40000) != 0) {
						UnitBehavior.queueAction(unit, 56);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 1) != 0 && !GameState.dialogOpen) {
				if (GameState.quarter == motionData[0]) {
					// no shot while the check ball is held (phaseDone): the hoops are not in play yet
					if (GameState.animation == unit && GameState.attackDelay <= 0 && !GameState.phaseDone) {
						UnitBehavior.selectShotAction(unit, motionData, pendingAction);
					}
				} else if (GameState.quarter == -1) {
					UnitBehavior.queueAction(unit, 40);
				} else if (pendingAction != 8) {
					if ((motionData[8] & 0x8000) != 0 && (GameState.lastKeyPress & 1) != 0) {
						UnitBehavior.queueAction(unit, 52);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 0x3fde) != 0 && !GameState.dialogOpen && stats[18] != 74) {
				if (GameState.animation == unit) {
					UnitBehavior.queueAction(unit, 1);
				} else if (pendingAction != 2) {
					UnitBehavior.queueAction(unit, 2);
					// Right after queuing 2, if stats[18] reads 4 the pending action is applied at
					// once.
					if (stats[18] == 4) {
						UnitBehavior.applyPendingAction(unit);
					}
				}
			}
			// Bit 0x20 of frameTimes[8] tracks flag 0x80000; clearing it leaves 0x40 untouched.
			if (motionData[0] == GameState.quarter) {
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
		// The AI routine comes from the type in motionData[9]: up to 7, 8 to 23, 24 to 34, and
		// above 34.
		if (motionData[9] <= 7) {
			ActorAi.executeAction(unit);
		} else if (motionData[9] <= 23) {
			UnitAiBehavior.runTurn(unit);
		} else if (motionData[9] <= 34) {
			ActorBehavior.runState(unit);
		} else {
			ActorBehavior2.updateActorState(unit);
		}
	}
}
