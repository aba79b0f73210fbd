public class UnitAiBehavior {
	
	/**
	 * Runs one AI turn for a unit, dispatching on the unit type in internalUnitStats[9]. For most
	 * types internalUnitStats[24] is a per-unit step counter, so writes to it decide which branch
	 * runs on the next turn.
	 */
	public static void runTurn(Object[] unit) {
		short[] stats                  = (short[])unit[1];
		Object[] data         = (Object[])unit[2];
		short[] ai          = (short[])data[0];
		Object[] ally                  = UnitBehavior.findAlliedUnit(unit);
		Object[] allyData         = (Object[])ally[2];
		int x, y, choice, pick;

		x = stats[5];
		y = stats[6];

		// The unit's current target is the units entry indexed by ai[1].
		Object[] target = (Object[]) GameState.actors[ai[1]];
		short[] targetStats = (short[]) target[1];


	    switch (ai[9]) {
	        case 8: { // Repo man.
	        	// The ball counts as held when its owner in ballCarrierUnitData[0] matches this unit's team
	        	// in ai[0].
	        	if (GameState.ballActor != null && GameState.ballCarrierUnitData[0] == ai[0]) {
	        		// Got the ball already.
	        		if ((GameState.currentKeys & (short) 0x4020) != 0) {
	        			UnitBehavior.queueAction(unit, 11); // Power up.
	        		}
	        	} else {
		        	// The low byte gives 0..255, so choice < 15 is roughly a 15-in-256
		        	// chance per turn.
		        	choice = cRockTheRim.random.nextInt() & 0xFF;
		        	// If sitting next to the ball for some reason
		        	if (ai[24] == 0) {
		        		UnitBehavior.queueAction(unit, 70);
		        	} else if (choice < 15 ||
		        	  		   ai[24] >= 15) {
		        		UnitBehavior.queueAction(unit, 11);
		        	}
		    		ai[24]++;
	        	}
	    		break;
	        }
	        case 9: { // Taroblin.
	        	if (ai[24] == 0) {
	        		UnitBehavior.selectShotAction(unit, ai, ai[9]);
	        		ai[24]++;
	        	}
	        	break;
	        }
	        case 10: { // Shool.
	        	if (ai[10] != 0) {
	        		ai[24] = 0;
	        		ai[10] = 0;
	        	}

	        	switch (ai[24]) {
	        		case 0: { // Pow.
    	                // The mask clears the sign bit so % 2 can't go negative, giving sprite
    	                // variant 2 or 3.
    	                pick = (((cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 2) + 2);
    	                UnitBehavior.placeInZone(unit, 4, pick, true, false, true, 0);
    	                UnitBehavior.queueAction(unit, 3); // Appear.
	        			ai[24] = 1;
	        			break;
	        		}
	        		case 1: { // Idle.
	        			if ((ai[8] & 2) == 0) {
	        				// (byte) 64 is just 64, so this sets bit 64 without touching the other
	        				// bits.
	        				ai[8] |= (byte) 64;
	        			}
	        			break;
	        		}
                }
	            break;
	        }
	        case 12:
	        case 11: // Boy and Balloon Boy
	        case 13: { // Balloon Fighter
	    		switch (ai[24]) {
	        		case 0: {
		            	// A Balloon Fighter with ai[6] == 1 keeps its current
		            	// sprite and skips the appear action. It still resets the timer and moves
		            	// to step 1.
		            	if (!(ai[9] == 13 && ai[6] == 1)) {
			            	switch (ai[9]) {
			            		case 11: {
			            			choice = 3;
				            		break;
			            		}
			            		case 12: {
			            			choice = 2;
			            			break;
			            		}
			            		case 13: {
			            			choice = 1;
			            			break;
			            		}
			            		default: {
			            			choice = 4;
			            		}
			            	}
		               	    UnitBehavior.placeInZone(unit, choice, ai[7], true, false, true, 0);
		                	UnitBehavior.queueAction(unit, 3);
		            	}

	    	            // Clear timer
	    	            ai[30] = 0;
	                
	    	            ai[24] = 1;
	    	            break;
	        		}
	        		case 1: {
	            		boolean atGoal = ((x == ai[2]) && (y == ai[3]));

	            		if (stats[18] == 33 ||
	            		    atGoal) {
	            			// pick is 0..65535. Bit 0 acts as a coin flip, and pick >>
	            			// 8 is a second roll of 0..255 drawn from the same value.
	            			pick = cRockTheRim.random.nextInt() & 65535;
			            	if (((pick & 1) != 0) &&
			            		((ai[8] & 16) != 0)) {
			            		UnitBehavior.queueAction(unit, 11); // Power up.
			            	} else if ((ai[8] & 512) != 0 && GameState.carrierPartnerUnitData[6] < ai[6] &&
			            		    ((GameState.carrierPartnerState[5] > 0 && GameState.carrierPartnerState[5] > stats[5]) ||
			            		     (GameState.carrierPartnerState[5] < 0 && GameState.carrierPartnerState[5] < stats[5]))) {
			            		if (atGoal) {
			    		           	UnitBehavior.queueAction(unit, 11); // Power up.
			            		} else { // Try and throw it
			            			UnitBehavior.queueAction(unit, 9);
			            		}
			            	} else if (((ai[8] & 4) == 0) &&
			            			 ((ai[8] & 4096) != 0 ||
			            			  (ai[8] & 8192) != 0) &&
			            			 (ai[9] != 13 ||
			            		     (pick>>8) >= (ai[20] + ai[23])>>1)){
			            		// ai[30] counts finished stomps (see the action 69
			            		// branch below), so a unit stomps at most twice before the timer
			            		// is cleared.
			            		if ((pick>>8) < 20 && ai[30] < 2) {
			            			UnitBehavior.queueAction(unit, 69); // Stomp
			            		} else if ((pick < ai[18] - 10) &&
			            			ai[9] != 13){ // Attack if not a popped Balloon Fighter
			            			if (((pick & 1) != 0) && (stats[6] < (GameState.fieldHeight>>1))) { // Random chase
				            			UnitBehavior.queueAction(unit, 72);
			            			} else {
			            				if (ai[29] >= 10) {
		            						UnitBehavior.queueAction(unit, 9);
			            				} else {
				            				UnitBehavior.queueAction(unit, 35); // Move
			            				}
			            			}
			            		} else { // Stomp pop balloons / try to throw balloon boys
			            			if ((pick & 1) != 0 && ai[30] < 2)
			            				UnitBehavior.queueAction(unit, 69); // Stomp
			            			else
			            				UnitBehavior.queueAction(unit, 9);
			            		}
			            	} else {
			    		    	switch (ai[9]) {
			    		    		case 11: { // Boy
			    		    			// The attack chance is [19] out of ([19] + [20]). For
			    		    			// example, 3 and 1 attack on 3 of every 4 values. The sum
			    		    			// must be nonzero, or the % throws ArithmeticException.
			    		    			if (pick % (ai[19] +
			    		    			                  ai[20]) < ai[19])
			    		    				UnitBehavior.selectShotAction(unit, ai, ai[9]);
			    		    			else {
			    						    if (((GameState.carrierPartnerUnitData[8] & 2) == 0) && (GameState.carrierPartnerUnitData[6] == 1) &&
			    						    	((GameState.carrierPartnerState[5] > 0 && GameState.carrierPartnerState[5] > stats[5]) ||
			    						    	 (GameState.carrierPartnerState[5] < 0 && GameState.carrierPartnerState[5] < stats[5]))) {
				    						    if (atGoal)
				    						    	UnitBehavior.queueAction(unit, 11);
				    						    else
				    						    	UnitBehavior.queueAction(unit, 9);
			    						    } else {
			    						    	// The unit becomes type 2 and gets sprite 2. This
			    						    	// switch has no case 2, so after this turn this
			    						    	// method does nothing more for the unit.
			    						    	ai[9] = 2;
				    		               	    UnitBehavior.placeInZone(unit, 2, ai[7], true, false, true, 0);
				    		                	UnitBehavior.queueAction(unit, 3);
			    						    }
			    		    			}
			    		    			break;
			    		    		}
			    		    		case 12: { // Balloon Boy
			    		    			if (pick % (ai[19] +
			    		    			                  ai[20]) < ai[19])
			    		    				UnitBehavior.selectShotAction(unit, ai, ai[9]);
			    		    			else {
			    						    if (((GameState.carrierPartnerUnitData[8] & 2) == 0) && (GameState.carrierPartnerUnitData[6] == 1) &&
			    						    	((GameState.carrierPartnerState[5] > 0 && GameState.carrierPartnerState[5] > stats[5]) ||
			    						    	 (GameState.carrierPartnerState[5] < 0 && GameState.carrierPartnerState[5] < stats[5]))) {
				    						    if (atGoal)
				    						    	UnitBehavior.queueAction(unit, 11);
				    						    else
				    						    	UnitBehavior.queueAction(unit, 9);
			    						    } else {
			    						    	// A Balloon Boy turns into a Balloon Fighter (type
			    						    	// 13) with sprite 1. Step stays 1, so from the next
			    						    	// turn it follows the Balloon Fighter logic above.
			    						    	ai[9] = 13;
				    		               	    UnitBehavior.placeInZone(unit, 1, ai[7], true, false, true, 0);
				    		                	UnitBehavior.queueAction(unit, 3);
			    						    }
			    		    			}
			    		    			break;
			    		    		}
			    		    		case 13: { // Balloon Fighter
			    		    			UnitBehavior.selectShotAction(unit, ai, ai[9]);
			    		    			break;
			    		    		}
			    		    		default: {
			    		    			ai[8] |= (byte) 64;
			    		    			break;
			    		    		}
			    		    	}
			            	}
	            		} else if (stats[18] == 69) {
	            			// While action 69 runs, each turn with stats[27] == 0 counts as
	            			// one more stomp. Once [27] passes 5, the unit queues action 33.
	            			if (stats[27] == 0) {
	            				ai[30]++;
	            			} else if (stats[27] > 5) {
	            				UnitBehavior.queueAction(unit, 33);
	            			}
	            		}
			            break;
			        }
	            }
	            break;
	        }
	        case 16: {
	        	switch (ai[24]) {
	        		case 0: {
	        			// This check does not return, so action 9 can be queued here and then
	        			// another action below in the same turn.
	        			if (ai[26] > 50) {
	        				UnitBehavior.queueAction(unit, 9);
	        			}
	        			if ((ai[8] & 16) != 0) {
	        				UnitBehavior.queueAction(unit, 11); // Power up.
	        			} else if ((GameState.carrierPartnerUnitData[8] & 4) != 0 && GameState.carrierPartnerUnitData[6] < ai[6]) {
	        				UnitBehavior.queueAction(unit, 9);
	        			} else if ((cRockTheRim.random.nextInt() & 1) != 0 && stats[6] < (GameState.fieldHeight>>1)) {
	        				UnitBehavior.queueAction(unit, 72);
	        			} else if (ai[29] < 10 &&
	        			           ((ai[8] & 2) == 0 || ai[6] != 1)) {
	        				if ((cRockTheRim.random.nextInt() & 1) == 0 && (ai[8] & 2) == 0) {
	        					UnitBehavior.queueAction(unit, 19);
	        				} else {
	        					UnitBehavior.queueAction(unit, 35); // Move
	        				}
	        			} else {
	        				UnitBehavior.queueAction(unit, 9);
	        			}
	        			// Bit 64 is set and step 1 is entered on every turn that runs step 0,
	        			// whichever action was chosen.
	        			ai[8] |= (byte) 64;
	        			ai[24] = 1;
	        			break;
	        		}
	        		case 1: {
	        			// Each non-negative value of ai[10] buys one more pass
	        			// through step 0. Once it goes negative, the unit stays in step 1.
	        			if (ai[10] >= 0) {
	        				ai[10]--;
	        				ai[24] = 0;
	        			}
	        			break;
	        		}
	        	}
	        	break;
	        }
	        case 17: { // Toon Link.
	        	// This stage branch breaks out of the case before the timer reset below, so
	        	// ai[10] is never cleared here.
	        	if (GameState.menuIndex == 7) { // Along For The Ride
	        		switch (ai[24]) {
		        		case 0: {
		        			// On this stage the target is always units[10], replacing the target
		        			// picked at the top.
		        			target = (Object[])GameState.actors[10];
		        			targetStats = (short[]) target[1];
		        			if ((cRockTheRim.random.nextInt() & 1) == 0){
		        				choice = 23 + 10;
		        			} else {
		        				choice = 23;
		        			}
		        			if (targetStats[5] > x){
		            			// The goal lands 23 or 33 units on the unit's own side of the
		            			// target. For example, a target at x=100 with the unit to its left
		            			// gives a goal of 77 or 67.
		            			ai[2] = (short)(targetStats[5] - choice);
	            			} else {
	            				ai[2] = (short)(targetStats[5] + choice);
	            			}
		                    ai[3] = targetStats[6];
		                    ai[24] += 1;
		                    break;
		                }
		        		default: {
		        			if ((x != ai[2] || y != ai[3]) &&
		        			    ai[2] <= GameState.fieldWidth) {
		        				UnitBehavior.queueAction(unit, 3);
		        			} else { // On screen (or out of it)
		        				ai[8] |= (byte) 64;
		        			}
		        			break;
		        		}
		        	}
	        		break;
	        	}

	        	// Update timer
	        	if (ai[10] != 0) {
	        		ai[10] = 0;
	        		ai[24]= 0;
	        	}

	        	switch (ai[24]) {
	        		case 0: {
		        		if (GameState.menuIndex == 5) { // 2nd level
		        			pick = 3;
		        		} else {
		        			// Gives sprite variant 1..3. Stage 5 always uses 3.
		        			pick = (((cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 3) + 1);
		        		}
    	                UnitBehavior.placeInZone(unit, pick, -4, true, false, true, 1);
    	                ai[24]++;
    	                break;
		            }
	        		default: {
	        			// The unit finishes only when bit 2 is clear and [4],[5] equal [6],[7].
	        			// Otherwise it keeps queueing action 3.
	        			if ((ai[8] & 2) == 0 &&
		        			ai[4] == ai[6] &&
		        			ai[5] == ai[7]) {
		        			ai[8] |= (byte) 64;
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
	        	if (ai[24] == 0) {
	        		UnitBehavior.queueAction(unit, 33); // Flip (valuable "wake up" distraction for combat)
	        		// Sets a countdown of 2..10 turns. The else branch below counts it down to 1,
	        		// and from then on the unit acts every turn.
	        		ai[24] = (short)(2 + ((cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 9));
	        	} else if (ai[24] == 1) {
	        		// Sprites 108 and 109 mean a hammer is still in flight, so no action is taken
	        		// this turn.
	        		if (stats[1] == 108 || stats[1] == 109){ // Hammer
	            		// Wait for it to hit ground
	            	} else {
	            		if (ai[9] == 18) {
	            			UnitBehavior.queueAction(unit, 11); // Power up
	            		} else {
	            			UnitBehavior.queueAction(unit, 35); // Move
	            			ai[8] |= (byte) 64;
	            		}
	            	}
	        	} else {
	        		ai[24]--;
	        	}
	            break;
	        }
	        case 20: { // Drive and shoot
	        	if (ai[24] == 0) {
	        		// The goal is a central spot of the zone nearest the basket (group 1, slots 1..3).
	        		UnitBehavior.placeInZone(unit, 1, -4, true, false, true, 0);
	        		ai[24] = 1;
	        	} else if (x != ai[2] || y != ai[3]) {
	        		UnitBehavior.queueAction(unit, 3);
	        	} else {
	        		UnitBehavior.selectShotAction(unit, ai, ai[9]);
	        		ai[8] |= (byte) 64;
	        	}
	        	break;
	        }
	        case 21: { // Indoor plant
	        	if ((ai[8] & 4096) != 0) {
	        		UnitBehavior.selectShotAction(unit, ai, ai[9]);
	        	}
	        	break;
	        }
	        case 22: { // Unagi
	        	if (ai[24] == 0) {
	        		UnitBehavior.queueAction(unit, 69);
	        		ai[24] = 1;
	                
	        	} else if (!(stats[27] < GameState.tuning[99]) || !(GameState.ballCarrier == unit)) {
	       			ai[8] |= (byte) 64;
	       			ai[24] = 2;
	        	}
	    		break;
	        }
	        case 23: { // Zora guy.
	        	switch (ai[24]) {
	        		case 0: {
	        			// stats[27] counts turns since the reset, and [26] = 6 is the
	        			// threshold used below.
	        			stats[27] = 0;
	        			stats[26] = 6;
	        			ai[24] = 1;
	                    break;
	        		}
	        		case 1: {
	        			boolean canShoot = false;
	        			if ((ai[8] & 2) == 0 && ai[6] != 4) {
	        				int theirFirstEntry = 8;
	        				// Opposing units are taken to start at index 8, or at 10 when this
	        				// unit is on team userTeam. Each block holds teamSize entries.
	        				if (ai[0] == GameState.userTeam)
	        					theirFirstEntry = 10;
	        				for (int i = 0; i < GameState.teamSize; i++) {
	        					Object[] theirUnit = (Object[]) GameState.actors[theirFirstEntry + i];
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
	            			UnitBehavior.selectShotAction(unit, ai, ai[9]);
		               	} else {
		               		if (stats[27] >= stats[26])
		               			UnitBehavior.queueAction(unit, 11); // Power up if it's been a while since we got a bullet.
		               	}
		               	// The counter advances every turn in step 1, whether or not an action was
		               	// queued.
		               	stats[27]++;
		               	break;
	        		}
	        	}
	        	break;
	        }
	    }
	}
}
