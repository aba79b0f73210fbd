public class ActorBehavior {

	public ActorBehavior() {
		System.out.println("ACTOR4");
	}

	/**
	 * Runs the state machine for unit types 25, 26, 27, 31 and 32; any other type does nothing.
	 * motionData[24] holds the step within a state, and a nonzero motionData[10] resets it to 0.
	 */
	public static void runState(Object[] unit) {
		short[] stats = (short[]) unit[1];
		Object[] data = (Object[]) unit[2];
		short[] ai = (short[]) data[0];
		Object[] ally = UnitBehavior.findAlliedUnit(unit);
		short[] allyStats = (short[]) ally[1];
		Object[] allyData = (Object[]) ally[2];
		short[] allyAi = (short[]) allyData[0];
		short unitX = stats[5];
		short unitY = stats[6];
		short[] targetStats = (short[]) ((Object[]) GameState.actors[ai[1]])[1];
		switch (ai[9]) {
		case 25: {
			if (ai[10] != 0) {
				ai[24] = 0;
				ai[10] = 0;
			}
			switch (ai[24]) {
			case 0: {
				int pinX = 0;
				int targetCell;
				// The target cell is two away from ballCarrierUnitData[5], on the side given by the unit's Y
				// relative to ballCarrierState[6]. If that falls outside 0..4, it moves to the other side,
				// and X is pinned when the new cell differs from ai[7].
				if (unitY < GameState.ballCarrierState[6]) {
					targetCell = GameState.ballCarrierUnitData[5] - 2;
					if (targetCell < 0) {
						targetCell = GameState.ballCarrierUnitData[5] + 2;
						if (targetCell != ai[7]) {
							pinX = 1;
						}
					}
				} else {
					targetCell = GameState.ballCarrierUnitData[5] + 2;
					if (targetCell >= 5) {
						targetCell = GameState.ballCarrierUnitData[5] - 2;
						if (targetCell != ai[7]) {
							pinX = 1;
						}
					}
				}
				UnitBehavior.placeInZone(unit, 4, targetCell, true, false, true, 0);
				if (pinX != 0) {
					ai[2] = unitX;
				}
				UnitBehavior.queueAction(unit, 4);
				ai[24] = 1;
				break;
			}
			case 1: {
				int cellDelta;
				// Step 1 ends when the sprite reaches (ai[2], ai[3]) or when
				// ballCarrierUnitData[5] is within one cell of ai[5]. Both exits send the machine back
				// to step 0.
				if ((ai[8] & 2) == 0 && ai[6] == 4) {
					ai[8] |= 64;
				} else if (unitX == ai[2] && unitY == ai[3]) {
					ai[24] = 0;
				} else if ((cellDelta = ai[5] - GameState.ballCarrierUnitData[5]) > -2 && cellDelta < 2) {
					ai[24] = 0;
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 26: {
			if (ai[2] == unitX && ai[3] == unitY && stats[18] != 34) {
				UnitBehavior.queueAction(unit, 34);
				ai[8] |= 64;
			}
			boolean withinRange = false;
			if (GameState.ballCarrierState[5] >= 0 && unitX < 0 || GameState.ballCarrierState[5] > 0 && unitX <= 0) {
				withinRange = true;
			}
			short zone;
			// After more than 2500 ms without a shot, a random zone 1..3 is picked. A value
			// of 0 leaves the case without moving, and lastShotTime stays unchanged.
			if (System.currentTimeMillis() + SplashCanvas.timeOffset - GameState.lastShotTime > 2500L
					&& GameState.lastShotTime != 0L) {
				short candidate = (short)((cRockTheRim.random.nextInt() & 0xFF) % 4);
				if (candidate > 0 && candidate < 5) {
					zone = candidate;
				} else {
					break;
				}
			} else {
				switch (GameState.ballCarrierUnitData[6]) {
				case 2: {
					zone = 3;
					break;
				}
				case 3: {
					zone = 1;
					break;
				}
				case 4: {
					zone = 1;
					break;
				}
				default: {
					zone = 3;
				}
				}
			}
			// These ballCarrierState[18] states and ballState[18] == 1 force zone 1.
			if (GameState.ballCarrierState[18] == 14 || GameState.ballCarrierState[18] == 15 || GameState.ballCarrierState[18] == 16
					|| GameState.ballCarrierState[18] == 17 || GameState.ballCarrierState[18] == 18
					|| GameState.ballState[18] == 1) {
				zone = 1;
			}
			int zoneCell;
			// For zone 1, a nearestZone result of 0 becomes 1 and 4 becomes 3, which keeps the
			// sprite off the edge cells.
			if ((zoneCell = GameState.nearestZone(false, (short[]) GameState.courtZones[zone], GameState.ballCarrierState[5],
					GameState.ballCarrierState[6])) == 0) {
				if (zone == 1) {
					zoneCell = 1;
				}
			} else if (zone == 1 && zoneCell == 4) {
				zoneCell = 3;
			}
			// Nothing happens if the zone or the zone cell already matches, so only a real move
			// resets the shot timer.
			if (ai[6] == zone || ai[7] == zoneCell) {
				break;
			}
			UnitBehavior.placeInZone(unit, zone, zoneCell, true, false, true, 0);
			UnitBehavior.queueAction(unit, 4);
			GameState.lastShotTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
			break;
		}
		case 27: {
			if (ai[10] != 0) {
				ai[24] = 0;
				ai[10] = 0;
			}
			switch (ai[24]) {
			case 0: {
				if ((ai[8] & 2) == 0 && ai[6] == 1) {
					// Action 66 is skipped while the partner is in state 11 or 13, or while this
					// unit was the last to perform 55.
					if (allyStats[18] != 11 && allyStats[18] != 13
							&& (GameState.nextBallAction != 55 || GameState.ballTarget != unit)) {
						UnitBehavior.queueAction(unit, 66);
						ai[8] |= 0x40;
					}
				} else {
					if (GameState.retreating) {
						UnitBehavior.placeInZone(unit, 2, -1, false, false, true, 0);
					} else {
						UnitBehavior.placeInZone(unit, 1, -1, true, false, true, 0);
					}
					UnitBehavior.queueAction(unit, 4);
					ai[24] = 1;
				}
				break;
			}
			case 1: {
				if (ai[2] == unitX && ai[3] == unitY) {
					if (GameState.retreating) {
						UnitBehavior.queueAction(unit, 30);
					} else if (allyStats[18] != 11 && allyStats[18] != 13
							&& (GameState.nextBallAction != 55 || GameState.ballTarget != unit)) {
						UnitBehavior.queueAction(unit, 66);
					}
					ai[8] |= 0x40;
					break;
				}
				if ((ai[8] & 1) != 0) {
					ai[8] |= 64;
					break;
				}
				if (GameState.retreating) {
					boolean isWithinRange = false;
					if (ai[1] == 7) {
						// stats[8] << 2 looks ahead four steps. For example, X 10 and speed 3 give
						// 22. The comparison flips for side 7, and once the target is within reach
						// the partner gets action 11.
						if (unitX + (stats[8] << 2) >= ai[2]) {
							isWithinRange = true;
						}
					} else if (unitX + (stats[8] << 2) <= ai[2]) {
						isWithinRange = true;
					}
					if (isWithinRange) {
						UnitBehavior.queueAction(ally, 11);
					}
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 31: {
			if (ai[24] == 0) {
				int zoneCell;
				// Picks edge cell 0 or 4 with equal odds. Only step 0 places the sprite; later
				// calls finish with 34 on arrival or keep moving with 4.
				if ((cRockTheRim.random.nextInt() & 1) == 0) {
					zoneCell = 0;
				} else {
					zoneCell = 4;
				}
				UnitBehavior.placeInZone(unit, 1, zoneCell, true, false, true, 1);
				ai[24] = (short)(ai[24] + 1);
			} else if (ai[2] == unitX && ai[3] == unitY) {
				UnitBehavior.queueAction(unit, 34);
			} else {
				UnitBehavior.queueAction(unit, 4);
			}
			break;
		}
		case 32: {
			int zoneCell;
			int zone;
			short refX;
			short refY;
			if (GameState.ballCarrier == GameState.actors[5] && GameState.ballCarrierState[18] == 1) {
				refX = GameState.ballAimX;
				refY = GameState.ballAimY;
			} else {
				refX = GameState.ballCarrierState[5];
				refY = GameState.ballCarrierState[6];
			}
			zone = -1;
			zoneCell = -1;
			int distance = -1;
			// Only |X|, capped at fieldWidth, is matched against the shapes. Each shape holds five
			// cells of (x, y, w, h), four shorts each, and cells reach leftward from x.
			int absRefX = refX < 0 ? -refX : (int) refX;
			if (absRefX > GameState.fieldWidth) {
				absRefX = GameState.fieldWidth;
			}
			for (int zoneIndex = 1; zoneIndex <= 4; ++zoneIndex) {
				short[] zoneRects = (short[]) GameState.courtZones[zoneIndex];
				for (int offset = 0; offset < 20; offset += 4) {
					// A point outside a cell keeps the nearest cell as a fallback. The first cell
					// that contains the point wins, and zoneIndex = 5 ends the outer loop.
					if (absRefX > zoneRects[offset + 0] || absRefX <= zoneRects[offset + 0] - zoneRects[offset + 2]
							|| refY < zoneRects[offset + 1] || refY >= zoneRects[offset + 1] + zoneRects[offset + 3]) {
						int dist = GameState.maxAbs(absRefX - zoneRects[offset + 0] + (zoneRects[offset + 2] >> 1),
								refY - zoneRects[offset + 1] - (zoneRects[offset + 3] >> 1));
						if (distance != -1 && dist >= distance) continue;
						distance = dist;
						zone = zoneIndex;
						zoneCell = offset >> 2;
						continue;
					}
					zoneCell = offset >> 2;
					zone = zoneIndex;
					zoneIndex = 5;
					break;
				}
			}
			boolean blocked = false;
			if (GameState.ballCarrier == GameState.actors[6] || GameState.ballCarrier == GameState.actors[7]) {
				Object hoop = GameState.ballCarrier;
				short[] hoopState = (short[]) ((Object[]) hoop)[1];
				// When units[6] or units[7] is active in state 5 and this unit stands within
				// tuning[58] in Y and on the near side within tuning[57] in X, both partners are
				// flagged and action 40 is queued.
				if (hoopState[18] == 5 && unitY > hoopState[6] - GameState.tuning[58]
						&& unitY < hoopState[6] + GameState.tuning[58]
						&& (hoop == GameState.actors[6] && unitX < hoopState[5] + GameState.tuning[57]
								|| hoop == GameState.actors[7] && unitX > hoopState[5] - GameState.tuning[57])) {
					blocked = true;
				}
			}
			if (blocked) {
				UnitBehavior.queueAction(unit, 40);
				ai[8] |= 64;
				allyAi[8] |= 64;
				break;
			}
			if (GameState.screen == 10 && GameState.menuIndex == 5) break;
			boolean updated = false;
			boolean sideways = false;
			boolean shotInFlight = GameState.ballState[18] == 1 || GameState.ballState[18] == 2;
			if (ai[9] == 32) {
				if (shotInFlight) {
					byte takenCells = 0;
					// Collects a bitmask of the cells other units hold or target in this
					// direction, skipping this unit itself.
					for (int i = 8; i < 8 + (GameState.teamSize << 1); ++i) {
						if (stats[0] == i) continue;
						Object other = GameState.actors[i];
						Object[] otherUnit = (Object[]) ((Object[]) other)[2];
						short[] otherData = (short[]) otherUnit[0];
						if (!((other == GameState.controlledActor || ai[0] != otherData[0])
								&& otherData[6] == zone
								|| other != GameState.controlledActor
								&& ai[0] == otherData[0]
								&& otherData[4] == zone))
							continue;
						short cell = 0;
						cell = ai[0] == otherData[0] ? otherData[5] : otherData[7];
						if (cell == -1) continue;
						takenCells = (byte)(takenCells | 1 << cell);
					}
					zoneCell = stats[6] > 0 ? 4 : 0;
					updated = true;
					// fall back to the opposite edge cell when the preferred one is taken
					if ((1 << zoneCell & takenCells) != 0) {
						// Swaps the preferred edge for the other one when it is taken.
						zoneCell = 0 == zoneCell ? 4 : 0;
					}
				} else {
					ai[2] = refX;
					ai[3] = refY;
				}
			} else {
				int farthestCell = zoneCell;
				int bestDistance = 0;
				// Chooses the opposing unit's cell that lies farthest from the found cell. This
				// unit takes it only when the partner is no nearer, and that cell must differ from
				// allyAi[5].
				for (int i = 8; i < 8 + (GameState.teamSize << 1); ++i) {
					Object other = GameState.actors[i];
					Object[] otherUnit = (Object[]) ((Object[]) other)[2];
					short[] otherData = (short[]) otherUnit[0];
					if (otherData[0] == ai[0]) continue;
					int deltaCell = zoneCell - otherData[7];
					if (deltaCell < 0) {
						deltaCell = -deltaCell;
					}
					if (deltaCell <= bestDistance) continue;
					bestDistance = deltaCell;
					farthestCell = otherData[7];
				}
				int deltaSelf = ai[7] - zoneCell;
				int deltaPartner = allyAi[7] - zoneCell;
				if (deltaSelf < 0) {
					deltaSelf = -deltaSelf;
				}
				if (deltaPartner < 0) {
					deltaPartner = -deltaPartner;
				}
				if (deltaSelf >= deltaPartner && allyAi[5] != farthestCell) {
					zoneCell = farthestCell;
				}
				// Steps off the partner's cell with wraparound, so 4 becomes 0.
				if (zoneCell == allyAi[5] && ++zoneCell >= 5) {
					zoneCell -= 5;
				}
				// When ai[8] bit 2 is clear, directions 1 to 3 collapse to 4, and 4 keeps
				// the current cell and mirrors the sprite.
				if ((ai[8] & 2) == 0) {
					switch (zone) {
					case 1: 
					case 2: 
					case 3: {
						zone = 4;
						break;
					}
					case 4: {
						sideways = true;
						zoneCell = ai[7];
						break;
					}
					}
				} else if (GameState.sideways && allyAi[4] == 1) {
					zone = 3;
				} else switch (zone) {
				case 1: {
					zone = 2;
					break;
				}
				case 2: {
					zone = 1;
					break;
				}
				case 3: {
					zone = 2;
					break;
				}
				case 4: {
					zone = 3;
				}
				}
				updated = true;
			}
			if (updated && (ai[4] != zone || ai[5] != zoneCell)) {
				int anchorFlags;
				// The placement mask is 2 for the middle cell, 16 for cells below it and 32 for
				// cells above. Bit 8 or 4 is then added for the side of X; for example, cell 4
				// with X > 0 gives 40.
				if (zoneCell == 2) {
					anchorFlags = 2;
				} else {
					anchorFlags = zoneCell < 2 ? 16 : 32;
				}
				if (refX > 0) {
					anchorFlags |= 8;
				} else {
					anchorFlags |= 4;
				}
				boolean flipX = refX > 0;
				if (ai[1] == 6) {
					flipX = !flipX;
				}
				if (sideways) {
					flipX = !flipX;
				}
				UnitBehavior.placeInZone(unit, zone, zoneCell, flipX, false, true, anchorFlags);
			}
			// Keeps the stored X target within ±fieldWidth, so it matches the capped X used for the
			// shape test.
			if (ai[2] > GameState.fieldWidth) {
				ai[2] =(short) GameState.fieldWidth;
			} else if (ai[2] < -GameState.fieldWidth) {
				ai[2] = (short)-GameState.fieldWidth;
			}
			ai[4] = (short) zone;
			ai[5] = (short) zoneCell;
			boolean completed = ai[2] == unitX && ai[3] == unitY;
			if (!completed) {
				UnitBehavior.queueAction(unit, 4);
			}
			break;
		}
		}
	}
}
