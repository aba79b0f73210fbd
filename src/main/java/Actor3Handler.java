/**
 * Advances one unit by one step through a state machine keyed on field 18 of its short array. It
 * reads and writes shared GameState values and asks UnitBehavior to queue the next state, move the
 * unit or change its animation. States 35 to 44 and unknown states return from inside the switch.
 * States 32, 33 and 34 continue into a shared idle section that picks an idle animation and a pair
 * of turn animations, decides whether to start a turn, and counts the turn down. pickCommentary
 * works on its own: it rolls a random number and may set popupText and messageStyle.
 */
public class Actor3Handler {

  public Actor3Handler() {
    System.out.println("ACTOR3");
  }

  /**
   * The unit array holds its fields as a short[] at index 1 and an Object[] at index 2, whose
   * element 0 is a second short[] with team and extra data.
   */
  public static void stepBehavior(Object[] unit) {
    short[] actorFields = (short[])unit[1];
    Object[] unitObj = (Object[])unit[2];
    short[] unitExtra = (short[])unitObj[0];

    // The return value of getBoxScore is not used.
    GameState.getBoxScore(unit);
    short state = actorFields[18];

    switch (state) {
    case 32:
      // Field 39 indexes GameState.actors; the linked unit's state must be 35 to 39 for this unit
      // to stay in state 32.
      Object[] pusher = (Object[])GameState.actors[actorFields[39]];
      short[] pusherFields = (short[])pusher[1];
      // The empty branch leaves the state unchanged; any other linked state queues 34.
      if (pusherFields[18] == 35 || pusherFields[18] == 36 || pusherFields[18] == 37 || pusherFields[18] == 38 || pusherFields[18] == 39) {

      } else {
        UnitBehavior.queueAction(unit, 34);
      }
    break;
    case 33:
    case 34:
    break;
    case 35:
      Object[] victim = (Object[])GameState.actors[actorFields[39]];
      short[] victimFields = (short[])victim[1];
      // State 35 holds only while the linked unit is in state 5 or 49 and extra field 27 is 0;
      // otherwise 36 is queued.
      if (((victimFields[18] == 5 || victimFields[18] == 49) && unitExtra[27] == 0)) {

      } else {
        UnitBehavior.queueAction(unit, 36);
      }
    return;
      case 36:
      // The search for a unit in state 7 starts at slot 10 for the hero's side and slot 8
      // otherwise, and covers teamSize slots.
      int firstIndex = 8;
      if (unitExtra[0] == GameState.userTeam) {
        firstIndex = 10;
      }

      int index;
      // The loop leaves index at firstIndex + teamSize only when no slot is in state 7. For
      // example, with teamSize 2 on the hero's side, slots 10 and 11 are checked and 37 follows
      // only if neither is in state 7.
      for (index = firstIndex; index < firstIndex + GameState.teamSize; index++) {
        Object[] other = (Object[])GameState.actors[index];
        short[] otherFields = (short[])other[1];
        if (otherFields[18] == 7) {
          break;
        }
      }

      if (index == (firstIndex + GameState.teamSize)) {
        UnitBehavior.queueAction(unit, 37);
      }
    return;
    case 37:
      if (actorFields[1] == 57) {
        GameState.resolveShove(unit);
      }

      // Field 3 reaching field 2 minus one is the end condition used by every timed state here.
      if (actorFields[3] >= actorFields[2] - 1) {
        if (actorFields[1] == 62) {
          // The scan acts on the first other unit, from slot 8 up, that is in state 32. It records
          // the attacker and target, queues 38 for this unit and 10 for the ball carrier, and
          // presets pendingState, nextAction and actionCount.
          for (int slot = 8; slot < GameState.actorCount; slot++) {
            if (GameState.actors[slot] != unit) {
              Object[] other = (Object[])GameState.actors[slot];
              short[] otherFields = (short[])other[1];
              if (otherFields[18] == 32) {
                GameState.attackPending = true;
                UnitBehavior.queueAction(unit, 38);
                UnitBehavior.queueAction((Object[])GameState.ballCarrier, 10);
                GameState.attacker = unit;
                GameState.attackTarget = other;
                GameState.pendingState = 39;
                GameState.nextAction = 46;
                GameState.actionCount = 2;
                break;
              }
            }
          }

          // When no target was found and attackPending is still unset, the unit goes straight to
          // 39.
          if (!GameState.attackPending) {
            UnitBehavior.queueAction(unit, 39);
          }
        } else if (actorFields[1] == 106) {
          UnitBehavior.queueAction(unit, 33);
        } else {
          UnitBehavior.queueAction(unit, 38);
        }
      }
      // falls through to the shared animation check of state 38
    case 38:
      // Field 1 values 58, 101 and 104 are the only ones that run resolveShove here, so a state-37
      // unit with field 1 at 57 resolves only once.
      if (actorFields[1] != 58 && actorFields[1] != 101 && actorFields[1] != 104) {
        return;
      }

      GameState.resolveShove(unit);
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 39);
      }
      return;
    case 39:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 33);
      }
    return;
    case 40:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 41);
      }
    return;
    case 41: {
        // The arc height is field 29 minus field 29 × remaining² / (span − 1)², and lift is its
        // difference from the current height in field 7. With span 10 and field 29 at 20, step 0
        // targets 0 and step 4 targets 20 − 25×20/81 = 14. Field 26 must exceed 1, or the divisor
        // is zero.
        short span = actorFields[26];
        int remaining = span - actorFields[27] - 1;
        int drop = remaining * remaining * actorFields[29] / ((span - 1) * (span - 1));
        int lift = actorFields[29] - drop - actorFields[7];
        actorFields[27]++;
        if (GameState.cameraTarget == GameState.ballCarrier) {
          // Drift toward the ball, at most 2 per step on each axis.
          int dx = GameState.ballState[5] - actorFields[5];
          int dy = GameState.ballState[6] - actorFields[6];
          if (dx > 2) {
            dx = 2;
          } else if (dx < -2) {
            dx = -2;
          }

          if (dy > 2) {
            dy = 2;
          } else if (dy < -2) {
            dy = -2;
          }

          UnitBehavior.moveRelative(unit, dx, dy, lift, 1);
        } else {
          UnitBehavior.moveRelative(unit, 0, 0, lift, 1);
        }

        // The arc ends on its own counter rather than field 3, and only once the unit is back at
        // height 0 or below.
        if (actorFields[27] >= actorFields[26] - 1 && actorFields[7] <= 0) {
          UnitBehavior.queueAction(unit, 44);
        }

        // Facing turns toward the ball carrier's x; an offset of 0 leaves the facing unchanged.
        if (GameState.hasPending != 0) {
          Object[] holder = (Object[])GameState.ballCarrier;
          short[] holderFields = (short[])holder[1];
          int offset = holderFields[5] - actorFields[5];
          if (offset < 0) {
            UnitBehavior.setFacing(unit, 2);
            return;
          }
          if (offset > 0) {
            UnitBehavior.setFacing(unit, 0);
            return;
          }
        }
        return;
    }
    case 42: {
      // This is the same arc as state 41 without the drift toward the ball, and it ends on field 3
      // instead of the arc counter.
      int remaining = actorFields[26] - actorFields[27] - 1;
      int drop = remaining * remaining * actorFields[29] / ((actorFields[26] - 1) * (actorFields[26] - 1));
      int lift = actorFields[29] - drop - actorFields[7];
      actorFields[27]++;
      UnitBehavior.moveRelative(unit, 0, 0, lift, 1);


    if (actorFields[3] >= actorFields[2] - 1 && actorFields[7] <= 0) {
      UnitBehavior.queueAction(unit, 43);
    }

    return;
    }
    case 43:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 33);
      }

    return;
      case 44:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 34);
      }

    return;
    default:
    return;
    }

    // Only states 32, 33 and 34 get here.
    if (state != 34 && GameState.tipoffActive) {
      // Bit 64 of extra field 8 is also set on the carrier partner when that partner's fields 35
      // and 36 match carrierPartnerState 5 and 6.
      unitExtra[8] |= 64;
      if (GameState.carrierPartnerUnitData[35] == GameState.carrierPartnerState[5] && GameState.carrierPartnerUnitData[36] == GameState.carrierPartnerState[6]) {
        GameState.carrierPartnerUnitData[8] |= 64;
      }
    }

    int watchTarget;
    int idleAnim;
    int turnAnimA;
    int turnAnimB;
    // State 33 never watches a target. States 32 and 34 watch when a tipoff is active or another
    // team has possession; possessionTeam −1 counts as nobody's.
    if (state == 33) {
      watchTarget = 0;
      idleAnim = 45;
      turnAnimA = 108;
      turnAnimB = 109;
    } else {
      if (!GameState.tipoffActive && (unitExtra[0] == GameState.possessionTeam || GameState.possessionTeam == -1)) {
        watchTarget = 0;
      } else {
        watchTarget = 1;
      }

      if (watchTarget != 0) {
        idleAnim = 44;
      } else {
        idleAnim = 56;
      }

      turnAnimA = 110;
      turnAnimB = 111;
    }

    // When a turn animation is not already playing, startTurn is decided; otherwise the turn
    // finishes once the counter in field 27 reaches field 26.
    if (actorFields[1] != turnAnimA && actorFields[1] != turnAnimB) {
      boolean startTurn;
      if (GameState.screen == 10 && GameState.menuIndex == 7) {
          int otherIndex;
          // On screen 10, lesson 7, slots 8 and 10 face each other. The 10-pixel dead zone keeps
          // the turn from flickering.
          if (actorFields[0] == 8) {
              otherIndex = 10;
          } else {
              otherIndex = 8;
          }

          Object[] other = (Object[])GameState.actors[otherIndex];
          short[] otherFields = (short[])other[1];
          // Bit 2 of field 21 holds the facing. With it clear and x at 100, a unit at 89 starts a
          // turn but one at 90 does not.
          if ((actorFields[21] & 2) == 0) {
              startTurn = otherFields[5] < actorFields[5] - 10;
          } else {
              startTurn = otherFields[5] > actorFields[5] + 10;
          }
      } else if (GameState.screen == 10 && GameState.menuIndex == 2) {
          startTurn = false;
      } else if (GameState.ballCarrier == unit && (GameState.screen != 10 || GameState.menuIndex != 7)) {
          // The carrier turns toward facing bit 2 set when extra field 1 is 7, and toward bit 2
          // clear otherwise.
          if (unitExtra[1] == 7) {
              startTurn = (actorFields[21] & 2) != 0;
          } else {
              startTurn = (actorFields[21] & 2) == 0;
          }

          // At the end of an idle loop the carrier either repeats the same 45 or 46 animation or
          // plays 47 first. Field 28 stores the next choice, and it is played when 47 ends.
          if (!startTurn && actorFields[3] >= actorFields[2] - 1) {
              if (actorFields[1] == 47) {
                  UnitBehavior.setAnimation(unit, actorFields[28], 0);
              } else {
                  int coin = cRockTheRim.random.nextInt() & 1;
                  if (actorFields[1] == 45 + coin) {
                      UnitBehavior.setAnimation(unit, actorFields[1], 0);
                  } else {
                      UnitBehavior.setAnimation(unit, 47, 0);
                      actorFields[28] = (short)(45 + coin);
                  }
              }
          }
      } else if (watchTarget != 0) {
          short targetX;
          // The ball carrier's x is preferred; without a carrier, the ball's own x is watched.
          if (GameState.ballCarrierState != null) {
              targetX = GameState.ballCarrierState[5];
          } else {
              targetX = GameState.ballState[5];
          }

          if ((actorFields[21] & 2) == 0) {
              startTurn = targetX < actorFields[5] - 10;
          } else {
              startTurn = targetX > actorFields[5] + 10;
          }
      } else {
          startTurn = false;
      }

      if (startTurn) {
        // Any int modulo 1 is 0, so this always picks turnAnimB.
        if (cRockTheRim.random.nextInt() % 1 != 0) {
          UnitBehavior.setAnimation(unit, turnAnimA, 0);
        } else {
          UnitBehavior.setAnimation(unit, turnAnimB, 0);
        }

        // Copying field 2 into field 26 and zeroing field 27 makes the turn last field 2 steps
        // before the branch below swaps to idle.
        UnitBehavior.setLooping(unit, false);
        actorFields[27] = 0;
        actorFields[26] = actorFields[2];
      }
    } else if (actorFields[27] >= actorFields[26]) {
      UnitBehavior.setAnimation(unit, idleAnim, 0);
      // Toggling bit 2 records the new facing, so the next dead-zone test looks the other way.
      actorFields[21] ^= 2;
      UnitBehavior.setLooping(unit, true);
    } else {
      actorFields[27]++;
    }
  }

  /**
   * May queue a random action for this type, but only when resultsPage is 0 and nothing is
   * busy, and then only half the time. Type 6 and type 7 add a further half chance, and an unknown
   * type queues nothing.
   */
  public static void pickCommentary(int eventGroup, int projectedX) {
    if (GameState.resultsPage <= 0 && !GameState.tipoffActive) {
      // An odd roll out of 0 to 255 returns with nothing picked; the shift leaves 0 to 127. For
      // example, a roll of 42 becomes 21, and group 2 gives 7 + 21 % 12 = 16.
      int roll = cRockTheRim.random.nextInt() & 255;
      if ((roll & 1) != 0) {
        return;
      }

      roll >>= 1;

      byte line = -1;
      switch (eventGroup) {
      case 1:
        line = (byte)(1 + roll % 6);
        break;
      case 2:
        line = (byte)(7 + roll % 12);
        break;
      case 3:
        line = (byte)(19 + roll % 3);
        break;
      case 4:
        line = (byte)(22 + roll % 17);
        break;
      case 5:
        line = (byte)(39 + roll % 5);
        break;
      case 6:
        if (roll % 6 < 3) {
          line = (byte)(44 + roll % 6);
        }

        break;
      case 7:
        if (roll % 8 < 4) {
          line = (byte)(47 + roll % 8);
        }

        break;
      case 8:
        line = (byte)(51 + roll % 7);
        break;
      case 9:
        line = (byte)(58 + roll % 8);
        break;
      case 10:
        line = (byte)(66 + roll % 4);
        break;
      case 11:
        line = (byte)(70 + roll % 4);
        break;
      case 12:
        line = (byte)(74 + roll % 7);
        break;
      case 13:
        line = (byte)(81 + roll % 2);
        break;
      case 14:
        line = (byte)(83 + roll % 3);
      }

      if (line != -1) {
        // rareRoll is true for three of the ten remainders: 7, 8 and 9.
        GameState.rareRoll = (cRockTheRim.random.nextInt() & 255) % 10 >= 7;
        GameState.popupText = GameState.getString(4, line);
        // A projectedX above 64 selects side 1; a projectedX of 64 or less selects side 2.
        if (projectedX > 64) {
          GameState.messageStyle = 1;
        } else {
          GameState.messageStyle = 2;
        }
      }
    }
  }



}
