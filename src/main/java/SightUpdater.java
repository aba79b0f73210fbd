/**
 * Rebuilds the flag word ai[8] of one unit from the positions of other actors. A fixed mask is
 * cleared first and bit 4 is set from possession, so each flag reflects only this call. With no
 * possession (-1), only actors 6 and 7 are tested as carrier, for bit 2048. When the unit's team
 * has possession, actors from index 8 up are scanned: teammates set bits 16, 256 and 512 when this
 * unit carries the ball, opponents ahead of the unit's facing set 4096, 8192, 16384 and 8 by range
 * boxes, and any actor on the line to the basket clears bit 4. Otherwise, ranges to the carrier
 * and partner set bits 4096 to 32768, which ActorBehavior2.updateActorState partly reads.
 */
public class SightUpdater {
	// Recomputes the sight and range flags in the unit's AI state.
	public static void updateSightFlags(Object[] unit) {
		short[] body = (short[]) unit[1];
		Object[] data = (Object[]) unit[2];
		short[] ai = (short[]) data[0];
		byte[] bounds = (byte[]) data[2];
		short x = body[5];
		short y = body[6];
		short[] basketBody = (short[]) ((Object[]) GameState.actors[ai[1]])[1];
		// relX and relY point from the unit to its basket actor ai[1], for the line test at the
		// end of the scan.
		int relX = basketBody[5] - x;
		int relY = basketBody[6] - y;
		l_clear:
		ai[8] &= -64283;
		if (GameState.possessionTeam == ai[0]) ai[8] |= 4;
		else ai[8] &= -5;
		// possessionTeam of -1 takes a separate path: only units[6] and units[7] are checked as the
		// player, each with its own facing side along x.
		if (GameState.possessionTeam == -1) {
			if (GameState.ballCarrier == GameState.actors[6] || GameState.ballCarrier == GameState.actors[7]) {
				Object[] hoop = (Object[]) GameState.ballCarrier;
				short[] hoopBody = (short[]) hoop[1];
				if (hoopBody[18] == 5 && body[6] > hoopBody[6] - GameState.tuning[58] && body[6] < hoopBody[6] + GameState.tuning[58] && (hoop == GameState.actors[6] && body[5] < hoopBody[5] + GameState.tuning[57] || hoop == GameState.actors[7] && body[5] > hoopBody[5] - GameState.tuning[57])) ai[8] |= 2048;
			}
		} else if (GameState.possessionTeam == ai[0]) {
			// The scan starts at index 8 and skips this unit and actors whose state body[18] is
			// 47, 46 or 71.
			for (int j = 8; j < GameState.actorCount; j++) {
				if (GameState.actors[j] != unit) {
					Object[] other = (Object[]) GameState.actors[j];
					short[] otherBody = (short[]) other[1];
					if (otherBody[18] != 47 && otherBody[18] != 46 && otherBody[18] != 71) {
						Object[] otherData = (Object[]) other[2];
						short[] otherAi = (short[]) otherData[0];
						byte[] otherBounds = (byte[]) otherData[2];
						int tX = otherBody[5] - x;
						int tY = otherBody[6] - y;
						int ax;
						if (tX < 0) ax = -tX;
						else ax = tX;
						int ay;
						if (tY < 0) ay = -tY;
						else ay = tY;
						// The gap is the x distance minus both half-widths, clamped at 0. For
						// example, a distance of 30 with half-widths 8 and 6 gives 16.
						int gapX = (ax - otherBounds[6]) - bounds[6];
						if (gapX < 0) gapX = 0;
						if (otherAi[0] == ai[0]) {
							if (GameState.ballCarrier == unit) {
								if (otherBody[18] == 66) ai[8] |= 16;
								if (ai[0] == 0 && tX > 0 || ai[0] == 1 && tX < 0) ai[8] |= 256;
								if ((otherAi[8] & 4) != 0) ai[8] |= 512;
							}
						} else {
							// Facing comes from bit 2 of body[21]: clear means facing +x and set
							// means facing -x, and the opponent must lie on the facing side.
							if (ay < GameState.tuning[56] && gapX < GameState.tuning[55] && ((body[21] & 2) == 0 && tX > 0 || (body[21] & 2) != 0 && tX < 0)) ai[8] |= 4096;
							if (body[18] == 33 && ay < GameState.tuning[60] && gapX < GameState.tuning[59] && ((body[21] & 2) == 0 && tX > 0 || (body[21] & 2) != 0 && tX < 0)) ai[8] |= 8192;
							if (body[18] == 33 && ay < GameState.tuning[62] && gapX < GameState.tuning[61] && ((body[21] & 2) == 0 && tX > 0 || (body[21] & 2) != 0 && tX < 0)) ai[8] |= 16384;
							if (tY > -GameState.tuning[64] && tY < GameState.tuning[64] && ((body[21] & 2) == 0 && tX > 0 && tX < GameState.tuning[63] || (body[21] & 2) != 0 && tX < 0 && tX > -GameState.tuning[63])) ai[8] |= 8;
						}
						int projX = 0;
						// projX is where the line to the basket sits at the other actor's y
						// offset, and projY is the same for its x offset. A zero denominator
						// yields 0, and integer division truncates.
						if (relY != 0) projX = tY * relX / relY;
						int projY;
						if (relX != 0) projY = tX * relY / relX;
						else projY = 0;
						// If either projection falls inside the other actor's box widened by both
						// half-sizes, the path counts as blocked and bit 4 is cleared.
						if (projX >= tX - (otherBounds[6] + bounds[6]) && projX < tX + (otherBounds[6] + bounds[6]) || projY >= tY - (otherBounds[7] + bounds[7]) && projY < tY + (otherBounds[7] + bounds[7])) ai[8] &= -5;
					}
				}
			}
		} else {
			int holderDX = GameState.ballCarrierState[5] - x;
			int holderDY = GameState.ballCarrierState[6] - y;
			int holderDistX;
			if (holderDX < 0) holderDistX = -holderDX;
			else holderDistX = holderDX;
			int holderDistY;
			if (holderDY < 0) holderDistY = -holderDY;
			else holderDistY = holderDY;
			// Same clamped gap as the team scan, measured against the ball holder's and this unit's
			// half-widths.
			int holderGap = (holderDistX - GameState.ballCarrierBody[6]) - bounds[6];
			if (holderGap < 0) holderGap = 0;
			int mateDistX;
			if (GameState.carrierPartnerState[5] - x < 0) mateDistX = -(GameState.carrierPartnerState[5] - x);
			else mateDistX = GameState.carrierPartnerState[5] - x;
			int mateDistY;
			if (GameState.carrierPartnerState[6] - y < 0) mateDistY = -(GameState.carrierPartnerState[6] - y);
			else mateDistY = GameState.carrierPartnerState[6] - y;
			int mateGap = (mateDistX - GameState.carrierPartnerBody[6]) - bounds[6];
			if (mateGap < 0) mateGap = 0;
			// The partner counts only in states 31 or 26, and the carrier only in the listed
			// states.
			if (mateDistY < GameState.tuning[56] && mateGap < GameState.tuning[55] && (GameState.carrierPartnerState[18] == 31 || GameState.carrierPartnerState[18] == 26)) ai[8] |= 4096;
			if (holderDistY < GameState.tuning[56] && holderGap < GameState.tuning[55] && (GameState.ballCarrierState[18] == 14 || GameState.ballCarrierState[18] == 15 || GameState.ballCarrierState[18] == 16 || GameState.ballCarrierState[18] == 25 || GameState.ballCarrierState[18] == 26 || GameState.ballCarrierState[18] == 20 || GameState.ballCarrierState[18] == 21 || GameState.ballCarrierState[18] == 22 || GameState.ballCarrierState[18] == 31 || GameState.ballCarrierState[18] == 26 || GameState.ballCarrierState[18] == 19)) ai[8] |= 4096;
			if (holderDistY < GameState.tuning[60] && holderGap < GameState.tuning[59]) ai[8] |= 8192;
			if (holderDistY < GameState.tuning[62] && holderGap < GameState.tuning[61]) ai[8] |= 16384;
			if (holderDistY < GameState.tuning[101] && holderGap < GameState.tuning[100]) ai[8] |= 32768;
		}
	}
}
