/**
 * Advances one unit per call through states 58 to 73, read from field 18. State 58 waits until the
 * ball holder is in state 9 and then lets only the team's tipoff jumper queue 59. The states after
 * it play out a jump arc and return to 34. State 67 counts in field 27 and either gives up with 34
 * or queues 30 for this unit and 11 for the ball carrier. State 72 moves the unit by animation
 * steps and then queues 1.
 */
public class Actor6Handler {

  public Actor6Handler() {
    System.out.println("ACTOR6");
  }

  public static void stepState(Object[] unit) {
    short[] actorFields = (short[])unit[1];
    Object[] unitObj = (Object[])unit[2];
    short[] unitExtra = (short[])unitObj[0];

    // getBoxScore is called first, as in the other per-action updaters; its result is not used
    // here.
    GameState.getBoxScore(unit);
    short state = actorFields[18];

    switch(state) {
    case 58:
      Object[] holder = (Object[])GameState.ballCarrier;
      short[] holderFields = (short[])holder[1];
      if (holderFields[18] != 9) {
        UnitBehavior.queueAction(unit, 34);
      } else if (unit == GameState.tipoffJumpers[unitExtra[0]]) {
        if (unit != GameState.controlledActor) {
          if (holderFields[26] > 0 && holderFields[27] >= 7) {
            UnitBehavior.queueAction(unit, 59);
          }
        } else if ((GameState.currentKeys & 0x4021) != 0 && holderFields[26] > 0) {
          UnitBehavior.queueAction(unit, 59);
        }
      }
      break;
    case 59:

      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 60);
      }
      break;
    case 60:
      // Parabolic height for the current frame of the jump arc.
      int remaining = actorFields[26] - actorFields[27] - 1;
      int drop = remaining * remaining * actorFields[29] / ((actorFields[26] - 1) * (actorFields[26] - 1));
      UnitBehavior.moveRelative(unit, 0, 0, actorFields[29] - drop - actorFields[7], 1);
      actorFields[27]++;
      // The jump ends only when field 3 has reached its end and field 7 is exactly 0.
      if (actorFields[3] >= actorFields[2] - 1 && actorFields[7] == 0) {
        UnitBehavior.queueAction(unit, 62);
      }
      break;
    case 61:
      // State 61 advances the arc only while the unit is above height 0.
      if (actorFields[7] > 0) {
        remaining = actorFields[26] - actorFields[27] - 1;
        drop = remaining * remaining * actorFields[29] / ((actorFields[26] - 1) * (actorFields[26] - 1));
        UnitBehavior.moveRelative(unit, 0, 0, actorFields[29] - drop - actorFields[7], 1);
        actorFields[27]++;
      }

      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 62);
      }
      break;
    case 62:
      // State 62 keeps lowering the unit until field 7 is 0 or below, then queues 34.
      if (actorFields[7] <= 0) {
        UnitBehavior.queueAction(unit, 34);
      } else {
        remaining = actorFields[26] - actorFields[27] - 1;
        drop = remaining * remaining * actorFields[29] / ((actorFields[26] - 1) * (actorFields[26] - 1));
        UnitBehavior.moveRelative(unit, 0, 0, actorFields[29] - drop - actorFields[7], 1);
        actorFields[27]++;
      }
      break;
    case 63:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 58);
      }
      break;
    case 64:
    case 68:
    case 71:
    case 73:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 34);
      }
      break;
    case 65:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 33);
      }
      break;
    case 66:
      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 67);
      }
      break;
    case 67:
      // For the controlled team, losing possession clears the meter. Holding a key in mask 0x4020
      // while the carrier is grounded and not in state 11 or 13 queues 30 and carrier state 11;
      // otherwise the unit waits until field 27 reaches field 26.
      if (GameState.controlledActor != null && unitExtra[0] == GameState.controlledUnitData[0]) {
        if (GameState.possessionTeam != GameState.controlledUnitData[0]) {
          GameState.clearMeter();
          UnitBehavior.queueAction(unit, 34);
        } else if ((GameState.currentKeys & 0x4020) == 0 || GameState.ballCarrierState[18] == 11 || GameState.ballCarrierState[18] == 13 || GameState.ballCarrierState[7] != 0) {
          if (actorFields[27] >= actorFields[26]) {
            UnitBehavior.queueAction(unit, 34);
          }
        } else {
          UnitBehavior.queueAction(unit, 30);
          UnitBehavior.queueAction((Object[])GameState.ballCarrier, 11);
        }
      } else if (GameState.possessionTeam != unitExtra[0]) {
        UnitBehavior.queueAction(unit, 34);
      } else if (actorFields[27] >= actorFields[28]) {
        // Other units act once the counter reaches field 28. They give up at counter 0, at field
        // 26 minus one, or while the carrier is airborne or in state 11 or 13.
        if (actorFields[27] == 0 || actorFields[27] == actorFields[26] - 1 || GameState.ballCarrierState[7] > 0 || GameState.ballCarrierState[18] == 11 || GameState.ballCarrierState[18] == 13) {
          UnitBehavior.queueAction(unit, 34);
        } else {
          UnitBehavior.queueAction(unit, 30);
          UnitBehavior.queueAction((Object[])GameState.ballCarrier, 11);
        }
      }
      // The counter advances on every call in state 67, including calls that queue a new state.
      actorFields[27]++;
      break;
      case 69:
      actorFields[27]++;
      break;

    case 72:
      short shift = 0;
      byte step;
      // Animation frames 3 and 6 advance one step, and frame 3 also shifts by 15; field 38 nonzero
      // mirrors the shift to −15.
      if (actorFields[3] != 3 && actorFields[3] != 6) {
        step = 0;
      } else {
        step = 1;
         if (actorFields[3] == 3) {
           shift = 15;
         }
      }

      if (step != -1) {
        UnitBehavior.moveByAnimStep(unit, 0, step, true);
      } else {
        actorFields[8] = 0;
      }

      if (actorFields[38] != 0) {
        shift = (short)-shift;
      }

      UnitBehavior.moveRelative(unit, actorFields[8], shift, 0, 1);

      if (actorFields[3] >= actorFields[2] - 1) {
        UnitBehavior.queueAction(unit, 1);
      }
      break;
    }
    
  }
}
