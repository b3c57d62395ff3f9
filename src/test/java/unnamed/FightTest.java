/*
 * Drives the fight screen without a display. boot() starts the game once per JVM and then resets
 * the static Game settings that the tests change. fight() writes the match setup into Game,
 * switches to the fight screen and runs frames until the round intro is over. Helpers inject key
 * presses and advance game time in fixed 40 ms frames. The scene's private fields (state,
 * roundIndex, player, opponent, aiPaused) are read and written by reflection, so renaming them
 * breaks these tests. Every screen lives in the static Game.screens array, so a test can leave
 * state behind for the next one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The fight screen (RaceScene) with its fighters (Agent) and AI (Beam), run frame by frame with keys. */
public class FightTest {
    /**
     * Key codes handed to the screen manager: the negative values stand for the directions, fire
     * and the right soft key, and STAR is the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_R = -7, STAR = 42;

    /**
     * scene is set by fight(); player and opponent are read again by load() after each load
     * instead of being kept across fights.
     */
    RaceScene scene;
    Agent player, opponent;

    @Before
    public void boot() throws Exception {
        // Boots only when no screen manager exists yet, so later tests reuse the same screens and
        // only the settings below are reset.
        if (Game.screenManager == null) {
            TestSupport.init();
            Game.showLanguageMenu = false;
            new Main.MainMIDlet();
        }
        // A fixed seed makes AI decisions and other random draws repeat on every run.
        Game.random = new Random(7);
        // The defaults each test starts from: no time limit index, music and vibration off
        // (pauseMenu checks that vibration turns on), debug and aiCheat on for the debug key '1'
        // and the AI key '7' used below, and a zero score.
        Game.timeLimitIndex = 0;
        Game.musicVolume = 0;
        Game.vibration = false;
        Game.debug = true;
        Game.aiCheat = true;
        Game.hintFlags = 0xff;
        Game.score = 0;
        Game.resetPending = false;
    }

    /** Starts a fight the way MenuScreen does, and steps until the round intro is over. */
    void fight(int mode, int fighter, int opp, int difficulty, int icon, boolean ai) throws Exception {
        // The scene takes its setup from these statics when it loads, so they must be written
        // before switchTo.
        Game.mode = mode;
        Game.playerFighter = fighter;
        Game.opponentFighter = opp;
        Game.difficulty = difficulty;
        Game.stage = icon;
        scene = (RaceScene) Game.screens[2];
        // aiPaused is static, so it can be set before the scene loads.
        setAi(ai);
        Game.screenManager.switchTo(scene);
        load();
        // step runs 40 ms frames while t < 3100, which is 78 frames (3120 ms of game time), enough
        // to cover the round intro.
        step(3100);
    }

    void load() throws Exception {
        // 40 unpaced updates let the manager finish the switch and the scene finish loading; the
        // fighter fields are read only after that.
        for (int i = 0; i < 40; i++) {
            Game.screenManager.update();
        }
        player = (Agent) get("player");
        opponent = (Agent) get("opponent");
    }

    static void setAi(boolean on) throws Exception {
        Field f = RaceScene.class.getDeclaredField("aiPaused");
        f.setAccessible(true);
        // The field holds the opposite of the flag and is static, hence the null target: on ==
        // true clears the pause.
        f.setBoolean(null, !on);
    }

    Object get(String name) throws Exception {
        Field f = RaceScene.class.getDeclaredField(name);
        f.setAccessible(true);
        // Reads from the scene instance, so fight() must have set scene first.
        return f.get(scene);
    }

    int state() throws Exception {
        // Scene states the tests compare against: 2 fighting, 1 round over, 3 pause menu, 5
        // continue prompt, 6 game over, 7 judgement, 9 survival over, 10 fame to score, 11 spared,
        // 12 lesson goal, 14 practice.
        return ((Integer) get("state")).intValue();
    }

    /** Runs the current screen for ms milliseconds of game time in 40 ms frames. */
    static void step(int ms) {
        // Pulling the screen's lastTime back 40 ms before each update makes the screen count 40 ms
        // per frame whatever the real time is. The length is rounded up to whole frames: step(600)
        // runs 15 frames and step(100) runs 3 frames (120 ms).
        for (int t = 0; t < ms; t += 40) {
            BaseScreen s = current();
            // Null while the manager is between screens; that frame still updates, but no time is
            // added.
            if (s != null) {
                s.lastTime -= 40;
            }
            Game.screenManager.update();
        }
    }

    static BaseScreen current() {
        try {
            Field f = StateManager.class.getDeclaredField("current");
            f.setAccessible(true);
            return (BaseScreen) f.get(Game.screenManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int key) {
        // press and release each run one frame so the scene handles the key before the next input;
        // a tap takes 80 ms.
        Game.screenManager.keyPressed(key);
        step(40);
    }

    static void release(int key) {
        Game.screenManager.keyReleased(key);
        step(40);
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    /** Lets both fighters finish what they are doing. */
    void settle() {
        // Waits at most 100 frames (4 s) for both fighters to be idle (state 1) with no turns
        // pending. If they never get there the loop simply ends and the test goes on.
        for (int i = 0; i < 100 && !(player.state == 1 && opponent.state == 1 && player.hasNoTurnsPending() && opponent.hasNoTurnsPending()); i++) {
            step(40);
        }
    }

    /** FIRE until the scene leaves the fighting state (or a few seconds pass). */
    void attackUntilRoundEnds() throws Exception {
        // Each try lasts 280 ms (an 80 ms tap plus 200 ms), with at most 40 tries. The loop stops
        // as soon as the scene leaves state 2.
        for (int i = 0; i < 40 && state() == 2; i++) {
            tap(FIRE);
            step(200);
        }
    }

    void winRound() throws Exception {
        // With 1 health left, the next hit that lands ends the round by KO.
        opponent.setHealth(1);
        attackUntilRoundEnds();
    }

    void loseRound() throws Exception {
        // The char widens to its key code, as on a phone keypad.
        tap('1'); // debug key: player health 1
        for (int i = 0; i < 40 && state() == 2; i++) {
            // Makes the opponent attack through direct calls, with no AI involved.
            opponent.attack(false, false, false);
            step(200);
        }
    }

    /** Job 1: each control starts its move (states: 21/20 circle, 16 kick, 4 attack, 23 step back, 34 block,
     * 26 lunge, 11 power attack, 2 taunt, 30 special). */
    @Test
    public void controls() throws Exception {
        // Free fight (mode 2), fighter 0 against 1, easy, with the AI off, so only the player
        // moves.
        fight(2, 0, 1, 0, 0, false);
        StringBuffer seen = new StringBuffer();
        // Each key is tapped from rest and the state is read after the release frame. The recorded
        // states are checked in order against the expected string at the end.
        int[] keys = {UP, DOWN, RIGHT, FIRE};
        for (int i = 0; i < keys.length; i++) {
            settle();
            tap(keys[i]);
            seen.append(player.state).append(' ');
        }
        settle();
        // Holding LEFT for 400 ms records 34 (block). A single tap of LEFT from rest then records
        // 23, and the x position has to drop.
        press(LEFT);
        step(400);
        seen.append(player.state).append(' ');
        release(LEFT);
        settle();
        int x = player.getPlaceX();
        tap(LEFT);
        seen.append(player.state).append(' ');
        settle();
        assertTrue("stepped back", player.getPlaceX() < x);
        // STAR held together with RIGHT, FIRE or UP records 26, 11 and 2. The 2.5 s pause lets
        // each move finish before the next one.
        int[] starred = {RIGHT, FIRE, UP};
        for (int i = 0; i < starred.length; i++) {
            press(STAR);
            press(starred[i]);
            seen.append(player.state).append(' ');
            release(starred[i]);
            release(STAR);
            step(2500);
            settle();
        }
        tap(LEFT);
        settle();
        // RIGHT straight after a LEFT records 22, not the 16 that RIGHT gave from rest.
        tap(RIGHT);
        seen.append(player.state).append(' ');
        settle();
        tap(LEFT);
        settle();
        // STAR held while DOWN and then LEFT are tapped records the special move, 30.
        press(STAR);
        tap(DOWN);
        tap(LEFT);
        seen.append(player.state);
        release(STAR);
        assertEquals("21 20 16 4 34 23 26 11 2 22 30", seen.toString());
        // Gives the special move up to 100 frames to reach its timed press phase.
        for (int i = 0; i < 100 && !player.running; i++) {
            step(40);
        }
        assertTrue("special move's timed press phase", player.running);
    }

    /** Job 2: a hit takes health and gives the attacker fame; a block facing the attacker takes none; death. */
    @Test
    public void healthFameHitsBlocks() throws Exception {
        fight(2, 0, 1, 0, 0, false);
        tap(FIRE);
        // 600 ms (15 frames) is long enough for the attack to connect.
        step(600);
        assertTrue("hit lands", opponent.health < 100);
        assertTrue("attacker gains fame", player.fame > 0);
        settle();
        int hp = opponent.health;
        // With the opponent blocking, the same attack must leave health unchanged and put him in
        // state 14.
        opponent.block();
        tap(FIRE);
        step(600);
        assertEquals("blocked", hp, opponent.health);
        assertEquals(14, opponent.state);
        opponent.unblock();
        settle();
        winRound();
        // After the KO the opponent is in state 17 and the scene in state 1.
        assertEquals(17, opponent.state);
        assertEquals(1, state());
    }

    /** Job 3: the AI fights, harder with difficulty and ladder stage. */
    @Test
    public void aiByDifficulty() throws Exception {
        // Two campaign fights from the same seed: d = 0 is easy at stage 0, d = 1 is difficulty 2
        // at stage 4. The idle player's health loss over 15 s is compared.
        int[] lost = new int[2];
        for (int d = 0; d < 2; d++) {
            // Reseeding before each fight keeps the comparison independent of the random draws the
            // earlier fight used up.
            Game.random = new Random(5);
            fight(0, 0, 1, d * 2, d * 4, true);
            step(15000);
            lost[d] = 100 - player.health;
        }
        assertTrue("easy AI attacks: " + lost[0], lost[0] > 0);
        assertTrue("hard AI hits harder: " + lost[0] + " < " + lost[1], lost[1] > lost[0]);
    }

    /** The AI cheat (key 7) switches the AI on in a fight that began without it, and off again. */
    @Test
    public void aiCheatToggle() throws Exception {
        fight(2, 0, 1, 0, 0, false);
        // Key '7' switches the AI on here, although fight() started with it off.
        tap('7');
        step(15000);
        assertTrue("AI attacks", player.health < 100);
        tap('7');
        // settle lets an attack that is already under way finish, so the 5 s window measures the
        // AI being off.
        settle();
        int hp = player.health;
        step(5000);
        assertEquals("AI off", hp, player.health);
    }

    /** A kick stuns only from the side or back: facing the kicker, side on, back turned. */
    @Test
    public void kickStunsFromSideOrBack() throws Exception {
        fight(2, 0, 1, 0, 0, false);
        // Headings use 4096 units per turn: 2048 faces the kicker, 1024 is side on and 0 is back
        // turned. Only i > 0 must leave the opponent frozen.
        int[] headings = {2048, 1024, 0};
        for (int i = 0; i < headings.length; i++) {
            settle();
            opponent.placeAt(200, 0, 0, headings[i]);
            // Applies a kick hit (16, the kick state above) directly, with no real attack.
            opponent.onHit(16, player.kind);
            assertEquals("heading " + headings[i], i > 0, opponent.frozen);
            opponent.setHealth(100);
            // Health is restored and 3 s pass so the stun ends before the next heading.
            step(3000);
        }
    }

    /** A reeling fighter (state 19) passes through its hit window, whoever he is. */
    @Test
    public void hitWindowWhileReeling() throws Exception {
        Field round = RaceScene.class.getDeclaredField("roundIndex");
        round.setAccessible(true);
        // Opponents 1 to 8 in turn. Each one is forced into state 19 and watched for 20 frames
        // (800 ms).
        for (int k = 1; k < 9; k++) {
            fight(2, 0, k, 0, 0, false);
            settle();
            opponent.setState(19);
            boolean open = false;
            for (int i = 0; i < 20; i++) {
                step(40);
                open |= opponent.state == 19 && opponent.isInHitWindow();
            }
            // Reset before the assertion, so a failing fighter still leaves the shared scene at
            // round 0 for the next fight().
            round.setInt(scene, 0); // as after leaving the fight (retryLevel)
            assertTrue("fighter " + k, open);
        }
    }

    /** Job 4: KO ends the round, the next round starts with full health; time-out goes to the healthier one. */
    @Test
    public void rounds() throws Exception {
        // Time limit 1 gives a round that the 60 s of idling below outlasts.
        Game.timeLimitIndex = 1;
        fight(2, 0, 1, 0, 0, false);
        winRound();
        assertEquals(1, state());
        assertEquals(1, player.wins);
        // 5.1 s after the KO the scene is in state 10. Two FIRE taps then start round 2 with the
        // opponent back at 100 health.
        step(5100);
        assertEquals("fame to score", 10, state());
        tap(FIRE);
        tap(FIRE);
        assertEquals(2, ((Integer) get("roundIndex")).intValue());
        assertEquals(100, opponent.health);
        step(3100);
        // One hit gives the player the health lead; then 60 s without a KO runs the clock out, and
        // the player wins on time.
        tap(FIRE);
        step(60000);
        assertEquals(1, state());
        assertEquals("time-out win", 2, player.wins);
        step(5100);
        // The second win ends the match and returns to screens[0], the menu.
        tap(FIRE);
        tap(FIRE);
        assertSame("match over: back to the menu", Game.screens[0], current());
    }

    /** Job 5: a won match leads to the next opponent; a lost one to the emperor's judgement (paid: spared). */
    @Test
    public void campaign() throws Exception {
        int f = 0;
        // levelSequences[f] lists fighter f's campaign opponents in order. Winning both rounds
        // must set stage 1, select the second entry and return to the menu.
        fight(0, f, Game.levelSequences[f][0], 0, 0, false);
        for (int r = 0; r < 2; r++) {
            winRound();
            step(5100);
            tap(FIRE);
            tap(FIRE);
            step(3100);
        }
        assertEquals(1, Game.stage);
        assertEquals(Game.levelSequences[f][1], Game.opponentFighter);
        assertSame(Game.screens[0], current());

        fight(0, f, Game.levelSequences[f][1], 0, 1, false);
        // Score 1000 is enough to pay at the judgement. Two lost rounds lead to the continue
        // prompt (5), FIRE to the judgement (7), and after 8 s the score is 850, 150 paid.
        Game.score = 1000;
        for (int r = 0; r < 2; r++) {
            step(3100);
            loseRound();
            step(5100);
        }
        assertEquals("continue?", 5, state());
        tap(FIRE);
        assertEquals("judgement", 7, state());
        step(8000);
        assertEquals("paid", 850, Game.score);
        tap(FIRE);
        assertEquals("spared", 11, state());
        step(3000);
        // After "spared" the same stage reloads with full health.
        load();
        assertEquals(1, Game.stage);
        assertEquals(100, player.health);

        // With no score to pay, the same path ends in game over (6).
        Game.score = 0;
        for (int r = 0; r < 2; r++) {
            step(3100);
            loseRound();
            step(5100);
        }
        tap(FIRE);
        step(3000);
        tap(FIRE);
        assertEquals("game over", 6, state());
    }

    /** Job 6: survival carries health over, climbs the ladder, and records the rounds survived. */
    @Test
    public void survival() throws Exception {
        // carriedHealth sets the health that a survival fighter enters with.
        Game.carriedHealth = 60;
        fight(1, 0, Game.ladder[1], 0, 1, false);
        assertEquals(60, player.health);
        tap(FIRE);
        step(1000);
        winRound();
        step(5100);
        tap(FIRE);
        tap(FIRE);
        load();
        assertEquals(2, Game.stage);
        assertEquals(Game.ladder[2], Game.opponentFighter);
        // The check allows the win to give back health but not to take any; the next fighter
        // starts with exactly the carried value.
        assertTrue("carried health " + Game.carriedHealth, Game.carriedHealth >= 60 && player.health == Game.carriedHealth);
        assertTrue(Game.score > 0);
        step(3100);
        loseRound();
        step(5100);
        // State 9 ends the survival run, and the record holds the one round survived.
        assertEquals("survival over", 9, state());
        assertEquals(1, Game.survivalRecords[0][0]);
    }

    /** Job 7: a training lesson is explained, shown, practised and its goal ends it. */
    @Test
    public void training() throws Exception {
        // In training the scene's roundIndex serves as the lesson index; it is set to 0 to start
        // from the first lesson.
        Field lesson = RaceScene.class.getDeclaredField("roundIndex");
        lesson.setAccessible(true);
        lesson.setInt(Game.screens[2], 0); // as after leaving a fight (retryLevel)
        fight(4, 0, 1, 0, -1, true);
        // FIRE pairs page through the explanation and the demonstration until the scene reaches
        // practice (14), with at most 30 tries.
        for (int i = 0; i < 30 && state() != 14; i++) {
            tap(FIRE);
            tap(FIRE);
            step(1000);
        }
        assertEquals("practice", 14, state());
        int[] keys = {LEFT, RIGHT, UP, DOWN};
        // Performing the four directions with 1.5 s between them completes the lesson goal (state
        // 12).
        for (int i = 0; i < keys.length; i++) {
            tap(keys[i]);
            step(1500);
        }
        assertEquals("lesson goal reached", 12, state());
    }

    /** Job 8: the pause menu stops the fight, toggles vibration, and exits after confirmation. */
    @Test
    public void pauseMenu() throws Exception {
        fight(2, 0, 1, 0, 0, true);
        // SOFT_R opens the pause menu (3); 3 s there with the AI on must cost no health.
        tap(SOFT_R);
        assertEquals(3, state());
        int hp = player.health;
        step(3000);
        assertEquals("paused", hp, player.health);
        // The third entry toggles vibration, which boot() turned off.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertTrue(Game.vibration);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        // SOFT_R closes the exit confirmation that the FIRE above opened.
        tap(SOFT_R);
        assertEquals("exit cancelled", 3, state());
        tap(FIRE);
        tap(FIRE);                                        // No: the cursor goes back to Continue
        tap(FIRE);
        assertEquals("resumed", 2, state());
        tap(SOFT_R);
        // From Continue, the first UP and FIRE open the exit confirmation; the second UP and FIRE
        // confirm it, and 200 ms later the menu is current.
        tap(UP);
        tap(FIRE);
        tap(UP);
        tap(FIRE);
        step(200);
        assertSame(Game.screens[0], current());
    }
    /** Power attack on a blocking opponent: blocked for fighter 0 (has a special), unblockable for fighter 1. */
    int powerAttackOnBlocker() throws Exception {
        // Charges a power attack by holding STAR and FIRE for 2.5 s against a blocking opponent,
        // and returns the health he lost.
        settle();
        opponent.block();
        int hp = opponent.health;
        press(STAR);
        press(FIRE);
        step(2500);
        release(FIRE);
        release(STAR);
        step(1000);
        return hp - opponent.health;
    }

    @Test
    public void damageRules() throws Exception {
        fight(2, 1, 0, 0, 0, false);
        int[] fame = {0, 34, 67};
        for (int i = 0; i < 3; i++) {
            player.setFame(fame[i], false);
            opponent.setHealth(100);
            // Hit 13 is the power release. For fame 0, 34 and 67 the expected damage is 13 * 10 /
            // 10 - 1 = 12, 13 * 15 / 10 - 1 = 18 (19.5 truncated to 19) and 13 * 20 / 10 - 1 = 25.
            opponent.onHit(13, player.kind);
            // power release: (base 10 + 2 * rank 3 / 2) * fame factor - defence 2 / 2
            assertEquals("fame level " + i, (10 + 3) * (10 + 5 * i) / 10 - 1, 100 - opponent.health);
        }
        // Each blocker check gets a fresh fight: fighter 1's power attack gets through, fighter
        // 0's is fully blocked.
        fight(2, 1, 0, 0, 0, false);
        assertTrue("unblockable", powerAttackOnBlocker() > 0);
        fight(2, 0, 1, 0, 0, false);
        assertEquals("blocked", 0, powerAttackOnBlocker());
    }

    @Test
    public void roundAndMatchEnd() throws Exception {
        Game.timeLimitIndex = 1;
        fight(2, 0, 1, 0, 0, false);
        // 61 s of idling times the round out with neither fighter ahead, so no win is counted.
        step(61000);
        assertEquals("time-out", 1, state());
        assertEquals("draw", 0, player.wins + opponent.wins);
        step(5100);
        assertEquals("next round", 2, ((Integer) get("roundIndex")).intValue());
        // Losing the next two rounds gives the opponent 2 wins and sends the game back to the
        // menu.
        for (int r = 0; r < 2; r++) {
            step(3100);
            loseRound();
            step(5100);
        }
        assertEquals(2, opponent.wins);
        assertSame("match lost: menu", Game.screens[0], current());
    }

    @Test
    public void judgementRules() throws Exception {
        // Campaign at difficulty 2 against the third opponent. With 1000 the 200 fee is paid,
        // leaving 800 and "spared" (11); with 150 the score ends at 0 and the game is over (6).
        int[] funds = {1000, 150};
        for (int i = 0; i < 2; i++) {
            fight(0, 0, Game.levelSequences[0][2], 2, 2, false);
            Game.score = funds[i];
            for (int r = 0; r < 2; r++) {
                step(3100);
                loseRound();
                step(5100);
            }
            tap(FIRE);
            step(10000);
            tap(FIRE);
            step(100);
            assertEquals("hard judgement costs 200", i == 0 ? 800 : 0, Game.score);
            assertEquals(i == 0 ? 11 : 6, state());
        }
    }

    @Test
    public void survivalCarryOver() throws Exception {
        Game.carriedHealth = 100;
        // Survival against fighter 8 at stage 8 with fame 90. Winning at 50 health carries 75,
        // that is 50 plus half of the 50 health lost. The ladder wraps to fighter 1 at stage 1 and
        // difficulty rises to 1.
        fight(1, 0, 8, 0, 8, false);
        player.setHealth(50);
        player.setFame(90, false);
        winRound();
        step(5100);
        tap(FIRE);
        tap(FIRE);
        assertEquals("half the damage back at most", 75, Game.carriedHealth);
        assertEquals("ladder wraps past the player's own fighter", 1, Game.opponentFighter);
        assertEquals(1, Game.stage);
        assertEquals("difficulty rises", 1, Game.difficulty);
    }

    /** The summary screen's snow, with few flakes or none, paints its trails after the first second. */
    @Test
    public void snowWithFewFlakes() {
        // n is 0 and then 5. update(3000) moves past the first second so that paint draws the
        // trails; the test passes if no exception is thrown.
        for (int n = 0; n < 10; n += 5) {
            SnowEffect snow = new SnowEffect(176, 220, n, false);
            Scene.active = true;
            snow.update(3000);
            snow.paint(Game.graphics);
        }
        // Cleared so that later tests do not see the scene as active.
        Scene.active = false;
    }
}
