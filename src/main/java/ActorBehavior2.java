/**
 * Runs one decision step for a unit, chosen by ai[9]: 37 only queues action 8, while 38 and 39
 * first choose a target actor index in ai[30] and then advance a small state machine kept in
 * ai[24]. How the target is chosen depends on whether the unit's team ai[0] matches the controlled
 * unit's team. If it does not, the shared GameState switchTimer and idleFlag decide between the
 * ball carrier and a fixed slot index. If it does, the carrier or partner farther from the
 * controlled actor is adopted after a holdTimer delay. State 0 places the unit in a zone and state
 * 1 walks there. State 2 rolls for three actions gated by ai[8] bits 4096, 8192 and 16384, which
 * SightUpdater.updateSightFlags sets, or else repositions near the target. States 3 to 5 count
 * ai[11] up to ai[12] before acting. GameState timers are shared, so every call for every unit
 * advances them.
 */
public class ActorBehavior2 {
	public ActorBehavior2() {
		System.out.println("ACTOR5");
	}
	public static void updateActorState(Object[] unit) {
		short[] body = (short[]) unit[1];
		Object[] data = (Object[]) unit[2];
		short[] ai = (short[]) data[0];
		byte[] bounds = (byte[]) data[2];
		Object[] ally = UnitBehavior.findAlliedUnit(unit);
		Object[] allyData = (Object[]) ally[2];
		short[] allyAi = (short[]) allyData[0];
		short x = body[5];
		short y = body[6];
		Object[] basket = (Object[]) GameState.actors[ai[1]];
		short[] basketBody = (short[]) basket[1];
		switch (ai[9]) {
			case 37: {
				UnitBehavior.queueAction(unit, 8);
				return;
			}
			case 38:
			case 39: {
				int baseIndex = 0;
				boolean guardsHolder = false;
				// Slot indices come from the team: a unit on cpuTeam gets 8 for kind 38 and 9 for
				// kind 39, and a unit on the other team gets 10 and 11.
				if (ai[0] == GameState.cpuTeam) baseIndex = 8;
				else baseIndex = 10;
				// This branch runs when no actor is controlled or the controlled unit belongs to
				// another team.
				if (GameState.controlledActor == null || GameState.controlledUnitData[0] != ai[0]) {
					if (GameState.screen != 10 && GameState.ballCarrier != null && GameState.ballCarrierState[17] == 0) {
						// idleFlag cycle: while idle, the timer drains by the frame delta and its
						// expiry ends idling with 5000 reloaded. While not idle, expiry rolls the
						// low 7 bits: values below 32, which is 32 of 128 or 25%, start idling for
						// 6000, and any other value reloads 5000.
						if (GameState.idleFlag) {
							if (GameState.switchTimer <= 0) {
								GameState.idleFlag = false;
								GameState.switchTimer = 5000;
							} else GameState.switchTimer = (int) (GameState.switchTimer - (GameState.lastFrameTime - GameState.previousFrameTime));
						} else if (GameState.switchTimer <= 0) {
							int roll = cRockTheRim.random.nextInt();
							if ((roll & 127) < 32) {
								GameState.idleFlag = true;
								GameState.switchTimer = 6000;
							} else GameState.switchTimer = 5000;
						} else GameState.switchTimer = (int) (GameState.switchTimer - (GameState.lastFrameTime - GameState.previousFrameTime));
						// && binds tighter than ||, so any one of three cases makes the unit guard
						// the carrier: the carrier's bit 2 is clear while the partner's is set,
						// the carrier's [6] is 1 with bit 2 clear, or idleFlag is set.
						if ((GameState.ballCarrierUnitData[8] & 2) == 0 && (GameState.carrierPartnerUnitData[8] & 2) != 0 || GameState.ballCarrierUnitData[6] == 1 && (GameState.ballCarrierUnitData[8] & 2) == 0 || GameState.idleFlag) {
							guardsHolder = true;
							ai[30] = GameState.ballCarrierState[0];
						}
					}
					if (!guardsHolder) {
						if (ai[9] == 38) ai[30] = (short) baseIndex;
						else ai[30] = (short) (baseIndex + 1);
					}
				} else {
					// On the controlled team, a target that is neither slot index is first reset
					// to the slot, and the carrier checks below may then override it.
					if (ai[30] != baseIndex && ai[30] != baseIndex + 1) {
						if (ai[9] == 38) ai[30] = (short) baseIndex;
						else ai[30] = (short) (baseIndex + 1);
					}
					if (GameState.ballCarrier != null && GameState.ballCarrierState[17] == 0) {
						if ((GameState.ballCarrierUnitData[8] & 2) == 0 && (GameState.carrierPartnerUnitData[8] & 2) != 0 || GameState.ballCarrierUnitData[6] == 1 && (GameState.ballCarrierUnitData[8] & 2) == 0) ai[30] = GameState.ballCarrierState[0];
						else {
							// These are squared distances over fields 23 and 24, and they are only
							// compared, so no root is taken.
							int userToHolder = (GameState.controlledState[23] - GameState.ballCarrierState[23]) * (GameState.controlledState[23] - GameState.ballCarrierState[23]) + (GameState.controlledState[24] - GameState.ballCarrierState[24]) * (GameState.controlledState[24] - GameState.ballCarrierState[24]);
							int userToHolderMate = (GameState.controlledState[23] - GameState.carrierPartnerState[23]) * (GameState.controlledState[23] - GameState.carrierPartnerState[23]) + (GameState.controlledState[24] - GameState.carrierPartnerState[24]) * (GameState.controlledState[24] - GameState.carrierPartnerState[24]);
							short newTargetIndex;
							// The partner is picked when the controlled actor is nearer the
							// carrier, for example 100 against 400; ties go to the carrier.
							if (userToHolder < userToHolderMate) newTargetIndex = GameState.carrierPartnerState[0];
							else newTargetIndex = GameState.ballCarrierState[0];
							// A change is committed one call later: the timer is armed at 1, the
							// next call subtracts the frame delta and assigns ai[30] once that
							// delta is at least 1.
							if (GameState.holdTimer <= 0) {
								if (newTargetIndex != ai[30]) GameState.holdTimer = 1;
							} else {
								GameState.holdTimer = (int) (GameState.holdTimer - (GameState.lastFrameTime - GameState.previousFrameTime));
								if (GameState.holdTimer <= 0) ai[30] = newTargetIndex;
							}
						}
					}
				}
				switch (ai[24]) {
					case 0: {
						// Zone placement is skipped on screen 10, or when the unit's own bit 2 is
						// set and ai[6] is not 4, and the unit moves straight to state 2 with
						// cleared zone and counters.
						if (GameState.screen == 10 || (ai[8] & 2) != 0 && ai[6] != 4) {
							ai[24] = 2;
							ai[4] = -1;
							ai[5] = -1;
							ai[11] = 0;
							ai[12] = 0;
						} else {
							short[] zoneTable = (short[]) GameState.courtZones[3];
							// The unit takes cell 1 when the ally holds cell 3 and cell 3
							// otherwise, so the two do not share a cell.
							if (allyAi[5] == 3) ai[5] = 1;
							else ai[5] = 3;
							UnitBehavior.placeInZone(unit, 3, ai[5], false, false, true, 0);
							UnitBehavior.queueAction(unit, 4);
							ai[24] = 1;
						}
						break;
					}
					case 1: {
						short targetIndex = ai[30];
						Object[] target = (Object[]) GameState.actors[targetIndex];
						short[] targetBody = (short[]) target[1];
						Object[] targetData = (Object[]) target[2];
						// The goal's y follows the target each call, so the arrival test below
						// tracks the target's vertical movement.
						ai[3] = targetBody[6];
						// The unit restarts from state 0 if it collides with the ally's cell or if
						// bit 1 is set, and bit 1 is consumed here.
						if (ai[5] == allyAi[5] || (ai[8] & 1) != 0) {
							ai[24] = 0;
							ai[8] &= -2;
						} else if (ai[2] == x && ai[3] == y) {
							ai[24] = 2;
							ai[4] = -1;
							ai[5] = -1;
							ai[11] = 0;
							ai[12] = 0;
						} else UnitBehavior.queueAction(unit, 4);
						break;
					}
					case 2: {
						short targetIndex = ai[30];
						Object[] target = (Object[]) GameState.actors[targetIndex];
						short[] targetBody = (short[]) target[1];
						Object[] targetData = (Object[]) target[2];
						short[] targetAi = (short[]) targetData[0];
						byte[] targetBounds = (byte[]) targetData[2];
						boolean userTeam = false;
						if (GameState.controlledActor != null && GameState.controlledUnitData[0] == ai[0]) userTeam = true;
						// One random int is spent in 8-bit slices. A byte below chance succeeds,
						// so a chance of 64 gives about 25% and any chance of 256 or more always
						// succeeds.
						int rnd = cRockTheRim.random.nextInt();
						if ((ai[8] & 4096) != 0 && (GameState.screen != 10 || GameState.menuIndex == 4)) {
							short chance;
							if (userTeam) chance = GameState.tuning[15];
							else chance = GameState.tuning[14];
							boolean tryBlock = false;
							// On screen 10 with menuIndex 4 the attempt is forced without a roll.
							if (GameState.screen == 10 && GameState.menuIndex == 4) tryBlock = true;
							else if ((rnd & 255) < chance) tryBlock = true;
							rnd >>= 8;
							if (tryBlock) {
								int basketToTargetX;
								if (ai[0] == 0) basketToTargetX = targetBody[5] + GameState.courtHalfLength;
								else basketToTargetX = targetBody[5] - GameState.courtHalfLength;
								int toTargetX = targetBody[5] - x;
								int toTargetY = targetBody[6] - y;
								int basketDistSq = (basketToTargetX * basketToTargetX) + (targetBody[6] * targetBody[6]);
								boolean inLine = true;
								// If either vector has zero length the angle test is skipped and
								// inLine stays true. A ratio of at least 210 of 256 means a cosine
								// above about 0.9, within roughly 25 degrees in either direction,
								// because the cosine is squared.
								if (basketDistSq != 0) {
									int targetDistSq = toTargetX * toTargetX + toTargetY * toTargetY;
									if (targetDistSq != 0) {
										int dot = basketToTargetX * toTargetX + targetBody[6] * toTargetY;
										// squared cosine of the angle between both vectors, scaled by 256
										if ((dot * dot / targetDistSq << 8) / basketDistSq < 210) inLine = false;
									}
								}
								if (GameState.screen == 10 && GameState.ballCarrierState[18] == 14) inLine = false;
								if (inLine) {
									ai[24] = 4;
									ai[11] = 0;
									if (GameState.screen == 10 && GameState.ballCarrierState[18] == 15) {
										// In mode 10 with enemy state 15, the delay is half of
										// ballCarrierState[26] minus ballCarrierState[27], never below 0; a zero delay
										// queues action 52 at once.
										ai[12] = (short) ((GameState.ballCarrierState[26] >> 1) - GameState.ballCarrierState[27]);
										if (ai[12] < 0) ai[12] = 0;
									} else if (GameState.controlledActor != null && ai[0] == GameState.controlledUnitData[0]) ai[12] = GameState.tuning[37];
									else ai[12] = GameState.tuning[36];
									// A zero delay fires action 52 immediately; otherwise state 4
									// counts up to ai[12].
									if (ai[12] == 0) UnitBehavior.queueAction(unit, 52);
									break;
								}
							}
						}
						// This roll reads the next byte only if the block gate above was entered;
						// otherwise it reuses the first byte.
						if ((ai[8] & 8192) != 0 && body[18] != 49 && (GameState.screen != 10 || GameState.menuIndex == 3)) {
							short chance;
							if (userTeam) chance = GameState.tuning[9];
							else chance = GameState.tuning[8];
							if ((rnd & 255) < chance) {
								ai[24] = 3;
								ai[11] = 0;
								if (GameState.controlledActor != null && ai[0] == GameState.controlledUnitData[0]) ai[12] = GameState.tuning[35];
								else ai[12] = GameState.tuning[34];
								break;
							}
							rnd >>= 8;
						}
						if ((ai[8] & 16384) != 0 && body[18] != 56 && GameState.screen != 10) {
							short chance;
							if (userTeam) chance = GameState.tuning[19];
							else chance = GameState.tuning[18];
							boolean tryStrip = false;
							if ((rnd & 255) < chance) tryStrip = true;
							rnd >>= 8;
							if (tryStrip) {
								ai[24] = 5;
								ai[11] = 0;
								if (GameState.controlledActor != null && ai[0] == GameState.controlledUnitData[0]) ai[12] = GameState.tuning[39];
								else ai[12] = GameState.tuning[38];
								break;
							}
						}
						// Repositioning runs once every ai[12]+1 calls, with ai[11] counting the
						// calls in between.
						if (ai[11] >= ai[12]) {
							ai[11] = 0;
							if (GameState.controlledActor != null && ai[0] == GameState.controlledUnitData[0]) ai[12] = GameState.tuning[41];
							else ai[12] = GameState.tuning[40];
							int goalY = targetBody[6];
							int goalX;
							if (ai[0] == 1) goalX = GameState.courtHalfLength - targetBody[5];
							else goalX = GameState.courtHalfLength + targetBody[5];
							int reachX = 20;
							int reachY = 20;
							// Against the carrier, each reach is the smallest of three tuning
							// ranges minus one. For example, 30, 25 and 28 give 24, which keeps
							// the strict < gap tests in SightUpdater true for all three ranges.
							if (target == GameState.ballCarrier) {
								reachX = GameState.tuning[55];
								if (reachX > GameState.tuning[61]) reachX = GameState.tuning[61];
								if (reachX > GameState.tuning[59]) reachX = GameState.tuning[59];
								reachY = GameState.tuning[56];
								if (reachY > GameState.tuning[62]) reachY = GameState.tuning[62];
								if (reachY > GameState.tuning[60]) reachY = GameState.tuning[60];
								reachX--;
								reachY--;
							}
							// goalX is measured from the offset on this team's side and pulled back
							// by both half-widths, clamped at 0; the sign is restored afterwards.
							goalX -= reachX + (bounds[6] + targetBounds[6]);
							if (goalX < 0) goalX = 0;
							// y moves toward 0 by reachY without crossing it.
							if (goalY < 0) {
								goalY += reachY;
								if (goalY > 0) goalY = 0;
							} else {
								goalY -= reachY;
								if (goalY < 0) goalY = 0;
							}
							if (guardsHolder && ai[9] == 39) {
								// The second slot is shifted 20 down, or 20 up when that would
								// pass courtHalfDepth, so the two slots do not stack.
								goalY += 20;
								if (goalY > GameState.courtHalfDepth) goalY -= 40;
							}
							// This undoes the team-relative offset: team 1 returns courtHalfLength
							// minus the distance, and other teams return the distance minus
							// courtHalfLength.
							int goalFromBasket = goalX;
							if (ai[0] == 1) goalX = GameState.courtHalfLength - goalFromBasket;
							else goalX = goalFromBasket - GameState.courtHalfLength;
							// The unit aims at exact coordinates on screen 10 or when the target's
							// bit 2 is clear and its ai[6] is not 4. Otherwise it snaps to the
							// nearest cell of zone table 3 and re-places only when the cell
							// changes.
							if (GameState.screen == 10 || (targetAi[8] & 2) == 0 && targetAi[6] != 4) {
								ai[4] = -1;
								ai[5] = -1;
								ai[2] = (short) goalX;
								ai[3] = (short) goalY;
							} else {
								short[] zoneTable = (short[]) GameState.courtZones[3];
								int zoneCell = GameState.nearestZone(true, zoneTable, goalX, goalY);
								if (ai[4] != 3 || ai[5] != zoneCell) {
									ai[5] = (short) zoneCell;
									ai[4] = 3;
									UnitBehavior.placeInZone(unit, ai[4], ai[5], false, false, true, 0);
								}
								ai[3] = targetBody[6];
							}
							// Action 34 is queued once the unit stands on the goal, and movement
							// action 4 is queued until then.
							if (ai[2] == x && ai[3] == y) UnitBehavior.queueAction(unit, 34);
							else UnitBehavior.queueAction(unit, 4);
						} else ai[11]++;
						break;
					}
					case 3:
					case 4:
					case 5: {
						// States 3 and 5 abort when bit 4096 appears, so that state 2 can roll for
						// the state-4 action instead.
						if ((ai[24] == 3 || ai[24] == 5) && (ai[8] & 4096) != 0) {
							ai[24] = 2;
							break;
						}
						ai[11]++;
						// Each flag is checked again when the count expires; if it has cleared,
						// nothing is queued, but the unit still returns to state 2.
						if (ai[11] >= ai[12]) {
							if (ai[24] == 4) {
								if ((ai[8] & 4096) != 0) UnitBehavior.queueAction(unit, 52);
							} else if (ai[24] == 3) {
								if ((ai[8] & 8192) != 0) UnitBehavior.queueAction(unit, 49);
							} else if ((ai[8] & 16384) != 0) UnitBehavior.queueAction(unit, 56);
							ai[24] = 2;
						}
						break;
					}
				}
				break;
			}
		}
	}
}
