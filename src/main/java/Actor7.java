/**
 * Runs one frame of an actor's action state machine for actions 45 to 57, reading the actor as an
 * Object array whose slot 1 holds the short state and whose slot 2 holds the unit data (team stats
 * and body bounds). The arc actions move the actor along a parabola until it lands. Actions 49 and
 * 50 test the actor against the ball, or against a ball carrier in actions 14, 15, 25 or 26.
 * Action 56 tests the actor against opposing actors in slots 8 and up. On contact, two random
 * rolls weighted by unit stats and tuning factors choose the follow-up actions. Most other cases
 * wait for the animation's last frame (stats[3] >= stats[2] - 1) and then queue the next action.
 */
public class Actor7
{
	/**
	 * Only prints a marker; all behaviour is in the static stepState.
	 */
	public Actor7()
	{
		System.out.println("ACTOR7");
	}

	/**
	 * Any action outside 45 to 57 leaves the actor untouched. The unit's team is unitStats[0],
	 * which loadActor sets, and contact tests compare it against the other side's team.
	 */
	public static void stepState(Object[] actor)
	{
		short[] stats = (short[])actor[1];
		Object[] data = (Object[])actor[2];
		short[] unitStats = (short[])data[0];
		byte[] bounds = (byte[])data[2];
		// Only the screen 8 branches below change this score array.
		byte[] matchStats = GameState.getBoxScore(actor);
		short x = stats[5];
		short y = stats[6];
		short action = stats[18];
		int maxDistance;
		int yDistance;
		int distance;
		boolean hit;
		int rand;
		int threshold;
		int baseThreshold;
		int lift;
		switch (action)
		{
			case 45: // '-'
			case 46: // '.'
			case 47: // '/'
			case 48: // '0'
				// Parabolic arc. With stats[26]=9, stats[27]=0 and stats[28]=16, lift is
				// 8*8*16/64 = 16, so the target height is 0 at the ends of the arc and stats[28]
				// at its middle; subtracting stats[7] turns the target height into a vertical
				// step.
				lift = stats[26] - stats[27] - 1;
				lift = lift * lift * stats[28] / ((stats[26] - 1) * (stats[26] - 1));
				lift = stats[28] - lift - stats[7];
				// The step counter is advanced after the height is taken, so the next frame uses
				// the next point of the arc.
				stats[27]++;
				// stats[37] counts the frames that still carry horizontal speed stats[8]; once it
				// reaches zero the arc is purely vertical.
				if (stats[37] > 0)
				{
					UnitBehavior.moveRelative(actor, stats[8], 0, lift, 1);
					stats[37]--;
				}
				else
				{
					UnitBehavior.moveRelative(actor, 0, 0, lift, 1);
				}
				// Landing needs both the last animation frame and a height of zero or less, so an
				// arc that outlasts its animation keeps falling.
				if (stats[3] >= stats[2] - 1 && stats[7] <= 0)
				{
					if (stats[1] == 48)
					{
						UnitBehavior.setAnimation(actor, 49, 0);
					}
					else if (GameState.ballCarrier == actor)
					{
						UnitBehavior.queueAction(actor, 33);
					}
					else
					{
						UnitBehavior.queueAction(actor, 34);
						if (stats[1] == 49)
						{
							UnitBehavior.moveRelative(actor, 0, 0, 0, 1);
						}
					}
				}
				break;
			case 49: // '1'
			case 50: // '2'
				// stats[28] counts the contacts made during this action (it rises on each hit), so
				// at most two contacts are tested, and only against a carrier of the other team.
				if (stats[28] < 2 && GameState.ballCarrierState[17] == 0 && GameState.ballCarrierUnitData[0] != unitStats[0])
				{
					if (GameState.ballCarrierState[17] == 0 && GameState.ballCarrierState[20] == -1 && GameState.ballCarrierState[19] == -1)
					{
						UnitBehavior.setHidden(actor, false);
						short ownX = stats[11];
						short ownY = stats[12];
						short ownZ = stats[13];
						// The local x and y now hold the ball position rather than the actor's
						// own.
						x = GameState.ballState[5];
						y = GameState.ballState[6];
						short ballZ = GameState.ballState[7];
						hit = true;
						// The height window is asymmetric: it passes when the target z is below
						// ownZ + tuning[48] and ownZ - tuning[48] is below the target z + 5.
						if (ownZ + GameState.tuning[48] <= ballZ)
						{
							hit = false;
						}
						if (ownZ - GameState.tuning[48] >= ballZ + 5)
						{
							hit = false;
						}
						// For action 50, a passing height test skips the horizontal tests and
						// snaps the actor to two units right of the ball. Because hit stays true
						// and the first roll is bypassed for action 50, it goes straight to the
						// second roll.
						if (action == 50 && hit)
						{
							UnitBehavior.moveRelative(actor, x + 2 - ownX, y - ownY, 0, 1);
						}
						else
						{
							// The horizontal window uses tuning[46] on x and tuning[47] on y, each
							// with a five-unit margin on one side.
							if (ownX + GameState.tuning[46] <= x)
							{
								hit = false;
							}
							if (ownX - GameState.tuning[46] > x + 5)
							{
								hit = false;
							}
							if (ownY + GameState.tuning[47] <= y - 5)
							{
								hit = false;
							}
							if (ownY - GameState.tuning[47] > y + 5)
							{
								hit = false;
							}
						}
						if (hit)
						{
							stats[28]++;
							// One 16-bit draw feeds both rolls: the low 7 bits (0..127) for the
							// first, and bits 9 to 15 (rand >> 9, also 0..127) for the second.
							rand = cRockTheRim.random.nextInt() & 65535;
							// Shift binds looser than + and -, so this is (128 + unitStats[21] -
							// ballCarrierUnitData[18]) / 2. For example, unitStats[21]=40 and
							// ballCarrierUnitData[18]=20 give 74, which is then scaled by a tuning
							// factor over 64.
							threshold = 128 + unitStats[21] - GameState.ballCarrierUnitData[18] >> 1;
							// The factor is out of 64, so with threshold 74 and tuning[11] = 32
							// the threshold becomes 37, a 37-in-128 chance.
							if (GameState.controlledActor != null && (GameState.controlledActor == actor || GameState.controlledUnitData[0] == unitStats[0]))
							{
								threshold = threshold * GameState.tuning[11] >> 6;
							}
							else
							{
								threshold = threshold * GameState.tuning[10] >> 6;
							}
							if ((rand & 127) < threshold || action == 50)
							{
								threshold = unitStats[21];
								if (GameState.controlledActor != null && (GameState.controlledActor == actor || GameState.controlledUnitData[0] == unitStats[0]))
								{
									threshold = threshold * GameState.tuning[11] >> 6;
								}
								else
								{
									threshold = threshold * GameState.tuning[10] >> 6;
								}
								// The second roll compares the unit's own stat, scaled the same
								// way, against the upper bits. On success the ball holder switches
								// to this actor and the old carrier is flagged with bit 64.
								if (rand >> 9 < threshold)
								{
									if (GameState.screen == 8)
									{
										// On screen 8 the byte counter wraps past 127
										// because of the byte cast.
										short statCount = matchStats[9];
										matchStats[9] = (byte)(statCount + 1);
										GameState.addHeat(unitStats[0], 2);
										GameState.addHeat((unitStats[0] + 1) % 2, 0);
									}
									GameState.signalReferee(1, 1);
									GameState.pendingState = 5;
									UnitBehavior.queueAction(GameState.ballCarrierArray, 34);
									UnitBehavior.queueAction(actor, 33);
									GameState.ballCarrierUnitData[8] |= 64;
									GameState.playSound(14);
									GameState.flashTimer = 1000;
									UnitBehavior.setBallHolder(actor);
								}
								else
								{
									// On a failed second roll the old carrier is recorded as the
									// last handler, the ball actor is queued action 5, and both
									// actors fall back to action 34.
									GameState.lastBallHandler = GameState.ballCarrier;
									UnitBehavior.queueAction(GameState.ballActor, 5);
									UnitBehavior.queueAction(GameState.ballCarrierArray, 34);
									UnitBehavior.queueAction(actor, 34);
								}
							}
							// Any contact leaves the switch here, whether or not the first roll
							// passed, so the end-of-animation check below is skipped for that
							// frame.
							break;
						}
					}
					else if (GameState.ballCarrierState[18] == 14 || GameState.ballCarrierState[18] == 15 || GameState.ballCarrierState[18] == 25 || GameState.ballCarrierState[18] == 26)
					{
						// The x gap is measured edge to edge by subtracting both half-widths. For
						// example, carrier x 100, actor x 80 and half-widths 6 and 5 give 9, which
						// must be below tuning[55].
						maxDistance = GameState.ballCarrierState[5] - stats[5];
						yDistance = GameState.ballCarrierState[6] - stats[6];
						if (maxDistance < 0)
						{
							maxDistance = -maxDistance;
						}
						distance = maxDistance - GameState.ballCarrierBody[6] - bounds[6];
						if (yDistance < 0)
						{
							yDistance = -yDistance;
						}
						if (yDistance < GameState.tuning[56] && distance < GameState.tuning[55])
						{
							// The & 255 & 127 mask keeps 0..127, so unitStats[22] works as a chance
							// out of 128.
							rand = cRockTheRim.random.nextInt() & 255 & 127;
							if (rand < unitStats[22])
							{
								UnitBehavior.queueAction(actor, 52);
								// This break leaves the switch, since this case has no loop.
								break;
							}
						}
					}
				}
				if (stats[3] >= stats[2] - 1)
				{
					// A controlled actor on the defending side chains into action 8 while a key in
					// this mask is held; otherwise it returns to action 34.
					if ((GameState.currentKeys & 16416) != 0 && GameState.controlledActor == actor && GameState.possessionTeam != unitStats[0])
					{
						UnitBehavior.queueAction(actor, 8);
					}
					else
					{
						UnitBehavior.queueAction(actor, 34);
					}
				}
				break;
			case 51: // '3'
				if (stats[3] >= stats[2] - 1)
				{
					UnitBehavior.queueAction(actor, 52);
				}
				break;
			case 52: // '4'
				// The arc spans stats[26] steps and peaks at stats[29]. With stats[26] = 10 the
				// half length is 5, so the height is 0 at step 0, reaches stats[29] at step 4 and
				// is back to 0 at step 8. After that step the counter becomes 9 and the landing
				// test switches to action 54.
				maxDistance = stats[26] >> 1;
				yDistance = stats[29];
				distance = maxDistance - stats[27] - 1;
				distance = yDistance - distance * distance * yDistance / ((maxDistance - 1) * (maxDistance - 1));
				distance -= stats[7];
				stats[27]++;
				UnitBehavior.moveRelative(actor, 0, 0, distance, 1);
				if (stats[27] >= stats[26] - 1 && stats[7] <= 0)
				{
					UnitBehavior.queueAction(actor, 54);
				}
				break;
			case 53: // '5'
				if (stats[3] >= stats[2] - 1)
				{
					UnitBehavior.queueAction(actor, 33);
				}
				break;
			case 54: // '6'
				if (stats[7] > 0)
				{
					// The drop grows with the square of the frame index. For example, stats[3] =
					// 2, stats[10] = 30 and stats[2] = 11 give 4 * 30 / 100 = 1 unit (integer
					// division).
					UnitBehavior.moveRelative(actor, 0, 0, -(stats[3] * stats[3] * stats[10] / ((stats[2] - 1) * (stats[2] - 1))), 1);
				}
				else if (stats[3] >= stats[2] - 1)
				{
					if ((GameState.currentKeys & 1) != 0 && GameState.controlledActor == actor && GameState.possessionTeam != unitStats[0])
					{
						UnitBehavior.queueAction(actor, 8);
					}
					else
					{
						UnitBehavior.queueAction(actor, 34);
					}
				}
				break;
			case 55: // '7'
				if (stats[3] >= stats[2] - 1)
				{
					UnitBehavior.queueAction(actor, 33);
				}
				break;
			case 56: // '8'
				// The scan starts at slot 8, where loadActor places the unit actors, and stops
				// once two contacts have been counted.
				for (int slot = 8; slot < GameState.actorCount && stats[28] < 2; slot++)
				{
					if (GameState.actors[slot] == actor)
					{
						continue;
					}
					Object[] other = (Object[])GameState.actors[slot];
					short[] otherStats = (short[])other[1];
					Object[] otherData = (Object[])other[2];
					short[] otherUnitStats = (short[])otherData[0];
					byte[] otherBounds = (byte[])otherData[2];
					if (otherUnitStats[0] == unitStats[0])
					{
						continue;
					}
					// The target is tested only when its stats[19] and stats[20] are both -1
					// (createActor's starting value) and it is in one of the listed actions.
					if (otherStats[19] == -1 && otherStats[20] == -1 && (otherStats[18] == 1 || otherStats[18] == 33 || otherStats[18] == 37 || otherStats[18] == 35 || otherStats[18] == 39 || otherStats[18] == 34 || otherStats[18] == 2 || otherStats[18] == 74))
					{
						UnitBehavior.setHidden(actor, false);
						hit = true;
						// Box test on three axes, widened by the target's half-extents in
						// bounds[6..8]; a failure on any axis cancels the hit.
						if (stats[11] + GameState.tuning[49] <= otherStats[5] - otherBounds[6])
						{
							hit = false;
						}
						if (stats[11] - GameState.tuning[49] > otherStats[5] + otherBounds[6])
						{
							hit = false;
						}
						if (stats[12] + GameState.tuning[50] <= otherStats[6] - otherBounds[7])
						{
							hit = false;
						}
						if (stats[12] - GameState.tuning[50] > otherStats[6] + otherBounds[7])
						{
							hit = false;
						}
						if (stats[13] + GameState.tuning[51] <= otherStats[7])
						{
							hit = false;
						}
						if (stats[13] - GameState.tuning[51] > otherStats[7] + otherBounds[8])
						{
							hit = false;
						}
						if (hit)
						{
							stats[28]++;
							rand = cRockTheRim.random.nextInt() & 65535;
							// Strength is the average of two unit stats. With own strength 60 and
							// target strength 40, the base threshold is (128 + 60 - 40) / 2 = 74.
							int strength = unitStats[23] + unitStats[18] >> 1;
							baseThreshold = 128 + strength - (otherUnitStats[23] + otherUnitStats[18] >> 1) >> 1;
							// Unlike actions 49 and 50, this picks the tuning factor by the
							// controlled unit's team alone, not by whether this actor is the
							// controlled one.
							if (GameState.controlledActor != null && GameState.controlledUnitData[0] == unitStats[0])
							{
								threshold = baseThreshold * GameState.tuning[21] >> 6;
							}
							else
							{
								threshold = baseThreshold * GameState.tuning[20] >> 6;
							}
							// The scaling by tuning[22] applies to every target except the
							// player actor.
							if (GameState.ballCarrierArray != other)
							{
								threshold = threshold * GameState.tuning[22] >> 6;
							}
							if ((rand & 127) < threshold)
							{
								// The second roll uses half of this actor's strength, scaled by
								// the same team factor.
								threshold = strength >> 1;
								if (GameState.controlledActor != null && GameState.controlledUnitData[0] == unitStats[0])
								{
									threshold = threshold * GameState.tuning[21] >> 6;
								}
								else
								{
									threshold = threshold * GameState.tuning[20] >> 6;
								}
								// If the target holds the ball, the ball is knocked away here,
								// before and regardless of the second roll.
								if (GameState.ballCarrier == other)
								{
									GameState.lastBallHandler = other;
									UnitBehavior.queueAction(GameState.ballActor, 5);
								}
								if (rand >> 9 < threshold)
								{
									if (GameState.screen == 8)
									{
										short statCount = matchStats[11];
										matchStats[11] = (byte)(statCount + 1);
										GameState.addHeat(unitStats[0], 2);
										GameState.addHeat((unitStats[0] + 1) % 2, 0);
									}
									// The target is sent into action 46 or 45, both of which are
									// arc cases handled at the top of this method.
									UnitBehavior.queueAction(other, 46);
								}
								else
								{
									UnitBehavior.queueAction(other, 45);
								}
								// Bit 2 of this actor's stats[21] picks the target's facing, 2 or
								// 0.
								if ((stats[21] & 2) == 0)
								{
									UnitBehavior.setFacing(other, 2);
								}
								else
								{
									UnitBehavior.setFacing(other, 0);
								}
								if (GameState.controlledActor == other || actor == GameState.controlledActor)
								{
									GameState.vibrate(500);
								}
								// This break, like the one below, leaves only the slot loop, so
								// the end-of-animation check still runs this frame.
								break;
							}
						}
					}
					else if (otherStats[18] == 14 || otherStats[18] == 15 || otherStats[18] == 25 || otherStats[18] == 26)
					{
						int dx = otherStats[5] - stats[5];
						int dy = otherStats[6] - stats[6];
						int dist = (dx < 0 ? -dx : dx) - otherBounds[6] - bounds[6];
						dy = dy < 0 ? -dy : dy;
						if (dy < GameState.tuning[56] && dist < GameState.tuning[55])
						{
							rand = cRockTheRim.random.nextInt() & 255 & 127;
							if (rand < unitStats[22])
							{
								UnitBehavior.queueAction(actor, 52);
								break;
							}
						}
					}
				}
				if (stats[3] >= stats[2] - 1)
				{
					// Same chaining rule as actions 49 and 50, with a different key mask.
					if ((GameState.currentKeys & 262144) != 0 && GameState.controlledActor == actor && GameState.possessionTeam != unitStats[0])
					{
						UnitBehavior.queueAction(actor, 8);
					}
					else
					{
						UnitBehavior.queueAction(actor, 34);
					}
				}
				break;
			case 57: // '9'
				if (stats[3] >= stats[2] - 1)
				{
					UnitBehavior.queueAction(actor, 33);
				}
				break;
		}
	}
}
