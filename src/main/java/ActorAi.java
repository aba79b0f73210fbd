/**
 * Picks and runs each actor's next action. chooseAction runs only when bit 64 of unitStats[8] is
 * set. It clears that bit and rebuilds the static 40-entry GameState.actionWeights table through
 * one branch chosen by game phase: player intro, loose ball, carrying the ball, teammate in
 * possession, check ball pending, or defending. It then draws a weighted random action into
 * unitStats[9]. executeAction acts on the action stored in unitStats[9] for actions 1 to 7,
 * queueing UnitBehavior steps. When such an action is done, it sets bit 64 again so the next
 * chooseAction call picks anew.
 */
public class ActorAi {

	/**
	 * Sets up no state; it only prints a marker line to standard output.
	 */
	public ActorAi() {

		System.out.println("ACTOR2");
	}

	/**
	 * Expects actor[1] to be a short[] whose [0] is the actor's slot and whose [5]/[6] are x/y.
	 * actor[2] must be an Object[] holding the unit's short stats at [0] and bytes at [2]. The
	 * ally returned by UnitBehavior.findAlliedUnit must have the same layout, because many rules
	 * split roles by comparing the two actors.
	 */
	public static void chooseAction(Object actor[] ) {
		short[] actorData = (short[]) actor[1];
		Object[] unit = (Object[]) actor[2];
		short[] unitStats = (short[]) unit[0];
		byte[] unitBytes = (byte[]) unit[2];
		Object[] other = UnitBehavior.findAlliedUnit(actor);
		short[] otherData = (short[]) other[1];
		Object[] otherUnit = (Object[]) other[2];
		short[] otherUnitStats = (short[]) otherUnit[0];
		byte[] otherBytes = (byte[]) otherUnit[2];

		short x = actorData[5];
		short actorY = actorData[6];
		short[] targetData;

		Object[] target = (Object[]) GameState.actors[unitStats[1]];

		targetData = (short[]) target[1];

		int n;



		// Bit 64 of unitStats[8] is the request to choose a new action. Without it, or while
		// action 22 is running with unitStats[24] other than 2, the current action is kept and
		// nothing changes.
		if ((unitStats[8] & 64) == 0) {

		} else if (unitStats[9] == 22 && unitStats[24] != 2) {

		} else {

			int totalWeight;

			int handled = 0;
			int chosenAction = 0;

			// -65 is ~64, so this clears only the request bit. The choice is then made once per
			// request, until executeAction or another actor's choice sets the bit again.
			unitStats[8] &= -65;

			// rebuild the weights of all 40 possible actions
			for(n = 0; n < 40; ++n) {
				// actionWeights is a static table shared by every actor, so weights left by the
				// previous call must be cleared before this actor's weights are added.
				GameState.actionWeights[ n ] = 0;
			}

			if(GameState.playerIntroActive) {
				if(GameState.introIndex == 8 + (GameState.teamSize <<1)) {

					GameState.actionWeights[7] = GameState.actionWeights[7] + 10;
				} else if(GameState.ballCarrier == actor && GameState.introIndex == 8 + GameState.teamSize && actorData[0] < 8 + GameState.teamSize) {

					// This is reached when the actor carries the ball from the first side (slot
					// below 8 + teamSize) and introIndex has just reached the second side's first
					// slot.
					GameState.actionWeights[5] = GameState.actionWeights[5] + 10;

				} else if(GameState.ballCarrierState[17] != 1 || GameState.ballCarrierState[18] == 3 || GameState.ballCarrierState[18] == 4) {
					// An actor still in action 4 whose slot is the active intro slot is marked -1.
					// The test below then sends it to the slot-specific choices instead of action
					// 6.
					if(unitStats[9] == 4 && actorData[0] == GameState.introIndex) {
						unitStats[9] = -1;
					}

					// Inside this branch unitStats[9] can never be 0, so the inner test always
					// goes to action 6.
					if(unitStats[9] != -1 && unitStats[9] != 0 && unitStats[9] != 6) {
						if(unitStats[9] == 0) {
							GameState.actionWeights[0] = GameState.actionWeights[0] + 10;
						} else {

							GameState.actionWeights[6] = GameState.actionWeights[6] + 10;
						}
					} else if(actorData[0] == GameState.introIndex) {
						if(GameState.ballCarrier == actor && actor != GameState.shooter) {
							// The two stat ladders add up independently. With unitStats[19]=70 and
							// unitStats[20]=100, the weights are 1=5, 2=10 and 3=20, so action 3
							// is drawn with chance 20/35.
							if(unitStats[19] >= 96) {
								GameState.actionWeights[1] = GameState.actionWeights[1] + 10;
								GameState.actionWeights[2] = GameState.actionWeights[2] + 15;
							} else if(unitStats[19] >= 64) {
								GameState.actionWeights[1] = GameState.actionWeights[1] + 5;
								GameState.actionWeights[2] = GameState.actionWeights[2] + 10;
							} else if(unitStats[19] >= 32) {
								GameState.actionWeights[2] = GameState.actionWeights[2] + 5;
							} else {
								GameState.actionWeights[2] = GameState.actionWeights[2] + 5;
							}

							if(unitStats[20] >= 96) {
								GameState.actionWeights[3] = GameState.actionWeights[3] + 20;
							} else if(unitStats[20] >= 64) {
								GameState.actionWeights[3] = GameState.actionWeights[3] + 15;
							} else if(unitStats[20] >= 32) {
								GameState.actionWeights[3] = GameState.actionWeights[3] + 10;
							} else {
								GameState.actionWeights[3] = GameState.actionWeights[3] + 5;
							}
						} else if(GameState.introIndex == 8 + GameState.teamSize) {

							GameState.actionWeights[6] = GameState.actionWeights[6] + 10;
						} else {

							GameState.actionWeights[27] = GameState.actionWeights[27] + 10;
						}
					} else if(unitStats[9] == 0) {
						GameState.actionWeights[0] = GameState.actionWeights[0] + 10;
					} else {

						GameState.actionWeights[6] = GameState.actionWeights[6] + 10;
					}
				} else {

					// whether the actor is on the same side as the active slot
					boolean sameSide = false;
					// sameSide stays false when the actor's action is 0, or is -1 on a slot other
					// than introIndex. Such actors fall to action 6 or action 0 below.
					if(unitStats[9] != 0 && (unitStats[9] != -1 || actorData[0] == GameState.introIndex)) {
						if(GameState.introIndex < 8 + GameState.teamSize) {
							sameSide = actorData[0] <= 8 + GameState.teamSize - 1;
						} else {
							sameSide = actorData[0] > 8 + GameState.teamSize - 1;
						}
					}

					if(sameSide) {
						GameState.actionWeights[4] = GameState.actionWeights[4] + 10;
					} else if(unitStats[9] != 0 && unitStats[9] != -1) {
						GameState.actionWeights[6] = GameState.actionWeights[6] + 10;
					} else {
						GameState.actionWeights[0] = GameState.actionWeights[0] + 10;
					}
				}
			} else if(GameState.possessionTeam == -1) {
				// With no team in possession on screen 10, action 34 goes to every actor except
				// the ball target. The exceptions are menu steps 3, 4, 8, 9 and 10, and slot 8 at
				// step 5; those fall through to the role split below.
				if(GameState.screen == 10 && GameState.menuIndex != 8 && GameState.menuIndex != 9 && GameState.menuIndex != 10 && GameState.menuIndex != 3 && GameState.menuIndex != 4 && (GameState.menuIndex != 5 || actorData[0] != 8) && actor != GameState.ballTarget) {
					GameState.actionWeights[34] = GameState.actionWeights[34] + 10;
				} else {

					// A value of 1 gives this actor action 32 and 0 gives it action 33. The rules
					// below aim for the actor and its ally to end up in different roles.
					int takesFirst;

					if(GameState.screen == 10) {
						takesFirst = 1;
					} else if(actor == GameState.ballTarget) {
						takesFirst = 1;
						if(otherUnitStats[9] == 32) {
							// The ally is asked to choose again, so it does not keep action 32
							// alongside the ball target.
							otherUnitStats[8] |= 64;
						}
					} else if(otherData[19] != 40 && otherData[19] != 52 && otherData[7] <= 0) {

						// This is reached only when the ally's otherData[19] is neither 40 nor 52
						// and its otherData[7] is at most 0; otherwise the actor takes the first
						// role outright. An actor already in 32, or an ally already in 33, keeps
						// the actor first. An actor in 33, or an ally in 32, keeps it second.
						if(unitStats[9] != 32 && otherUnitStats[9] != 33) {

							if(unitStats[9] != 33 && otherUnitStats[9] != 32) {

								short aimX;
								short aimY;
								// The aim point is the stored ball aim when actors[5] carries the
								// ball in state 1; otherwise it is the carrier's position.
								if((GameState.ballCarrier == GameState.actors[5]) && (GameState.ballCarrierState[18] == 1)) {
									aimX = GameState.ballAimX;
									aimY = GameState.ballAimY;
								} else {
									aimX = GameState.ballCarrierState[5];
									aimY = GameState.ballCarrierState[6];
								}

								if(GameState.ballState[18] != 1 && GameState.ballState[18] != 2) {
									// Both distances use GameState.maxAbs on the coordinate
									// differences, and a tie (<=) goes to the actor.
									takesFirst = GameState.maxAbs(x - aimX, actorY - aimY) <= GameState.maxAbs(otherData[5] - aimX, otherData[6] - aimY) ? 1 : 0;
								} else {
									boolean reconsider = false;

									int zoneX;
									// The zone tables are indexed by absolute x, clamped to
									// fieldWidth, so both halves of the court share one table.
									if(aimX < 0) {
										zoneX = -aimX;
									} else {
										zoneX = aimX;
									}

									if(zoneX > GameState.fieldWidth) {
										zoneX = GameState.fieldWidth;
									}

									// -1 marks "no zone yet" for both values, so the first
									// rectangle checked always becomes the nearest.
									int nearestZone = -1;
									int bestDistance = -1;
									int zone = 1;

									// find the zone holding the aim point, else the nearest one
									while(zone <= 4) {
										// Each of courtZones[1..4] holds five rectangles of four
										// shorts: [0] right edge x, [1] top y, [2] width, [3]
										// height. A rectangle covers x in (r0-r2, r0] and y in
										// [r1, r1+r3). With {100, 0, 40, 50}, the point (70, 10)
										// is inside because 60 < 70 <= 100 and 0 <= 10 < 50.
										short[] zoneRect = (short[]) GameState.courtZones[zone];

										int offset = 0;
										while(offset < 20) {
											if(zoneX <= zoneRect[offset + 0] && zoneX > zoneRect[offset + 0] - zoneRect[offset + 2] && aimY >= zoneRect[offset + 1] && aimY < zoneRect[offset + 1] + zoneRect[offset + 3]) {
												nearestZone = zone;

												// Setting zone to 5 plus the break ends both loops.
												// The first rectangle that contains the point wins,
												// even over a nearer center found earlier.
												zone = 5;
												break;
											}

											// This measures from the rectangle's center, (r0 -
											// r2/2, r1 + r3/2). Only a strictly smaller distance
											// replaces the best one, so ties keep the earlier
											// zone.
											int zoneDistance = GameState.maxAbs(zoneX - zoneRect[offset + 0] + (zoneRect[offset + 2] >> 1), aimY - zoneRect[offset + 1] - (zoneRect[offset + 3] >> 1));
											if(bestDistance == -1 || zoneDistance < bestDistance) {
												bestDistance = zoneDistance;
												nearestZone = zone;
											}

											offset += 4;
										}

										++zone;
									}

									// The roles are weighed again when the ally's unitStats[4] is
									// not the aim's zone, or when the ally stands on the opposite
									// x half from the aim. Otherwise the actor takes the second
									// role.
									if(otherUnitStats[4] != nearestZone || aimX < 0 && otherData[5] > 0 || aimX > 0 && otherData[5] < 0) {
										reconsider = true;
									}

									if(reconsider) {
										// When the two stand on opposite x halves, the one on the
										// aim's half is first; for example, aimX=5, x=3 and ally
										// x=-2 gives 1. When both are on the same half, the rank
										// unitStats[6] decides. A value of 0 counts as
										// non-negative when aimX >= 0 and as non-positive when
										// aimX < 0.
										if(aimX >= 0) {
											if(x >= 0) {
												if(otherData[5] >= 0) {
													// Between allies on the aim's side, a tie on
													// unitStats[6] is settled by unitStats[22], with
													// the actor winning a draw.
													takesFirst = unitStats[6] == otherUnitStats[6] ? unitStats[22] >= otherUnitStats[22] ? 1 : 0 :
														unitStats[6] < otherUnitStats[6] ? 1 : 0;
												} else {
													takesFirst = 1;
												}
											} else if(otherData[5] <= 0) {
												// On the negative half the higher unitStats[6] wins,
												// mirroring the lower-wins rule on the non-negative
												// half.
												takesFirst = unitStats[6] == otherUnitStats[6] ? unitStats[22] >= otherUnitStats[22] ? 1 : 0 :
													unitStats[6] > otherUnitStats[6] ? 1 : 0;
											} else {
												takesFirst = 0;
											}
										} else if(x <= 0) {
											if(otherData[5] <= 0) {
												takesFirst = unitStats[6] == otherUnitStats[6] ? unitStats[22] >= otherUnitStats[22] ? 1 : 0 :
													unitStats[6] > otherUnitStats[6] ? 1 : 0;
											} else {
												takesFirst = 1;
											}
										} else if(otherData[5] >= 0) {
											takesFirst = unitStats[6] == otherUnitStats[6] ? unitStats[22] >= otherUnitStats[22] ? 1 : 0 :
												unitStats[6] < otherUnitStats[6] ? 1 : 0;
										} else {
											takesFirst = 0;
										}
									} else {
										takesFirst = 0;
									}
								}
							} else {
								takesFirst = 0;
							}
						} else {
							takesFirst = 1;
						}
					} else {
						takesFirst = 1;
					}

					if(takesFirst == 1) {

						GameState.actionWeights[32] = GameState.actionWeights[32] + 10;
					} else {

						GameState.actionWeights[33] = GameState.actionWeights[33] + 10;
					}
				}
			} else if(GameState.possessionTeam == unitStats[0] && GameState.ballCarrier == actor) {
				// This branch is for the ball carrier whose team holds possession. On screen 10
				// the menu step can settle the action; setting handled to 1 skips the general
				// carrier rules below.
				if(GameState.screen == 10) {
					int followUp = 0;
					// A step with no case here, such as 0, leaves both handled and followUp at 0,
					// so the general rules apply.
					switch(GameState.menuIndex) {
					case 1:
						followUp = 1;
						break;

					case 2:

						GameState.actionWeights[18] = GameState.actionWeights[18] + 10;
						handled = 1;
						break;

					case 3:
					case 4:
					case 8:
					case 9:
					case 10:
						// Action 17 is chosen when flag 2 is set, or when unitStats[7] is 0 or 4,
						// or when unitStats[6] is 4. Otherwise the step number selects action 20
						// or 21.
						if((unitStats[8] & 2) != 0 || unitStats[7] == 0 || unitStats[7] == 4 || unitStats[6] == 4) {

							GameState.actionWeights[17] = GameState.actionWeights[17] + 10;
						} else if(GameState.menuIndex == 3 || GameState.menuIndex == 8 || GameState.menuIndex == 10) {

							GameState.actionWeights[20] = GameState.actionWeights[20] + 10;
						} else {

							GameState.actionWeights[21] = GameState.actionWeights[21] + 10;
						}

						handled = 1;
						break;

					case 5:

						if(actorData[0] == 8) {

							GameState.actionWeights[18] = GameState.actionWeights[18] + 10;
						} else {
							followUp = 1;
						}

						handled = 1;
						break;

					case 6:
						if(actorData[0] == 8) {

							GameState.actionWeights[20] = GameState.actionWeights[20] + 10;
						} else {

							GameState.actionWeights[18] = GameState.actionWeights[18] + 10;
						}

						handled = 1;
						break;

					case 7:
						if(unitStats[9] != 17) {

							GameState.actionWeights[17] = GameState.actionWeights[17] + 10;
						} else {

							GameState.actionWeights[19] = GameState.actionWeights[19] + 10;
						}

						handled = 1;
						break;
					}

					// An actor already in action 17 moves on to action 9. Otherwise it takes
					// action 17 one time in four (low two random bits zero), or always at step 5.
					// When step 1 misses the roll, handled stays 0 and the general rules run.
					if(followUp != 0) {
						if(unitStats[9] == 17) {

							GameState.actionWeights[9] = GameState.actionWeights[9] + 10;
							handled = 1;
						} else if((cRockTheRim.random.nextInt() & 3) == 0 || GameState.menuIndex == 5) {

							GameState.actionWeights[17] = GameState.actionWeights[17] + 10;
							handled = 1;
						}
					}
				}

				// The first matching rule wins. A pending check ball gives action 8.
				// actorData[18]==74 gives action 23 at weight 35. The smaller of shotClockLeft and
				// gameClockLeft being at most 2000 gives action 9. Flag 1 gives action 16 and flag
				// 2 gives action 10; only after all of these does the shot mix below apply.
				if(handled == 0) {
					if(GameState.checkBallPending) {

						GameState.actionWeights[8] = GameState.actionWeights[8] + 10;
					} else if(actorData[18] == 74) {

						GameState.actionWeights[23] = GameState.actionWeights[23] + 35;
					} else if((GameState.shotClockLeft < GameState.gameClockLeft ? GameState.shotClockLeft : GameState.gameClockLeft) <= 2000L) {

						GameState.actionWeights[9] = GameState.actionWeights[9] + 10;
					} else if((unitStats[8] & 1) != 0) {

						GameState.actionWeights[16] = GameState.actionWeights[16] + 10;
					} else if((unitStats[8] & 2) != 0) {

						GameState.actionWeights[10] = GameState.actionWeights[10] + 10;
					} else {
						// For rank 4, action 22 gets tuning[98] unless it is already running.
						// Actions 11, 12 and 13 get 5 to 20 each from stats 18, 19 and 20. With
						// 40, 100 and 10, the weights are 11=10, 12=20 and 13=5.
						if(unitStats[6] == 4) {
							if(unitStats[9] != 22) {

								GameState.actionWeights[22] = GameState.actionWeights[22] + GameState.tuning[98];
							}

							if(unitStats[18] >= 96) {

								GameState.actionWeights[11] = GameState.actionWeights[11] + 20;
							} else if(unitStats[18] >= 64) {

								GameState.actionWeights[11] = GameState.actionWeights[11] + 15;
							} else if(unitStats[18] >= 32) {

								GameState.actionWeights[11] = GameState.actionWeights[11] + 10;
							} else {

								GameState.actionWeights[11] = GameState.actionWeights[11] + 5;
							}

							if(unitStats[19] >= 96) {

								GameState.actionWeights[12] = GameState.actionWeights[12] + 20;
							} else if(unitStats[19] >= 64) {

								GameState.actionWeights[12] = GameState.actionWeights[12] + 15;
							} else if(unitStats[19] >= 32) {

								GameState.actionWeights[12] = GameState.actionWeights[12] + 10;
							} else {

								GameState.actionWeights[12] = GameState.actionWeights[12] + 5;
							}

							if(unitStats[20] >= 96) {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 20;
							} else if(unitStats[20] >= 64) {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 15;
							} else if(unitStats[20] >= 32) {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 10;
							} else {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 5;
							}
						} else if((unitStats[8] & 4) == 0) {
							if(unitStats[6] == 3) {

								GameState.actionWeights[11] = GameState.actionWeights[11] + 10;
							} else if(unitStats[6] == 2) {

								GameState.actionWeights[12] = GameState.actionWeights[12] + 10;
							} else {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 10;
							}
						} else {
							if(unitStats[6] == 3) {

								GameState.actionWeights[12] = GameState.actionWeights[12] + 20;

								if(unitStats[19] >= 96) {

									GameState.actionWeights[11] = GameState.actionWeights[11] + 2;
								}
							} else if(unitStats[6] == 2) {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 20;

								if(unitStats[19] >= 96) {

									GameState.actionWeights[12] = GameState.actionWeights[12] + 2;
								}
							} else {

								GameState.actionWeights[13] = GameState.actionWeights[13] + 10;
							}
						}

						// On screen 10 this adds 10 to each of 11 to 13 on top of whichever
						// sub-branch ran, which evens the draw out.
						if(GameState.screen == 10) {

							GameState.actionWeights[11] = GameState.actionWeights[11] + 10;

							GameState.actionWeights[12] = GameState.actionWeights[12] + 10;

							GameState.actionWeights[13] = GameState.actionWeights[13] + 10;
						}
					}
				}
			} else if(GameState.possessionTeam == unitStats[0]) {
				// This branch covers a teammate of the carrier. On screen 10, slot 8 takes actions
				// 30 or 31 by menu step, other slots take 27 or 30, and the general rules are
				// skipped.
				if(GameState.screen == 10) {

					if(GameState.menuIndex == 6) {
						if(actorData[0] == 8 ) {

							GameState.actionWeights[30] = GameState.actionWeights[30] + 10;
						} else {

							GameState.actionWeights[27] = GameState.actionWeights[27] + 10;
						}
					} else if(GameState.menuIndex == 5) {
						if(actorData[0] == 8) {

							GameState.actionWeights[31] = GameState.actionWeights[31] + 10;
						} else {

							GameState.actionWeights[30] = GameState.actionWeights[30] + 10;
						}
					} else {

						GameState.actionWeights[30] = GameState.actionWeights[30] + 10;
					}

					handled = 1;
				}

				if(handled == 0) {
					// The first of these matches wins: a pending check ball, flag 2 and flag 32.
					// Otherwise action 26 always gets 35, and action 27 competes only while the
					// ally's otherData[18] is not 30, 31, 66 or 67 and its otherData[7] is at most
					// 0.
					if(GameState.checkBallPending) {

						GameState.actionWeights[24] = GameState.actionWeights[24] + 10;
					} else if((unitStats[8] & 2) != 0) {

						GameState.actionWeights[25] = GameState.actionWeights[25] + 10;
					} else if((unitStats[8] & 32) != 0) {

						GameState.actionWeights[27] = GameState.actionWeights[27] + 10;
					} else {
						if(otherData[18] != 30 && otherData[18] != 66 && otherData[18] != 67 && otherData[18] != 31 && otherData[7] <= 0) {
							if(unitStats[6] == 1) {

								GameState.actionWeights[27] = GameState.actionWeights[27] + 10;
							} else if(unitStats[6] == 2) {

								GameState.actionWeights[27] = GameState.actionWeights[27] + 5;
							}

							// With unitStats[6]=1 and unitStats[20]=100, action 27 reaches 25
							// against 35 for action 26, so it is drawn with chance 25/60.
							if(unitStats[20] >= 96) {

								GameState.actionWeights[27] = GameState.actionWeights[27] + 15;
							} else if(unitStats[20] >= 64) {

								GameState.actionWeights[27] = GameState.actionWeights[27] + 10;
							} else {

								GameState.actionWeights[27] = 2;
							}
						}

						GameState.actionWeights[26] = GameState.actionWeights[26] + 35;
					}
				}
			} else if(GameState.checkBallPending) {

				// This is reached when the opposing team holds possession and a check ball is
				// pending.
				GameState.actionWeights[35] = GameState.actionWeights[35] + 10;
			} else {

				// This branch is for defending. Screen 10 maps menu step 7 to action 36, steps 8
				// to 10 to action 37, and other steps to action 38. Otherwise an actor keeps its
				// current 38 or 39, or takes whichever of the two the ally does not hold.
				if(GameState.screen == 10) {

					if(GameState.menuIndex == 7) {

						GameState.actionWeights[36] = GameState.actionWeights[36] + 10;
					} else if(GameState.menuIndex != 8 && GameState.menuIndex != 10 && GameState.menuIndex != 9) {

						GameState.actionWeights[38] = GameState.actionWeights[38] + 10;
					} else {

						GameState.actionWeights[37] = GameState.actionWeights[37] + 10;
					}
				} else if(unitStats[9] == 38) {

					GameState.actionWeights[38] = GameState.actionWeights[38] + 10;
				} else if(unitStats[9] == 39) {

					GameState.actionWeights[39] = GameState.actionWeights[39] + 10;
				} else if(otherUnitStats[9] == 38) {

					GameState.actionWeights[39] = GameState.actionWeights[39] + 10;
				} else if(otherUnitStats[9] == 39) {

					GameState.actionWeights[38] = GameState.actionWeights[38] + 10;
				} else {
					int opponentIndex;
					// The two opposing actors are read from actors[opponentIndex] and
					// actors[opponentIndex + 1].
					if(unitStats[0] == GameState.cpuTeam) {

						opponentIndex = 8;
					} else {

						opponentIndex = 10;
					}

					Object[] firstOpponent = (Object[]) GameState.actors[opponentIndex];
					short[] firstOpponentData = (short[]) firstOpponent[1];
					Object[] firstOpponentUnit = (Object[]) firstOpponent[2];
					short[] firstOpponentUnitStats = (short[]) firstOpponentUnit[0];
					byte[] firstOpponentBytes = (byte[]) firstOpponentUnit[2];

					Object[] secondOpponent = (Object[]) GameState.actors[opponentIndex + 1];
					short[] secondOpponentData = (short[]) secondOpponent[1];
					Object[] secondOpponentUnit = (Object[]) secondOpponent[2];
					short[] secondOpponentUnitStats = (short[]) secondOpponentUnit[0];
					byte[] secondOpponentBytes = (byte[]) secondOpponentUnit[2];

					int firstRanksHigher = firstOpponentUnitStats[23] > secondOpponentUnitStats[23] ? 1 : 0;

					int firstJumpsHigher = firstOpponentBytes[10] > secondOpponentBytes[10] ? 1 : 0;

					// Each test favours action 38 when the actor pairs with the first opponent by
					// matching order against its ally, and action 39 when it pairs with the
					// second. Equal values fall to the else side, so a tie counts as "not higher".
					if(unitStats[23] > otherUnitStats[23]) {
						if(firstRanksHigher == 1) {

							GameState.actionWeights[38] = GameState.actionWeights[38] + 5;
						} else {

							GameState.actionWeights[39] = GameState.actionWeights[39] + 5;
						}
					} else if(firstRanksHigher == 1) {

						GameState.actionWeights[39] = GameState.actionWeights[39] + 5;
					} else {

						GameState.actionWeights[38] = GameState.actionWeights[38] + 5;
					}

					if(unitBytes[10] > otherBytes[10]) {
						if(firstJumpsHigher == 1) {

							GameState.actionWeights[38] = GameState.actionWeights[38] + 5;
						} else {

							GameState.actionWeights[39] = GameState.actionWeights[39] + 5;
						}
					} else if(firstJumpsHigher == 1) {

						GameState.actionWeights[39] = GameState.actionWeights[39] + 5;
					} else {

						GameState.actionWeights[38] = GameState.actionWeights[38] + 5;
					}

					// Only x distances are compared; y plays no part in the pairing.
					int actorGap = firstOpponentData[5] - x;
					int partnerGap = firstOpponentData[5] - otherData[5];

					if(actorGap < 0) {
						actorGap = -actorGap;
					}

					if(partnerGap < 0) {
						partnerGap = -partnerGap;
					}

					// Weights can reach 40 in total. For example, 5 to action 39 from rank, 5 to
					// 38 from bytes, 15 to 38 as the actor is nearer the first opponent, and 15 to
					// 38 as the ally is nearer the second give 38=35 and 39=5.
					if(actorGap < partnerGap) {

						GameState.actionWeights[38] = GameState.actionWeights[38] + 15;
					} else {

						GameState.actionWeights[39] = GameState.actionWeights[39] + 15;
					}

					int secondActorGap = secondOpponentData[5] - x;

					int secondPartnerGap = secondOpponentData[5] - otherData[5];

					if(secondActorGap < 0) {
						secondActorGap = -secondActorGap;
					}

					if(secondPartnerGap < 0) {
						secondPartnerGap = -secondPartnerGap;
					}

					if(secondActorGap < secondPartnerGap) {

						GameState.actionWeights[39] = GameState.actionWeights[39] + 15;
					} else {

						GameState.actionWeights[38] = GameState.actionWeights[38] + 15;
					}
				}
			}

			// The total of all 40 weights sets the range of the draw below.
			totalWeight = 0;

			for(n = 0; n < 40; ++n) {
				totalWeight += GameState.actionWeights[n];
			}

			// pick an action at random, weighted by actionWeights
			if(totalWeight > 0) {

				// Masking to 16 bits keeps the roll non-negative, and the modulo maps it to
				// 0..totalWeight-1. With 38=35 and 39=5, rolls 0 to 34 pick 38 and rolls 35 to 39
				// pick 39. If the total were zero, no draw is made and action 0 stays chosen.
				int roll = (cRockTheRim.random.nextInt() & 65535) % totalWeight;
				int cumulative = 0;

				// The loop stops at the first index whose running sum exceeds the roll, so an
				// action with weight 0 can never be picked.
				for(chosenAction = 0; chosenAction < 40; ++chosenAction) {
					cumulative += GameState.actionWeights[chosenAction];

					if(roll < cumulative) {
						break;
					}
				}
			}

			// A new action resets its frame counter (unitStats[10]) and its step counter
			// (unitStats[24]), which executeAction reads as zero on the first frame. Choosing the
			// same action again only advances the frame counter.
			if(chosenAction != unitStats[9]) {
				unitStats[9] = (short) chosenAction;
				unitStats[10] = 0;
				unitStats[24] = 0;
			} else {
				unitStats[10] = (short) (unitStats[10] + 1);
			}

		}

		return;

	}

	/**
	 * Dispatches on the action in unitStats[9]. Only actions 1 to 7 do anything here. Actions 1 to
	 * 4 and 7 end by setting bit 64 of unitStats[8], which makes chooseAction pick again; until
	 * then they queue a UnitBehavior step each call.
	 */
	public static void executeAction(Object actor[]) {
		short[] actorData = (short[]) actor[1];
		Object[] unit = (Object[]) actor[2];
		short[] unitStats = (short[]) unit[0];
		Object[] other = UnitBehavior.findAlliedUnit(actor);
		Object[] otherUnit = (Object[]) other[2];

		short x = actorData[5];
		short actorY = actorData[6];
		short[] targetData;

		Object[] target = (Object[]) GameState.actors[unitStats[1]];

		targetData = (short[]) target[1];



		switch(unitStats[9]) {


		case 1: case 2: case 3:
			// The placement runs only on the first frame of the action (unitStats[24] == 0);
			// afterwards the counter stops it from running again.
			if(unitStats[24] == 0) {

				int zone;
				// Action 1 uses zone 3, action 2 uses zone 2 and action 3 uses zone 1.
				switch(unitStats[9]) {
				case 1:

					zone = 3;

					break;
				case 2:

					zone = 2;

					break;

				default:

					zone = 1;

					break;
				}

				UnitBehavior.placeInZone(actor, zone, -4, false, true, true, 0);
				unitStats[24] = (short) (unitStats[24] + 1);
			}

			// The action counts as finished only when the actor stands exactly on the target point
			// in unitStats[2..3]; until then it keeps moving toward it.
			if(unitStats[2] == x && unitStats[3] == actorY) {

				// On arrival the shot type is reset and a shot action is picked for the current
				// action. The request bit then hands control back to chooseAction.
				GameState.resetShotType();

				UnitBehavior.selectShotAction(actor, unitStats, unitStats[9]);
				unitStats[8] |= 64;

			} else {

				// The movement step is queued again on every call until the actor arrives.
				UnitBehavior.queueAction(actor, 3);

			}

			break;
		case 4:

			// The target is refreshed from the ball's position on each call. The action also ends
			// once the ball carrier is no longer the ball actor.
			unitStats[2] = GameState.ballState[5];
			unitStats[3] = GameState.ballState[6];
			if((GameState.ballCarrier != GameState.ballActor) || (unitStats[2] == x && unitStats[3] == actorY)) {

				unitStats[8] |= 64;

			} else {

				UnitBehavior.queueAction(actor, 4);

			}

			break;
		case 5:

			// Action 12 is queued once. This method never sets bit 64 for action 5, so the action
			// lasts until another change requests a new choice.
			if(unitStats[24] == 0) {

				UnitBehavior.queueAction(actor, 12);
				unitStats[24] = (short) (unitStats[24] + 1);
			}

			break;
		case 6:

			if(unitStats[24] == 0) {
				// The carrier queues step 33 and any other actor queues step 34; either one is
				// queued only once.
				if(actor == GameState.ballCarrier) {

					UnitBehavior.queueAction(actor, 33);

				} else {

					UnitBehavior.queueAction(actor, 34);

				}

				unitStats[24] = (short) (unitStats[24] + 1);
			}

			break;
		case 7:

			// This works like action 4, but the target in unitStats[2..3] is not refreshed here,
			// so it stays whatever was stored earlier.
			if(unitStats[2] == x && unitStats[3] == actorY) {

				unitStats[8] |= 64;

			} else {

				UnitBehavior.queueAction(actor, 4);

			}

			break;
		}
		return;

	}

}
