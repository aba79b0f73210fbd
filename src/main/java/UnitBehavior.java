import javax.microedition.lcdui.Graphics;

public final class UnitBehavior {
    /**
     * Chooses what a unit does as it starts a shot near a basket, and sets GameState.isDunk,
     * shotPending, shotType and longShot to match that choice. queuedAction is the action the
     * caller already has in hand; it is compared against so that an action already under way is
     * not requested a second time. Afterwards control may pass to a teammate through
     * retargetNearest.
     */
    public static void selectShotAction(Object[] unit, short[] playerState, int queuedAction) {
        boolean inDunkRange = false;

        // Only a unit whose playerState[6] is 1 or 2, with bit 0x02 of playerState[8] clear, can be in attack
        // range; any other unit falls through to the plain shot or idle branch below.
        if ((playerState[6] == 1 || playerState[6] == 2) && (playerState[8] & 0x02) == 0) {
            short[] actorStats = (short[]) unit[1];
            // A unit counts as moving when either planar velocity field, stats[8] or stats[9], is
            // nonzero; moving units use the tuning[90] by tuning[91] box and standing ones
            // tuning[92] by tuning[93].
            boolean moving = (actorStats[8] != 0 || actorStats[9] != 0);
            short rangeX = moving ? GameState.tuning[90] : GameState.tuning[92];
            short rangeY = moving ? GameState.tuning[91] : GameState.tuning[93];

            // The range box grows with playerState[20] on a 0..128 scale. For example, rangeX 40 with
            // playerState[20] 64 gives gapX 20. The floors from tuning[94] and tuning[95] keep the box
            // from shrinking to nothing at low values.
            int gapX = rangeX * playerState[20] / 128;
            int gapY = rangeY * playerState[20] / 128;
            // The floors apply after the scaling, so with playerState[20] at 0 the box is exactly
            // tuning[94] wide and tuning[95] deep.
            if (gapX < GameState.tuning[94]) gapX = GameState.tuning[94];
            if (gapY < GameState.tuning[95]) gapY = GameState.tuning[95];

            // The box's outer edge is courtHalfLength + 5, the rim line. Because the test below
            // uses |x|, the same box is checked at both ends of the court.
            int attackLeft = GameState.courtHalfLength + 5 - gapX;
            // The box is centred on court y -2: with gapY 10, attackTop is -7 and attackBottom is
            // 3, and both edges are inclusive in the test below.
            int attackTop = -2 - (gapY >> 1);
            int attackRight = GameState.courtHalfLength + 5;
            int attackBottom = attackTop + gapY;

            int absTargetX = (actorStats[5] < 0) ? -actorStats[5] : actorStats[5];

            // stats[5] and stats[6] are the court x and y that moveWithCollision stores, so this
            // test is made in court coordinates, not screen ones.
            if (absTargetX >= attackLeft && actorStats[6] >= attackTop
                    && absTargetX <= attackRight && actorStats[6] <= attackBottom) {
                inDunkRange = true;
            }
        }

        if (inDunkRange) {
            // Maps playerState[20] from 0..128 onto tiers 0..3. A value of exactly 128 would give 4, so
            // it is clamped. For example, 96 gives 3.
            int tier = playerState[20] * 4 / 128;
            if (tier >= 4) tier = 3;
            // shotTypeChances holds one byte[] of eight thresholds per tier.
            byte[] thresholds = (byte[]) GameState.shotTypeChances[tier];

            // Masking off the sign bit keeps the int non-negative, so the remainder always lies in
            // 0 to 99.
            int roll = (cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 100;

            // The loop takes the first index whose threshold exceeds the roll: with thresholds
            // starting 30, 60, a roll of 45 fails entry 0 and gives shotType 1. If the roll is not
            // below any of the eight entries, GameState.shotType keeps the value it had before.
            for (int i = 0; i < 8; i++) {
                if (roll < thresholds[i]) {
                    GameState.shotType = i;
                    break;
                }
            }

            // shotType 0 means no action 25: the unit is asked for action 20 and both isDunk and
            // shotPending are cleared.
            if (GameState.shotType != 0) {
                // When queuedAction is already 25, 26, 28 or 29, nothing is requested and longShot
                // keeps its value, so a running sequence is not restarted.
                if (queuedAction != 25 && queuedAction != 26 && queuedAction != 28 && queuedAction != 29) {
                    GameState.longShot = false;
                    // longShot is judged from the ball carrier, not from unit: a team 0 carrier
                    // counts as long when its x is below courtHalfLength - 10, a team 1 carrier
                    // when x is above -courtHalfLength + 10. With courtHalfLength 80, a team 0
                    // carrier at x 65 is long and one at x 75 is not.
                    if (GameState.ballCarrierUnitData[0] == 0) {
                        if (GameState.ballCarrierState[5] < GameState.courtHalfLength - 10) GameState.longShot = true;
                    } else {
                        if (GameState.ballCarrierState[5] > -GameState.courtHalfLength + 10) GameState.longShot = true;
                    }
                    // queueAction leaves stats[18] alone; action 25 only starts when
                    // applyPendingAction swaps it in.
                    queueAction(unit, 25);
                }
                GameState.isDunk = true;
            } else {
                queueAction(unit, 20);
                GameState.isDunk = false;
                GameState.shotPending = false;
            }
        } else {
            // Action 14 is requested unless the unit already has 14, 15 or 18 in hand, which
            // likewise leaves a running sequence alone.
            if (queuedAction != 14 && queuedAction != 15 && queuedAction != 18) {
                queueAction(unit, 14);
            }
            GameState.isDunk = false;
            GameState.shotPending = false;
        }

        // controlledActor is tested first because controlledUnitData is only filled while some
        // unit is controlled. When the controlled side lacks possession, retargetNearest may move
        // control to the teammate nearer this unit.
        if (GameState.controlledActor != null && GameState.possessionTeam != GameState.controlledUnitData[0]) {
            retargetNearest(unit);
        }
    }

    /**
     * Makes unit the holder of the ball and refreshes each cached view of it in GameState. null
     * clears the carrier and partner caches. A kind-0 holder also sets possession, resets timers,
     * may count a turnover, picks a teammate as carrierPartner and may take control; any other
     * kind only updates the carrier unit, array, state and camera. Every non-null call ends by
     * setting bit 6 of playerState[8] on all player slots.
     */
    public static void setBallHolder(Object[] unit) {
        // Calling with the current holder returns at once, so none of the flags or counters below
        // change twice.
        if (unit == GameState.ballCarrier) return;

        // Read before anything is overwritten; the retarget check below compares it with the new
        // possession team to spot a change of side.
        int prevOwner = GameState.possessionTeam;

        // The null path leaves possessionTeam and the controlled unit untouched; only the cached
        // references are cleared and the camera target set to null.
        if (unit == null) {
            GameState.ballCarrier = null;
            GameState.ballCarrierArray = null;
            GameState.ballCarrierState = null;
            GameState.ballCarrierUnit = null;
            GameState.ballCarrierUnitData = null;
            GameState.ballCarrierBody = null;
            GameState.carrierPartner = null;
            GameState.carrierPartnerArray = null;
            GameState.carrierPartnerState = null;
            GameState.carrierPartnerUnit = null;
            GameState.carrierPartnerUnitData = null;
            GameState.carrierPartnerBody = null;
            GameState.cameraTarget = unit;
        } else {
            short[] stats = (short[]) unit[1];
            // The ball actor is hidden whenever the new holder is not kind 1; drawFrames then
            // draws it at the holder's marker module, unhiding it only for that call.
            if (stats[17] != 1) setHidden(GameState.ballActor, true);
            if (stats[17] == 0) {
                Object[] data = (Object[]) unit[2];
                short[] playerState = (short[]) data[0];
                byte[] attributes = (byte[]) data[2];

                if (unit != GameState.ballCarrier) {
                    // Bit 6 of playerState[8] marks a unit for re-evaluation. The previous holder's
                    // partner gets the same mark when the old holder is a player slot (index 8 or
                    // higher).
                    playerState[8] = (short) (playerState[8] | (1 << 6));
                    if (GameState.ballCarrierState != null && GameState.ballCarrierState[0] >= 8) {
                        GameState.carrierPartnerUnitData[8] = (short) (GameState.carrierPartnerUnitData[8] | (1 << 6));
                    }
                }

                // Count a turnover for the player who lost the ball
                if (GameState.screen == 8 && GameState.gamePhase == 1 && GameState.ballCarrierUnitData != null
                        && !GameState.turnoverFlag && !GameState.checkBallPending
                        && playerState[0] != GameState.ballCarrierUnitData[0]) {
                    // Turnovers are counted only on screen 8 in gamePhase 1, with neither
                    // turnoverFlag nor checkBallPending set, when the new holder's team differs
                    // from the one stored in ballCarrierUnitData. That array is left as it is when
                    // a non-player takes the ball, so it still describes the last player holder.
                    byte[] loserStats = null;
                    // Player slots run from 8 to 8 + 2*teamSize, and boxScores is indexed from
                    // 0, hence the i - 8 offset. If several slots share the data block, the last
                    // one found wins.
                    for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                        Object[] slotActor = (Object[]) GameState.actors[i];
                        if (slotActor[2] == GameState.ballCarrierUnit) {
                            loserStats = (byte[]) GameState.boxScores[i - 8];
                        }
                    }
                    // No count is made when no player slot's data block matches the old holder.
                    if (loserStats != null) loserStats[12]++;
                }

                // The six carrier caches all point into one unit and are read separately
                // elsewhere, so they are always assigned together.
                GameState.ballCarrier = unit;
                GameState.ballCarrierArray = unit;
                GameState.ballCarrierState = stats;
                GameState.ballCarrierUnit = data;
                GameState.ballCarrierUnitData = playerState;
                GameState.ballCarrierBody = attributes;
                GameState.turnoverFlag = false;
                GameState.cameraTarget = unit;
                // possessionTeam takes the holder's team; updateBall sets it back to -1 when the
                // ball is shot, goes loose or is tossed up.
                GameState.possessionTeam = (byte) playerState[0];
                GameState.idleFlag = false;
                GameState.switchTimer = 5000;
                GameState.shotOutcome = 3;

                // Skipped in gamePhase 4 and when the new holder is on userTeam; otherwise a
                // change of possession lets retargetNearest move control to the teammate nearer
                // the new holder.
                if (GameState.gamePhase != 4 && GameState.possessionTeam != GameState.userTeam
                        && prevOwner != GameState.possessionTeam) {
                    retargetNearest(unit);
                }

                // The partner is the first unit from slot 8 up, other than the holder, whose team
                // matches; this loop runs to actorCount rather than 8 + 2 * teamSize. If no
                // teammate is found, the previous partner references stay as they were.
                for (int i = 8; i < GameState.actorCount; i++) {
                    Object[] partner = (Object[]) GameState.actors[i];
                    short[] partnerStats = (short[]) partner[1];
                    Object[] partnerData = (Object[]) partner[2];
                    short[] partnerPlayerState = (short[]) partnerData[0];
                    byte[] partnerAttributes = (byte[]) partnerData[2];
                    if (partner == unit || partnerPlayerState[0] != playerState[0]) continue;
                    GameState.carrierPartner = partner;
                    GameState.carrierPartnerArray = partner;
                    GameState.carrierPartnerState = partnerStats;
                    GameState.carrierPartnerUnit = partnerData;
                    GameState.carrierPartnerUnitData = partnerPlayerState;
                    GameState.carrierPartnerBody = partnerAttributes;
                    break;
                }

                // With settings[5] at 0 and the controlled unit on the holder's team, control
                // follows the ball to the new holder, except on screen 10.
                if (GameState.settings[5] == 0 && GameState.controlledActor != null
                        && GameState.screen != 10 && GameState.controlledUnitData[0] == playerState[0]) {
                    if (stats[18] == 70) setControlledUnit(unit);
                    else setControlledUnit(unit);
                }
            } else {
                // Non-player holders: the camera and the first three carrier caches move to this
                // unit, while ballCarrierUnit, ballCarrierUnitData, ballCarrierBody and
                // possessionTeam keep their old values.
                GameState.cameraTarget = unit;
                GameState.ballCarrier = unit;
                GameState.ballCarrierArray = unit;
                GameState.ballCarrierState = stats;
                // The partner survives only while the holder is kind 1 in action 3 or 4, the pass
                // actions of updateBall; a hoop, or a ball in any other action, clears it.
                if (stats[17] != 1 || (stats[18] != 3 && stats[18] != 4)) {
                    GameState.carrierPartner = null;
                }
            }

            // Runs for every non-null holder, player or not, so each player is marked for
            // re-evaluation after any change of holder.
            for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                Object[] slotActor = (Object[]) GameState.actors[i];
                Object[] slotData = (Object[]) slotActor[2];
                short[] slotPlayerState = (short[]) slotData[0];
                slotPlayerState[8] = (short) (slotPlayerState[8] | (1 << 6));
            }
        }
    }

    /**
     * stats[17] is the unit kind; kinds other than 0 to 3 get no update at all.
     */
    public static void dispatchUpdate(Object[] unit) {
        switch (((short[]) unit[1])[17]) {
            case 0: updatePlayer(unit); break;
            case 1: updateBall(unit); break;
            case 2: updateHoop(unit); break;
            case 3: GameState.updateReferee(unit); break;
        }
    }

    /**
     * space 0 returns the court coordinate moveWithCollision stored; any other value returns the
     * projected screen coordinate.
     */
    public static int getPosX(Object[] unit, int space) {
        short[] stats = (short[]) unit[1];
        return space == 0 ? stats[5] : stats[23];
    }

    public static int getPosY(Object[] unit, int space) {
        short[] stats = (short[]) unit[1];
        return space == 0 ? stats[6] : stats[24];
    }

    /**
     * Anchors are what layoutSprite last computed: space 0 gives the court point in stats[11] and
     * stats[12], any other space the screen point in stats[14] and stats[15].
     */
    public static int getAnchorX(Object[] unit, int space) {
        short[] stats = (short[]) unit[1];
        return space == 0 ? stats[11] : stats[14];
    }

    public static int getAnchorY(Object[] unit, int space) {
        short[] stats = (short[]) unit[1];
        return space == 0 ? stats[12] : stats[15];
    }

    /**
     * Only the court anchor has a height; the screen space returns 0.
     */
    public static int getAnchorZ(Object[] unit, int space) {
        short[] stats = (short[]) unit[1];
        return space == 0 ? stats[13] : 0;
    }

    /**
     * Moves a unit by how far a marker's x differs between the current frame and the one before.
     * The marker found with mode on the current frame is compared with the one found with stepMode
     * on frame stats[3] - 1; when stats[3] is 0 that is -1, which layoutAtFrame reads as the last
     * frame. deltaX is the earlier frame's x minus the current one, stored as velocity or applied
     * at once.
     */
    public static void moveByAnimStep(Object[] unit, int mode, int stepMode, boolean storeAsVelocity) {
        short[] stats = (short[]) unit[1];

        layoutSprite(unit, mode, false);
        short savedX = stats[11];

        // layoutAtFrame puts the animation back afterwards, but stats[11] to stats[15] and
        // stats[33] keep the values from the earlier frame.
        layoutAtFrame(unit, stepMode, stats[1], (short) (stats[3] - 1), false);

        if (storeAsVelocity) {
            short deltaX = (short) (stats[11] - savedX);
            // With storeAsVelocity the step is stored as velocity in stats[8] and not applied now.
            stats[8] = deltaX;
        } else {
            // A relative move with collision and clamping on; only x changes.
            moveRelative(unit, stats[11] - savedX, 0, 0, 1);
        }
    }

    // Lays out the unit at the given animation frame, then restores the current animation
    public static void layoutAtFrame(Object[] unit, int mode, short animId, short frame, boolean skipHeightScale) {
        // Every layout output (stats[11] to stats[15] and stats[33]) comes from the requested
        // frame, while stats[1], stats[2] and stats[3] end as they began.
        short[] stats = (short[]) unit[1];

        short savedAnim = stats[1];
        short savedFrame = stats[3];

        // Frame -1 selects the last frame: setAnimation is given 0 so that stats[2] holds the
        // frame count, then stats[3] is set to stats[2] - 1.
        if (frame == -1) {
            setAnimation(unit, animId, 0);
            stats[3] = (short) (stats[2] - 1);
        } else {
            setAnimation(unit, animId, frame);
        }

        layoutSprite(unit, mode, skipHeightScale);
        // setAnimation clamps here as well, so a saved frame past the end comes back as the last
        // frame.
        setAnimation(unit, savedAnim, savedFrame);
    }

    /**
     * Finds a marker module in the current frame and records where it is: the screen point goes to
     * stats[14] and stats[15], with the old stats[14] kept in stats[33], and a court x, court y
     * and height go to stats[11] to stats[13]. mode picks the marker: 0 the last module, 1 the one
     * before it, 2 the first with code 49 to 57, 3 the first with code 6, 4 the first with code 94
     * or 95.
     */
    public static void layoutSprite(Object[] unit, int mode, boolean skipHeightScale) {
        short[] stats = (short[]) unit[1];
        Level level = (Level) unit[0];

        // The search works from the unit's projected screen point.
        int localX = stats[23];
        int localY = stats[24];
        int height = 0;
        int marker = -1;
        int offsetX = -1;
        int offsetY = -1;

        int frameId = level.getFrameIndex(stats[1], stats[3]);
        int moduleCount = level.getModuleCount(frameId);

        if (mode == 2) {
            for (int i = 0; i < moduleCount; i++) {
                // Each module takes four bytes in moduleData, code first, then x and y offsets
                // from the unit's screen point, so the index is the frame's first module plus i,
                // times 4.
                int moduleOffset = (level.frameModuleStart[frameId] + i) << 2;
                byte code = level.moduleData[moduleOffset];
                if (code >= 49 && code <= 57) {
                    marker = code;
                    offsetX = level.moduleData[moduleOffset + 1];
                    offsetY = level.moduleData[moduleOffset + 2];
                    break;
                }
            }
        } else if (mode == 3) {
            for (int i = 0; i < moduleCount; i++) {
                int moduleOffset = (level.frameModuleStart[frameId] + i) << 2;
                if (level.moduleData[moduleOffset] == 6) {
                    marker = level.moduleData[moduleOffset];
                    offsetX = level.moduleData[moduleOffset + 1];
                    offsetY = level.moduleData[moduleOffset + 2];
                    break;
                }
            }
        } else if (mode == 4) {
            for (int i = 0; i < moduleCount; i++) {
                int moduleOffset = (level.frameModuleStart[frameId] + i) << 2;
                if (level.moduleData[moduleOffset] == 94 || level.moduleData[moduleOffset] == 95) {
                    // & 0xFF makes the marker code non-negative; modes 0 and 1 do the same, so
                    // those two modes always produce a marker and never reach the fallback below.
                    marker = level.moduleData[moduleOffset] & 0xFF;
                    offsetX = level.moduleData[moduleOffset + 1];
                    offsetY = level.moduleData[moduleOffset + 2];
                    break;
                }
            }
        } else {
            int moduleIndex = mode == 1 ? moduleCount - 2 : moduleCount - 1;
            int moduleOffset = (level.frameModuleStart[frameId] + moduleIndex) << 2;
            marker = level.moduleData[moduleOffset] & 0xFF;
            offsetX = level.moduleData[moduleOffset + 1];
            offsetY = level.moduleData[moduleOffset + 2];
        }

        // marker stays -1 only when mode 2, 3 or 4 finds no matching module.
        if (marker >= 0) {
            // With the mirror bit (value 2 of stats[21]) set, the x offset is reflected and
            // shifted by the module width from moduleSizes: offset 3 with width 4 becomes -7.
            if ((stats[21] & 2) != 0) {
                offsetX = -offsetX - level.moduleSizes[marker * 2];
            }
            localX += offsetX;
            localY += offsetY;
        } else if (stats[17] == 0) {
            // Without a marker a player uses a point above its screen position by half of
            // attributes[9]; attributes[9] 30 lifts it 15 pixels.
            localY -= ((byte[]) ((Object[]) unit[2])[2])[9] >> 1;
        }

        // The previous screen anchor x is kept in stats[33] before being replaced.
        stats[33] = stats[14];
        stats[14] = (short) localX;
        stats[15] = (short) localY;

        // Convert the screen point back into court coordinates
        if (stats[16] == 0) {
            // The ratio needs stats[23] != courtCenterX to avoid dividing by zero. At the origin a
            // plain subtraction is used.
            if (stats[23] != GameState.courtCenterX) {
                // The marker's screen offset is scaled by the unit's own court-to-screen x ratio,
                // which undoes the skew: a unit at court x 40 drawn 44 from centre with a marker
                // 50 from centre gives court x 40 * 50 / 44 = 45.
                localX = stats[5] * (localX - GameState.courtCenterX) / (stats[23] - GameState.courtCenterX);
            } else {
                localX -= GameState.courtCenterX;
            }

            if (skipHeightScale) {
                // On this path pivot cancels out and 1000 * courtHalfDepth divides its own product
                // exactly, so height is stats[24] - localY on either half of the court.
                int pivot = GameState.courtCenterY + stats[6]
                        * ((stats[6] < 0) ? GameState.farHalfHeight : GameState.nearHalfHeight) / GameState.courtHalfDepth;
                height = ((stats[24] - pivot) - (localY - pivot)) * 1000 * GameState.courtHalfDepth
                        / (1000 * GameState.courtHalfDepth);
            } else if (stats[6] < 0) {
                // On the far half (court y below 0) the gap is scaled by 1000D / (1000D + 500y),
                // the inverse of the z scaling in moveWithCollision; at y equal to -courtHalfDepth
                // the factor is 2, so a 10 pixel gap gives height 20.
                height = (stats[24] - localY) * 1000 * GameState.courtHalfDepth
                        / (1000 * GameState.courtHalfDepth + stats[6] * 500);
            } else {
                // On the near half the screen gap is used as the height directly.
                height = stats[24] - localY;
            }

            // The marker height is measured from the unit, so the unit's own z is added, and the
            // court y is the unit's, since a marker has no depth of its own.
            height += stats[7];
            localY = stats[6];
        }

        // When stats[16] is not 0 the court conversion is skipped: stats[11] and stats[12] repeat
        // the screen point and stats[13] is 0.
        stats[11] = (short) localX;
        stats[12] = (short) localY;
        stats[13] = (short) height;
    }

    public static int getAnimationId(Object[] unit) {
        return ((short[]) unit[1])[1];
    }

    /**
     * Bit value 16 of stats[21] hides a unit: drawFrames, drawBlinking and drawShadow skip it, and
     * the collision, interception and pick-up tests ignore it.
     */
    public static void setHidden(Object[] unit, boolean hidden) {
        short[] stats = (short[]) unit[1];
        stats[21] = (short) (hidden ? (stats[21] | 16) : (stats[21] & ~16));
    }

    /**
     * The low two bits of stats[21] hold facing, and the callers here use 0 and 2. Value 2 is also
     * the mirror bit read by drawFrames and layoutSprite, so facing 2 draws mirrored.
     */
    public static void setFacing(Object[] unit, int facing) {
        short[] stats = (short[]) unit[1];
        stats[21] = (short) (stats[21] & ~3);
        stats[21] = (short) (stats[21] | facing);
    }

    /**
     * Only the facing bits are returned; the other flags in stats[21] are masked out.
     */
    public static int getFacing(Object[] unit) {
        return ((short[]) unit[1])[21] & 3;
    }

    /**
     * Points all six controlled-unit caches at unit, or clears all six for null. A newly
     * controlled unit in action 4 is asked for action 2, and one in action 3 for action 1.
     */
    public static void setControlledUnit(Object[] unit) {
        if (unit != null) {
            GameState.controlledActor = unit;
            GameState.controlledActorArray = unit;
            GameState.controlledState = (short[])unit[1];
            GameState.controlledUnit = (Object[])unit[2];
            GameState.controlledUnitData = (short[])GameState.controlledUnit[0];
            GameState.controlledBody = (byte[])GameState.controlledUnit[2];

            if (GameState.controlledState[18] == 4) {
                queueAction(GameState.controlledActorArray, 2);
            } else if (GameState.controlledState[18] == 3) {
                queueAction(GameState.controlledActorArray, 1);
            }

            // playerState[6] and [7] hold the zone and slot moveWithCollision last found; copying
            // them into [4] and [5] aligns the stored zone with where the unit stands.
            GameState.controlledUnitData[4] = GameState.controlledUnitData[6];
            GameState.controlledUnitData[5] = GameState.controlledUnitData[7];
        } else {
            GameState.controlledActor = null;
            GameState.controlledActorArray = null;
            GameState.controlledState = null;
            GameState.controlledUnit = null;
            GameState.controlledUnitData = null;
            GameState.controlledBody = null;
        }
    }

    /**
     * Starts animId at startFrame and caches its frame count in stats[2]. A start past the end is
     * clamped to the last frame, so frame 9 of a 6-frame animation becomes 5; with a frame count
     * of 0 the frame becomes -1.
     */
    public static void setAnimation(Object[] unit, int animId, int startFrame) {
        short[] stats = (short[]) unit[1];
        stats[1] = (short) animId;
        stats[3] = (short) startFrame;
        stats[2] = (short) ((Level) unit[0]).getFrameCount(animId);
        if (stats[3] >= stats[2]) {
            stats[3] = (short) (stats[2] - 1);
        }
    }

    /**
     * Bit value 8 of stats[21] makes advanceFrame wrap to frame 0 at the end; without it the last
     * frame holds.
     */
    public static void setLooping(Object[] unit, boolean looping) {
        short[] stats = (short[]) unit[1];
        stats[21] = (short) (looping ? (stats[21] | 8) : (stats[21] & ~8));
    }

    /**
     * Draws the unit through drawFrames, swapping in animation 2 on blink frames while
     * ballBlinkTimer runs, then ticks that timer and a five-frame burst effect drawn at the unit's
     * screen point. Each call is one tick of both.
     */
    public static void drawBlinking(Graphics g, Object[] unit, boolean cycleAnim) {
        short[] stats = (short[]) unit[1];

        // A hidden unit returns before either timer moves, so neither the blink nor the burst
        // advances while it is hidden.
        if ((stats[21] & 16) != 0) return;

        short savedAnim = -1;
        short savedFrame = -1;

        // With ballBlinkTimer >= 0, pairs of frames alternate between the normal pose and animation
        // 2. For example, counts 5 and 4 and counts 1 and 0 swap, while 3 and 2 do not. The same
        // test runs after drawing, so the saved animation is restored.
        if (GameState.ballBlinkTimer >= 0 && ((GameState.ballBlinkTimer / 2) & 1) == 0) {
            savedAnim = stats[1];
            savedFrame = stats[3];
            setAnimation(unit, 2, 0);
        }

        drawFrames(g, unit, cycleAnim);

        if (GameState.ballBlinkTimer >= 0 && ((GameState.ballBlinkTimer / 2) & 1) == 0) {
            setAnimation(unit, savedAnim, savedFrame);
        }

        // The timer stops at -1, which ends the blinking.
        if (GameState.ballBlinkTimer >= 0) {
            GameState.ballBlinkTimer--;
        }

        // effectFrame -1 means no burst; otherwise burst frames 0 to 4 are drawn one per call, 3
        // pixels left of and above the unit's camera-relative point, and then it returns to -1.
        if (GameState.effectFrame != -1) {
            int rx = stats[23] - GameState.camera[0] - 3;
            int ry = stats[24] - GameState.camera[1] - 3;
            GameState.burstSprites.drawFrame(g, GameState.effectFrame, rx, ry, 0);
            GameState.effectFrame++;
            if (GameState.effectFrame >= 5) {
                GameState.effectFrame = -1;
            }
        }
    }

    /**
     * Draws one shadow frame at the ground point under the unit; hidden units get none.
     */
    public static void drawShadow(Graphics g, Object[] unit, int shadowFrame) {
        short[] stats = (short[]) unit[1];

        if ((stats[21] & 16) != 0) return;

        int x = stats[23];
        // Adding stats[7] plus the same depth-scaled term that moveWithCollision subtracts when
        // projecting puts y back on the ground: a unit 10 high at court y 0 gets its shadow 10
        // pixels below where it is drawn.
        int y = stats[24] + stats[7] + stats[7] * stats[6] * 500 / (1000 * GameState.courtHalfDepth);

        short camX = 0;
        short camY = 0;
        // The camera offset applies only to units with stats[16] 0 or 2; others are drawn at fixed
        // screen positions.
        if (GameState.camera != null && (stats[16] == 0 || stats[16] == 2)) {
            camX = GameState.camera[0];
            camY = GameState.camera[1];
        }

        x -= camX;
        y -= camY;

        x += GameState.shakeX;
        y += GameState.shakeY;

        // The ball's shadow is moved right by half the shadow frame width minus 2 and down by 2,
        // and one further across and two further down when the ball is loose or its holder is not
        // kind 0. ballCarrier is tested for null first, so ballCarrierState is only read while
        // someone holds the ball.
        if (unit == GameState.ballActor) {
            x += (GameState.shadowSprites.getFrameWidth(shadowFrame) >> 1) - 2;
            y += 2;
            if (GameState.ballCarrier == null || GameState.ballCarrierState[17] != 0) {
                x++;
                y += 2;
            }
        }

        GameState.applyClip(g);
        GameState.shadowSprites.drawFrame(g, shadowFrame, x, y, 0, 0, 0);
    }

    /**
     * moveWithCollision with collisions and clamping enabled. mode 1 adds the arguments to the
     * current position; other modes take them as absolute, and mode 0 also skips the court clamp
     * and the height floor.
     */
    public static void moveRelative(Object[] unit, int newX, int newY, int newZ, int mode) {
        moveWithCollision(unit, newX, newY, newZ, mode, true, true);
    }

    /**
     * Moves unit to a court position and projects it. For kind-0 units with checkCollision,
     * overlaps with the units from slot 8 are resolved first, which can change the target, push
     * the other unit or queue falls. Then, unless mode is 0, the target is clamped to the court
     * and z to at least 0; kind-0 units update their zone and half bit; the old position goes to
     * stats[30] to [32], the new to stats[5] to [7], and the screen point to stats[23] and [24].
     * Pushes on the other unit pass checkCollision false, so they never reach a third unit.
     */
    public static void moveWithCollision(Object[] unit, int newX, int newY, int newZ, int mode, boolean checkCollision, boolean clampToBounds) {
        short[] stats = (short[]) unit[1];
        int deltaX;
        int deltaY;

        // deltaX and deltaY are this move's step; the overlap code below uses them to tell which
        // way the mover is heading.
        if (mode == 1) {
            deltaX = newX;
            deltaY = newY;
            newX += stats[5];
            newY += stats[6];
            newZ += stats[7];
        } else {
            // For absolute modes the step is the distance from the current position.
            deltaX = newX - stats[5];
            deltaY = newY - stats[6];
        }

        // Only kind-0 units collide, update zones and keep the half bit; the ball and hoops only
        // move and project.
        if (stats[17] == 0) {
            Object[] data = (Object[]) unit[2];
            short[] playerState = (short[]) data[0];
            byte[] attributes = (byte[]) data[2];

            // Bit 0 of playerState[8] is cleared every move and set again only if an opponent is
            // touched this move.
            playerState[8] = (short) (playerState[8] & ~0x01);

            // A unit in action 28 never ends on court y 0 or below; its y becomes 1.
            if (stats[18] == 28 && newY <= 0) newY = 1;

            // Movers in actions 25, 26, 27, 30, 31, 46 or 47 pass through everyone.
            if (checkCollision && stats[18] != 27 && stats[18] != 25 && stats[18] != 26
                    && stats[18] != 31 && stats[18] != 30 && stats[18] != 46 && stats[18] != 47) {

                // The bounce box is chosen by the mover's team (0 or other), while the chances
                // below are chosen by whether the mover is on userTeam.
                short bounceX, bounceY;
                if (playerState[0] == 0) {
                    bounceX = GameState.tuning[65];
                    bounceY = GameState.tuning[66];
                } else {
                    bounceX = GameState.tuning[72];
                    bounceY = GameState.tuning[73];
                }

                // Resolve overlaps with the other units
                for (int i = 8; i < GameState.actorCount; i++) {
                    Object[] other = (Object[]) GameState.actors[i];
                    short[] otherStats = (short[]) other[1];
                    Object[] otherData = (Object[]) other[2];
                    short[] otherPlayerState = (short[]) otherData[0];
                    byte[] otherAttributes = (byte[]) otherData[2];

                    // Skips itself, hidden units, units in actions 25, 26, 27, 30, 31, 45, 46 or
                    // 72, and, while the mover is on the ground, any airborne unit and any unit in
                    // action 47. An airborne mover therefore meets grounded units and units in 47.
                    if (other == unit || !(otherStats[7] <= 0 || stats[7] > 0) || (otherStats[21] & 16) != 0
                            || !(otherStats[18] != 47 || stats[7] > 0)
                            || otherStats[18] == 46 || otherStats[18] == 45 || otherStats[18] == 25
                            || otherStats[18] == 26 || otherStats[18] == 27 || otherStats[18] == 31
                            || otherStats[18] == 30 || otherStats[18] == 72) {
                        continue;
                    }

                    // Gaps are measured from the target position, not the current one, so only
                    // where the move ends is tested.
                    int dx = otherStats[5] - newX;
                    int dy = otherStats[6] - newY;
                    // attributes[6] and [7] act as each unit's half extents in x and y; their sums
                    // are the distances at which two units touch.
                    int combinedRadiusX = attributes[6] + otherAttributes[6];
                    int combinedRadiusY = attributes[7] + otherAttributes[7];

                    // laneBlock applies only to a mover in action 1 meeting an opponent not in
                    // action 47; the contact box then grows to at least bounceX by bounceY.
                    boolean laneBlock = stats[18] == 1 && otherPlayerState[0] != playerState[0] && otherStats[18] != 47;
                    if (laneBlock) {
                        if (bounceX > combinedRadiusX) combinedRadiusX = bounceX;
                        if (bounceY > combinedRadiusY) combinedRadiusY = bounceY;
                    }

                    // reqX and reqY are the signed moves that would just separate the mover on
                    // each axis: dx 5 with a combined extent of 8 gives reqX -3, dx -5 gives +3.
                    // Outside the box the sign matches dx (dx 10 gives +2), which is what the next
                    // test relies on.
                    int reqX, reqY;
                    if (dx < 0) reqX = combinedRadiusX + dx;
                    else reqX = dx - combinedRadiusX;
                    if (dy < 0) reqY = combinedRadiusY + dy;
                    else reqY = dy - combinedRadiusY;

                    // Contact needs overlap on both axes; a positive product on either axis means
                    // the units are apart. dx 0 gives a product of 0 and counts as overlap.
                    if (dx * reqX > 0 || dy * reqY > 0) continue;

                    // Contact with an opponent sets bits 0 and 6 of playerState[8], except when
                    // the mover is carrierPartner.
                    if (unit != GameState.carrierPartner && otherPlayerState[0] != playerState[0]) {
                        playerState[8] |= (1 << 0);
                        playerState[8] |= (1 << 6);
                    }

                    // playerState[25] remembers the last unit touched. Repeated contact with it adds
                    // 10 to playerState[26], which updatePlayer drains by 1 each update. A new unit
                    // resets it to 10.
                    if (playerState[25] != i) {
                        playerState[26] = 10;
                        playerState[25] = (short) i;
                    } else {
                        playerState[26] += 10;
                    }
                    // playerState[27] counts contacts. updatePlayer clears it once it stays unchanged
                    // for more than 5 updates.
                    playerState[27]++;
                    // playerState[28] counts updates since the last contact; updatePlayer clears
                    // the contact count once this passes 5.
                    playerState[28] = 0;

                    // The strict case needs a lane block and the other unit within bounceX in x or
                    // within bounceY in y.
                    boolean bounceStrict = laneBlock && ((dx <= bounceX && dx >= -bounceX) || (dy <= bounceY && dy >= -bounceY));
                    // One random int supplies every roll for this contact; each use shifts the
                    // consumed bits away.
                    int randomBits = cRockTheRim.random.nextInt() & 0x7FFFFFFF;
                    boolean bounceHit = false;

                    if (bounceStrict) {
                        short baseChance, pressureWeight;
                        if (playerState[0] == GameState.userTeam) {
                            baseChance = GameState.tuning[69];
                            pressureWeight = GameState.tuning[70];
                        } else {
                            baseChance = GameState.tuning[76];
                            pressureWeight = GameState.tuning[77];
                        }
                        // Success rises with the pressure built in playerState[26]. Only the low 7
                        // bits of the roll are used, then shifted away so the next test uses fresh
                        // bits.
                        bounceHit = playerState[26] * pressureWeight / 10 + baseChance > (randomBits & 127);
                        randomBits >>= 7;
                    }

                    if (bounceHit) {
                        short fallChance, otherActionChance;
                        if (playerState[0] == GameState.userTeam) {
                            fallChance = GameState.tuning[67];
                            otherActionChance = GameState.tuning[68];
                        } else {
                            fallChance = GameState.tuning[74];
                            otherActionChance = GameState.tuning[75];
                        }

                        // The two chances stack. Below fallChance the mover gets action 45, below fallChance
                        // + otherActionChance the other unit gets action 50, and otherwise the mover gets 48.
                        if (fallChance > (randomBits & 127)) {
                            queueAction(unit, 45);
                        } else if (otherActionChance + fallChance > (randomBits & 127)) {
                            queueAction(other, 50);
                        } else {
                            queueAction(unit, 48);
                        }
                    } else if (bounceStrict) {
                        short threshold;
                        if (playerState[0] == GameState.userTeam) threshold = GameState.tuning[71];
                        else threshold = GameState.tuning[78];

                        if (playerState[27] < threshold) {
                            newX += reqX;
                            newY += reqY;
                        } else if (reqY <= bounceY && reqY >= -bounceY) {
                            moveWithCollision(other, -reqX, (newY - otherStats[6]) >> 1, 0, 1, false, true);
                        } else {
                            moveWithCollision(other, (newX - otherStats[5]) >> 1, -reqY, 0, 1, false, true);
                        }
                    } else {
                        boolean bothGrounded = stats[7] <= 0 && otherStats[7] <= 0;

                        if (!bothGrounded) {
                            if (deltaX < 0) deltaX -= 2;
                            else if (deltaX > 0) deltaX += 2;
                            if (deltaY < 0) deltaY -= 2;
                            else if (deltaY > 0) deltaY += 2;
                        }

                        if (reqX < 0 && deltaX >= 0 && reqX < -deltaX || reqX > 0 && deltaX <= 0 && reqX > -deltaX) reqX = -deltaX;
                        else if ((reqX < 0 && deltaX < 0) || (reqX > 0 && deltaX > 0)) reqX = 0;

                        if (reqY < 0 && deltaY >= 0 && reqY < -deltaY || reqY > 0 && deltaY <= 0 && reqY > -deltaY) reqY = -deltaY;
                        else if ((reqY < 0 && deltaY < 0) || (reqY > 0 && deltaY > 0)) reqY = 0;

                        // Side-step around a grounded unit
                        if (bothGrounded) {
                            int offX = otherStats[5] - stats[30];
                            int offY = otherStats[6] - stats[31];

                            if (deltaX < 0) deltaX = -deltaX;
                            if (deltaY < 0) deltaY = -deltaY;

                            boolean axisX = deltaX >= deltaY;
                            deltaX = offX;
                            deltaY = offY;

                            if (-2 < deltaX && 2 > deltaX) deltaX = (deltaX < 0) ? -2 : 2;
                            else if (deltaX > 5 || deltaX < -5) deltaX = (deltaX < 0) ? -5 : 5;

                            if (-2 < deltaY && 2 > deltaY) deltaY = (deltaY < 0) ? -2 : 2;
                            else if (deltaY > 5 || deltaY < -5) deltaY = (deltaY < 0) ? -5 : 5;

                            boolean rotCW;
                            if (axisX) {
                                if (offY > 0) rotCW = deltaX < 0;
                                else if (offY < 0) rotCW = deltaX > 0;
                                else {
                                    rotCW = (randomBits & 1) == 0;
                                    randomBits >>= 1;
                                }
                            } else {
                                if (offX > 0) rotCW = deltaY > 0;
                                else if (offX < 0) rotCW = deltaY < 0;
                                else {
                                    rotCW = (randomBits & 1) == 0;
                                    randomBits >>= 1;
                                }
                            }

                            int maxX;
                            if (reqX <= 5 && reqX >= -5) maxX = 5;
                            else maxX = (reqX < 0) ? -reqX : reqX;

                            int maxY;
                            if (reqY <= 5 && reqY >= -5) maxY = 5;
                            else maxY = (reqY < 0) ? -reqY : reqY;

                            if (rotCW) {
                                reqX += -deltaY;
                                reqY += deltaX;
                            } else {
                                reqX += deltaY;
                                reqY += -deltaX;
                            }

                            if (reqX > maxX || reqX < -maxX) reqX = (reqX < 0) ? -maxX : maxX;
                            if (reqY > maxY || reqY < -maxY) reqY = (reqY < 0) ? -maxY : maxY;
                        }

                        int halfReqX = reqX >> 1;
                        int halfReqY = reqY >> 1;

                        if ((reqX & 1) == 1) {
                            if (reqX > 0) halfReqX++;
                        }
                        if ((reqY & 1) == 1) {
                            if (reqY > 0) halfReqY++;
                        }

                        int quarterReqX = halfReqX >> 1;
                        int quarterReqY = halfReqY >> 1;

                        if ((halfReqX & 1) == 1) {
                            if (halfReqX > 0) quarterReqX++;
                        }
                        if ((halfReqY & 1) == 1) {
                            if (halfReqY > 0) quarterReqY++;
                        }

                        newX += quarterReqX + halfReqX;
                        newY += quarterReqY + halfReqY;

                        newX += ((randomBits & 1) << 1) - 1;
                        randomBits >>= 1;
                        newY += ((randomBits & 1) << 1) - 1;

                        int applyX = -quarterReqX;
                        int applyY = -quarterReqY;

                        // A unit in action 3 or 4 heading for playerState[2],[3] is not pushed past
                        // that target.
                        if (otherStats[18] == 4 || otherStats[18] == 3) {
                            if (applyX > 0) {
                                if (otherStats[5] <= otherPlayerState[2] && otherStats[5] + applyX >= otherPlayerState[2]) {
                                    applyX = otherPlayerState[2] - otherStats[5];
                                }
                            } else {
                                if (otherStats[5] >= otherPlayerState[2] && otherStats[5] + applyX <= otherPlayerState[2]) {
                                    applyX = otherPlayerState[2] - otherStats[5];
                                }
                            }

                            if (applyY > 0) {
                                if (otherStats[6] <= otherPlayerState[3] && otherStats[6] + applyY >= otherPlayerState[3]) {
                                    applyY = otherPlayerState[3] - otherStats[6];
                                }
                            } else {
                                if (otherStats[6] >= otherPlayerState[3] && otherStats[6] + applyY <= otherPlayerState[3]) {
                                    applyY = otherPlayerState[3] - otherStats[6];
                                }
                            }
                        }

                        moveWithCollision(other, applyX, applyY, 0, 1, false, true);

                        if (stats[18] == 4 || stats[18] == 3) {
                            if ((stats[5] <= playerState[2] && newX >= playerState[2])
                                    || (stats[5] >= playerState[2] && newX <= playerState[2])) {
                                newX = playerState[2];
                            }

                            if ((stats[6] <= playerState[3] && newY >= playerState[3])
                                    || (stats[6] >= playerState[3] && newY <= playerState[3])) {
                                newY = playerState[3];
                            }
                        }

                        if (stats[18] == 7) {
                            queueAction(unit, 32);
                        }
                    }
                }
            }
        }

        if (mode != 0 && stats[16] == 0) {
            if (clampToBounds) {
                if (newX > GameState.courtHalfLength) {
                    newX = GameState.courtHalfLength;
                    if (stats[17] == 0 && stats[18] == 7) queueAction(unit, 32);
                }

                if (stats[17] == 1) {
                    if (newX < -GameState.courtHalfLength - 5) newX = -GameState.courtHalfLength - 5;
                } else if (newX < -GameState.courtHalfLength) {
                    newX = -GameState.courtHalfLength;
                    if (stats[17] == 0 && stats[18] == 7) queueAction(unit, 32);
                }

                if (newY > GameState.courtHalfDepth) {
                    newY = GameState.courtHalfDepth;
                    if (stats[17] == 0 && stats[18] == 7) queueAction(unit, 32);
                }
                if (newY < -GameState.courtHalfDepth) {
                    newY = -GameState.courtHalfDepth;
                    if (stats[17] == 0 && stats[18] == 7) queueAction(unit, 32);
                }
            }

            int minZ = 0;
            if (stats[17] == 1) minZ = 0;
            if (newZ < minZ) newZ = minZ;
        }

        if (stats[17] == 0) {
            short[] playerState = (short[]) ((Object[]) unit[2])[0];

            // Update the court zone the unit stands in
            if (GameState.courtZones != null) {
                short[] zoneRects = (short[]) GameState.courtZones[playerState[6]];

                int slotIdx = playerState[7] << 2;
                int absX = (newX < 0) ? -newX : newX;

                if (absX > zoneRects[slotIdx + 0] || absX <= zoneRects[slotIdx + 0] - zoneRects[slotIdx + 2]
                        || newY < zoneRects[slotIdx + 1] || newY >= zoneRects[slotIdx + 1] + zoneRects[slotIdx + 3]) {

                    for (int zone = 1; zone < 5; zone++) {
                        zoneRects = (short[]) GameState.courtZones[zone];
                        slotIdx = 0;
                        while (slotIdx < 20) {
                            if (absX <= zoneRects[slotIdx + 0] && absX > zoneRects[slotIdx + 0] - zoneRects[slotIdx + 2]
                                    && newY >= zoneRects[slotIdx + 1] && newY < zoneRects[slotIdx + 1] + zoneRects[slotIdx + 3]) {
                                playerState[6] = (short) zone;
                                playerState[7] = (short) (slotIdx >> 2);
                                if (unit == GameState.controlledActor) {
                                    playerState[4] = playerState[6];
                                    playerState[5] = playerState[7];
                                }
                                zone = 5;
                                break;
                            }
                            slotIdx += 4;
                        }
                    }
                }
            }

            // Bit 1 of playerState[8] is set when the unit stands in its own team's half. Team 0 owns
            // -x. Demo mode inverts it.
            boolean inOwnHalf = ((newX < 0 && playerState[0] == 0) || (newX > 0 && playerState[0] == 1));
            if (GameState.playerIntroActive) inOwnHalf = !inOwnHalf;

            if (inOwnHalf) {
                playerState[8] = (short) (playerState[8] | (1 << 1));
            } else {
                playerState[8] = (short) (playerState[8] & ~(1 << 1));
            }
        }

        stats[30] = stats[5];
        stats[31] = stats[6];
        stats[32] = stats[7];

        stats[5] = (short) newX;
        stats[6] = (short) newY;
        stats[7] = (short) newZ;

        // Project court coordinates onto the screen
        if (stats[16] == 0) {
            // Horizontal skew grows with x times y. Each factor is scaled by courtSkew
            // before dividing, so integer division does not zero it.
            int skew = stats[6] * GameState.courtSkew / GameState.courtHalfDepth
                    * (stats[5] * GameState.courtSkew / GameState.courtHalfLength) / GameState.courtSkew;
            newX = GameState.courtCenterX + newX + skew;
            newY = GameState.courtCenterY + newY * ((newY < 0) ? GameState.farHalfHeight : GameState.nearHalfHeight) / GameState.courtHalfDepth
                    + (-newZ - newZ * stats[6] * 500 / (1000 * GameState.courtHalfDepth));
        }

        stats[23] = (short) newX;
        stats[24] = (short) newY;
    }

    public static void drawFrames(Graphics g, Object[] unit, boolean cycleAnim) {
        if (unit == null) return;
        if (!GameState.drawingHud) GameState.applyClip(g);

        short[] stats = (short[]) unit[1];
        if ((stats[21] & 16) != 0) return;

        Level level = (Level) unit[0];
        short x = stats[23];
        short y = stats[24];
        short camX = 0;
        short camY = 0;

        if (GameState.camera != null && (stats[16] == 0 || stats[16] == 2)) {
            camX = GameState.camera[0];
            camY = GameState.camera[1];
        }

        if (stats[16] == 0 && ((x + 10 <= camX) | (camX + 128 <= x - 10))) {
            if (cycleAnim) advanceFrame(unit);
            return;
        }

        if ((GameState.screen == 8 || GameState.screen == 10) && unit == GameState.ballActor) {
            drawShadow(g, unit, 3);
            if (stats[18] == 3 || stats[18] == 1 || stats[18] == 5 || stats[18] == 4) {
                drawShadow(g, unit, 4);
            }
        }

        int mirror = ((byte) (stats[21] & 3) & 2) != 0 ? 1 : 0;
        int offsetX = 0;
        int offsetY = 0;

        int frameIndex = level.getFrameIndex(stats[1], stats[3]);
        int moduleCount = level.getModuleCount(frameIndex);

        if (stats[17] == 0) {
            level.setPalette(stats[40]);
            if (stats[41] != 127) level.setOverlay(stats[41]);
            else level.setOverlay(-1);
        }

        for (int i = 0; i < moduleCount; i++) {
            int moduleOffset = (level.frameModuleStart[frameIndex] + i) << 2;
            boolean hasOffset = false;
            byte code = level.moduleData[moduleOffset];

            if (stats[17] == 0) {
                if (code == 94 || code == 95) {
                    offsetX = level.moduleData[moduleOffset + 1];
                    offsetY = level.moduleData[moduleOffset + 2];
                    if (mirror == 1) offsetX = -5 - offsetX;
                    hasOffset = true;
                }
            } else if (stats[17] == 2 && code == 6) {
                offsetX = level.moduleData[moduleOffset + 1];
                offsetY = level.moduleData[moduleOffset + 2];
                if (mirror == 1) offsetX = -5 - offsetX;
                hasOffset = true;
            }

            // Ball attachment point: draw the ball in place of this module
            if (hasOffset) {
                int py = y + offsetY - stats[24];
                py = -py * 1000 * GameState.courtHalfDepth / (1000 * GameState.courtHalfDepth + stats[6] * 500);
                moveRelative(GameState.ballActor, offsetX + stats[5], stats[6], stats[7] + py, 0);

                if (GameState.ballState[18] != 0) queueAction(GameState.ballActor, 0);

                int ballAnim = (code == 95) ? 1 : 0;
                if (GameState.ballState[1] != ballAnim) setAnimation(GameState.ballActor, ballAnim, 0);

                GameState.ballState[21] = (short) (GameState.ballState[21] & ~(1 << 4));
                drawBlinking(g, GameState.ballActor, true);
                GameState.ballState[21] = (short) (GameState.ballState[21] | (1 << 4));
            } else {
                level.drawModule(g, frameIndex, i, x - camX + GameState.shakeX, y - camY + GameState.shakeY,
                        mirror | 0x20, 0, 0);
            }
        }

        if (cycleAnim) advanceFrame(unit);
    }

    public static void advanceFrame(Object[] unit) {
        short[] stats = (short[]) unit[1];
        Level level = (Level) unit[0];

        if (stats[17] == 1 && stats[1] == 0) {
            if (GameState.screen == 8 && GameState.gamePhase == 3) return;

            if (GameState.ballCarrierArray != null && GameState.ballCarrierState[17] == 0) {
                if (GameState.ballCarrierState[18] == 1 || GameState.ballCarrierState[18] == 33) {
                    GameState.dribbleCounter += 4;
                } else {
                    GameState.dribbleCounter += 0;
                }
            } else if (GameState.ballCarrierArray != null && GameState.ballCarrierState[17] == 2) {
                if (GameState.ballCarrierState[18] == 3 || GameState.ballCarrierState[18] == 4) {
                    GameState.dribbleCounter += 1;
                } else {
                    GameState.dribbleCounter += 4;
                }
            } else {
                int dx = stats[5] - stats[30];
                int dy = stats[6] - stats[31];
                int dz = stats[7] - stats[32];

                if (dx < 0) dx = -dx;
                if (dy < 0) dy = -dy;
                if (dz < 0) dz = -dz;

                int total = dx + dy + dz;
                if (stats[7] == 0) total <<= 1;
                if (total < 1 && total != 0) total = 1;
                GameState.dribbleCounter += total;
            }

            while (GameState.dribbleCounter > 20) {
                GameState.dribbleCounter -= 20;
                if (stats[3] >= level.getFrameCount(stats[1]) - 1) {
                    stats[3] = 0;
                } else {
                    stats[3]++;
                }
            }
        } else {
            if (stats[3] >= level.getFrameCount(stats[1]) - 1) {
                if ((stats[21] & 8) != 0) stats[3] = 0;
            } else {
                stats[3]++;
            }
        }
    }

    public static void queueAction(Object[] unit, int action) {
        short[] stats = (short[]) unit[1];
        if (stats[18] != action) {
            stats[19] = (short) action;
        } else {
            stats[19] = -1;
        }
    }

    public static void setPendingAction(Object[] unit, int action) {
        short[] stats = (short[]) unit[1];
        stats[19] = (short) action;
    }

    public static void applyPendingAction(Object[] unit) {
        short[] stats = (short[]) unit[1];
        if (stats[19] >= 0) {
            stats[20] = stats[18];
            stats[18] = stats[19];
            stats[19] = -1;
        } else if (stats[20] >= 0) {
            stats[20] = -1;
        }
    }

    public static int getTeam(Object[] unit) {
        if (unit == null) return -1;
        return ((short[])((Object[])unit[2])[0])[0];
    }

    public static void retreatOffscreen(Object[] unit) {
        short[] stats = (short[])unit[1];
        // Placed at x = -2*courtHalfLength with mode 0 and no clamp, so it lies well off the court.
        // It is then hidden.
        moveWithCollision(unit, GameState.courtHalfLength * -2, 0, 0, 0, false, false);
        stats[21] = (short)(stats[21] | (1 << 4));
    }

    public static void placeInZone(Object[] unit, int zone, int zoneSlot, boolean attackingHalf, boolean activate, boolean storeOnly, int anchorFlags) {
        short[] playerState = (short[])((Object[])unit[2])[0];
        short[] zoneRects = (short[])GameState.courtZones[zone];

        int rnd = cRockTheRim.random.nextInt() & 0xFFFFFF;

        if (zoneSlot == -1) {
            zoneSlot = GameState.nearestZone(true, zoneRects, zoneRects[0], zoneRects[1]);
        } else if (zoneSlot == -2) {
            zoneSlot = GameState.nearestZone(false, zoneRects, zoneRects[0], zoneRects[1]);
        } else if (zoneSlot == -3) {
            zoneSlot = (rnd & 0xF) % 5;
            rnd >>= 4;
        } else if (zoneSlot == -4) {
            zoneSlot = (rnd & 0xF) % 3 + 1;
            rnd >>= 4;
        }

        int px = zoneRects[(zoneSlot << 2) + 0];
        int py = zoneRects[(zoneSlot << 2) + 1];

        if ((anchorFlags & 0x10) != 0) {
            py += zoneRects[(zoneSlot << 2) + 3] - 1;
        } else if ((anchorFlags & 2) != 0) {
            py += (zoneRects[(zoneSlot << 2) + 3] - 1) >> 1;
        } else if ((anchorFlags & 0x20) == 0) {
            py += rnd % zoneRects[(zoneSlot << 2) + 3];
            rnd >>= 8;
        }

        if ((anchorFlags & 8) != 0) {
            px -= zoneRects[(zoneSlot << 2) + 2] - 1;
        } else if ((anchorFlags & 1) != 0) {
            px -= (zoneRects[(zoneSlot << 2) + 2] - 1) >> 1;
        } else if ((anchorFlags & 4) == 0) {
            px -= rnd % zoneRects[(zoneSlot << 2) + 2];
        }

        if (px > GameState.courtHalfLength) px = GameState.courtHalfLength;
        if (py > GameState.courtHalfDepth) py = GameState.courtHalfDepth;

        int newFacing;
        // Zone x is stored as a distance from one end. Teams and attackingHalf pick which half,
        // with a negative x and facing 0 for the other side.
        if ((playerState[0] == 0 && attackingHalf) || (playerState[0] != 0 && !attackingHalf)) {
            newFacing = 2;
        } else {
            px *= -1;
            newFacing = 0;
        }

        if (storeOnly) {
            playerState[2] = (short)px;
            playerState[3] = (short)py;
            playerState[4] = (short)zone;
            playerState[5] = (short)zoneSlot;
        } else {
            moveRelative(unit, px, py, 0, 0);
            setFacing(unit, newFacing);
        }

        if (activate) {
            setBallHolder(unit);
            queueAction(unit, 33);
            queueAction(GameState.ballActor, 0);
        }
    }

    public static void updatePlayer(Object[] unit) {
        short[] stats = (short[]) unit[1];
        Object[] data = (Object[]) unit[2];
        short[] playerState = (short[]) data[0];
        byte[] attributes = (byte[]) data[2];
        byte[] matchStats = GameState.getBoxScore(unit);

        short x = stats[5];
        short y = stats[6];
        short action = stats[18];
        short prevAction = stats[20];
        short pendingAction = stats[19];

        // The contact pressure in playerState[26] decays by 1 each update and never goes below 0.
        playerState[26]--;
        if (playerState[26] < 0) playerState[26] = 0;

        short prevContactCount = playerState[27];

        playerState[29]--;
        if (playerState[29] < 0) playerState[29] = 0;

        // Position at the start of the update. Pass prediction reads playerState[35] as the unit's
        // last x.
        playerState[35] = stats[5];
        playerState[36] = stats[6];
        playerState[37] = stats[7];

        if (prevAction < 0 && pendingAction < 0) {
            if (action <= 13) {
                LevelManager.updateMoveStates(unit);
            } else if (action <= 24) {
                LevelManager.updateShotStates(unit);
            } else if (action <= 31) {
                LevelManager.updateDunkStates(unit);
            } else if (action <= 44) {
                Actor3Handler.stepBehavior(unit);
            } else if (action <= 57) {
                Actor7.stepState(unit);
            } else {
                Actor6Handler.stepState(unit);
            }
        } else if (prevAction >= 0) {
            // Finish the previous action
            switch (prevAction) {
                case 1:
                case 2:
                    if (action != 1) {
                        int velocityX = stats[8];
                        if (pendingAction == 25) {
                            velocityX <<= 1;
                        }

                        moveRelative(unit, velocityX, stats[9], stats[10], 1);

                        stats[8] = (short) (stats[8] * 3 / 4);
                        stats[9] = (short) (stats[9] * 3 / 4);
                        stats[10] = 0;
                    }
                    break;
                case 11:
                case 12:
                    setLooping((Object[]) GameState.actors[6], false);
                    setLooping((Object[]) GameState.actors[7], false);
                    playerState[8] = (short) (playerState[8] | (1 << 6));
                    break;
                case 18:
                case 28:
                case 42:
                case 44:
                case 47:
                case 53:
                case 54:
                case 62:
                    if (stats[7] != 0) {
                        moveRelative(unit, 0, 0, -stats[7], 1);
                    }
                    break;
                case 29:
                    if (stats[1] == 15) {
                        stats[21] = (short) (stats[21] ^ 2);
                    }
                    break;
                case 72:
                    stats[8] = 0;
                    break;
            }

            // Start the new action
            switch (action) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (action == 5) {
                        Object[] pusher = (Object[]) GameState.actors[stats[39]];
                        short[] pusherStats = (short[]) pusher[1];
                        byte[] pusherAttributes = (byte[]) ((Object[]) pusher[2])[2];

                        int dx = x - pusherStats[5];
                        int dy = y - pusherStats[6];
                        int cx = GameState.tuning[59] + pusherAttributes[6] + attributes[6];
                        int cy = GameState.tuning[60] + pusherAttributes[7] + attributes[7];

                        if (dx > cx) dx = cx;
                        else if (dx < -cx) dx = -cx;

                        if (dy > cy) dy = cy;
                        else if (dy < -cy) dy = -cy;

                        playerState[2] = (short)(pusherStats[5] + dx);
                        playerState[3] = (short)(pusherStats[6] + dy);
                    }

                    if (stats[23] + attributes[6] >= GameState.camera[0]
                            && stats[23] - attributes[6] <= GameState.camera[0] + 128
                            && stats[24] >= GameState.camera[1]
                            && stats[24] - attributes[7] <= GameState.camera[1] + 160) {

                        if (GameState.ballCarrier == unit) {
                            if (getTeam((Object[]) GameState.controlledActor) == playerState[0]) {
                                stats[29] = (short)(8 * GameState.tuning[1] >> 6);
                            } else {
                                stats[29] = (short)(8 * GameState.tuning[0] >> 6);
                            }
                        } else if (getTeam((Object[]) GameState.controlledActor) == playerState[0]) {
                            stats[29] = (short)(10 * GameState.tuning[5] >> 6);
                        } else {
                            stats[29] = (short)(10 * GameState.tuning[4] >> 6);
                        }
                    } else {
                        stats[29] = 12;
                    }

                    if (action == 3 || action == 1) setBallHolder(unit);

                    if (prevAction != 2 && prevAction != 4) {
                        stats[28] = 2;
                    } else {
                        stats[28] = 0;
                    }

                    applyPendingAction(unit);
                    updatePlayer(unit);
                    break;
                case 9:
                case 10:
                    setAnimation(unit, 45, 0);
                    setLooping(unit, true);
                    stats[27] = 0;

                    if (GameState.controlledActor != null && playerState[0] == GameState.controlledUnitData[0]) {
                        stats[26] = 0;
                    } else {
                        stats[26] = GameState.tuning[42];
                    }
                    break;
                case 11: {
                    setLooping(unit, false);
                    setBallHolder(unit);

                    if (stats[20] == 70) {
                        setAnimation(unit, 89, 0);
                        break;
                    }

                    if (GameState.carrierPartnerState[18] != 30 && GameState.carrierPartnerState[18] != 31 && !GameState.playerIntroActive) {
                        if (GameState.carrierPartnerState[18] == 66 || GameState.carrierPartnerState[18] == 67) {
                            queueAction(GameState.carrierPartnerArray, 34);
                        }

                        short partnerX = GameState.carrierPartnerState[5];
                        int predicted = partnerX + 7 * (partnerX - GameState.carrierPartnerUnitData[35]);
                        int front = partnerX - x;
                        int back = predicted - x;
                        boolean chestPass;

                        if ((stats[21] & 2) == 0) {
                            chestPass = !(front > 5 && back > 5);
                        } else {
                            chestPass = !(front < -5 && back < -5);
                        }

                        int anim = chestPass ? 54 : 52;
                        setAnimation(unit, anim, 0);
                        break;
                    }

                    setAnimation(unit, 39, 0);

                    if (stats[5] <= GameState.carrierPartnerState[5]) setFacing(unit, 0);
                    else setFacing(unit, 2);

                    int threshold = 128;
                    int roll = cRockTheRim.random.nextInt() & 127;

                    // Shot meter accuracy scales the success threshold
                    int mid = GameState.meterLength >> 1;
                    int meter = GameState.meterPos;

                    if (meter != mid) {
                        int dist = mid - meter < 0 ? -(mid - meter) : mid - meter;
                        int accuracy = mid - dist * dist + 1;
                        if (accuracy < 0) accuracy = 0;

                        if (GameState.screen != 10) {
                            int skill = GameState.carrierPartnerUnitData[20] + playerState[18] >> 1;
                            if (playerState[0] == GameState.userTeam) {
                                threshold = skill + GameState.tuning[97] >> 1;
                            } else {
                                threshold = skill + GameState.tuning[96] >> 1;
                            }
                        }
                        if (playerState[0] == GameState.userTeam && GameState.controlledActor != null) {
                            threshold = threshold * accuracy / mid;
                        }
                    }

                    if (!GameState.playerIntroActive && (roll >= threshold || mid == 0)) {
                        GameState.carrierPartnerState[38] = 0;
                    } else {
                        GameState.carrierPartnerState[38] = 1;
                    }
                    break;
                }
                case 12: {
                    setLooping(unit, false);
                    setBallHolder(unit);

                    short[] target = (short[]) ((Object[]) GameState.actors[8 + GameState.teamSize])[1];

                    if (stats[5] <= target[5]) {
                        if ((stats[21] & 2) != 0) setAnimation(unit, 54, 0);
                        else setAnimation(unit, 52, 0);
                    } else {
                        if ((stats[21] & 2) == 0) setAnimation(unit, 54, 0);
                        else setAnimation(unit, 52, 0);
                    }
                    break;
                }
                case 13:
                    if (stats[1] == 52) setAnimation(unit, 53, 0);
                    else if (stats[1] == 39) setAnimation(unit, 40, 0);
                    else if (stats[1] == 54) setAnimation(unit, 55, 0);
                    else if (stats[1] == 89) setAnimation(unit, 90, 0);

                    setLooping(unit, false);

                    if (GameState.controlledActor != null && GameState.possessionTeam != GameState.controlledUnitData[0]) {
                        retargetNearest(GameState.carrierPartnerArray);
                    }
                    break;
                case 14:
                case 20: {
                    int animIdx;
                    if (action == 20) {
                        animIdx = 65;
                    } else if ((playerState[8] & 2) != 0) {
                        animIdx = 118;
                    } else {
                        int edgeX = (stats[5] < 0) ? GameState.courtHalfLength + stats[5] : GameState.courtHalfLength - stats[5];
                        int edgeY = (stats[6] < 0) ? GameState.courtHalfDepth + stats[6] : GameState.courtHalfDepth - stats[6];

                        if (edgeX <= 20 && edgeY <= 13) {
                            animIdx = stats[6] > 0 ? 147 : 151;
                        } else {
                            animIdx = (stats[6] > 7) ? 94 : 27;
                        }

                        stats[38] = -1;

                        if (animIdx == 27 && (cRockTheRim.random.nextInt() & 127) < attributes[1]) {
                            int opponentStart = 10;
                            if (playerState[0] == GameState.cpuTeam) opponentStart = 8;
                            for (int i = 0; i < GameState.teamSize; i++) {
                                Object[] defender = (Object[]) GameState.actors[opponentStart + i];
                                short[] defenderStats = (short[]) defender[1];
                                byte[] defenderAttributes = (byte[]) ((Object[]) defender[2])[2];

                                int edx = defenderStats[5] - stats[5];
                                int edy = defenderStats[6] - stats[6];
                                int ex = (edx < 0) ? -edx : edx;
                                int ey = (edy < 0) ? -edy : edy;

                                int sep = ex - defenderAttributes[6] - attributes[6];
                                if (sep < 0) sep = 0;

                                if (ey < GameState.tuning[56] && sep < GameState.tuning[55]
                                        && (playerState[0] == 0 && edx >= 0 || playerState[0] == 1 && edx <= 0)) {
                                    stats[38] = defenderStats[0];
                                    animIdx = 27;
                                    break;
                                }
                            }
                        }
                    }

                    setAnimation(unit, animIdx, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);

                    if (playerState[1] == 7) {
                        GameState.facingChanged = getFacing(unit) != 0;
                        setFacing(unit, 0);
                    } else {
                        GameState.facingChanged = getFacing(unit) != 2;
                        setFacing(unit, 2);
                    }

                    if ((GameState.lastKeyPress & 1) != 0 && action == 14 && GameState.controlledActor == unit) {
                        queueAction(unit, 19);
                    }

                    if (action == 20 && stats[6] >= -10 && stats[6] < 0) {
                        moveWithCollision(unit, stats[5], 1, stats[7], 0, false, false);
                    }
                    break;
                }
                case 15:
                case 21: {
                    stats[26] = GameState.tuning[87];

                    int leadInStep;

                    if (action == 21) {
                        setAnimation(unit, 66, 0);
                        layoutSprite(unit, 0, false);

                        short anchorX = stats[11];
                        layoutAtFrame(unit, 0, (short) 65, (short) 2, false);
                        // leadInStep is the x step the lead-in frame moves, added to the first
                        // movement.
                        leadInStep = stats[11] - anchorX;

                        int toRimX = getPosX((Object[]) GameState.actors[playerState[1]], 0) - x - leadInStep;
                        int toRimY = getPosY((Object[]) GameState.actors[playerState[1]], 0) - y;

                        if (playerState[1] == 6) {
                            toRimX += 16;
                            toRimY += 0;
                        } else {
                            toRimX -= 16;
                            toRimY += 0;
                        }

                        stats[8] = (short)(toRimX / 7);
                        if (stats[8] > 2) stats[8] = 2;
                        else if (stats[8] < -2) stats[8] = -2;

                        stats[26] = (short)((stats[2] << 1) + 10 + 1);
                        stats[29] = (short)(attributes[10] * 52 / 100);
                    } else {
                        leadInStep = 0;
                        short defenderSlot = stats[38];
                        int shotAnim;

                        if (defenderSlot != -1) {
                            Object[] defender = (Object[]) GameState.actors[defenderSlot];
                            short[] defenderStats = (short[]) defender[1];

                            shotAnim = 114;
                            stats[8] = (short)((stats[5] - defenderStats[5]) / stats[26]);
                            stats[9] = (short)((stats[6] - defenderStats[6]) / stats[26]);
                        } else {
                            switch (stats[1]) {
                                case 94: shotAnim = 95; break;
                                case 147: shotAnim = 148; break;
                                case 151: shotAnim = 152; break;
                                default: shotAnim = 28; break;
                            }

                            stats[8] = 0;
                            stats[9] = 0;
                        }

                        setAnimation(unit, shotAnim, 0);

                        if (GameState.controlledActor == unit || GameState.screen == 10) {
                            GameState.startMeter(unit, 1, stats[26]);
                        }

                        stats[29] = (short)(attributes[10] * 52 / 100);
                    }

                    setLooping(unit, false);
                    setBallHolder(unit);

                    int travel = stats[26] >> 1;
                    stats[27] = 1;

                    int distFromCenter = travel - stats[27];
                    if (distFromCenter < 0) distFromCenter = -distFromCenter;

                    int heightBias = distFromCenter * distFromCenter * distFromCenter
                            * stats[29] / (travel * travel * travel);
                    int heightDelta = stats[29] - heightBias - stats[7];

                    moveRelative(unit, stats[8] + leadInStep, stats[9], heightDelta, 1);
                    break;
                }
                case 16:
                case 22: {
                    int anim;
                    if (action == 22) {
                        anim = 67;
                    } else {
                        switch (stats[1]) {
                            case 95: anim = 96; break;
                            case 114: anim = 115; break;
                            case 118: anim = 119; stats[26] = 0; break;
                            case 148: anim = 149; break;
                            case 152: anim = 153; break;
                            default: anim = 29; break;
                        }
                    }

                    setAnimation(unit, anim, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);

                    if (GameState.controlledActor != null) {
                        retargetNearest((Object[]) GameState.actors[playerState[1]]);
                    }
                    break;
                }
                case 17:
                case 23: {
                    int anim;
                    if (action == 23) {
                        anim = 68;
                    } else {
                        switch (stats[1]) {
                            case 96: anim = 97; break;
                            case 115: anim = 116; break;
                            case 119: anim = 120; break;
                            case 149: anim = 150; break;
                            case 153: anim = 154; break;
                            default: anim = 30; break;
                        }
                    }

                    setAnimation(unit, anim, 0);
                    setLooping(unit, false);

                    if (stats[27] < stats[26] >> 1) {
                        if (stats[27] < stats[2]) stats[27] = stats[2];
                        stats[26] = (short)(stats[27] << 1);
                        stats[29] = stats[7];
                    }
                    break;
                }
                case 18:
                case 24: {
                    int anim;
                    if (action == 24) {
                        anim = 69;
                    } else {
                        switch (stats[1]) {
                            case 97: anim = 98; break;
                            case 116: anim = 117; break;
                            default: anim = 31; break;
                        }
                    }

                    setAnimation(unit, anim, 0);
                    setLooping(unit, false);
                    break;
                }
                case 19:
                    if (playerState[0] == GameState.cpuTeam) {
                        setAnimation(unit, 155, 0);
                        setLooping(unit, false);
                        setBallHolder(unit);

                        if (playerState[1] == 7) {
                            GameState.facingChanged = getFacing(unit) != 0;
                            setFacing(unit, 0);
                        } else {
                            GameState.facingChanged = getFacing(unit) != 2;
                            setFacing(unit, 2);
                        }
                    } else {
                        GameState.specialState = 0;
                    }
                    break;
                case 25: {
                    int animA;
                    if (playerState[7] != 0 && playerState[7] != 4) {
                        if (GameState.shotType == 4) {
                            animA = 21;
                        } else if (GameState.shotType == 5) {
                            animA = 23;
                        } else {
                            animA = 1;
                        }
                    } else {
                        animA = stats[6] >= 0 ? 128 : 131;
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);

                    if (playerState[1] == 7) setFacing(unit, 0);
                    else setFacing(unit, 2);
                    break;
                }
                case 26: {
                    if (playerState[1] == 7) {
                        setFacing(unit, 0);
                    } else {
                        setFacing(unit, 2);
                    }

                    int animA;
                    if (prevAction == 31) {
                        animA = 35;
                    } else if (prevAction == 41) {
                        animA = (cRockTheRim.random.nextInt() & 1) == 0 ? 86 : 83;
                    } else if (stats[1] == 131) {
                        animA = 132;
                    } else if (stats[1] == 128) {
                        animA = 129;
                    } else if (stats[1] == 21) {
                        animA = 22;
                    } else if (stats[1] == 23) {
                        animA = 24;
                    } else {
                        animA = GameState.shotType == 2 ? 5 : GameState.shotType == 3 ? 8 : GameState.shotType == 6 ? 9 : GameState.shotType == 7 ? 16 : 2;
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    GameState.shotPending = false;
                    setBallHolder(unit);

                    if (prevAction == 31) {
                        stats[27]++;
                        int half = stats[26] - 3;
                        int dt = stats[27] - half;
                        int arc = dt * dt * stats[29] / (half * half);
                        moveRelative(unit, stats[8], stats[9], stats[29] - arc - stats[7], 1);
                    } else {
                        // Jump toward the rim along a parabola
                        layoutAtFrame(unit, 0, (short) animA, (short) (stats[2] - 1), true);
                        short tx = stats[11];
                        short ty = stats[12];
                        short tz = stats[13];
                        layoutSprite((Object[]) GameState.actors[playerState[1]], 0, true);
                        int rimX = getAnchorX((Object[]) GameState.actors[playerState[1]], 0);
                        int rimZ = getAnchorZ((Object[]) GameState.actors[playerState[1]], 0);
                        int dx = rimX - tx;
                        int dz = rimZ - tz;
                        int dy = 1 - ty;

                        if (animA == 132) dy = -1 - ty;

                        stats[26] = (short)(stats[2] + 1);
                        if (stats[26] < 9) stats[26] = 9;
                        stats[27] = 1;

                        stats[8] = (short)(dx / stats[26]);
                        stats[9] = (short)(dy / stats[26]);

                        short half = (short) (stats[26] - 3);
                        int fall = 2;
                        int den = 1024 - (fall * fall << 10) / (half * half);

                        if (GameState.alleyOopFlag == 1 && dz < 20) {
                            dz += stats[7];
                        }

                        stats[29] = (short)((dz << 10) / den);
                        stats[28] = 0;

                        int adjusted = stats[27] - half;
                        int arc = adjusted * adjusted * stats[29] / (half * half);
                        moveRelative(unit, dx % stats[26] + stats[8], dy % stats[26] + stats[9], stats[29] - arc - stats[7], 1);
                    }

                    if (GameState.screen == 8) matchStats[2]++;
                    GameState.isDunk = true;
                    break;
                }
                case 27: {
                    int anim;
                    switch (stats[1]) {
                        case 5: case 83: anim = 11; break;
                        case 8: case 9: case 22: anim = 13; break;
                        case 24: anim = 25; break;
                        case 34: case 35:
                            anim = (cRockTheRim.random.nextInt() & 1) == 0 ? 11 : 36;
                            break;
                        default: anim = 17;
                    }

                    setAnimation(unit, anim, 0);
                    setLooping(unit, false);
                    layoutSprite(unit, 0, true);

                    short cx = stats[11];
                    short cy = stats[12];
                    short cz = stats[13];
                    Object[] hoop = (Object[]) GameState.actors[playerState[1]];
                    short[] hoopStats = (short[]) hoop[1];

                    if (anim == 11) hoopStats[28] = 1;
                    else if (anim == 13) hoopStats[28] = 2;
                    else hoopStats[28] = 0;

                    layoutAtFrame(hoop, 0, (short)10, (short)0, true);
                    moveRelative(unit, getAnchorX(hoop, 0) - cx, getAnchorY(hoop, 0) - cy, getAnchorZ(hoop, 0) - cz, 1);
                    break;
                }
                case 28: {
                    int chance = cRockTheRim.random.nextInt() & 0x7FFFFFFF;
                    int animA;

                    switch (stats[1]) {
                        case 5: animA = 6; break;
                        case 8: case 9: case 86: animA = 20; break;
                        case 11: animA = (chance & 1) == 0 ? 12 : 20; break;
                        case 13: animA = 14; break;
                        case 17: animA = 18; break;
                        case 25: animA = 26; break;
                        case 36: animA = 37; break;
                        case 83: animA = 84; break;
                        case 129: animA = 130; break;
                        case 132: animA = 133; break;
                        default: animA = 3;
                    }

                    if (prevAction != 27) {
                        ((short[])((Object[]) GameState.actors[playerState[1]])[1])[28] = 0;
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    layoutSprite(unit, 0, true);

                    short offX = stats[11];
                    short offY = stats[12];
                    short offZ = stats[13];
                    Object[] hoop = (Object[]) GameState.actors[playerState[1]];

                    int landing;
                    if (animA == 133) landing = 12;
                    else if (animA == 130) landing = 11;
                    else if (animA == 14) landing = 11;
                    else landing = 10;

                    layoutAtFrame(hoop, 0, (short)landing, (short)0, true);
                    moveRelative(unit, getAnchorX(hoop, 0) - offX, getAnchorY(hoop, 0) - offY, getAnchorZ(hoop, 0) - offZ, 1);

                    stats[26] = stats[2];
                    if (stats[26] < 5) stats[26] = 5;
                    stats[27] = 0;
                    stats[39] = stats[7];

                    if (playerState[1] == 7) stats[8] = 3;
                    else stats[8] = -3;
                    break;
                }
                case 29: {
                    int animA;
                    switch (stats[1]) {
                        case 6: animA = 7; break;
                        case 14: animA = 15; break;
                        case 20: animA = 10; break;
                        case 26:
                            stats[21] = (short)(stats[21] ^ 2);
                        default:
                            animA = 4;
                            break;
                        case 37: animA = 38; break;
                        case 84: animA = 85; break;
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    break;
                }
                case 30:
                    setAnimation(unit, 33, 0);
                    setLooping(unit, false);

                    if (playerState[1] == 7) setFacing(unit, 0);
                    else setFacing(unit, 2);
                    break;
                case 31: {
                    if (GameState.playerIntroActive) GameState.showPlayerIntro();

                    if (playerState[1] == 7) setFacing(unit, 0);
                    else setFacing(unit, 2);

                    layoutAtFrame(unit, 4, (short) 35, (short) 4, true);

                    short preX = stats[11];
                    short preY = stats[12];
                    short preZ = stats[13];

                    setAnimation(unit, 34, 0);
                    setLooping(unit, false);
                    layoutAtFrame((Object[]) GameState.actors[playerState[1]], 3, (short)1, (short)0, true);

                    short[] hoopStats = (short[])((Object[]) GameState.actors[playerState[1]])[1];
                    int dx = hoopStats[11] - preX;
                    int dy = hoopStats[12] - preY;
                    int dz2 = hoopStats[13] - preZ;

                    stats[26] = (short)(stats[2] + 2 + 5);
                    stats[27] = 0;

                    stats[8] = (short)(dx / stats[26]);
                    stats[9] = (short)(dy / stats[26]);
                    stats[10] = (short)(dz2 / stats[26]);

                    moveRelative(unit, dx % stats[26] + stats[8], dy % stats[26] + stats[9], dz2 % stats[26] + stats[10], 1);

                    stats[29] = (short)dz2;
                    stats[27]++;
                    break;
                }
                case 32:
                case 33:
                case 34: {
                    int animA;
                    if (action == 33) {
                        animA = 45;
                        setBallHolder(unit);
                    } else if (playerState[0] != GameState.possessionTeam && GameState.possessionTeam != -1) {
                        animA = 44;
                    } else {
                        animA = 56;
                    }

                    moveRelative(unit, 0, 0, -stats[7], 1);

                    if (stats[1] != animA) {
                        setAnimation(unit, animA, stats[29]);
                        setLooping(unit, true);
                    }
                    break;
                }
                case 35: {
                    setAnimation(unit, 45, 0);
                    setLooping(unit, true);

                    int opponentStart = 8;
                    if (playerState[0] == GameState.userTeam) opponentStart = 10;
                    int foundIdx = -1;
                    int bestDist = -1;

                    for (int i = opponentStart; i < opponentStart + GameState.teamSize; i++) {
                        short[] opp = (short[])((Object[]) GameState.actors[i])[1];
                        int dx = opp[5] - stats[5];
                        int dy = opp[6] - stats[6];

                        if (opp[7] <= 0 && dy > -GameState.tuning[64] && dy < GameState.tuning[64]
                                && ((stats[21] & 2) == 0 && dx > 0 && dx < GameState.tuning[63]
                                || (stats[21] & 2) != 0 && dx < 0 && dx > -GameState.tuning[63])) {
                            int dist = GameState.maxAbs(dx, dy);
                            if (foundIdx == -1 || dist < bestDist) {
                                foundIdx = i;
                                bestDist = dist;
                            }
                        }
                    }

                    stats[39] = (short)foundIdx;
                    if (foundIdx == -1) {
                        queueAction(unit, 36);
                        break;
                    }

                    Object[] victim = (Object[]) GameState.actors[foundIdx];
                    short[] victimStats = (short[]) victim[1];
                    if (!isKnockedDown(victim)) {
                        victimStats[39] = stats[0];
                        if ((cRockTheRim.random.nextInt() & 1) == 0) {
                            queueAction(unit, 36);
                            break;
                        }
                        queueAction(victim, 5);
                    }
                    break;
                }
                case 36:
                    setAnimation(unit, 45, 0);
                    setLooping(unit, true);

                    if (stats[39] != -1) {
                        Object[] victim = (Object[]) GameState.actors[stats[39]];
                        short[] victimStats = (short[])victim[1];
                        short[] victimPlayerState = (short[])((Object[]) victim[2])[0];

                        if (!isKnockedDown(victim)) {
                            queueAction(victim, 7);

                            int dx = victimStats[5] - stats[5];
                            int dy = victimStats[6] - stats[6];

                            if (dx < 26 && dx > -26) dx = (dx < 0) ? -26 : 26;
                            if (dy > 3 || dy < -3) dy = (dy < 0) ? -3 : 3;

                            victimPlayerState[2] = (short)(stats[5] + dx);
                            victimPlayerState[3] = (short)(stats[6] + dy);
                        }
                    }
                    break;
                case 37: {
                    stats[28] = 0;
                    boolean noOpp = true;
                    boolean farOpp = false;

                    int opponentStart = 8;
                    if (playerState[0] == GameState.userTeam) opponentStart = 10;
                    int defAnim;

                    for (int i = opponentStart; i < opponentStart + GameState.teamSize; i++) {
                        short[] other = (short[])((Object[]) GameState.actors[i])[1];
                        if (other[18] == 32) {
                            noOpp = false;
                            int dx = other[5] - stats[5];
                            farOpp = !(dx <= 28 && dx >= -28);
                            break;
                        }
                    }

                    if (noOpp) defAnim = 106;
                    else if (farOpp) defAnim = 62;
                    else {
                        switch ((cRockTheRim.random.nextInt() & 15) % 3) {
                            case 1: defAnim = 100; break;
                            case 2: defAnim = 103; break;
                            default: defAnim = 57;
                        }
                    }

                    setAnimation(unit, defAnim, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    GameState.statsDirty = false;
                    break;
                }
                case 38: {
                    int animA = 58;
                    switch (stats[1]) {
                        case 62: animA = 63; break;
                        case 100: animA = 101; break;
                        case 103: animA = 104; break;
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    if (animA != 63) setBallHolder(unit);
                    break;
                }
                case 39: {
                    playerState[29] += 20;

                    if (GameState.statsDirty) {
                        GameState.signalReferee(9, 1);
                        if (GameState.screen == 8) matchStats[6]++;
                        GameState.addHeat(playerState[0], 2);
                    } else {
                        GameState.addHeat(playerState[0], 0);
                    }

                    int animA = 59;
                    switch (stats[1]) {
                        case 62: case 63: animA = 64; break;
                        case 100: case 101: animA = 102; break;
                        case 103: case 104: animA = 105; break;
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    break;
                }
                case 40:
                case 51: {
                    setAnimation(unit, 70, 0);
                    setLooping(unit, false);
                    int dx = ((short[]) ((Object[]) GameState.ballCarrier)[1])[5] - stats[5];

                    if (dx < 0) setFacing(unit, 2);
                    else if (dx > 0) setFacing(unit, 0);
                    break;
                }
                case 41: {
                    int animA = 71;

                    if (GameState.ballState[18] == 1 && GameState.lastBallHandler != null) {
                        if (((short[]) ((Object[]) GameState.lastBallHandler)[1])[17] == 0) {
                            int ownHoopSlot;
                            if (playerState[1] == 6) ownHoopSlot = 7;
                            else ownHoopSlot = 6;
                            Object[] ownHoop = (Object[]) GameState.actors[ownHoopSlot];
                            short[] ownHoopStats = (short[])ownHoop[1];
                            int dy = ownHoopStats[6] - stats[6];

                            if ((ownHoop == GameState.actors[6] && stats[5] < ownHoopStats[5] + GameState.tuning[57]
                                    || ownHoop == GameState.actors[7] && stats[5] > ownHoopStats[5] - GameState.tuning[57])
                                    && dy < GameState.tuning[58] && dy > -GameState.tuning[58]) {
                                animA = 71;
                            }
                        }
                    } else {
                        int dx = stats[5] - GameState.ballState[5];
                        int dy = stats[6] - GameState.ballState[6];
                        int reachX = GameState.tuning[57] >> 1;
                        int reachY = GameState.tuning[58] >> 1;

                        if (dx < reachX && dx > -reachX && dy < reachY && dy > -reachY) {
                            animA = 71;
                        }
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    stats[26] = stats[2];
                    if (stats[26] < 7) stats[26] = 7;
                    stats[27] = 0;
                    stats[29] = (short)(attributes[10] * 58 / 100);
                    break;
                }
                case 42:
                    setAnimation(unit, 81, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    break;
                case 43:
                    setAnimation(unit, 82, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    break;
                case 44:
                    setAnimation(unit, 72, 0);
                    setLooping(unit, false);
                    break;
                case 45:
                case 46:
                case 47:
                case 48:
                    if (!GameState.options[4]) {
                        GameState.playSound(11);
                    }

                    if (action == 47) {
                        setAnimation(unit, 48, 0);
                        stats[26] = stats[2];
                        stats[27] = stats[2];
                        stats[37] = stats[2];

                        // Knock back 5 units away from the last unit touched (playerState[25]).
                        if (((short[])((Object[]) GameState.actors[playerState[25]])[1])[5] > stats[5]) stats[8] = -5;
                        else stats[8] = 5;
                    } else {
                        if (action == 48) {
                            setAnimation(unit, 145, 0);
                            stats[26] = (short) (stats[2] >> 1);
                        } else {
                            if (action == 46) {
                                setAnimation(unit, 77, 0);
                                stats[26] = (short) (stats[2] >> 2);
                            } else if (action == 45) {
                                setAnimation(unit, 107, 0);
                                stats[26] = (short) (stats[2] >> 1);
                            }

                            if (GameState.ballCarrier == unit || GameState.ballCarrier == GameState.ballActor) {
                                if (GameState.ballState[18] == 0) {
                                    queueAction(GameState.ballActor, 5);
                                    GameState.lastBallHandler = null;
                                }
                                setBallHolder(GameState.ballActor);
                            }
                        }
                        stats[37] = 3;
                    }

                    setLooping(unit, false);
                    stats[28] = stats[7];

                    if (GameState.screen != 10 && GameState.controlledActor == unit && (action == 46 || action == 45) && GameState.options[6]) {
                        Object[] ally = findAlliedUnit(unit);
                        if (!isKnockedDown(ally)) {
                            setControlledUnit(ally);
                        }
                    }
                    break;
                case 49:
                case 50:
                case 56: {
                    setAnimation(unit, action == 56 ? 78 : 41, 0);
                    setLooping(unit, false);

                    if (GameState.ballCarrier != GameState.ballActor && GameState.ballCarrier != GameState.actors[6] && GameState.ballCarrier != GameState.actors[7]) {
                        int dx = 0;
                        if (GameState.ballCarrierState != null) {
                            dx = GameState.ballCarrierState[5] - stats[5];
                        }
                        if (dx < 0) setFacing(unit, 2);
                        else if (dx > 0) setFacing(unit, 0);
                    }

                    stats[28] = 0;
                    break;
                }
                case 52: {
                    int animA = 71;
                    int dx = GameState.ballCarrierState[5] - stats[5];
                    int dy = GameState.ballCarrierState[6] - stats[6];
                    int gap = (dx < 0 ? -dx : dx) - GameState.ballCarrierBody[6] - attributes[6];
                    int absDy = dy < 0 ? -dy : dy;

                    if (GameState.ballCarrierState[17] == 0 && absDy < GameState.tuning[56] && gap < GameState.tuning[55]) {
                        if (dx > 0 && (GameState.ballCarrierState[21] & 2) != 0 || dx < 0 && (GameState.ballCarrierState[21] & 2) == 0) {
                            animA = 71;
                        } else {
                            animA = 79;
                        }

                        if (dx < 0) setFacing(unit, 2);
                        else if (dx > 0) setFacing(unit, 0);
                    } else if (playerState[0] == 0) {
                        setFacing(unit, 0);
                    } else {
                        setFacing(unit, 2);
                    }

                    setAnimation(unit, animA, 0);
                    setLooping(unit, false);
                    stats[27] = 0;

                    if (GameState.ballCarrierState[18] != 15 && GameState.ballCarrierState[18] != 14) {
                        stats[26] = GameState.tuning[88];
                    } else {
                        stats[26] = GameState.tuning[89];
                    }

                    if (stats[26] < 7) stats[26] = 7;
                    stats[29] = (short)(attributes[10] * 58 / 100);
                    break;
                }
                case 53:
                    setAnimation(unit, 45, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    break;
                case 54:
                    setAnimation(unit, 72, 0);
                    setLooping(unit, false);
                    stats[10] = stats[7];
                    break;
                case 55:
                    if (stats[1] != 51) {
                        setAnimation(unit, 51, 0);
                    }
                    setLooping(unit, false);
                    setBallHolder(unit);
                    GameState.stealActive = false;
                    GameState.checkBallPending = false;
                    break;
                case 58: {
                    setFacing(unit, x < 0 ? 0 : 2);
                    setAnimation(unit, 56, 0);
                    setLooping(unit, true);
                    int randFrame = cRockTheRim.random.nextInt() % stats[2];
                    stats[3] = (short)(randFrame < 0 ? -randFrame : randFrame);
                    break;
                }
                case 59:
                    setAnimation(unit, 61, 0);
                    setLooping(unit, false);
                    break;
                case 60:
                    setAnimation(unit, 121, 0);
                    setLooping(unit, false);
                    stats[27] = 0;
                    stats[26] = stats[2];
                    stats[29] = (short)(attributes[10] * 65 / 100);
                    break;
                case 61: {
                    setBallHolder(unit);
                    setAnimation(unit, 122, 0);
                    setLooping(unit, false);
                    layoutSprite(unit, 4, false);

                    GameState.ballState[5] = stats[11];
                    GameState.ballState[6] = stats[12];
                    GameState.ballState[7] = stats[13];

                    int tRem = stats[26] - stats[27] - 1;
                    int tN = tRem * tRem * stats[29] / ((stats[26] - 1) * (stats[26] - 1));
                    moveRelative(unit, 0, 0, stats[29] - tN - stats[7], 1);
                    stats[27]++;

                    queueAction(GameState.ballActor, 1);
                    GameState.ballTarget = GameState.carrierPartner;
                    GameState.lastBallHandler = unit;
                    GameState.nextBallAction = 55;
                    break;
                }
                case 62: {
                    setAnimation(unit, 123, 0);
                    setLooping(unit, false);
                    int tr = stats[26] - stats[27] - 1;
                    int tn = tr * tr * stats[29] / ((stats[26] - 1) * (stats[26] - 1));
                    moveRelative(unit, 0, 0, stats[29] - tn - stats[7], 1);
                    stats[27]++;
                    break;
                }
                case 63:
                    setAnimation(unit, 124, 0);
                    setLooping(unit, false);
                    break;
                case 64:
                    setAnimation(unit, 44, 0);
                    setLooping(unit, false);
                    break;
                case 65:
                    setAnimation(unit, 60, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    break;
                case 66:
                    setAnimation(unit, 92, 0);
                    setLooping(unit, false);
                    if (playerState[1] == 7) setFacing(unit, 0);
                    else setFacing(unit, 2);
                    break;
                case 67: {
                    setAnimation(unit, 93, 0);
                    setLooping(unit, true);
                    stats[27] = 0;

                    Object[] ally = findAlliedUnit(unit);
                    short[] allyPlayerState = (short[])((Object[]) ally[2])[0];
                    stats[26] = (short)(10 + ((playerState[20] + allyPlayerState[18] >> 1) * 15 >> 7));

                    if (!GameState.playerIntroActive) {
                        GameState.startMeter(ally, 2, stats[26]);
                    }

                    if ((GameState.controlledActor == null || playerState[0] != GameState.controlledUnitData[0]) && GameState.screen != 10) {
                        stats[28] = (short)((cRockTheRim.random.nextInt() & 65535) % stats[26]);
                    }
                    stats[27]++;
                    break;
                }
                case 68:
                case 73:
                    if (action == 68) setAnimation(unit, 125, 0);
                    else setAnimation(unit, 146, 0);
                    setLooping(unit, false);
                    break;
                case 69:
                    if (GameState.ballCarrier == unit) {
                        setAnimation(unit, 45, 0);
                        setBallHolder(unit);
                    } else {
                        setAnimation(unit, 56, 0);
                    }
                    setLooping(unit, true);
                    stats[27] = 0;
                    break;
                case 70:
                case 74:
                    setAnimation(unit, 88, 0);
                    setLooping(unit, true);
                    setBallHolder(unit);

                    if (action == 70) {
                        if (playerState[0] == 0) setFacing(unit, 0);
                        else setFacing(unit, 2);
                    }

                    if (action == 74) playerState[8] |= (1 << 6);
                    break;
                case 71:
                    setAnimation(unit, 91, 0);
                    setLooping(unit, false);
                    break;
                case 72:
                    setAnimation(unit, 87, 0);
                    setLooping(unit, false);
                    if (playerState[1] == 7) setFacing(unit, 0);
                    else setFacing(unit, 2);
                    break;
            }
        }

        // Contact count reset: once playerState[27] stays unchanged for more than 5 updates, it
        // clears.
        if (prevContactCount == playerState[27]) {
            if (5 < playerState[28]) {
                playerState[27] = 0;
            } else {
                playerState[28]++;
            }
        }

        // Key combo: toward basket, then up/down, then toward basket again within 500 ms
        if (unit == GameState.controlledActorArray && unit == GameState.ballCarrierArray && (action == 1 || action == 33)
                && !GameState.checkBallPending) {

            boolean processedCombo = false;
            int requiredCombo;

            if (playerState[1] == 7) {
                requiredCombo = 0x2040;
            } else {
                requiredCombo = 0x1010;
            }

            if (GameState.comboState == 0) {
                if ((GameState.currentKeys & requiredCombo) != 0) {
                    GameState.comboState = requiredCombo;
                    processedCombo = true;
                }
            } else if (GameState.comboState == requiredCombo) {
                if ((GameState.lastKeyPress & 0x404) != 0) {
                    GameState.comboState = 0x404;
                    processedCombo = true;
                    GameState.controlledState[38] = 1;
                    GameState.comboTime = GameState.lastFrameTime;
                } else if ((GameState.lastKeyPress & 0x900) != 0) {
                    GameState.comboState = 0x900;
                    processedCombo = true;
                    GameState.controlledState[38] = 0;
                    GameState.comboTime = GameState.lastFrameTime;
                }
            } else if ((GameState.comboState == 0x404 || GameState.comboState == 0x900)
                    && (GameState.lastKeyPress & requiredCombo) != 0
                    && GameState.lastFrameTime - GameState.comboTime <= 500L) {
                queueAction(unit, 72);
                GameState.comboState = 0;
                processedCombo = true;
            }

            if (!processedCombo && GameState.lastKeyPress != 0) {
                GameState.comboState = 0;
            }
        }
    }

    public static boolean isKnockedDown(Object[] unit) {
        short[] stats = (short[])unit[1];
        return stats[18] == 46 || stats[18] == 45;
    }

    public static Object[] findAlliedUnit(Object[] unit) {
        short[] playerState = (short[])((Object[])unit[2])[0];
        Object[] candidate = null;

        for (int i = 0; i < (GameState.teamSize << 1); i++) {
            if (GameState.actors[8 + i] == unit) continue;

            candidate = (Object[])GameState.actors[8 + i];
            short[] candidatePlayerState = (short[])((Object[])candidate[2])[0];

            if (playerState[0] == candidatePlayerState[0]) {
                return candidate;
            }
        }

        return candidate;
    }

    public static void retargetNearest(Object[] unit) {
        if (!GameState.checkBallPending && !GameState.playerIntroActive && GameState.controlledActor != null
                && GameState.screen != 10 && GameState.options[6]) {

            Object[] ally = findAlliedUnit(GameState.controlledActorArray);
            short[] allyStats = (short[])ally[1];
            short[] localStats = (short[])unit[1];

            if (!isKnockedDown(ally)) {
                int dx1 = GameState.controlledState[23] - localStats[23];
                int dy1 = GameState.controlledState[24] - localStats[24];
                int r1 = dx1 * dx1 + dy1 * dy1;

                int dx2 = allyStats[23] - localStats[23];
                int dy2 = allyStats[24] - localStats[24];

                if (dx2 * dx2 + dy2 * dy2 < r1) setControlledUnit(ally);
            }
        }
    }

    public static void updateBall(Object[] unit) {
        short[] stats = (short[])unit[1];
        short action = stats[18];
        short prevAction = stats[20];
        short pendingAction = stats[19];

        if (prevAction < 0 && pendingAction < 0) {
            switch (action) {
                case 1:
                case 2:
                case 11: {
                    // Ball in flight on a parabolic arc
                    int mid = stats[26] >> 1;
                    int dt = stats[27] - mid;
                    int parabola = dt * dt * GameState.arcHeight / (mid * mid);
                    int remaining = GameState.arcHeight - parabola;

                    stats[37] += stats[34];
                    stats[38] += stats[35];
                    stats[39] += stats[36];

                    int dx = stats[8] + stats[37] / stats[26];
                    int dy = stats[9] + stats[38] / stats[26];
                    int dz = stats[10] + stats[39] / stats[26];

                    stats[37] %= stats[26];
                    stats[38] %= stats[26];
                    stats[39] %= stats[26];

                    moveWithCollision(unit, dx, dy, dz + (remaining - stats[28]), 1, false, false);
                    stats[28] = (short)remaining;
                    stats[27]++;

                    if (stats[27] >= stats[26]) {
                        if (GameState.shotOutcome == 1 && action != 11) {
                            short[] shooterPlayerState = (short[])((Object[])GameState.shooter[2])[0];
                            GameState.signalReferee(8, 1);
                            if (GameState.screen == 10 && (GameState.menuIndex == 1 || GameState.menuIndex == 6 || GameState.menuIndex == 7 || GameState.menuIndex == 2)) {
                                queueAction(unit, 8);
                                GameState.ballTarget = GameState.actors[8];
                                break;
                            }
                            queueAction(unit, 6);
                            break;
                        }
                        queueAction(unit, 0);
                        queueAction((Object[])GameState.ballTarget, GameState.nextBallAction);
                        break;
                    }

                    if (action != 1 && action != 2) break;

                    short[] targetStats;
                    if (GameState.ballTarget != null) {
                        targetStats = (short[])((Object[])GameState.ballTarget)[1];
                    } else {
                        targetStats = null;
                    }

                    if (targetStats != null && targetStats[17] != 2) break;

                    // Check for defenders blocking the shot
                    short[] shooterPlayerState = (short[])((Object[])GameState.shooter[2])[0];
                    for (int i = 8; i < GameState.actorCount; i++) {
                        Object[] defender = (Object[])GameState.actors[i];
                        if (defender == GameState.lastBallHandler) continue;

                        short[] defenderStats = (short[])defender[1];
                        short[] defenderPlayerState = (short[])((Object[])defender[2])[0];
                        if (defenderStats[17] != 0 || !(defenderStats[18] == 52 || defenderStats[18] == 41 && defenderPlayerState[0] != shooterPlayerState[0])) continue;

                        layoutSprite((Object[])GameState.actors[i], 0, false);
                        short handX = defenderStats[11];
                        short handY = defenderStats[12];
                        short handZ = defenderStats[13];

                        boolean inRange = true;
                        if (handX + GameState.tuning[43] <= stats[5]) inRange = false;
                        if (handX - GameState.tuning[43] > stats[5] + 5) inRange = false;
                        if (handY + GameState.tuning[44] <= stats[6] - 5) inRange = false;
                        if (handY - GameState.tuning[44] > stats[6]) inRange = false;
                        if (handZ < stats[7]) inRange = false;
                        if (handZ - GameState.tuning[45] > stats[7] + 5) inRange = false;

                        if (!inRange) continue;

                        int roll = cRockTheRim.random.nextInt() & 127;
                        int limit = 128 + defenderPlayerState[22] - stats[28] >> 1;
                        int chance;
                        if (GameState.controlledActorArray != null && (GameState.controlledActorArray == defender || GameState.controlledUnitData[0] == defenderPlayerState[0])) {
                            chance = limit * GameState.tuning[17] >> 6;
                        } else {
                            chance = limit * GameState.tuning[16] >> 6;
                        }

                        if (roll < chance) {
                            GameState.lastBallHandler = null;
                            queueAction(unit, 5);

                            int handOffsetX;
                            if ((defenderStats[21] & 2) == 0) {
                                handOffsetX = 0;
                            } else {
                                handOffsetX = -5;
                            }

                            boolean descending = stats[7] < stats[32];
                            moveRelative(unit, handX + handOffsetX, handY, stats[7], 0);

                            // Goaltending: a ball touched on the way down counts as scored
                            if (GameState.screen == 8 && GameState.options[2] && descending && GameState.gamePhase == 1) {
                                if (defenderPlayerState[0] == 0) {
                                    GameState.teamScores[1] += GameState.shotValue;
                                } else {
                                    GameState.teamScores[0] += GameState.shotValue;
                                }

                                byte[] shooterStats = GameState.getBoxScore(GameState.shooter);
                                shooterStats[1]++;
                                shooterStats[0]++;

                                if (GameState.shotValue == 2) {
                                    shooterStats[3]++;
                                    shooterStats[0]++;
                                }

                                GameState.signalReferee(3, 1);
                                // When settings[1] is 0, reaching the target score with the
                                // required lead ends the match.
                                if (GameState.settings[1] == 0 && GameState.teamScores[GameState.userTeam] >= GameState.settings[2]
                                        && GameState.settings[3] <= GameState.teamScores[GameState.userTeam] - GameState.teamScores[GameState.cpuTeam]) {
                                    GameState.winMatch();
                                    break;
                                }
                                if (GameState.settings[1] == 0 && GameState.teamScores[GameState.cpuTeam] >= GameState.settings[2]
                                        && GameState.settings[3] <= GameState.teamScores[GameState.cpuTeam] - GameState.teamScores[GameState.userTeam]) {
                                    GameState.loseMatch();
                                    break;
                                }

                                GameState.gamePhase = 8;
                                GameState.scrollOffset = 0;
                                break;
                            }

                            if (GameState.screen == 8 && (action == 1 || action == 2)) {
                                GameState.recordSteal(GameState.getBoxScore(defender), GameState.getBoxScore(GameState.shooter), defenderPlayerState[0]);
                            }

                            int sound;
                            if ((roll & 1) == 0) {
                                sound = 9;
                            } else {
                                sound = 0;
                            }
                            GameState.signalReferee(sound, 1);
                            GameState.ballBlinkTimer = 5;
                            GameState.shakeScreen();
                            GameState.playSound(11);
                            break;
                        }
                    }
                    break;
                }
                case 3:
                case 4:
                case 10: {
                    // Pass in flight
                    Object[] target = null;
                    short[] targetStats = null;
                    if (GameState.ballTarget != null) {
                        target = (Object[])GameState.ballTarget;
                        targetStats = (short[])target[1];
                    }

                    if (stats[27] + 2 == stats[26] && GameState.ballTarget != null && action == 3) {
                        short targetAction = targetStats[18];
                        if (targetAction == 2 || targetAction == 4) {
                            short catchAnim = GameState.selectCatchAnim(target, false);
                            if (targetStats[1] == 76 || targetStats[1] == 75 || targetStats[1] == 110 || targetStats[1] == 111) {
                                targetStats[21] ^= 2;
                            }

                            if (catchAnim != 51) {
                                targetStats[38] = 144;
                                targetStats[39] = targetStats[3];
                                setAnimation((Object[])GameState.ballTarget, catchAnim, 0);
                                targetStats[27] = 0;
                                targetStats[26] = (short)(targetStats[2] + 1);
                            }
                        }
                    }

                    if (stats[27] >= stats[26]) {
                        if (GameState.ballTarget == null) {
                            if (GameState.screen == 10) {
                                queueAction(unit, 8);
                                GameState.ballTarget = (Object[])GameState.actors[8];
                                break;
                            }
                            queueAction(unit, 6);
                            break;
                        }

                        if (action == 4) {
                            queueAction(unit, 3);
                            break;
                        }

                        if (action == 3) {
                            boolean queued = false;
                            short targetAction = targetStats[18];
                            if (targetAction != 2 && targetAction != 4 && targetAction != 30 && targetAction != 31
                                    && targetAction != 34 && targetAction != 66 && targetAction != 67) {
                                queueAction(unit, 7);
                                break;
                            }

                            if (targetAction != 31) {
                                short catchAnim = GameState.selectCatchAnim(target, true);
                                if (catchAnim == 51) {
                                    if (GameState.ballState[5] < targetStats[5]) {
                                        targetStats[21] |= 2;
                                    } else if (GameState.ballState[5] > targetStats[5]) {
                                        targetStats[21] &= ~2;
                                    }

                                    setAnimation((Object[])GameState.ballTarget, catchAnim, 0);
                                } else {
                                    targetStats[38] = 144;
                                    if (targetStats[1] == 32) {
                                        targetStats[39] = targetStats[3];
                                    }

                                    setAnimation((Object[])GameState.ballTarget, catchAnim, 0);
                                    queueAction((Object[])GameState.ballTarget, 1);
                                    queued = true;
                                    targetStats[27] = 0;
                                    targetStats[26] = targetStats[2];
                                    setHidden(unit, true);
                                }
                            }

                            queueAction(unit, 0);
                            if (targetAction != 31) {
                                stats[21] |= 16;
                            }

                            if (!queued) {
                                queueAction((Object[])GameState.ballTarget, GameState.nextBallAction);
                            }

                            if (GameState.nextBallAction == 1) {
                                applyPendingAction((Object[])GameState.ballTarget);
                            }
                            break;
                        }

                        queueAction((Object[])GameState.ballTarget, GameState.nextBallAction);
                        GameState.nextBallAction = GameState.defaultBallAction;

                        short[] ownerStats = (short[])((Object[])GameState.lastBallHandler)[1];
                        GameState.ballAimX = ownerStats[5];
                        GameState.ballAimY = ownerStats[6];
                        GameState.ballAimZ = ownerStats[7];

                        queueAction(unit, 11);
                        Object previousTarget = GameState.ballTarget;
                        GameState.ballTarget = GameState.lastBallHandler;
                        GameState.lastBallHandler = previousTarget;
                        break;
                    }

                    moveRelative(unit, stats[8], stats[9], stats[10], 1);
                    stats[27]++;

                    if (action != 3 && action != 4 || GameState.ballTarget == null) break;

                    // Check for interceptions
                    for (int i = 8; i < GameState.actorCount && stats[28] < 2; i++) {
                        Object[] interceptor = (Object[])GameState.actors[i];
                        if (interceptor == GameState.ballTarget || interceptor == GameState.lastBallHandler || isKnockedDown(interceptor)) continue;

                        short[] interceptorStats = (short[])interceptor[1];
                        Object[] interceptorData = (Object[])interceptor[2];
                        short[] interceptorPlayerState = (short[])interceptorData[0];
                        byte[] interceptorAttributes = (byte[])interceptorData[2];

                        boolean inReach = (interceptorStats[21] & 16) == 0;
                        if (interceptorStats[5] + interceptorAttributes[6] <= stats[5]) inReach = false;
                        if (interceptorStats[5] - interceptorAttributes[6] > stats[5] + 5) inReach = false;
                        if (interceptorStats[6] + interceptorAttributes[7] <= stats[6] - 5) inReach = false;
                        if (interceptorStats[6] - interceptorAttributes[7] > stats[6]) inReach = false;
                        if (interceptorStats[7] + interceptorAttributes[8] <= stats[7] - 5) inReach = false;
                        int reachZ = interceptorStats[7];
                        if (interceptorStats[7] > 0) reachZ = interceptorAttributes[8] >> 1;
                        if (reachZ > stats[7]) inReach = false;

                        if (inReach) {
                            stats[28]++;
                            short passerSkill = 0;
                            if (GameState.lastBallHandler != null) {
                                Object[] owner = (Object[])GameState.lastBallHandler;
                                if (((short[])owner[1])[17] == 0) {
                                    passerSkill = ((short[])((Object[])owner[2])[0])[18];
                                }
                            }

                            int roll = cRockTheRim.random.nextInt() & 127;
                            int limit = 128 + interceptorPlayerState[21] - passerSkill >> 1;
                            int chance;
                            if (GameState.controlledActorArray != null && GameState.controlledUnitData[0] == interceptorPlayerState[0]) {
                                chance = limit * GameState.tuning[13] >> 6;
                            } else {
                                chance = limit * GameState.tuning[12] >> 6;
                            }

                            if (roll < chance) {
                                GameState.signalReferee(10, 1);
                                queueAction(unit, 0);
                                if (interceptorStats[18] == 41) {
                                    queueAction(interceptor, 42);
                                } else {
                                    queueAction(interceptor, 55);
                                }

                                if (GameState.screen == 8) {
                                    GameState.getBoxScore(interceptor)[9]++;
                                    GameState.addHeat(interceptorPlayerState[0], 0);
                                }

                                GameState.flashTimer = 1000;
                                GameState.menuPage = 1000;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8: {
                    // Loose ball bouncing
                    stats[10] -= 3;
                    moveRelative(unit, stats[8], stats[9], stats[10], 1);
                    if (stats[7] == 0) {
                        if (action == 8) {
                            short[] targetStats = (short[])((Object[])GameState.ballTarget)[1];
                            if (targetStats[5] < stats[5]) {
                                if (stats[8] >= -3) {
                                    stats[8]--;
                                }

                                if (stats[5] + stats[8] < targetStats[5]) {
                                    stats[8] = (short)(targetStats[5] - stats[5]);
                                }
                            } else if (targetStats[5] > stats[5]) {
                                if (stats[8] <= 3) {
                                    stats[8]++;
                                }

                                if (stats[5] + stats[8] > targetStats[5]) {
                                    stats[8] = (short)(targetStats[5] - stats[5]);
                                }
                            } else {
                                stats[8] = 0;
                            }

                            if (targetStats[6] < stats[6]) {
                                if (stats[9] >= -3) {
                                    stats[9]--;
                                }

                                if (stats[6] + stats[9] < targetStats[6]) {
                                    stats[9] = (short)(targetStats[6] - stats[6]);
                                }
                            } else if (targetStats[6] > stats[6]) {
                                if (stats[9] <= 3) {
                                    stats[9]++;
                                }

                                if (stats[6] + stats[9] > targetStats[6]) {
                                    stats[9] = (short)(targetStats[6] - stats[6]);
                                }
                            } else {
                                stats[9] = 0;
                            }

                            if (stats[10] > 10) {
                                stats[10] = 10;
                            } else if (stats[10] < -10) {
                                stats[10] = -10;
                            }

                            if (stats[8] > 10) {
                                stats[8] = 10;
                            } else if (stats[8] < -10) {
                                stats[8] = -10;
                            }

                            if (stats[9] > 10) {
                                stats[9] = 10;
                            } else if (stats[9] < -10) {
                                stats[9] = -10;
                            }
                        } else if (action == 6) {
                            if (stats[10] > 3) {
                                stats[10] = 3;
                            } else if (stats[10] < -3) {
                                stats[10] = -3;
                            }

                            if (stats[8] > 3) {
                                stats[8] = 3;
                            } else if (stats[8] < -3) {
                                stats[8] = -3;
                            }

                            if (stats[9] > 3) {
                                stats[9] = 3;
                            } else if (stats[9] < -3) {
                                stats[9] = -3;
                            }
                        }

                        stats[10] = (short)(-stats[10]);
                        stats[10] -= stats[10] >> 1;
                        boolean slowDown = false;
                        stats[28] += 8;
                        if (stats[28] >= 64) {
                            slowDown = true;
                            stats[28] = 0;
                        }

                        if (stats[8] != 0 && slowDown) {
                            if (stats[8] > 0) {
                                stats[8]--;
                            } else {
                                stats[8]++;
                            }
                        }

                        if (stats[9] != 0 && slowDown) {
                            if (stats[9] > 0) {
                                stats[9]--;
                            } else {
                                stats[9]++;
                            }
                        }
                    }

                    boolean collision = false;
                    // moveWithCollision clamps the ball at the right edge and up to 5 past the left one.
                    if (stats[5] == GameState.courtHalfLength) {
                        if (stats[8] > 0) {
                            stats[8] = (short)(-stats[8]);
                        }

                        collision = true;
                    } else if (stats[5] <= -GameState.courtHalfLength) {
                        if (stats[8] < 0) {
                            stats[8] = (short)(-stats[8]);
                        }

                        collision = true;
                    }

                    if (stats[6] == GameState.courtHalfDepth || stats[6] == -GameState.courtHalfDepth) {
                        stats[9] = (short)(-stats[9]);
                        collision = true;
                    }

                    if (collision && action == 6) {
                        queueAction(unit, 7);
                    }

                    // Check whether a unit picks up the loose ball
                    if (GameState.bounceCooldown-- <= 0) {
                        for (int i = 8; i < GameState.actorCount; i++) {
                            Object[] picker = (Object[])GameState.actors[i];
                            short[] pickerStats = (short[])picker[1];
                            short pickerAction = pickerStats[18];
                            if (pickerAction != 69 && pickerAction != 6 && pickerAction != 68 && pickerAction != 73
                                    && pickerAction != 45 && pickerAction != 46 && pickerAction != 47
                                    && (pickerStats[21] & 16) == 0) {
                                Object[] pickerData = (Object[])picker[2];
                                byte[] pickerAttributes = (byte[])pickerData[2];
                                boolean inReach = true;

                                for (int axis = 0; axis < 2; axis++) {
                                    int reach = pickerAttributes[6 + axis] + 1;
                                    if (pickerStats[5 + axis] + reach <= stats[5 + axis] - 5) {
                                        inReach = false;
                                    }

                                    if (pickerStats[5 + axis] - reach > stats[5 + axis] + 5) {
                                        inReach = false;
                                    }
                                }

                                if (pickerStats[7] + pickerAttributes[8] <= stats[7] - 5) {
                                    inReach = false;
                                }

                                int reachZ = pickerStats[7];
                                if (pickerStats[7] > 0) {
                                    reachZ = pickerAttributes[8] >> 1;
                                }

                                if (reachZ > stats[7]) {
                                    inReach = false;
                                }

                                if (inReach) {
                                    queueAction(unit, 0);
                                    if (pickerStats[18] == 41) {
                                        if (GameState.screen == 8) {
                                            GameState.getBoxScore(picker)[10]++;
                                        }

                                        queueAction(picker, 42);
                                        break;
                                    }
                                    queueAction(picker, 65);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case 9: {
                    // Tip-off
                    if (stats[27] == 0) {
                        GameState.tipoffActive = true;
                        GameState.tipOffStage = 1;
                        GameState.remainingTurns = 0;
                    }

                    if (stats[26] > 0) {
                        int dt = stats[26] - stats[27] - 1;
                        int parabola = dt * dt * GameState.tipHeight / ((stats[26] - 1) * (stats[26] - 1));
                        int dz = GameState.tipHeight - parabola - stats[7];
                        if (dz < 0) {
                            int roll = cRockTheRim.random.nextInt() & 127;
                            short skillA = 0;
                            short skillB = 0;
                            Object[] jumperA = (Object[])GameState.tipoffJumpers[0];
                            short[] jumperAStats = (short[])jumperA[1];
                            short[] jumperAPlayerState = (short[])((Object[])jumperA[2])[0];
                            layoutSprite(jumperA, 0, false);
                            Object[] jumperB = (Object[])GameState.tipoffJumpers[1];
                            short[] jumperBStats = (short[])jumperB[1];
                            short[] jumperBPlayerState = (short[])((Object[])jumperB[2])[0];
                            layoutSprite(jumperB, 0, false);
                            if (stats[7] - 5 <= jumperAStats[13] + GameState.tuning[54]) {
                                skillA = jumperAPlayerState[22];
                            }

                            if (stats[7] - 5 <= jumperBStats[13] + GameState.tuning[54]) {
                                skillB = jumperBPlayerState[22];
                            }

                            if (skillA == 0 && skillB == 0) {
                                moveRelative(unit, 0, 0, dz, 1);
                            } else {
                                int share = 128 * skillA / (skillA + skillB);
                                int chance;
                                if (GameState.controlledActor == GameState.tipoffJumpers[0]) {
                                    chance = share * GameState.tuning[27] >> 6;
                                } else {
                                    chance = share * (127 - GameState.tuning[27]) >> 6;
                                }

                                if (roll < chance) {
                                    queueAction(jumperA, 61);
                                } else {
                                    queueAction(jumperB, 61);
                                }

                                queueAction(unit, 0);
                                GameState.ballBlinkTimer = 5;
                            }
                        } else {
                            moveRelative(unit, 0, 0, dz, 1);
                        }
                    } else if (stats[27] >= 20) {
                        GameState.remainingTurns = 3;
                        stats[26] = 10;
                        stats[27] = 0;
                        GameState.hudDirty = true;
                    }

                    stats[27]++;
                    break;
                }
                case 12:
                    moveWithCollision(unit, 0, 0, 0, 0, false, true);
                    break;
                default:
                    break;
            }
        } else if (prevAction >= 0) {
            switch (prevAction) {
                case 0:
                    setHidden(unit, false);
                    break;
                case 9:
                    GameState.reboundTeam = -1;
                    break;
                case 11:
                    GameState.catchMode = 0;
                    break;
                default:
                    break;
            }

            setAnimation(unit, 0, 0);

            switch (action) {
                case 0:
                    GameState.ballTarget = null;
                    setHidden(unit, true);
                    break;
                case 1:
                case 2:
                    GameState.possessionTeam = -1;
                    for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                        ((short[])((Object[])((Object[])GameState.actors[i])[2])[0])[8] |= 0x40;
                    }
                    // fall through
                case 11: {
                    // Launch a shot toward the target
                    short[] targetStats = (short[])((Object[])GameState.ballTarget)[1];
                    Object[] owner = (Object[])GameState.lastBallHandler;
                    short[] ownerStats = (short[])owner[1];
                    short startX = stats[5];
                    short startY = stats[6];
                    short startZ = stats[7];

                    if (targetStats[17] == 2) {
                        if (GameState.nextBallAction == 5 && GameState.shotOutcome == 1) {
                            layoutSprite((Object[])GameState.ballTarget, 0, false);
                        } else {
                            int rimAnim;
                            if (GameState.nextBallAction == 5) {
                                if (GameState.shotOutcome == 2) {
                                    rimAnim = 3;
                                } else {
                                    rimAnim = 2;
                                }
                            } else if (GameState.nextBallAction != 7 && GameState.nextBallAction != 8) {
                                rimAnim = 1;
                            } else {
                                rimAnim = 6;
                            }
                            layoutAtFrame((Object[])GameState.ballTarget, 3, (short)rimAnim, (short)0, false);
                        }
                    } else {
                        layoutSprite((Object[])GameState.ballTarget, 0, false);
                    }

                    int dx = targetStats[11] - startX;
                    int dy = targetStats[12] - startY;
                    int dz = targetStats[13] - startZ;
                    int highArc;
                    int lowArc;

                    if (action == 2) {
                        highArc = 4;
                        lowArc = 3;
                    } else if (ownerStats[17] == 0 && targetStats[17] == 2) {
                        short[] ownerPlayerState = (short[])((Object[])owner[2])[0];
                        if (GameState.nextBallAction == 5 && GameState.shotOutcome == 1) {
                            GameState.ballTarget = null;
                            GameState.lastBallHandler = unit;
                            int bits = cRockTheRim.random.nextInt();
                            dx += (bits & 7) - 3;
                            bits >>= 3;
                            dy += (bits & 7) - 3;
                            dz -= (bits >> 3 & 7) + 10;
                            GameState.ballAimX = targetStats[5];
                            GameState.ballAimY = targetStats[6];
                            GameState.ballAimZ = targetStats[7];
                        }
                        highArc = 34 + (8 * ownerPlayerState[19] >> 7);
                        lowArc = 16 + (5 * ownerPlayerState[19] >> 7);
                    } else {
                        highArc = 42;
                        lowArc = 21;
                    }

                    int absX = dx < 0 ? -dx : dx;
                    int absY = dy < 0 ? -dy : dy;
                    int stepsX = absX / 10 + 5;
                    int stepsY = absY / 10 + 5;
                    int steps = stepsX;
                    if (stepsY > stepsX) {
                        steps = stepsY;
                    }
                    if ((steps & 1) == 0) {
                        steps++;
                    }

                    stats[8] = (short)(dx / steps);
                    stats[9] = (short)(dy / steps);
                    stats[10] = (short)(dz / steps);
                    stats[26] = (short)steps;
                    GameState.arcHeight = highArc - lowArc;
                    GameState.arcHeight = lowArc + GameState.arcHeight * absX / (GameState.courtHalfLength << 1);
                    stats[27] = 1;
                    stats[28] = 0;
                    stats[34] = (short)(dx % stats[26]);
                    stats[35] = (short)(dy % stats[26]);
                    stats[36] = (short)(dz % stats[26]);
                    stats[37] = stats[34];
                    stats[38] = stats[35];
                    stats[39] = stats[36];
                    moveWithCollision(unit, stats[8], stats[9], stats[10], 1, false, false);
                    setBallHolder(unit);
                    break;
                }
                case 3:
                case 4:
                case 10: {
                    // Launch a pass toward the target
                    if (GameState.ballTarget == null) {
                        if (GameState.screen == 10) {
                            queueAction(unit, 8);
                            GameState.ballTarget = (Object[])GameState.actors[8];
                            break;
                        }
                        queueAction(unit, 6);
                        break;
                    }

                    short startX = stats[5];
                    short startY = stats[6];
                    short startZ = stats[7];
                    Object[] target = (Object[])GameState.ballTarget;
                    short[] targetStats = (short[])target[1];

                    if (action != 3 && action != 4) {
                        layoutSprite(target, GameState.catchMode, false);
                    } else if (targetStats[18] != 30 && targetStats[18] != 31) {
                        short catchAnim = GameState.selectCatchAnim(target, true);
                        if (catchAnim == 51) {
                            short savedFlags = targetStats[21];
                            if (startX < targetStats[5]) {
                                targetStats[21] |= 2;
                            } else if (startX > targetStats[5]) {
                                targetStats[21] &= ~2;
                            }
                            layoutAtFrame(target, 0, (short)51, (short)0, false);
                            targetStats[21] = savedFlags;
                        } else {
                            layoutAtFrame(target, 4, catchAnim, (short)0, false);
                        }
                    } else {
                        layoutAtFrame(target, 4, (short)35, (short)0, false);
                    }

                    int dx = targetStats[11] - startX;
                    int dy = targetStats[12] - startY;
                    int dz;
                    if (action == 4) {
                        dx >>= 1;
                        dy >>= 1;
                        dz = -startZ;
                    } else {
                        dz = targetStats[13] - 5 - startZ;
                        if (action == 10) {
                            dy++;
                        }
                    }

                    if (targetStats[17] == 0 && GameState.nextBallAction == 26 && targetStats[38] == 0) {
                        GameState.ballTarget = null;
                        GameState.lastBallHandler = unit;
                        GameState.ballAimX = targetStats[5];
                        GameState.ballAimY = targetStats[6];
                        GameState.ballAimZ = targetStats[7];
                    }

                    int absX = dx < 0 ? -dx : dx;
                    int absY = dy < 0 ? -dy : dy;
                    int stepsX = absX / 20;
                    int stepsY = absY / 20;
                    stats[27] = 1;
                    if (stepsY > stepsX) {
                        stats[26] = (short)stepsY;
                    } else {
                        stats[26] = (short)stepsX;
                    }

                    if (action != 4) {
                        stats[26] += 3;
                    } else if (stats[26] < 3) {
                        stats[26] = 3;
                    }

                    stats[8] = (short)(dx / stats[26]);
                    stats[9] = (short)(dy / stats[26]);
                    stats[10] = (short)(dz / stats[26]);
                    moveRelative(unit, startX + stats[8] + dx % stats[26], startY + stats[9] + dy % stats[26], startZ + stats[10] + dz % stats[26], 0);
                    setBallHolder(unit);
                    stats[28] = 0;
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                    GameState.possessionTeam = -1;
                    for (int i = 0; i < GameState.teamSize << 1; i++) {
                        ((short[])((Object[])((Object[])GameState.actors[8 + i])[2])[0])[8] |= 0x40;
                    }

                    stats[28] = 0;
                    if (action != 8) {
                        GameState.ballTarget = null;
                    }

                    if (action == 5) {
                        int bits = cRockTheRim.random.nextInt();
                        if ((bits & 1) == 0) {
                            stats[8] = (short)(bits >> 1 & 3);
                        } else {
                            stats[8] = (short)-(bits >> 1 & 3);
                        }
                        bits >>= 3;
                        if ((bits & 1) == 0) {
                            stats[9] = (short)(bits >> 1 & 3);
                        } else {
                            stats[9] = (short)-(bits >> 1 & 3);
                        }
                        bits >>= 3;
                        if ((bits & 1) == 0) {
                            stats[10] = (short)(bits >> 1 & 3);
                        } else {
                            stats[10] = (short)-(bits >> 1 & 3);
                        }
                    } else if (action == 7) {
                        if (prevAction == 3) {
                            stats[10] = 0;
                        } else if (stats[10] > 3) {
                            stats[10] = 3;
                        } else if (stats[10] < -3) {
                            stats[10] = -3;
                        }

                        if (stats[8] > 3) {
                            stats[8] = 3;
                        } else if (stats[8] < -3) {
                            stats[8] = -3;
                        }

                        if (stats[9] > 3) {
                            stats[9] = 3;
                        } else if (stats[9] < -3) {
                            stats[9] = -3;
                        }
                    } else {
                        stats[8] = (short)(stats[5] - stats[30]);
                        stats[9] = (short)(stats[6] - stats[31]);
                        stats[10] = (short)(stats[7] - stats[32]);
                        moveRelative(unit, stats[8], stats[9], stats[10], 1);
                    }

                    setBallHolder(unit);
                    GameState.bounceCooldown = 10;
                    if (GameState.controlledActor != null) {
                        retargetNearest(unit);
                    }
                    break;
                case 9: {
                    GameState.ballCarrierUnitData = null;
                    stats[27] = 0;
                    stats[26] = 0;
                    moveWithCollision(unit, 0, 0, 0, 0, false, true);
                    setBallHolder(unit);
                    GameState.possessionTeam = -1;
                    GameState.reboundTeam = -1;
                    GameState.carrierPartner = null;
                    GameState.tipHeight = (cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 20 + 75;
                    int sound;
                    if (GameState.gameClockLeft == 60000) {
                        sound = 40;
                    } else {
                        sound = 6;
                    }
                    GameState.signalReferee(sound, 1);
                    break;
                }
                default:
                    break;
            }

            if (GameState.ballTarget != null) {
                short[] targetStats = (short[])((Object[])GameState.ballTarget)[1];
                if (action == 3) {
                    GameState.ballAimX = targetStats[11];
                    GameState.ballAimY = targetStats[12];
                    GameState.ballAimZ = targetStats[13];
                } else {
                    GameState.ballAimX = targetStats[5];
                    GameState.ballAimY = targetStats[6];
                    GameState.ballAimZ = targetStats[7];
                }
            }
        }
    }

    public static void updateHoop(Object[] unit) {
        short[] stats = (short[])unit[1];
        short action = stats[18];
        short prevAction = stats[20];
        short pendingAction = stats[19];

        if (prevAction < 0 && pendingAction < 0) {
            switch (action) {
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                    // Ball goes through the hoop once the ball marker leaves the animation
                    if (GameState.ballState[18] == 0 && GameState.ballCarrier == unit) {
                        boolean hasBallMarker = false;
                        if (stats[3] < stats[2] - 1) {
                            Level level = (Level)unit[0];
                            int frameIndex = level.getFrameIndex(stats[1], stats[3] + 1);
                            int moduleCount = level.getModuleCount(frameIndex);

                            for (int i = 0; i < moduleCount; i++) {
                                int moduleOffset = (level.frameModuleStart[frameIndex] + i) << 2;
                                if (level.moduleData[moduleOffset] == 6) {
                                    hasBallMarker = true;
                                    break;
                                }
                            }
                        }

                        if (!hasBallMarker) {
                            layoutAtFrame(unit, 3, stats[1], (short)(stats[3] - 1), true);
                            short prevX = stats[11];
                            short prevY = stats[12];
                            short prevZ = stats[13];
                            layoutSprite(unit, 3, true);
                            GameState.ballState[8] = (short)(stats[11] - prevX);
                            GameState.ballState[9] = (short)(stats[12] - prevY);
                            GameState.ballState[10] = (short)(stats[13] - prevZ);
                            queueAction(GameState.ballActor, 7);
                            setBallHolder(GameState.ballActor);
                            GameState.lastBallHandler = unit;
                        }
                    }

                    if (stats[3] == 2 && (action == 7 || action == 8)) {
                        GameState.playSound(10);
                    }

                    if (stats[3] == stats[2] - 1) {
                        short[] shooterPlayerState = (short[])((Object[])GameState.shooter[2])[0];
                        queueAction(unit, 1);
                        if (GameState.shotValue == 1) {
                            if (stats[18] == 7) {
                                Actor3Handler.pickCommentary(5, GameState.shooterProjectedX);
                            } else if (stats[18] == 4) {
                                Actor3Handler.pickCommentary(7, GameState.shooterProjectedX);
                            } else if (stats[18] == 3 || stats[18] == 8) {
                                Actor3Handler.pickCommentary(6, GameState.shooterProjectedX);
                            }

                            if (stats[18] == 4 && !GameState.playerIntroActive) {
                                GameState.signalReferee(11, 1);
                            }
                        } else if (!GameState.playerIntroActive) {
                            GameState.signalReferee(39, 1);
                        } else {
                            Actor3Handler.pickCommentary(8, GameState.shooterProjectedX);
                        }

                        if (GameState.screen == 8 && GameState.gamePhase == 1) {
                            GameState.getBoxScore(GameState.shooter)[13]++;
                            int side = 0;
                            if (unit == GameState.actors[6]) {
                                side = 1;
                            }

                            int[] sideStats = (int[])GameState.teamHeat[side];
                            if (!GameState.playerIntroActive) {
                                GameState.teamScores[side] += GameState.shotValue;
                            }

                            sideStats[5]++;
                            if (GameState.getBoxScore(GameState.shooter)[13] >= 3) {
                                Actor3Handler.pickCommentary(11, GameState.shooterProjectedX);
                            } else if (sideStats[5] > 3) {
                                Actor3Handler.pickCommentary(10, GameState.shooterProjectedX);
                            }

                            int heat = 0;
                            switch (sideStats[5]) {
                                case 2:
                                    heat = 3;
                                    break;
                                case 3:
                                    heat = 4;
                                    break;
                                default:
                                    if (sideStats[5] >= 4) {
                                        heat = 5;
                                    }
                                    break;
                            }

                            boolean wasOnFire = GameState.isOnFire(side);
                            GameState.addHeat(side, heat + GameState.heatBonus);
                            GameState.justCaughtFire = GameState.isOnFire(side) && !wasOnFire;
                            GameState.hudDirty = true;
                            if (!GameState.playerIntroActive) {
                                GameState.gamePhase = 4;
                            }

                            GameState.cameraTarget = GameState.shooter;
                            if (GameState.justCaughtFire) {
                                GameState.signalReferee(14, 1);
                            }
                        } else {
                            if (GameState.ballState[18] == 0) {
                                GameState.lastBallHandler = unit;
                            } else {
                                GameState.lastBallHandler = null;
                            }

                            if (GameState.menuIndex != 8 && GameState.menuIndex != 9 && GameState.menuIndex != 10 && GameState.menuIndex != 3) {
                                if (GameState.menuIndex == 4) {
                                    GameState.ballTarget = GameState.actors[10];
                                } else if (GameState.menuIndex == 5) {
                                    GameState.ballTarget = GameState.actors[9];
                                } else {
                                    GameState.ballTarget = GameState.actors[8];
                                }
                                GameState.nextBallAction = 55;
                                queueAction(GameState.ballActor, 8);
                            } else {
                                queueAction(GameState.ballActor, 7);
                            }
                        }

                        if (stats[18] == 6) {
                            GameState.setShakeOffset(0, 0);
                        }
                    }
                    break;
                case 5:
                    // Ball on the rim: a jumping unit may tip it in or grab it
                    if (GameState.ballCarrier == unit) {
                        Object[] catcher = null;
                        short[] catcherPlayerState = null;
                        short bestSkill = 0;
                        boolean alleyOop = false;

                        for (int i = 8; i < GameState.actorCount; i++) {
                            Object[] candidate = (Object[])GameState.actors[i];
                            short[] candidateStats = (short[])candidate[1];
                            if (candidateStats[18] != 41) continue;

                            layoutSprite(candidate, 0, false);
                            short handX = candidateStats[11];
                            short handY = candidateStats[12];
                            short handZ = candidateStats[13];
                            layoutSprite(unit, 0, true);
                            short rimX = stats[11];
                            short rimY = stats[12];
                            short rimZ = stats[13];
                            boolean inReach = true;
                            if (handX + GameState.tuning[43] <= rimX) {
                                inReach = false;
                            }

                            if (handX - GameState.tuning[43] > rimX + 5) {
                                inReach = false;
                            }

                            if (handY + GameState.tuning[44] <= rimY - 5) {
                                inReach = false;
                            }

                            if (handY - GameState.tuning[44] > rimY) {
                                inReach = false;
                            }

                            if (handZ + GameState.tuning[45] <= rimZ - 5) {
                                inReach = false;
                            }

                            if (handZ - GameState.tuning[45] > rimZ) {
                                inReach = false;
                            }

                            if (inReach) {
                                short[] candidatePlayerState = (short[])((Object[])candidate[2])[0];
                                int roll = cRockTheRim.random.nextInt() & 0xFFFF;
                                short skill = candidatePlayerState[22];
                                int chance;
                                if (candidate != GameState.controlledActor && candidatePlayerState[0] != getTeam((Object[])GameState.controlledActor)) {
                                    chance = skill * GameState.tuning[23] >> 6;
                                } else {
                                    chance = skill * GameState.tuning[24] >> 6;
                                }

                                if ((roll & 127) < chance && candidatePlayerState[22] > bestSkill) {
                                    catcher = candidate;
                                    catcherPlayerState = candidatePlayerState;
                                    bestSkill = candidatePlayerState[22];
                                    if (unit == GameState.actors[candidatePlayerState[1]]) {
                                        int tier = candidatePlayerState[20] * 4 / 128;
                                        if (tier >= 4) {
                                            tier = 3;
                                        }

                                        alleyOop = roll >> 9 < GameState.alleyOopChances[tier];
                                    }

                                    if (alleyOop) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (catcher != null) {
                            queueAction(unit, 1);
                            if (alleyOop) {
                                GameState.alleyOopFlag = 1;
                                queueAction(catcher, 26);
                            } else {
                                queueAction(catcher, 42);
                            }

                            if (GameState.screen == 8) {
                                GameState.getBoxScore(catcher)[10]++;
                                GameState.addHeat(catcherPlayerState[0], 2);
                            }

                            setBallHolder(catcher);
                        }
                    }

                    if (stats[3] == stats[2] - 1) {
                        queueAction(unit, 1);
                        if (GameState.ballCarrier == unit) {
                            GameState.lastBallHandler = unit;
                            int bits = cRockTheRim.random.nextInt() & 0x7FFFFFFF;
                            layoutAtFrame(unit, 3, stats[1], (short)(stats[3] - 1), true);
                            short prevX = stats[11];
                            short prevY = stats[12];
                            short prevZ = stats[13];
                            layoutSprite(unit, 3, true);
                            GameState.ballState[8] = (short)(stats[11] - prevX + (bits & 7) - 3);
                            bits >>= 3;
                            GameState.ballState[9] = (short)(stats[12] - prevY + (bits & 7) - 3);
                            bits >>= 3;
                            GameState.ballState[10] = (short)(stats[13] - prevZ + (bits & 7) - 3);
                            if (GameState.screen == 10 && (GameState.menuIndex == 1 || GameState.menuIndex == 5 || GameState.menuIndex == 6 || GameState.menuIndex == 7 || GameState.menuIndex == 2)) {
                                queueAction(GameState.ballActor, 8);
                                if (GameState.menuIndex == 5) {
                                    GameState.ballTarget = GameState.actors[9];
                                } else {
                                    GameState.ballTarget = GameState.actors[8];
                                }
                            } else {
                                queueAction(GameState.ballActor, 7);
                            }

                            setHidden(GameState.ballActor, false);
                        }
                    }
                    break;
                case 9:
                    if (stats[3] == stats[2] - 1) {
                        queueAction(unit, 11);
                        int otherSlot = 6;
                        if (stats[0] == 6) {
                            otherSlot = 7;
                        }

                        Object[] other = (Object[])GameState.actors[otherSlot];
                        setFacing(other, getFacing(unit));
                        moveRelative(other, stats[5], stats[6], stats[7], 0);
                        setAnimation(other, 14, 0);
                        queueAction(other, 10);
                    }
                    break;
                case 10:
                    if (stats[7] > 0) {
                        stats[10] -= 3;
                        moveRelative(unit, 0, 0, stats[10], 1);
                        break;
                    }
                    if (getAnimationId(unit) != 15) {
                        setAnimation(unit, 15, 0);
                        setLooping(unit, false);
                    }
                    break;
                default:
                    break;
            }
        } else if (prevAction >= 0) {
            switch (prevAction) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (GameState.playerIntroActive) {
                        GameState.introIndex++;
                        if (GameState.introIndex == 8 + (GameState.teamSize << 1)) {
                            GameState.possessionTeam = -1;
                            GameState.setIntro(false);
                            GameState.introBandState = 2;
                            GameState.scrollOffset = 0;
                        } else {
                            Object[] introUnit = (Object[])GameState.actors[GameState.introIndex];
                            setHidden(introUnit, false);
                            moveRelative(introUnit, 0, 0, 0, 0);
                            if (GameState.introIndex == 8 + GameState.teamSize) {
                                GameState.introBandState = 2;
                                GameState.scrollOffset = 0;
                            }

                            for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                                ((short[])((Object[])((Object[])GameState.actors[i])[2])[0])[8] |= 0x40;
                            }
                        }
                    }

                    if (prevAction == 5) {
                        if (GameState.screen == 8) {
                            GameState.getBoxScore(GameState.shooter)[13] = 0;
                            GameState.resetScoreStreak(unit != GameState.actors[6]);
                            if (GameState.shotOutcome == 2) {
                                short[] shooterPlayerState = (short[])((Object[])GameState.shooter[2])[0];
                                GameState.signalReferee(12, 1);
                            }
                        }
                        break;
                    }

                    GameState.scoredFlag = false;
                    break;
                default:
                    break;
            }

            switch (action) {
                case 1:
                    setAnimation(unit, 0, 0);
                    setLooping(unit, false);
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8: {
                    GameState.scoredFlag = true;
                    boolean onFire;
                    if (GameState.screen == 8) {
                        byte[] shooterStats = GameState.getBoxScore(GameState.shooter);
                        shooterStats[1]++;
                        shooterStats[0]++;
                        if (GameState.shotValue == 2) {
                            shooterStats[3]++;
                            shooterStats[0]++;
                        }

                        short[] shooterPlayerState = (short[])((Object[])GameState.shooter[2])[0];
                        if (GameState.isDunk) {
                            shooterStats[5]++;
                        }

                        if (unit == GameState.actors[7]) {
                            onFire = GameState.isOnFire(0);
                        } else {
                            onFire = GameState.isOnFire(1);
                        }
                    } else {
                        onFire = false;
                    }

                    int netAnim;
                    if (onFire) {
                        netAnim = 5;
                        GameState.playSound(15);
                    } else if (action != 7 && action != 8) {
                        if (action != 6 && action != 2) {
                            GameState.playSound(12);
                        }
                        netAnim = 1;
                    } else {
                        netAnim = 6;
                    }

                    setAnimation(unit, netAnim, 0);
                    setLooping(unit, false);
                    setBallHolder(unit);
                    GameState.carrierPartner = null;
                    if (stats[18] == 6) {
                        int shake;
                        if (stats[0] == 7) {
                            shake = 2;
                        } else {
                            shake = -2;
                        }

                        GameState.setShakeOffset(shake, 2);
                    }
                    break;
                }
                case 5:
                    GameState.playSound(10);
                    if (GameState.shotOutcome == 2) {
                        setAnimation(unit, 3, 0);
                    } else {
                        setAnimation(unit, 2, 0);
                    }

                    setLooping(unit, false);
                    setBallHolder(unit);

                    for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                        ((short[])((Object[])((Object[])GameState.actors[i])[2])[0])[8] |= 0x40;
                    }

                    GameState.carrierPartner = null;
                    if (GameState.controlledActor != null) {
                        retargetNearest(unit);
                    }

                    if (GameState.shotOutcome != 1) {
                        GameState.shotClockLeft = GameState.settings[4];
                    }
                    break;
                case 9:
                    setAnimation(unit, 13, 0);
                    setLooping(unit, false);
                    break;
                case 10:
                    setAnimation(unit, 14, 0);
                    break;
                case 11:
                    setAnimation(unit, 16, 0);
                    break;
                default:
                    break;
            }
        }

        // Rim shake animation
        if (stats[28] != -1) {
            // The rim sits at courtHalfLength + 5, mirrored for slot 6. A shake replays a short
            // table of height offsets, then sets stats[28] and stats[29] back to -1.
            int rimX = GameState.courtHalfLength + 5;
            if (stats[0] == 6) {
                rimX = -rimX;
            }

            if (stats[29] == -1) {
                stats[29] = 0;
            }

            int offsetY = 0;
            int lastStep;
            switch (stats[28]) {
                case 1:
                    lastStep = 10;
                    switch (stats[29]) {
                        case 0:
                            offsetY = -1;
                            break;
                        case 1:
                            offsetY = -6;
                            break;
                        case 2:
                            offsetY = -8;
                            break;
                        case 3:
                            offsetY = -7;
                            break;
                        case 4:
                            offsetY = 1;
                            break;
                        case 5:
                        case 6:
                        case 7:
                            offsetY = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    lastStep = 2;
                    switch (stats[29]) {
                        case 0:
                            offsetY = -1;
                            break;
                        case 1:
                            offsetY = -2;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    lastStep = 3;
                    switch (stats[29]) {
                        case 0:
                            offsetY = -2;
                            break;
                        case 1:
                            offsetY = 1;
                            break;
                        case 2:
                            offsetY = -1;
                            break;
                        default:
                            break;
                    }
                    break;
            }

            moveRelative(unit, rimX, 0, 45 + offsetY, 0);
            if (stats[29] >= lastStep) {
                stats[29] = -1;
                stats[28] = -1;
            } else {
                stats[29]++;
            }
        }
    }
}
