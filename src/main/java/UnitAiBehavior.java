public class UnitAiBehavior {
	
	/**
	 * Runs one AI turn for a unit, dispatching on the unit type in internalUnitStats[9]. For most
	 * types internalUnitStats[24] is a per-unit step counter, so writes to it decide which branch
	 * runs on the next turn.
	 */
	public static void runTurn(Object[] unit) {
		short[] unitStats                  = (short[])unit[1];
		Object[] extendedUnitStats         = (Object[])unit[2];
		short[] internalUnitStats          = (short[])extendedUnitStats[0];
		byte[] unitScriptVariables         = (byte[])extendedUnitStats[2];
		long[] customVars                  = (long[])extendedUnitStats[3];
		Object[] allyBuff                  = UnitBehavior.findAlliedUnit(unit);
		short[] allyStats                  = (short[])allyBuff[1];
		Object[] allyExpandedStats         = (Object[])allyBuff[2];
		short[] allyInternalUnitStats      = (short[])allyExpandedStats[0];
		byte[] allyUnitScriptVariables     = (byte[])allyExpandedStats[2];
		int unitsInX, unitsInY, scriptVariable, turnTarget;

		unitsInX = unitStats[5];
		unitsInY = unitStats[6];

		// The unit's current target is the units entry indexed by internalUnitStats[1].
		Object[] target = (Object[]) GameState.shotTable[internalUnitStats[1]];
		short[] targetStats = (short[]) target[1];

		int targetDistX = targetStats[5] - unitsInX;
		int targetDistY = targetStats[6] - unitsInY;

	    switch (internalUnitStats[9]) {
	        case 8: { // Repo man.
	        	// The ball counts as held when its owner in moveData[0] matches this unit's team
	        	// in internalUnitStats[0].
	        	if (GameState.teams != null && GameState.moveData[0] == internalUnitStats[0]) {
	        		// Got the ball already.
	        		if ((GameState.currentKeys & (short) 0x4020) != 0) {
	        			UnitBehavior.queueAction(unit, 11); // Power up.
	        		}
	        	} else {
		        	// The low byte gives 0..255, so scriptVariable < 15 is roughly a 15-in-256
		        	// chance per turn.
		        	scriptVariable = cRockTheRim.random.nextInt() & 0xFF;
		        	// If sitting next to the ball for some reason
		        	if (internalUnitStats[24] == 0) {
		        		UnitBehavior.queueAction(unit, 70);
		        	} else if (scriptVariable < 15 ||
		        	  		   internalUnitStats[24] >= 15) {
		        		UnitBehavior.queueAction(unit, 11);
		        	}
		    		internalUnitStats[24]++;
	        	}
	    		break;
	        }
	        case 9: { // Taroblin.
	        	if (internalUnitStats[24] == 0) {
	        		UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
	        		internalUnitStats[24]++;
	        	}
	        	break;
	        }
	        case 10: { // Shool.
	        	if (internalUnitStats[10] != 0) {
	        		internalUnitStats[24] = 0;
	        		internalUnitStats[10] = 0;
	        	}

	        	switch (internalUnitStats[24]) {
	        		case 0: { // Pow.
    	                // The mask clears the sign bit so % 2 can't go negative, giving sprite
    	                // variant 2 or 3.
    	                turnTarget = (((cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 2) + 2);
    	                UnitBehavior.placeInZone(unit, 4, turnTarget, true, false, true, 0);
    	                UnitBehavior.queueAction(unit, 3); // Appear.
	        			internalUnitStats[24] = 1;
	        			break;
	        		}
	        		case 1: { // Idle.
	        			if ((internalUnitStats[8] & 2) == 0) {
	        				// (byte) 64 is just 64, so this sets bit 64 without touching the other
	        				// bits.
	        				internalUnitStats[8] |= (byte) 64;
	        			}
	        			break;
	        		}
                }
	            break;
	        }
	        case 12:
	        case 11: // Boy and Balloon Boy
	        case 13: { // Balloon Fighter
	    		switch (internalUnitStats[24]) {
	        		case 0: {
		            	// A Balloon Fighter with internalUnitStats[6] == 1 keeps its current
		            	// sprite and skips the appear action. It still resets the timer and moves
		            	// to step 1.
		            	if (!(internalUnitStats[9] == 13 && internalUnitStats[6] == 1)) {
			            	switch (internalUnitStats[9]) {
			            		case 11: {
			            			scriptVariable = 3;
				            		break;
			            		}
			            		case 12: {
			            			scriptVariable = 2;
			            			break;
			            		}
			            		case 13: {
			            			scriptVariable = 1;
			            			break;
			            		}
			            		default: {
			            			scriptVariable = 4;
			            		}
			            	}
		               	    UnitBehavior.placeInZone(unit, scriptVariable, internalUnitStats[7], true, false, true, 0);
		                	UnitBehavior.queueAction(unit, 3);
		            	}

	    	            // Clear timer
	    	            internalUnitStats[30] = 0;
	                
	    	            internalUnitStats[24] = 1;
	    	            break;
	        		}
	        		case 1: {
	            		boolean atPhysPlayer = ((unitsInX == internalUnitStats[2]) && (unitsInY == internalUnitStats[3]));

	            		if (unitStats[18] == 33 ||
	            		    atPhysPlayer) {
	            			// turnTarget is 0..65535. Bit 0 acts as a coin flip, and turnTarget >>
	            			// 8 is a second roll of 0..255 drawn from the same value.
	            			turnTarget = cRockTheRim.random.nextInt() & 65535;
			            	if (((turnTarget & 1) != 0) &&
			            		((internalUnitStats[8] & 16) != 0)) {
			            		UnitBehavior.queueAction(unit, 11); // Power up.
			            	} else if ((internalUnitStats[8] & 512) != 0 && GameState.effectData[6] < internalUnitStats[6] &&
			            		    ((GameState.crowdOffsets[5] > 0 && GameState.crowdOffsets[5] > unitStats[5]) ||
			            		     (GameState.crowdOffsets[5] < 0 && GameState.crowdOffsets[5] < unitStats[5]))) {
			            		if (atPhysPlayer) {
			    		           	UnitBehavior.queueAction(unit, 11); // Power up.
			            		} else { // Try and throw it
			            			UnitBehavior.queueAction(unit, 9);
			            		}
			            	} else if (((internalUnitStats[8] & 4) == 0) &&
			            			 ((internalUnitStats[8] & 4096) != 0 ||
			            			  (internalUnitStats[8] & 8192) != 0) &&
			            			 (internalUnitStats[9] != 13 ||
			            		     (turnTarget>>8) >= (internalUnitStats[20] + internalUnitStats[23])>>1)){
			            		// internalUnitStats[30] counts finished stomps (see the action 69
			            		// branch below), so a unit stomps at most twice before the timer
			            		// is cleared.
			            		if ((turnTarget>>8) < 20 && internalUnitStats[30] < 2) {
			            			UnitBehavior.queueAction(unit, 69); // Stomp
			            		} else if ((turnTarget < internalUnitStats[18] - 10) &&
			            			internalUnitStats[9] != 13){ // Attack if not a popped Balloon Fighter
			            			if (((turnTarget & 1) != 0) && (unitStats[6] < (GameState.fieldHeight>>1))) { // Random chase
				            			UnitBehavior.queueAction(unit, 72);
			            			} else {
			            				if (internalUnitStats[29] >= 10) {
		            						UnitBehavior.queueAction(unit, 9);
			            				} else {
				            				UnitBehavior.queueAction(unit, 35); // Move
			            				}
			            			}
			            		} else { // Stomp pop balloons / try to throw balloon boys
			            			if ((turnTarget & 1) != 0 && internalUnitStats[30] < 2)
			            				UnitBehavior.queueAction(unit, 69); // Stomp
			            			else
			            				UnitBehavior.queueAction(unit, 9);
			            		}
			            	} else {
			    		    	switch (internalUnitStats[9]) {
			    		    		case 11: { // Boy
			    		    			// The attack chance is [19] out of ([19] + [20]). For
			    		    			// example, 3 and 1 attack on 3 of every 4 values. The sum
			    		    			// must be nonzero, or the % throws ArithmeticException.
			    		    			if (turnTarget % (internalUnitStats[19] +
			    		    			                  internalUnitStats[20]) < internalUnitStats[19])
			    		    				UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
			    		    			else {
			    						    if (((GameState.effectData[8] & 2) == 0) && (GameState.effectData[6] == 1) &&
			    						    	((GameState.crowdOffsets[5] > 0 && GameState.crowdOffsets[5] > unitStats[5]) ||
			    						    	 (GameState.crowdOffsets[5] < 0 && GameState.crowdOffsets[5] < unitStats[5]))) {
				    						    if (atPhysPlayer)
				    						    	UnitBehavior.queueAction(unit, 11);
				    						    else
				    						    	UnitBehavior.queueAction(unit, 9);
			    						    } else {
			    						    	// The unit becomes type 2 and gets sprite 2. This
			    						    	// switch has no case 2, so after this turn this
			    						    	// method does nothing more for the unit.
			    						    	internalUnitStats[9] = 2;
				    		               	    UnitBehavior.placeInZone(unit, 2, internalUnitStats[7], true, false, true, 0);
				    		                	UnitBehavior.queueAction(unit, 3);
			    						    }
			    		    			}
			    		    			break;
			    		    		}
			    		    		case 12: { // Balloon Boy
			    		    			if (turnTarget % (internalUnitStats[19] +
			    		    			                  internalUnitStats[20]) < internalUnitStats[19])
			    		    				UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
			    		    			else {
			    						    if (((GameState.effectData[8] & 2) == 0) && (GameState.effectData[6] == 1) &&
			    						    	((GameState.crowdOffsets[5] > 0 && GameState.crowdOffsets[5] > unitStats[5]) ||
			    						    	 (GameState.crowdOffsets[5] < 0 && GameState.crowdOffsets[5] < unitStats[5]))) {
				    						    if (atPhysPlayer)
				    						    	UnitBehavior.queueAction(unit, 11);
				    						    else
				    						    	UnitBehavior.queueAction(unit, 9);
			    						    } else {
			    						    	// A Balloon Boy turns into a Balloon Fighter (type
			    						    	// 13) with sprite 1. Step stays 1, so from the next
			    						    	// turn it follows the Balloon Fighter logic above.
			    						    	internalUnitStats[9] = 13;
				    		               	    UnitBehavior.placeInZone(unit, 1, internalUnitStats[7], true, false, true, 0);
				    		                	UnitBehavior.queueAction(unit, 3);
			    						    }
			    		    			}
			    		    			break;
			    		    		}
			    		    		case 13: { // Balloon Fighter
			    		    			UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
			    		    			break;
			    		    		}
			    		    		default: {
			    		    			internalUnitStats[8] |= (byte) 64;
			    		    			break;
			    		    		}
			    		    	}
			            	}
	            		} else if (unitStats[18] == 69) {
	            			// While action 69 runs, each turn with unitStats[27] == 0 counts as
	            			// one more stomp. Once [27] passes 5, the unit queues action 33.
	            			if (unitStats[27] == 0) {
	            				internalUnitStats[30]++;
	            			} else if (unitStats[27] > 5) {
	            				UnitBehavior.queueAction(unit, 33);
	            			}
	            		}
			            break;
			        }
	            }
	            break;
	        }
	        case 16: {
	        	switch (internalUnitStats[24]) {
	        		case 0: {
	        			// This check does not return, so action 9 can be queued here and then
	        			// another action below in the same turn.
	        			if (internalUnitStats[26] > 50) {
	        				UnitBehavior.queueAction(unit, 9);
	        			}
	        			if ((internalUnitStats[8] & 16) != 0) {
	        				UnitBehavior.queueAction(unit, 11); // Power up.
	        			} else if ((GameState.effectData[8] & 4) != 0 && GameState.effectData[6] < internalUnitStats[6]) {
	        				UnitBehavior.queueAction(unit, 9);
	        			} else if ((cRockTheRim.random.nextInt() & 1) != 0 && unitStats[6] < (GameState.fieldHeight>>1)) {
	        				UnitBehavior.queueAction(unit, 72);
	        			} else if (internalUnitStats[29] < 10 &&
	        			           ((internalUnitStats[8] & 2) == 0 || internalUnitStats[6] != 1)) {
	        				if ((cRockTheRim.random.nextInt() & 1) == 0 && (internalUnitStats[8] & 2) == 0) {
	        					UnitBehavior.queueAction(unit, 19);
	        				} else {
	        					UnitBehavior.queueAction(unit, 35); // Move
	        				}
	        			} else {
	        				UnitBehavior.queueAction(unit, 9);
	        			}
	        			// Bit 64 is set and step 1 is entered on every turn that runs step 0,
	        			// whichever action was chosen.
	        			internalUnitStats[8] |= (byte) 64;
	        			internalUnitStats[24] = 1;
	        			break;
	        		}
	        		case 1: {
	        			// Each non-negative value of internalUnitStats[10] buys one more pass
	        			// through step 0. Once it goes negative, the unit stays in step 1.
	        			if (internalUnitStats[10] >= 0) {
	        				internalUnitStats[10]--;
	        				internalUnitStats[24] = 0;
	        			}
	        			break;
	        		}
	        	}
	        	break;
	        }
	        case 17: { // Toon Link.
	        	// This stage branch breaks out of the case before the timer reset below, so
	        	// internalUnitStats[10] is never cleared here.
	        	if (GameState.menuIndex == 7) { // Along For The Ride
	        		switch (internalUnitStats[24]) {
		        		case 0: {
		        			// On this stage the target is always units[10], replacing the target
		        			// picked at the top.
		        			target = (Object[])GameState.shotTable[10];
		        			targetStats = (short[]) target[1];
		        			if ((cRockTheRim.random.nextInt() & 1) == 0){
		        				scriptVariable = 23 + 10;
		        			} else {
		        				scriptVariable = 23;
		        			}
		        			if (targetStats[5] > unitsInX){
		            			// The goal lands 23 or 33 units on the unit's own side of the
		            			// target. For example, a target at x=100 with the unit to its left
		            			// gives a goal of 77 or 67.
		            			internalUnitStats[2] = (short)(targetStats[5] - scriptVariable);
	            			} else {
	            				internalUnitStats[2] = (short)(targetStats[5] + scriptVariable);
	            			}
		                    internalUnitStats[3] = targetStats[6];
		                    internalUnitStats[24] += 1;
		                    break;
		                }
		        		default: {
		        			if ((unitsInX != internalUnitStats[2] || unitsInY != internalUnitStats[3]) &&
		        			    internalUnitStats[2] <= GameState.fieldWidth) {
		        				UnitBehavior.queueAction(unit, 3);
		        			} else { // On screen (or out of it)
		        				internalUnitStats[8] |= (byte) 64;
		        			}
		        			break;
		        		}
		        	}
	        		break;
	        	}

	        	// Update timer
	        	if (internalUnitStats[10] != 0) {
	        		internalUnitStats[10] = 0;
	        		internalUnitStats[24]= 0;
	        	}

	        	switch (internalUnitStats[24]) {
	        		case 0: {
		        		if (GameState.menuIndex == 5) { // 2nd level
		        			turnTarget = 3;
		        		} else {
		        			// Gives sprite variant 1..3. Stage 5 always uses 3.
		        			turnTarget = (((cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 3) + 1);
		        		}
    	                UnitBehavior.placeInZone(unit, turnTarget, -4, true, false, true, 1);
    	                internalUnitStats[24]++;
    	                break;
		            }
	        		default: {
	        			// The unit finishes only when bit 2 is clear and [4],[5] equal [6],[7].
	        			// Otherwise it keeps queueing action 3.
	        			if ((internalUnitStats[8] & 2) == 0 &&
		        			internalUnitStats[4] == internalUnitStats[6] &&
		        			internalUnitStats[5] == internalUnitStats[7]) {
		        			internalUnitStats[8] |= (byte) 64;
		        		} else {
		        			UnitBehavior.queueAction(unit, 3);
		        		}
		        		break;
		        	}
	            }
	            break;
	        }
	        case 18: // Spike Top
	        case 19: { // Bowser
	        	if (internalUnitStats[24] == 0) {
	        		UnitBehavior.queueAction(unit, 33); // Flip (valuable "wake up" distraction for combat)
	        		// Sets a countdown of 2..10 turns. The else branch below counts it down to 1,
	        		// and from then on the unit acts every turn.
	        		internalUnitStats[24] = (short)(2 + ((cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 9));
	        	} else if (internalUnitStats[24] == 1) {
	        		// Sprites 108 and 109 mean a hammer is still in flight, so no action is taken
	        		// this turn.
	        		if (unitStats[1] == 108 || unitStats[1] == 109){ // Hammer
	            		// Wait for it to hit ground
	            	} else {
	            		if (internalUnitStats[9] == 18) {
	            			UnitBehavior.queueAction(unit, 11); // Power up
	            		} else {
	            			UnitBehavior.queueAction(unit, 35); // Move
	            			internalUnitStats[8] |= (byte) 64;
	            		}
	            	}
	        	} else {
	        		internalUnitStats[24]--;
	        	}
	            break;
	        }
	        case 20: { // Drive and shoot
	        	if (internalUnitStats[24] == 0) {
	        		// The goal is a central spot of the zone nearest the basket (group 1, slots 1..3).
	        		UnitBehavior.placeInZone(unit, 1, -4, true, false, true, 0);
	        		internalUnitStats[24] = 1;
	        	} else if (unitsInX != internalUnitStats[2] || unitsInY != internalUnitStats[3]) {
	        		UnitBehavior.queueAction(unit, 3);
	        	} else {
	        		UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
	        		internalUnitStats[8] |= (byte) 64;
	        	}
	        	break;
	        }
	        case 21: { // Indoor plant
	        	if ((internalUnitStats[8] & 4096) != 0) {
	        		UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
	        	}
	        	break;
	        }
	        case 22: { // Unagi
	        	if (internalUnitStats[24] == 0) {
	        		UnitBehavior.queueAction(unit, 69);
	        		internalUnitStats[24] = 1;
	                
	        	} else if (!(unitStats[27] < GameState.phaseData[99]) || !(GameState.animation == unit)) {
	       			internalUnitStats[8] |= (byte) 64;
	       			internalUnitStats[24] = 2;
	        	}
	    		break;
	        }
	        case 23: { // Zora guy.
	        	switch (internalUnitStats[24]) {
	        		case 0: {
	        			// unitStats[27] counts turns since the reset, and [26] = 6 is the
	        			// threshold used below.
	        			unitStats[27] = 0;
	        			unitStats[26] = 6;
	        			internalUnitStats[24] = 1;
	                    break;
	        		}
	        		case 1: {
	        			boolean canShoot = false;
	        			if ((internalUnitStats[8] & 2) == 0 && internalUnitStats[6] != 4) {
	        				int theirFirstEntry = 8;
	        				// Opposing units are taken to start at index 8, or at 10 when this
	        				// unit is on team currentPlayer. Each block holds teamCount entries.
	        				if (internalUnitStats[0] == GameState.currentPlayer)
	        					theirFirstEntry = 10;
	        				for (int i = 0; i < GameState.teamCount; i++) {
	        					Object[] theirUnit = (Object[]) GameState.shotTable[theirFirstEntry + i];
	        					short[] theirStats = (short[])theirUnit[1];
	        					// The unit may shoot as soon as any opponent is in state 51, 52 or
	        					// 54.
	        					if (theirStats[18] == 51 || theirStats[18] == 52 || theirStats[18] == 54) {
	        						canShoot = true;
	        						break;
	        					}
	        				}
	        			}
	        			if (canShoot) {
	            			UnitBehavior.selectShotAction(unit, internalUnitStats, internalUnitStats[9]);
		               	} else {
		               		if (unitStats[27] >= unitStats[26])
		               			UnitBehavior.queueAction(unit, 11); // Power up if it's been a while since we got a bullet.
		               	}
		               	// The counter advances every turn in step 1, whether or not an action was
		               	// queued.
		               	unitStats[27]++;
		               	break;
	        		}
	        	}
	        	break;
	        }
	    }
	}
}
