import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Quick game, play, controls, end, stats and rematch. */
public class MatchTest
{
	/**
	 * ZERO is the key's character code, 48.
	 */
	static final int DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7, ZERO = '0';

	/** Paints n frames 120 ms apart, as the run loop does. */
	static void tick(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			// The test moves the game's clock fields itself, 120 ms a frame, so play doesn't
			// depend on wall time.
			long t = ((Number)Drive.get("lastFrameTime")).longValue();
			Drive.set("previousFrameTime", Long.valueOf(t));
			Drive.set("lastFrameTime", Long.valueOf(t + 120));
			Drive.frames(1);
		}
	}

	static Object[] unit(int i) throws Exception
	{
		// Each actor is an Object[] whose element 1 is its short[] stats.
		return (Object[])((Object[])Drive.get("actors"))[i];
	}

	static short[] stats(int i) throws Exception
	{
		return (short[])unit(i)[1];
	}

	/** Main menu item 0, "No" at the first-play prompt, then frames until the match runs. */
	static void quickGame() throws Exception
	{
		Drive.toMenu();
		// A fixed seed on the MIDlet's random makes the quick game's rules and play repeat from
		// run to run.
		Drive.set(Drive.midlet.getClass(), "random", new Random(1));
		((boolean[])Drive.get("options"))[0] = false;
		Drive.mainItem(0);
		assertEquals(9, Drive.num("screen"));
		Drive.until(8);
	}

	/** The i-th frame of play: a tick, and every 12th frame 0 (shoot) or FIRE (pass) in turn. */
	static void playOn(int i) throws Exception
	{
		tick(1);
		if (i % 12 == 0)
		{
			// 0 at frames 0, 24, 48…; FIRE at 12, 36….
			Drive.press(i % 24 == 0 ? ZERO : FIRE);
		}
	}

	/** Frames until gamePhase is 1 with a side on the ball, after the tip-off or check ball (at most n). */
	static void untilPlay(int n) throws Exception
	{
		for (int i = 0; i < n && (Drive.num("gamePhase") != 1 || Drive.num("possessionTeam") == -1 || (Boolean)Drive.get("checkBallPending") || (Boolean)Drive.get("tipoffActive")); i++)
		{
			tick(1);
		}
	}

	/** A quick game in play, the user's side given the ball; returns its holder's stats. */
	static short[] userOnTheBall() throws Exception
	{
		quickGame();
		Drive.press(SOFT_L);
		untilPlay(150);
		// Gives the user's side the ball at a check ball, whoever won the tip-off.
		Drive.call("startCheckBall", Integer.valueOf(Drive.num("userTeam")));
		tick(1);
		return (short[])((Object[])Drive.get("ballCarrier"))[1];
	}

	/** Calls the game's static method cls.name that takes as many arguments as given. */
	static Object run(String cls, String name, Object... args) throws Exception
	{
		return Drive.call(Drive.g.getClassLoader().loadClass(cls), name, args);
	}

	@Test
	public void quickGameSetsRandomRulesAndLoadsTheMatch() throws Exception
	{
		quickGame();
		short[] settings = (short[])Drive.get("settings");
		assertTrue(((boolean[])Drive.get("options"))[3]);
		// The quick game picks a points game to 11 (settings[1] 0) or a timed game of 3 minutes.
		assertEquals(settings[1] == 0 ? 11 : 3, settings[2]);
		assertEquals(1, settings[3]);
		assertFalse((Boolean)Drive.call("isCourtLocked", Drive.num("courtIndex")));
		// the player intro: one player shown, scores zeroed, the shot clock and game clock set
		assertEquals(1, Drive.num("gamePhase"));
		assertTrue((Boolean)Drive.get("playerIntroActive"));
		assertEquals(8, Drive.num("introIndex"));
		assertEquals(0, ((int[])Drive.get("teamScores"))[0] + ((int[])Drive.get("teamScores"))[1]);
		assertEquals(settings[4], Drive.num("shotClockLeft"));
		// A points game's clock never runs out; a timed one counts minutes × 60000, e.g. 3 →
		// 180000.
		assertEquals(settings[1] == 0 ? Integer.MAX_VALUE : settings[2] * 60000, Drive.num("gameClockLeft"));
		// the intro reveals the next player after each basket
		for (int i = 0; i < 400 && Drive.num("introIndex") == 8; i++)
		{
			tick(1);
		}
		assertEquals(9, Drive.num("introIndex"));
		assertEquals(0, stats(9)[21] & 16);
		// skipping the rest (left soft) leads to the jump ball; the intro's baskets do not count
		Drive.press(SOFT_L);
		assertEquals(9, Drive.num("gamePhase"));
		assertEquals(0, ((byte[])Drive.call("getBoxScore", new Object[] { unit(8) }))[0]);
	}

	@Test
	public void tipOffPlayClocksBasketReplayAndCheckBall() throws Exception
	{
		quickGame();
		// left soft skips the intro to the jump ball, and the tip-off gives a side the ball
		Drive.press(SOFT_L);
		assertFalse((Boolean)Drive.get("playerIntroActive"));
		assertEquals(9, Drive.num("gamePhase"));
		untilPlay(150);
		assertTrue(Drive.num("possessionTeam") != -1);
		long clock = ((Number)Drive.get("shotClockLeft")).longValue();
		tick(5);
		assertTrue(((Number)Drive.get("shotClockLeft")).longValue() < clock);
		// the CPU plays on: a basket, the celebration (4), the replay (2), then a check ball (1)
		int[] scores = (int[])Drive.get("teamScores");
		// At most 3000 frames, 360 s of game time.
		for (int i = 0; i < 3000 && scores[0] + scores[1] == 0; i++)
		{
			playOn(i);
		}
		assertTrue(scores[0] + scores[1] > 0);
		assertEquals(4, Drive.num("gamePhase"));
		for (int i = 0; i < 100 && Drive.num("gamePhase") == 4; i++)
		{
			tick(1);
		}
		assertEquals(2, Drive.num("gamePhase"));
		tick(3);
		Drive.press(FIRE);
		assertEquals(1, Drive.num("gamePhase"));
		assertTrue((Boolean)Drive.get("checkBallPending"));
		// FIRE starts the check ball (either side's inbound); the hoops show again, the bars are closed
		Drive.press(FIRE);
		untilPlay(300);
		assertFalse((Boolean)Drive.get("checkBallPending"));
		tick(1);
		assertEquals(0, (stats(6)[21] | stats(7)[21]) & 16);
		assertEquals(0, Drive.num("messageBarHeight"));
	}

	@Test
	public void userPassesRunsAndShoots() throws Exception
	{
		quickGame();
		Drive.press(SOFT_L);
		untilPlay(150);
		int user = Drive.num("userTeam");
		Drive.call("startCheckBall", Integer.valueOf(user));
		tick(1);
		Object[] holder = (Object[])Drive.get("ballCarrier");
		assertSame(Drive.get("controlledActor"), holder);
		// no shot while the check ball is held: 0 leaves the ball with him
		Drive.press(ZERO);
		tick(10);
		assertSame(holder, Drive.get("ballCarrier"));
		// FIRE passes to the partner, who catches it and takes control
		Drive.press(FIRE);
		Object partner = Drive.get("carrierPartner");
		for (int i = 0; i < 60 && Drive.get("ballCarrier") != partner; i++)
		{
			tick(1);
		}
		assertSame(partner, Drive.get("ballCarrier"));
		assertSame(partner, Drive.get("controlledActor"));
		// the d-pad runs the player
		short[] own = (short[])((Object[])partner)[1];
		int x = own[5];
		Drive.key(RIGHT, true);
		tick(6);
		Drive.key(RIGHT, false);
		assertTrue(own[5] > x);
		// 0 shoots: the ball leaves toward the hoop and nobody holds it
		Drive.press(ZERO);
		for (int i = 0; i < 40 && Drive.num("possessionTeam") != -1; i++)
		{
			tick(1);
		}
		assertEquals(-1, Drive.num("possessionTeam"));
		assertNotSame(partner, Drive.get("ballCarrier"));
	}

	/** The match is over (state 7), won or lost: the result banner, left soft skips it, then the stats. */
	static void result(boolean won) throws Exception
	{
		assertEquals(7, Drive.num("gamePhase"));
		assertEquals(won, Drive.get("matchWon"));
		// The banner can come some frames after the phase changes.
		for (int i = 0; i < 200 && Drive.get("popupText") == null; i++)
		{
			tick(1);
		}
		// matchLines 1 is the win line, 2 the loss line.
		assertEquals(((String[])Drive.get("matchLines"))[won ? 1 : 2], Drive.get("popupText"));
		Drive.press(SOFT_L);
		tick(2);
		assertEquals(9, Drive.num("screen"));
		Drive.until(11);
		assertEquals(11, Drive.num("screen"));
		tick(1);
	}

	/** A timed game's clock runs out with the CPU ahead. */
	static void loseOnTime() throws Exception
	{
		Drive.press(SOFT_L);
		untilPlay(150);
		((short[])Drive.get("settings"))[1] = 1;
		Drive.set("gameClockLeft", Integer.valueOf(500));
		((int[])Drive.get("teamScores"))[Drive.num("cpuTeam")] = 2;
		tick(6);
		result(false);
	}

	@Test
	public void pointsGameWonAtTheTargetWithTheLead() throws Exception
	{
		quickGame();
		// a seed with which the user's side scores the next basket
		Drive.set(Drive.midlet.getClass(), "random", new Random(25));
		Drive.press(SOFT_L);
		untilPlay(150);
		// first to 11 by 2, both sides a basket short: play on until one side gets there
		short[] settings = (short[])Drive.get("settings");
		// Points game (0), target 11, win by 2.
		settings[1] = 0;
		settings[2] = 11;
		settings[3] = 2;
		int[] scores = (int[])Drive.get("teamScores");
		scores[0] = scores[1] = 10;
		for (int i = 0; i < 3000 && Drive.num("gamePhase") != 7; i++)
		{
			playOn(i);
		}
		int user = scores[Drive.num("userTeam")];
		// The user must reach 11 and lead by at least 2.
		assertTrue(user >= 11 && user - scores[Drive.num("cpuTeam")] >= 2);
		result(true);
	}

	@Test
	public void timeUpResultStatsRematchAndMenu() throws Exception
	{
		quickGame();
		loseOnTime();
		// two pages of rows, both teams
		assertEquals(0, Drive.num("resultsPage"));
		Drive.press(DOWN);
		assertEquals(1, Drive.num("resultsPage"));
		Drive.press(RIGHT);
		assertEquals(1, Drive.num("menuIndex"));
		// right soft: a rematch with the same four players
		String four = java.util.Arrays.toString((short[])Drive.get("playerSlots"));
		Drive.press(SOFT_R);
		Drive.until(8);
		assertEquals(8, Drive.num("screen"));
		assertEquals(four, java.util.Arrays.toString((short[])Drive.get("playerSlots")));
		assertEquals(8, Drive.num("introIndex"));
		// SELECT on the stats goes back to the main menu
		loseOnTime();
		Drive.press(FIRE);
		assertEquals(3, Drive.num("screen"));
		assertEquals(1, Drive.num("menuMode"));
	}

	/** Goaltending on: the user's man jumps and blocks a CPU shot on its way down, and the basket counts. */
	@Test
	public void blockOnTheWayDownIsGoaltending() throws Exception
	{
		quickGame();
		Drive.press(SOFT_L);
		untilPlay(150);
		// the CPU's carrier shoots (14) for the left rim; the user's man waits under it
		Object[] shooter = (Object[])Drive.get("ballCarrier");
		Object[] user = (Object[])Drive.get("controlledActor");
		run("UnitBehavior", "moveRelative", shooter, 30, 0, 0, 0);
		run("UnitBehavior", "moveRelative", user, -100, 0, 0, 0);
		run("UnitBehavior", "queueAction", shooter, 14);
		short[] ball = (short[])((Object[])Drive.get("ballActor"))[1];
		for (int i = 0; i < 40 && ball[18] != 1; i++)
		{
			tick(1);
		}
		// 0 while the ball is up: he jumps (40, then 41)
		Drive.press(ZERO);
		short[] own = (short[])user[1];
		for (int i = 0; i < 20 && !(own[18] == 41 && own[27] >= 5); i++)
		{
			tick(1);
		}
		// the ball, past its peak and coming down, reaches his raised hand
		assertTrue(ball[18] == 1 && ball[27] > ball[26] / 2);
		run("UnitBehavior", "layoutSprite", user, 0, false);
		// Puts the ball on the user's raised-hand point, own[11..13].
		run("UnitBehavior", "moveWithCollision", Drive.get("ballActor"), own[11], own[12], own[13], 0, false, false);
		int[] scores = (int[])Drive.get("teamScores");
		int cpu = scores[Drive.num("cpuTeam")];
		// A fixed seed for the rolls of the goaltending frame.
		Drive.set(Drive.midlet.getClass(), "random", new Random(2));
		tick(1);
		// The block still awards the CPU the shot's full value.
		assertEquals(cpu + Drive.num("shotValue"), scores[Drive.num("cpuTeam")]);
		assertEquals(8, Drive.num("gamePhase"));
	}

	/** Driving for the left rim from well out, a CPU player in the air (21) closes in 2 a frame, no more. */
	@Test
	public void leftSideDriveStepsAtMostTwo() throws Exception
	{
		quickGame();
		Drive.press(SOFT_L);
		untilPlay(150);
		// the CPU's carrier, 70 left of centre, goes up for the left rim (20, then 21)
		Object[] carrier = (Object[])Drive.get("ballCarrier");
		short[] own = (short[])carrier[1];
		run("UnitBehavior", "moveRelative", carrier, -70, 0, 0, 0);
		run("UnitBehavior", "queueAction", carrier, 20);
		for (int i = 0; i < 20 && own[18] != 21; i++)
		{
			tick(1);
		}
		int x = own[5];
		tick(1);
		assertEquals(21, own[18]);
		// Exactly 2 toward the left rim (x falling), even from 70 out.
		assertEquals(x - 2, own[5]);
	}

	@Test
	public void stripAttemptJumpsToBlockOnlyBesideTheJumpingShooter() throws Exception
	{
		// a strip attempt turns into a block jump beside an opponent who is jumping to shoot, not
		// beside his partner just because the partner's side is shooting
		// the user's holder goes up for a jump shot (14) while his partner runs (4) 80 away
		short[] shooter = userOnTheBall();
		short[] partner = (short[])((Object[])Drive.get("carrierPartner"))[1];
		shooter[18] = 14;
		shooter[5] = -60;
		shooter[6] = partner[6] = 0;
		partner[18] = 4;
		partner[5] = 20;
		// a CPU defender starts a strip attempt (56) right beside the running partner
		Object[] defender = unit(10);
		short[] d = stats(10);
		// The defender is 12 from the partner at 20; later, at -48, he is 12 from the shooter at
		// -60.
		d[5] = 32;
		d[6] = 0;
		run("UnitBehavior", "queueAction", defender, 56);
		run("UnitBehavior", "applyPendingAction", (Object)defender);
		run("UnitBehavior", "dispatchUpdate", (Object)defender);
		// The same seed in both tries, so only the defender's position differs.
		Drive.set(Drive.midlet.getClass(), "random", new Random(9));
		run("Actor7", "stepState", (Object)defender);
		// the partner is not jumping, so no jump to block (52), though the shooter is
		assertEquals(-1, d[19]);
		// beside the jumping shooter himself the same roll jumps to block
		d[5] = -48;
		Drive.set(Drive.midlet.getClass(), "random", new Random(9));
		run("Actor7", "stepState", (Object)defender);
		assertEquals(52, d[19]);
	}

	@Test
	public void defenderOnTheShootersLineToHisBasketGoesUpToBlock() throws Exception
	{
		// a defender standing between a jump shooter and his own basket winds up to block him
		// the user's holder goes up for a jump shot (14) 30 out from the CPU's basket and 25 to the side
		short[] shooter = userOnTheBall();
		int side = Drive.num("cpuTeam") == 0 ? -1 : 1;
		shooter[18] = 14;
		// 94 toward the CPU's basket; side flips the sign for either end.
		shooter[5] = (short)(side * 94);
		shooter[6] = 25;
		// the CPU defender guarding him (38 for slot 8, 39 for 9) stands on the line from the basket
		// to the shooter, 10 nearer the basket: he is in range (4096) and winds up to block (4)
		Object[] defender = unit(10);
		short[] d = stats(10);
		short[] ai = (short[])((Object[])defender[2])[0];
		d[5] = (short)(shooter[5] + side * 10);
		d[6] = 17;
		ai[9] = (short)(30 + shooter[0]);
		ai[24] = 2;
		Drive.set(Drive.midlet.getClass(), "random", new Random(9));
		run("SightUpdater", "updateSightFlags", (Object)defender);
		run("ActorBehavior2", "updateActorState", (Object)defender);
		assertEquals(4096, ai[8] & 4096);
		assertEquals(4, ai[24]);
	}

	@Test
	public void looseBallAimedPastTheLeftZonesGoesToTheZoneByThatBasket() throws Exception
	{
		quickGame();
		Drive.press(SOFT_L);
		untilPlay(150);
		// play on until the CPU shoots at the left basket: the ball's aim lies left of every zone
		for (int i = 0; i < 400 && (Drive.num("possessionTeam") != -1 || stats(5)[18] != 1); i++)
		{
			tick(1);
		}
		assertEquals(stats(6)[5], Drive.num("ballAimX"));
		// a CPU player sent after the ball (action 32) heads for zone 1, by that basket, not zone 4
		short[] chaser = (short[])((Object[])unit(11)[2])[0];
		chaser[9] = 32;
		run("ActorBehavior", "runState", (Object)unit(11));
		assertEquals(1, chaser[4]);
		// the user's player stands in zone 1 by that basket, his CPU partner further out in zone 2:
		// the partner leaves the ball to him and backs him up (action 33)
		int user = Arrays.asList((Object[])Drive.get("actors")).indexOf(Drive.get("controlledActor"));
		run("UnitBehavior", "moveRelative", unit(user), -120, 0, 0, 0);
		run("UnitBehavior", "moveRelative", unit(user ^ 1), -80, 0, 0, 0);
		short[] partner = (short[])((Object[])unit(user ^ 1)[2])[0];
		assertEquals(1, ((short[])((Object[])unit(user)[2])[0])[4]);
		// The partner, 80 out, lands in zone 2.
		assertEquals(2, partner[6]);
		partner[8] |= 64;
		run("ActorAi", "chooseAction", (Object)unit(user ^ 1));
		assertEquals(33, partner[9]);
	}
}
