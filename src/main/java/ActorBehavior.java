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
		Object[] motion = (Object[]) unit[2];
		short[] motionData = (short[]) motion[0];
		byte[] motionFlags = (byte[]) motion[2];
		long[] motionTimes = (long[]) motion[3];
		Object[] partnerUnit = UnitBehavior.findAlliedUnit(unit);
		short[] partnerStats = (short[]) partnerUnit[1];
		Object[] partnerMotion = (Object[]) partnerUnit[2];
		short[] partnerData = (short[]) partnerMotion[0];
		byte[] partnerFlags = (byte[]) partnerMotion[2];
		short unitX = stats[5];
		short unitY = stats[6];
		short[] targetStats = (short[]) ((Object[]) GameState.shotTable[motionData[1]])[1];
		int offsetX = targetStats[5] - unitX;
		int offsetY = targetStats[6] - unitY;
		switch (motionData[9]) {
		case 25: {
			if (motionData[10] != 0) {
				motionData[24] = 0;
				motionData[10] = 0;
			}
			switch (motionData[24]) {
			case 0: {
				int angleGiven = 0;
				int variance;
				// The target cell is two away from moveData[5], on the side given by the unit's Y
				// relative to animOffsets[6]. If that falls outside 0..4, it moves to the other side,
				// and X is pinned when the new cell differs from motionData[7].
				if (unitY < GameState.animOffsets[6]) {
					variance = GameState.moveData[5] - 2;
					if (variance < 0) {
						variance = GameState.moveData[5] + 2;
						if (variance != motionData[7]) {
							angleGiven = 1;
						}
					}
				} else {
					variance = GameState.moveData[5] + 2;
					if (variance >= 5) {
						variance = GameState.moveData[5] - 2;
						if (variance != motionData[7]) {
							angleGiven = 1;
						}
					}
				}
				UnitBehavior.placeInZone(unit, 4, variance, true, false, true, 0);
				if (angleGiven != 0) {
					motionData[2] = unitX;
				}
				UnitBehavior.queueAction(unit, 4);
				motionData[24] = 1;
				break;
			}
			case 1: {
				int deltaX;
				// Step 1 ends when the sprite reaches (motionData[2], motionData[3]) or when
				// moveData[5] is within one cell of motionData[5]. Both exits send the machine back
				// to step 0.
				if ((motionData[8] & 2) == 0 && motionData[6] == 4) {
					motionData[8] |= 64;
				} else if (unitX == motionData[2] && unitY == motionData[3]) {
					motionData[24] = 0;
				} else if ((deltaX = motionData[5] - GameState.moveData[5]) > -2 && deltaX < 2) {
					motionData[24] = 0;
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 26: {
			if (motionData[2] == unitX && motionData[3] == unitY && stats[18] != 34) {
				UnitBehavior.queueAction(unit, 34);
				motionData[8] |= 64;
			}
			boolean withinRange = false;
			if (GameState.animOffsets[5] >= 0 && unitX < 0 || GameState.animOffsets[5] > 0 && unitX <= 0) {
				withinRange = true;
			}
			short direction;
			// After more than 2500 ms without a shot, a random direction 1..3 is picked. A value
			// of 0 leaves the case without moving, and lastShotTime stays unchanged.
			if (System.currentTimeMillis() + SplashCanvas.timeOffset - GameState.lastShotTime > 2500L
					&& GameState.lastShotTime != 0L) {
				short candidate = (short)((cRockTheRim.random.nextInt() & 0xFF) % 4);
				if (candidate > 0 && candidate < 5) {
					direction = candidate;
				} else {
					break;
				}
			} else {
				switch (GameState.moveData[6]) {
				case 2: {
					direction = 3;
					break;
				}
				case 3: {
					direction = 1;
					break;
				}
				case 4: {
					int lane = 3;
					direction = 1;
					break;
				}
				default: {
					direction = 3;
				}
				}
			}
			// These animOffsets[18] states and playerStats[18] == 1 force direction 1.
			if (GameState.animOffsets[18] == 14 || GameState.animOffsets[18] == 15 || GameState.animOffsets[18] == 16
					|| GameState.animOffsets[18] == 17 || GameState.animOffsets[18] == 18
					|| GameState.playerStats[18] == 1) {
				direction = 1;
			}
			int position;
			// For direction 1, a nearestZone result of 0 becomes 1 and 4 becomes 3, which keeps the
			// sprite off the edge cells.
			if ((position = GameState.nearestZone(false, (short[]) GameState.players[direction], GameState.animOffsets[5],
					GameState.animOffsets[6])) == 0) {
				if (direction == 1) {
					position = 1;
				}
			} else if (direction == 1 && position == 4) {
				position = 3;
			}
			// Nothing happens if the direction or the cell already matches, so only a real move
			// resets the shot timer.
			if (motionData[6] == direction || motionData[7] == position) {
				break;
			}
			UnitBehavior.placeInZone(unit, direction, position, true, false, true, 0);
			UnitBehavior.queueAction(unit, 4);
			GameState.lastShotTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
			break;
		}
		case 27: {
			if (motionData[10] != 0) {
				motionData[24] = 0;
				motionData[10] = 0;
			}
			switch (motionData[24]) {
			case 0: {
				if ((motionData[8] & 2) == 0 && motionData[6] == 1) {
					// Action 66 is skipped while the partner is in state 11 or 13, or while this
					// unit was the last to perform 55.
					if (partnerStats[18] != 11 && partnerStats[18] != 13
							&& (GameState.nextBallAction != 55 || GameState.saveData != unit)) {
						UnitBehavior.queueAction(unit, 66);
						motionData[8] |= 0x40;
					}
				} else {
					if (GameState.retreating) {
						UnitBehavior.placeInZone(unit, 2, -1, false, false, true, 0);
					} else {
						UnitBehavior.placeInZone(unit, 1, -1, true, false, true, 0);
					}
					UnitBehavior.queueAction(unit, 4);
					motionData[24] = 1;
				}
				break;
			}
			case 1: {
				if (motionData[2] == unitX && motionData[3] == unitY) {
					if (GameState.retreating) {
						UnitBehavior.queueAction(unit, 30);
					} else if (partnerStats[18] != 11 && partnerStats[18] != 13
							&& (GameState.nextBallAction != 55 || GameState.saveData != unit)) {
						UnitBehavior.queueAction(unit, 66);
					}
					motionData[8] |= 0x40;
					break;
				}
				if ((motionData[8] & 1) != 0) {
					motionData[8] |= 64;
					break;
				}
				if (GameState.retreating) {
					boolean isWithinRange = false;
					if (motionData[1] == 7) {
						// stats[8] << 2 looks ahead four steps. For example, X 10 and speed 3 give
						// 22. The comparison flips for side 7, and once the target is within reach
						// the partner gets action 11.
						if (unitX + (stats[8] << 2) >= motionData[2]) {
							isWithinRange = true;
						}
					} else if (unitX + (stats[8] << 2) <= motionData[2]) {
						isWithinRange = true;
					}
					if (isWithinRange) {
						UnitBehavior.queueAction(partnerUnit, 11);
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
			if (motionData[24] == 0) {
				int position;
				// Picks edge cell 0 or 4 with equal odds. Only step 0 places the sprite; later
				// calls finish with 34 on arrival or keep moving with 4.
				if ((cRockTheRim.random.nextInt() & 1) == 0) {
					position = 0;
				} else {
					position = 4;
				}
				UnitBehavior.placeInZone(unit, 1, position, true, false, true, 1);
				motionData[24] = (short)(motionData[24] + 1);
			} else if (motionData[2] == unitX && motionData[3] == unitY) {
				UnitBehavior.queueAction(unit, 34);
			} else {
				UnitBehavior.queueAction(unit, 4);
			}
			break;
		}
		case 32: {
			int position;
			int direction;
			short refX;
			short refY;
			if (GameState.animation == GameState.shotTable[5] && GameState.animOffsets[18] == 1) {
				refX = GameState.homeScore;
				refY = GameState.awayScore;
			} else {
				refX = GameState.animOffsets[5];
				refY = GameState.animOffsets[6];
			}
			direction = -1;
			position = -1;
			int distance = -1;
			// Only |X|, capped at fieldWidth, is matched against the shapes. Each shape holds five
			// cells of (x, y, w, h), four shorts each, and cells reach leftward from x.
			int absRefX = refX < 0 ? -refX : (int) refX;
			if (absRefX > GameState.fieldWidth) {
				absRefX = GameState.fieldWidth;
			}
			for (int dir = 1; dir <= 4; ++dir) {
				short[] shape = (short[]) GameState.players[dir];
				for (int cell = 0; cell < 20; cell += 4) {
					// A point outside a cell keeps the nearest cell as a fallback. The first cell
					// that contains the point wins, and dir = 5 ends the outer loop.
					if (absRefX > shape[cell + 0] || absRefX <= shape[cell + 0] - shape[cell + 2]
							|| refY < shape[cell + 1] || refY >= shape[cell + 1] + shape[cell + 3]) {
						int dist = GameState.maxAbs(absRefX - shape[cell + 0] + (shape[cell + 2] >> 1),
								refY - shape[cell + 1] - (shape[cell + 3] >> 1));
						if (distance != -1 && dist >= distance) continue;
						distance = dist;
						direction = dir;
						position = cell >> 2;
						continue;
					}
					position = cell >> 2;
					direction = dir;
					dir = 5;
					break;
				}
			}
			boolean blocked = false;
			if (GameState.animation == GameState.shotTable[6] || GameState.animation == GameState.shotTable[7]) {
				Object partner = GameState.animation;
				short[] pshape = (short[]) ((Object[]) partner)[1];
				// When units[6] or units[7] is active in state 5 and this unit stands within
				// phaseData[58] in Y and on the near side within phaseData[57] in X, both partners are
				// flagged and action 40 is queued.
				if (pshape[18] == 5 && unitY > pshape[6] - GameState.phaseData[58]
						&& unitY < pshape[6] + GameState.phaseData[58]
						&& (partner == GameState.shotTable[6] && unitX < pshape[5] + GameState.phaseData[57]
								|| partner == GameState.shotTable[7] && unitX > pshape[5] - GameState.phaseData[57])) {
					blocked = true;
				}
			}
			if (blocked) {
				UnitBehavior.queueAction(unit, 40);
				motionData[8] |= 64;
				partnerData[8] |= 64;
				break;
			}
			if (GameState.screen == 10 && GameState.menuIndex == 5) break;
			boolean updated = false;
			boolean sideways = false;
			boolean hero = GameState.playerStats[18] == 1 || GameState.playerStats[18] == 2;
			if (motionData[9] == 32) {
				if (hero) {
					byte side = 0;
					// Collects a bitmask of the cells other units hold or target in this
					// direction, skipping this unit itself.
					for (int i = 8; i < 8 + (GameState.teamCount << 1); ++i) {
						if (stats[0] == i) continue;
						Object other = GameState.shotTable[i];
						Object[] otherMotion = (Object[]) ((Object[]) other)[2];
						short[] otherData = (short[]) otherMotion[0];
						if (!((other == GameState.currentShot || motionData[0] != otherData[0])
								&& otherData[6] == direction
								|| other != GameState.currentShot
								&& motionData[0] == otherData[0]
								&& otherData[4] == direction))
							continue;
						short cell = 0;
						cell = motionData[0] == otherData[0] ? otherData[5] : otherData[7];
						if (cell == -1) continue;
						side = (byte)(side | 1 << cell);
					}
					position = stats[6] > 0 ? 4 : 0;
					updated = true;
					// fall back to the opposite edge cell when the preferred one is taken
					if ((1 << position & side) != 0) {
						// Swaps the preferred edge for the other one when it is taken.
						position = 0 == position ? 4 : 0;
					}
				} else {
					motionData[2] = refX;
					motionData[3] = refY;
				}
			} else {
				int prefered = position;
				int bestDistance = 0;
				// Chooses the opposing unit's cell that lies farthest from the found cell. This
				// unit takes it only when the partner is no nearer, and that cell must differ from
				// partnerData[5].
				for (int i = 8; i < 8 + (GameState.teamCount << 1); ++i) {
					Object other = GameState.shotTable[i];
					Object[] otherMotion = (Object[]) ((Object[]) other)[2];
					short[] otherData = (short[]) otherMotion[0];
					if (otherData[0] == motionData[0]) continue;
					int deltaCell = position - otherData[7];
					if (deltaCell < 0) {
						deltaCell = -deltaCell;
					}
					if (deltaCell <= bestDistance) continue;
					bestDistance = deltaCell;
					prefered = otherData[7];
				}
				int deltaSelf = motionData[7] - position;
				int deltaPartner = partnerData[7] - position;
				if (deltaSelf < 0) {
					deltaSelf = -deltaSelf;
				}
				if (deltaPartner < 0) {
					deltaPartner = -deltaPartner;
				}
				if (deltaSelf >= deltaPartner && partnerData[5] != prefered) {
					position = prefered;
				}
				// Steps off the partner's cell with wraparound, so 4 becomes 0.
				if (position == partnerData[5] && ++position >= 5) {
					position -= 5;
				}
				// When motionData[8] bit 2 is clear, directions 1 to 3 collapse to 4, and 4 keeps
				// the current cell and mirrors the sprite.
				if ((motionData[8] & 2) == 0) {
					switch (direction) {
					case 1: 
					case 2: 
					case 3: {
						direction = 4;
						break;
					}
					case 4: {
						sideways = true;
						position = motionData[7];
						break;
					}
					}
				} else if (GameState.sideways && partnerData[4] == 1) {
					direction = 3;
				} else switch (direction) {
				case 1: {
					direction = 2;
					break;
				}
				case 2: {
					direction = 1;
					break;
				}
				case 3: {
					direction = 2;
					break;
				}
				case 4: {
					direction = 3;
				}
				}
				updated = true;
			}
			if (updated && (motionData[4] != direction || motionData[5] != position)) {
				int positioning;
				// The placement mask is 2 for the middle cell, 16 for cells below it and 32 for
				// cells above. Bit 8 or 4 is then added for the side of X; for example, cell 4
				// with X > 0 gives 40.
				if (position == 2) {
					positioning = 2;
				} else {
					positioning = position < 2 ? 16 : 32;
				}
				if (refX > 0) {
					positioning |= 8;
				} else {
					positioning |= 4;
				}
				boolean flipX = refX > 0;
				if (motionData[1] == 6) {
					flipX = !flipX;
				}
				if (sideways) {
					flipX = !flipX;
				}
				UnitBehavior.placeInZone(unit, direction, position, flipX, false, true, positioning);
			}
			// Keeps the stored X target within ±fieldWidth, so it matches the capped X used for the
			// shape test.
			if (motionData[2] > GameState.fieldWidth) {
				motionData[2] =(short) GameState.fieldWidth;
			} else if (motionData[2] < -GameState.fieldWidth) {
				motionData[2] = (short)-GameState.fieldWidth;
			}
			motionData[4] = (short) direction;
			motionData[5] = (short) position;
			boolean completed = motionData[2] == unitX && motionData[3] == unitY;
			if (!completed) {
				UnitBehavior.queueAction(unit, 4);
			}
			break;
		}
		}
	}
}
