/**
 * Picks the next action for one unit each time it is called, reading its stats from unit[1] and
 * its AI data from unit[2][0]. Units that are already busy are left unchanged. The controlled unit
 * turns the key bits in GameState.currentKeys into actions queued through
 * UnitBehavior.queueAction, then returns. Every other unit calls ActorAi.chooseAction and then
 * runs one routine, picked by the type stored in ai[9].
 */
public class ActionDispatcher {
	public static void dispatch(Object[] unit) {
		short[] stats = (short[]) unit[1];
		short currentAction = stats[18];
		short previousAction = stats[20];
		short queuedAction = stats[19];
		// The unit is handled only when stats[20] and stats[19] are negative, stats[7] is not
		// positive, and stats[18] is one of the eleven listed actions; in every other case the
		// method returns at once.
		if (previousAction >= 0 || queuedAction >= 0 || stats[7] > 0
				|| currentAction != 70 && currentAction != 34 && currentAction != 2 && currentAction != 33
				&& currentAction != 1 && currentAction != 3 && currentAction != 4 && currentAction != 8
				&& currentAction != 69 && currentAction != 55 && currentAction != 74) {
			return;
		}
		Object[] data = (Object[]) unit[2];
		short[] ai = (short[]) data[0];
		short unitX = stats[5];
		short unitY = stats[6];
		Object[] ally = UnitBehavior.findAlliedUnit(unit);
		Object[] allyData = (Object[]) ally[2];
		short[] targetStats = (short[]) ((Object[]) GameState.actors[ai[1]])[1];
		// Sight flags are refreshed for every unit except the current one, unless possessionTeam (the team in
		// possession) equals cpuTeam (the CPU team).
		if (GameState.controlledActor != unit || GameState.possessionTeam == GameState.cpuTeam) {
			SightUpdater.updateSightFlags(unit);
		}
		// Key input applies only to the controlled unit, and only when a team has possession, no
		// key is held, or ballState[7] is positive; otherwise that unit goes to the AI path below.
		if (GameState.controlledActor == unit && (GameState.possessionTeam != -1 || GameState.currentKeys == 0 || GameState.ballState[7] > 0)) {
			// The key groups are tested in order (0x4020, 0x40000, bit 1, 0x3fde), so at most one
			// group queues an action per call.
			if ((GameState.currentKeys & 0x4020) != 0) {
				if (GameState.possessionTeam == ai[0]) {
					if (GameState.ballCarrier == unit
							&& (GameState.screen != 10 || GameState.menuIndex == 2 || GameState.menuIndex == 5)
							&& GameState.resultsPage <= 0) {
						UnitBehavior.queueAction(unit, 11);
					}
				} else if (GameState.ballCarrierState[17] == 0 && currentAction != 8 && !GameState.playerIntroActive) {
					// When ai[8] bit 0x8000 is set and lastKeyPress holds the same keys, the
					// alternate action 49 is queued instead of action 8.
					if ((ai[8] & 0x8000) != 0 && (GameState.lastKeyPress & 0x4020) != 0) {
						UnitBehavior.queueAction(unit, 49);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 0x40000) != 0 && !GameState.playerIntroActive && currentAction != 74) {
				if (GameState.ballCarrier == unit) {
					UnitBehavior.queueAction(unit, 35);
				} else if (currentAction != 8) {
					if ((ai[8] & 0x8000) != 0 && (GameState.lastKeyPress & 0x40000) != 0) {
						UnitBehavior.queueAction(unit, 56);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 1) != 0 && !GameState.playerIntroActive) {
				if (GameState.possessionTeam == ai[0]) {
					// no shot while the check ball is held (checkBallPending): the hoops are not in play yet
					if (GameState.ballCarrier == unit && GameState.attackDelay <= 0 && !GameState.checkBallPending) {
						UnitBehavior.selectShotAction(unit, ai, currentAction);
					}
				} else if (GameState.possessionTeam == -1) {
					UnitBehavior.queueAction(unit, 40);
				} else if (currentAction != 8) {
					if ((ai[8] & 0x8000) != 0 && (GameState.lastKeyPress & 1) != 0) {
						UnitBehavior.queueAction(unit, 52);
					} else {
						UnitBehavior.queueAction(unit, 8);
					}
				}
			} else if ((GameState.currentKeys & 0x3fde) != 0 && !GameState.playerIntroActive && stats[18] != 74) {
				if (GameState.ballCarrier == unit) {
					UnitBehavior.queueAction(unit, 1);
				} else if (currentAction != 2) {
					UnitBehavior.queueAction(unit, 2);
					// If stats[18] still reads 4 after action 2 is queued, applyPendingAction runs
					// the queued action at once.
					if (stats[18] == 4) {
						UnitBehavior.applyPendingAction(unit);
					}
				}
			}
			// Bit 0x20 of controlledUnitData[8] tracks flag 0x80000; clearing it leaves 0x40 untouched.
			if (ai[0] == GameState.possessionTeam) {
				if ((GameState.currentKeys & 0x80000) == 0) {
					GameState.controlledUnitData[8] &= ~0x20;
				} else {
					GameState.controlledUnitData[8] |= 0x20;
					GameState.controlledUnitData[8] |= 0x40;
				}
			}
			// Returning here stops the AI routines below from overriding player input for this
			// unit in the same call.
			return;
		}
		// chooseAction always runs before the routine picked by ai[9]; for example, ai[9] = 20
		// runs UnitAiBehavior.runTurn.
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
