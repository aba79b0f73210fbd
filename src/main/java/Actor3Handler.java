public class Actor3Handler {

  public Actor3Handler() {
    System.out.println("ACTOR3");
  }

  /**
   * Advances one tick of this actor's states. States 32 to 34 drop to the shared idle and blink
   * logic after the switch; every other state returns early.
   */
  public static void stepBehavior(Object[] unit) {
    short[] unitFields = (short[])unit[1];
    Object[] unitObj = (Object[])unit[2];
    short[] unitExtra = (short[])unitObj[0];
    byte[] unitAi = (byte[])unitObj[2];
    long[] unitNet = (long[])unitObj[3];

    GameState.getResourceData(unit);
    short posX = unitFields[5];
    short posY = unitFields[6];
    short state = unitFields[18];
    short mode = unitExtra[27];

    switch (state) {
    case 32:
      // Field 39 indexes GameState.shotTable; the linked unit's state must be 35 to 39 for this unit
      // to stay in state 32.
      Object[] vtuber = (Object[])GameState.shotTable[unitFields[39]];
      short[] vtuberFields = (short[])vtuber[1];
      if (vtuberFields[18] == 35 || vtuberFields[18] == 36 || vtuberFields[18] == 37 || vtuberFields[18] == 38 || vtuberFields[18] == 39) {

      } else {
        UnitBehavior.queueAction(unit, 34);
      }
    break;
    case 33:
    case 34:
    break;
    case 35:
      Object[] vtuber2 = (Object[])GameState.shotTable[unitFields[39]];
      short[] vtuber2Fields = (short[])vtuber2[1];
      if (((vtuber2Fields[18] == 5 || vtuber2Fields[18] == 49) && unitExtra[27] == 0)) {

      } else {
        UnitBehavior.queueAction(unit, 36);
      }
    return;
      case 36:
      // The search for a unit in state 7 starts at slot 10 for the hero's side and slot 8
      // otherwise, and covers teamCount slots.
      int firstIndex = 8;
      if (unitExtra[0] == GameState.currentPlayer) {
        firstIndex = 10;
      }

      int index;
      for (index = firstIndex; index < firstIndex + GameState.teamCount; index++) {
        Object[] other = (Object[])GameState.shotTable[index];
        short[] otherFields = (short[])other[1];
        short[] otherExtra = (short[])((Object[])other[2])[0];
        if (otherFields[18] == 7) {
          break;
        }
      }

      // The loop only reaches this bound when no unit is in state 7; only then does the unit move
      // on to state 37.
      if (index == (firstIndex + GameState.teamCount)) {
        UnitBehavior.queueAction(unit, 37);
      }
    return;
    case 37:
      if (unitFields[1] == 57) {
        GameState.resolveAttacks(unit);
      }

      if (unitFields[3] >= unitFields[2] - 1) {
        if (unitFields[1] == 62) {
          // The first other unit in state 32 becomes the target, and attackPending marks the
          // pending exchange. If no unit is found, the unit goes to state 39 instead.
          for (int slot = 8; slot < GameState.shotCount; slot++) {
            if (GameState.shotTable[slot] != unit) {
              Object[] other = (Object[])GameState.shotTable[slot];
              short[] otherFields = (short[])other[1];
              if (otherFields[18] == 32) {
                GameState.attackPending = true;
                UnitBehavior.queueAction(unit, 38);
                UnitBehavior.queueAction((Object[])GameState.animation, 10);
                GameState.attacker = unit;
                GameState.attackTarget = other;
                GameState.pendingState = 39;
                GameState.nextAction = 46;
                GameState.actionCount = 2;
                break;
              }
            }
          }

          if (!GameState.attackPending) {
            UnitBehavior.queueAction(unit, 39);
          }
        } else if (unitFields[1] == 106) {
          UnitBehavior.queueAction(unit, 33);
        } else {
          UnitBehavior.queueAction(unit, 38);
        }
      }
      // falls through to the shared animation check of state 38
    case 38:
      // Only animations 58, 101 and 104 refresh the unit and move it on to state 39; all others
      // return here.
      if (unitFields[1] != 58 && unitFields[1] != 101 && unitFields[1] != 104) {
        return;
      }

      GameState.resolveAttacks(unit);
      if (unitFields[3] >= unitFields[2] - 1) {
        UnitBehavior.queueAction(unit, 39);
      }
      return;
    case 39:
      if (unitFields[3] >= unitFields[2] - 1) {
        UnitBehavior.queueAction(unit, 33);
      }
    return;
    case 40:
      if (unitFields[3] >= unitFields[2] - 1) {
        UnitBehavior.queueAction(unit, 41);
      }
    return;
    case 41: {
        short span = unitFields[26];
        int remaining = span - unitFields[27] - 1;
        // The same parabola as the other jump states: the target height is peak minus drop, and
        // the lift is that target minus the current height.
        int drop = remaining * remaining * unitFields[29] / ((span - 1) * (span - 1));
        int lift = unitFields[29] - drop - unitFields[7];
        unitFields[27]++;
        if (GameState.ballData == GameState.animation) {
          // Drift toward the camera, at most 2 per step on each axis.
          int dx = GameState.playerStats[5] - unitFields[5];
          int dy = GameState.playerStats[6] - unitFields[6];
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

        if (unitFields[27] >= unitFields[26] - 1 && unitFields[7] <= 0) {
          UnitBehavior.queueAction(unit, 44);
        }

        if (GameState.hasPending != 0) {
          Object[] player = (Object[])GameState.animation;
          short[] playerFields = (short[])player[1];
          // Faces the player's side. When the x offset is zero, the facing is left as it is.
          int offset = playerFields[5] - unitFields[5];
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
      int remaining = unitFields[26] - unitFields[27] - 1;
      int drop = remaining * remaining * unitFields[29] / ((unitFields[26] - 1) * (unitFields[26] - 1));
      int lift = unitFields[29] - drop - unitFields[7];
      unitFields[27]++;
      UnitBehavior.moveRelative(unit, 0, 0, lift, 1);


    if (unitFields[3] >= unitFields[2] - 1 && unitFields[7] <= 0) {
      UnitBehavior.queueAction(unit, 43);
    }

    return;
    }
    case 43:
      if (unitFields[3] >= unitFields[2] - 1) {
        UnitBehavior.queueAction(unit, 33);
      }

    return;
      case 44:
      if (unitFields[3] >= unitFields[2] - 1) {
        UnitBehavior.queueAction(unit, 34);
      }

    return;
    default:
    return;
    }

    // Only states 32, 33 and 34 get here.
    if (state != 34 && GameState.recordsLoaded) {
      unitExtra[8] |= 64;
      if (GameState.effectData[35] == GameState.crowdOffsets[5] && GameState.effectData[36] == GameState.crowdOffsets[6]) {
        GameState.effectData[8] |= 64;
      }
    }

    int watchTarget;
    int idleAnim;
    int blinkAnimA;
    int blinkAnimB;
    if (state == 33) {
      watchTarget = 0;
      idleAnim = 45;
      blinkAnimA = 108;
      blinkAnimB = 109;
    } else {
      // The unit watches the target unless it is the current player's turn, or no player is
      // current (-1), and nothing is busy.
      if (!GameState.recordsLoaded && (unitExtra[0] == GameState.quarter || GameState.quarter == -1)) {
        watchTarget = 0;
      } else {
        watchTarget = 1;
      }

      if (watchTarget != 0) {
        idleAnim = 44;
      } else {
        idleAnim = 56;
      }

      blinkAnimA = 110;
      blinkAnimB = 111;
    }

    if (unitFields[1] != blinkAnimA && unitFields[1] != blinkAnimB) {
      boolean startBlink;
      if (GameState.screen == 10 && GameState.menuIndex == 7) {
          int otherIndex;
          // On screen 10, lesson 7, slots 8 and 10 face each other. The 10-pixel dead zone keeps
          // the turn from flickering.
          if (unitFields[0] == 8) {
              otherIndex = 10;
          } else {
              otherIndex = 8;
          }

          Object[] other = (Object[])GameState.shotTable[otherIndex];
          short[] otherFields = (short[])other[1];
          // Bit 2 of field 21 is the facing; a blink, meaning a turn, starts when the other unit
          // is more than 10 behind that facing.
          if ((unitFields[21] & 2) == 0) {
              startBlink = otherFields[5] < unitFields[5] - 10;
          } else {
              startBlink = otherFields[5] > unitFields[5] + 10;
          }
      } else if (GameState.screen == 10 && GameState.menuIndex == 2) {
          startBlink = false;
      } else if (GameState.animation == unit && (GameState.screen != 10 || GameState.menuIndex != 7)) {
          if (unitExtra[1] == 7) {
              startBlink = (unitFields[21] & 2) != 0;
          } else {
              startBlink = (unitFields[21] & 2) == 0;
          }

          if (!startBlink && unitFields[3] >= unitFields[2] - 1) {
              if (unitFields[1] == 47) {
                  UnitBehavior.setAnimation(unit, unitFields[28], 0);
              } else {
                  // Chooses idle animation 45 or 46 at random. Any other animation first plays 47,
                  // and field 28 stores the choice so it plays when 47 ends.
                  int coin = cRockTheRim.random.nextInt() & 1;
                  if (unitFields[1] == 45 + coin) {
                      UnitBehavior.setAnimation(unit, unitFields[1], 0);
                  } else {
                      UnitBehavior.setAnimation(unit, 47, 0);
                      unitFields[28] = (short)(45 + coin);
                  }
              }
          }
      } else if (watchTarget != 0) {
          short targetX;
          if (GameState.animOffsets != null) {
              targetX = GameState.animOffsets[5];
          } else {
              targetX = GameState.playerStats[5];
          }

          if ((unitFields[21] & 2) == 0) {
              startBlink = targetX < unitFields[5] - 10;
          } else {
              startBlink = targetX > unitFields[5] + 10;
          }
      } else {
          startBlink = false;
      }

      if (startBlink) {
        // Any int modulo 1 is 0, so this always picks blinkAnimB.
        if (cRockTheRim.random.nextInt() % 1 != 0) {
          UnitBehavior.setAnimation(unit, blinkAnimA, 0);
        } else {
          UnitBehavior.setAnimation(unit, blinkAnimB, 0);
        }

        UnitBehavior.setLooping(unit, false);
        // Field 26 is set to the blink's frame count, so the turn completes when field 27 reaches
        // it.
        unitFields[27] = 0;
        unitFields[26] = unitFields[2];
      }
    } else if (unitFields[27] >= unitFields[26]) {
      UnitBehavior.setAnimation(unit, idleAnim, 0);
      // Flips facing bit 2 once the turn animation finishes.
      unitFields[21] ^= 2;
      UnitBehavior.setLooping(unit, true);
    } else {
      unitFields[27]++;
    }
  }

  /**
   * May queue a random action for this type, but only when there is no cooldown and nothing is
   * busy, and then only half the time. Type 6 and type 7 add a further half chance, and an unknown
   * type queues nothing.
   */
  public static void chooseAction(int type, int count) {
    if (GameState.cooldown <= 0 && !GameState.recordsLoaded) {
      int roll = cRockTheRim.random.nextInt() & 255;
      if ((roll & 1) != 0) {
        return;
      }

      // Drops the bit already used for the half chance, leaving 0 to 127 for picking the action.
      roll >>= 1;

      byte action = -1;
      switch (type) {
      case 1:
        action = (byte)(1 + roll % 6);
        break;
      case 2:
        action = (byte)(7 + roll % 12);
        break;
      case 3:
        action = (byte)(19 + roll % 3);
        break;
      case 4:
        action = (byte)(22 + roll % 17);
        break;
      case 5:
        action = (byte)(39 + roll % 5);
        break;
      case 6:
        if (roll % 6 < 3) {
          action = (byte)(44 + roll % 6);
        }

        break;
      case 7:
        if (roll % 8 < 4) {
          action = (byte)(47 + roll % 8);
        }

        break;
      case 8:
        action = (byte)(51 + roll % 7);
        break;
      case 9:
        action = (byte)(58 + roll % 8);
        break;
      case 10:
        action = (byte)(66 + roll % 4);
        break;
      case 11:
        action = (byte)(70 + roll % 4);
        break;
      case 12:
        action = (byte)(74 + roll % 7);
        break;
      case 13:
        action = (byte)(81 + roll % 2);
        break;
      case 14:
        action = (byte)(83 + roll % 3);
      }

      if (action != -1) {
        // Values 7 to 9 out of 0 to 9 give about a 30% rare roll.
        GameState.rareRoll = (cRockTheRim.random.nextInt() & 255) % 10 >= 7;
        GameState.popupText = GameState.getString(4, action);
        // A count above 64 selects side 1; a count of 64 or less selects side 2.
        if (count > 64) {
          GameState.messageStyle = 1;
        } else {
          GameState.messageStyle = 2;
        }
      }
    }
  }



}
