/*
 * Drives the juego activity through Robolectric on a fixed xxhdpi display and moves the main
 * looper by hand, so each game tick can be checked pixel by pixel. Small helpers read and write
 * the one-key preference files the game keeps, press or release the blow button with touch events,
 * and advance time by the game's own tick interval. Larger helpers build on them: steerInGap holds
 * the ball between the saws, makeTrip repeats it until the saws go and then ends a trip, and
 * hitSaw drives the ball into a saw and waits for the dialogs.
 */
package apps.xosomedia.balondeplaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The game on a 1080x1920 phone display: the ball is 108 px and rests on the bottom plate at 1101 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JuegoTest {
    /**
     * Application context whose preferences the game also uses; the tests read and write them
     * directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<juego> controller;
    private juego game;
    /**
     * Button state as last sent by blow; it starts false in each test, matching a fresh game.
     */
    private boolean pressed;

    @Before
    public void hostKnowsTheSounds() {
        // Robolectric's MediaPlayer needs media info for each data source before it can be
        // prepared; every sound gets 250 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    /**
     * Each value sits in a preference file named like its key, and a missing one reads as the
     * empty string.
     */
    private String pref(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    /**
     * commit writes at once, so a game started right after sees the value.
     */
    private void setPref(String name, String value) {
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    /** Starts the game with the instructions turned off and lets the rewarded video load. */
    private void start() {
        // With nvam at "si" no instructions dialog is posted, as
        // startPlacesBallSawsLivesAndInstructions shows.
        setPref("nvam", "si");
        controller = Robolectric.buildActivity(juego.class).setup();
        game = controller.get();
        // Runs work posted during setup, including the rewarded video load that completes on the
        // main looper.
        ShadowLooper.idleMainLooper();
    }

    private void signIn() {
        // getClient comes first because it records the context that getSignedInAccountFromIntent
        // saves the account into, where getLastSignedInAccount later finds it.
        GoogleSignIn.getClient(game, null);
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ana@example.com"));
    }

    private int ballTop() {
        // Pixels from the top, so the value grows as the ball falls: 1101 at rest, smaller while
        // it rises.
        return ((FrameLayout.LayoutParams) game.balon.getLayoutParams()).topMargin;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Presses or releases the blow button as a finger does; each change runs one tick at once. */
    private void blow(boolean press) {
        // Sending only changes keeps a held button from getting a second ACTION_DOWN, or a
        // released one a second ACTION_UP.
        if (press != pressed) {
            game.findViewById(R.id.soplar).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, press ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 0, 0, 0));
            pressed = press;
        }
    }

    private void tick() {
        // hand_time is read on every call because it drops as trips are made: 24 ms after the
        // first, 23 after the second.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(game.hand_time));
    }

    /** Steers the ball one tick towards the middle of the moving gap. */
    private void steerInGap() {
        // The aim is a ball top halfway between margen_arr + pixels_alt_pichos and margen_baj -
        // 108; a larger top means a lower ball, so it blows while below that point and lets go
        // while above.
        blow(ballTop() > (game.margen_arr + game.pixels_alt_pichos + game.margen_baj - 108) / 2);
        tick();
    }

    /** Keeps the ball in the gap until the bar fills and the saws go, then blows or falls to the target plate. */
    private void makeTrip() {
        int trips = game.trayectos;
        // While contador_disponible is "si" the saws are out, so the ball is kept in the gap.
        while (game.contador_disponible.equals("si")) {
            steerInGap();
        }
        // Then it blows when sentido is "subir" and lets go otherwise, carrying the ball to the
        // plate that ends the trip, which the game marks by adding one to trayectos.
        blow(game.sentido.equals("subir"));
        while (game.trayectos == trips) {
            tick();
        }
    }

    /** Moves on towards the target plate until the ball hits a saw, then lifts the finger; the dialogs open 500 ms later. */
    private void hitSaw() {
        // Same direction as makeTrip, but with the saws still out, so the ball meets one and stop
        // turns true.
        blow(game.sentido.equals("subir"));
        while (!game.stop) {
            tick();
        }
        blow(false);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        // Idling afterwards runs the work the click posted, such as a restart or the video.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int drawnFrom(int id) {
        // Resource the background drawable was created from, so image swaps such as ventilador to
        // ventilador_encendido can be checked.
        return shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The saws sit in their range with the gap between them that the ball size gives. */
    private void assertSawsPlaced() {
        // The lower saw's top margin lies from 495 up to but not including 990, and the upper one
        // sits 378 px above it: a lower margin of 600 puts the upper at 222.
        assertTrue(game.margen_baj >= 495 && game.margen_baj < 990);
        assertEquals(game.margen_baj - 378, game.margen_arr);
        assertEquals(game.margen_baj, ((FrameLayout.LayoutParams) game.findViewById(R.id.sierra_bajo).getLayoutParams()).topMargin);
        assertEquals(game.margen_arr, ((FrameLayout.LayoutParams) game.findViewById(R.id.sierra_arriba).getLayoutParams()).topMargin);
    }

    @Test
    public void startPlacesBallSawsLivesAndInstructions() {
        game = Robolectric.buildActivity(juego.class).setup().get();
        // 1209 is the resting top 1101 plus the 108 px ball.
        assertEquals(1209, game.findViewById(R.id.fl).getLayoutParams().height);
        assertEquals(1101, ballTop());
        assertEquals(108, game.balon.getLayoutParams().width);
        assertSawsPlaced();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.sierra_bajo).getVisibility());
        assertEquals("10", pref("vidas"));
        assertEquals("0", pref("record"));
        assertEquals(game.getString(R.string.trayectos) + " 0", text(R.id.trayectos));

        // Without nvam the instructions dialog appears 500 ms after the screen starts.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertEquals(game.getString(R.string.instrucciones_tit), shadowOf(dialog()).getTitle().toString());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("si", pref("nvam"));

        // Clearing the latest dialog lets a null result prove the second launch showed none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(juego.class).setup();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertNull(dialog());
    }

    @Test
    public void blowLiftsTheBallAndReleaseDropsIt() {
        start();
        blow(true);
        // Pressing moves the ball 7 px at once, 1101 to 1094, and each tick moves it 7 px more.
        assertEquals(1094, ballTop());
        tick();
        assertEquals(1087, ballTop());
        assertEquals(R.drawable.ventilador_encendido, drawnFrom(R.id.ventilador));
        assertEquals(R.drawable.boton_pulsado, drawnFrom(R.id.soplar));
        assertTrue(game.mp_ventilador.isPlaying());

        blow(false);
        assertEquals(1094, ballTop());
        tick();
        assertEquals(1101, ballTop());
        assertEquals(R.drawable.ventilador, drawnFrom(R.id.ventilador));
        assertFalse(game.mp_ventilador.isPlaying());
        tick();
        // At rest on the plate the ball stays put and no tick message is queued, so the loop stops
        // by itself.
        assertEquals(1101, ballTop());
        assertFalse(game.mHandler.hasMessages(0));

        blow(true);
        tick();
        blow(false);
        // Destroyed while the ball falls, and still no tick may stay queued.
        controller.destroy();
        assertFalse(game.mHandler.hasMessages(0));
    }

    @Test
    public void tripsCountSwapPlatesAndSpeedUp() {
        start();
        makeTrip();
        assertEquals(game.getString(R.string.trayectos) + " 1", text(R.id.trayectos));
        // After the first trip the plates swap, and the second trip ends back at the bottom, 1101.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.chapa_superior).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.chapa_inferior).getVisibility());
        assertEquals("si", game.contador_disponible);
        assertEquals(24, game.hand_time);
        assertSawsPlaced();

        makeTrip();
        assertEquals(1101, ballTop());
        assertEquals(game.getString(R.string.trayectos) + " 2", text(R.id.trayectos));
        assertEquals(View.VISIBLE, game.findViewById(R.id.chapa_superior).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.chapa_inferior).getVisibility());
        assertEquals(23, game.hand_time);
        assertFalse(game.stop);
    }

    @Test
    public void stayingInTheGapFillsTheBarAndClearsTheSaws() {
        start();
        while (game.tiempo < 150) {
            steerInGap();
        }
        // Bar width is tiempo / 300 of the 1080 px screen width: at tiempo 150 that is 540 px.
        assertEquals((int) (game.tiempo / 300f * 1080), game.findViewById(R.id.barra).getLayoutParams().width);
        assertEquals(View.VISIBLE, game.findViewById(R.id.sierra_arriba).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.aguanta).getVisibility());
        // Steering on until tiempo reaches 0 ends the countdown: contador_disponible turns "no"
        // and the saws and bar hide.
        while (game.tiempo > 0) {
            steerInGap();
        }
        assertEquals("no", game.contador_disponible);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.sierra_arriba).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.sierra_bajo).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.fl_barra).getVisibility());
        assertFalse(game.stop);
    }

    @Test
    public void hitWithoutRecordCostsALifeAndTryAgainRestarts() {
        setPref("record", "0");
        start();
        hitSaw();
        // After a hit the ball hides and the button stays disabled until a dialog is answered.
        assertEquals(View.INVISIBLE, game.balon.getVisibility());
        assertFalse(game.findViewById(R.id.soplar).isEnabled());
        assertEquals("9", pref("vidas"));
        assertEquals(game.getString(R.string.vidas) + " 9", text(R.id.vidas));
        assertEquals("0", pref("record"));
        assertEquals(game.getString(R.string.pinchado_sin_record_1_record_0), shadowOf(dialog()).getMessage().toString());

        // Trying again puts the ball back at rest and enables the button; the lives stay at 9.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, game.balon.getVisibility());
        assertEquals(1101, ballTop());
        assertTrue(game.findViewById(R.id.soplar).isEnabled());
        assertEquals(game.getString(R.string.vidas) + " 9", text(R.id.vidas));
        blow(true);
        assertEquals(1094, ballTop());
    }

    @Test
    public void hitBelowTheRecordTellsTheRecordAndLives() {
        setPref("record", "5");
        start();
        assertEquals(game.getString(R.string.record) + " 5", text(R.id.record));
        hitSaw();
        assertEquals("5", pref("record"));
        // The message joins the trips made (0), the record (5) and the lives left (9).
        assertEquals("Has hecho 0 trayectos y tu récord es de 5 trayectos. Te quedan 9 vidas.",
                shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void newRecordIsSavedAndSentToTheLeaderboard() {
        start();
        signIn();
        makeTrip();
        hitSaw();
        assertEquals("1", pref("record"));
        assertEquals(game.getString(R.string.record) + " 1", text(R.id.record));
        // The leaderboard intent carries the best score kept for this player, so 1 shows the new
        // record was submitted.
        assertEquals(1L, Games.getLeaderboardsClient(game, GoogleSignIn.getLastSignedInAccount(game))
                .getLeaderboardIntent(game.getString(R.string.leaderboard_id)).getResult(RuntimeException.class)
                .getLongExtra("score", 0));
        // The neutral button that opens the leaderboard shows only with a signed-in player;
        // without one it is GONE.
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void newRecordWithoutSignInStaysLocal() {
        start();
        makeTrip();
        hitSaw();
        assertEquals("1", pref("record"));
        assertEquals("¡Nuevo récord! Has hecho 1 trayectos. Conéctate a Google Play Juegos para subirlo a la clasificación. Te quedan 9 vidas.",
                shadowOf(dialog()).getMessage().toString());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void noLivesLeftOffersAVideoThatRefillsThem() {
        setPref("vidas", "1");
        start();
        hitSaw();
        assertEquals("0", pref("vidas"));
        AlertDialog noLives = dialog();
        assertEquals(game.getString(R.string.cero_vid_tit), shadowOf(noLives).getTitle().toString());

        // Accepting plays the rewarded video; the 1000 ms idle lets the reward and what follows it
        // run.
        press(noLives, AlertDialog.BUTTON_POSITIVE);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1000));
        assertEquals("10", pref("vidas"));
        assertEquals(game.getString(R.string.vidas) + " 10", text(R.id.vidas));
        assertEquals(View.VISIBLE, game.balon.getVisibility());
        assertTrue(game.findViewById(R.id.soplar).isEnabled());
        assertEquals("¡Has conseguido 10 vidas!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboardOpensFromTheNewRecordDialog() {
        start();
        signIn();
        makeTrip();
        hitSaw();
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent leaderboard = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getString(R.string.leaderboard_id), leaderboard.getStringExtra("leaderboard_id"));
        assertEquals(1L, leaderboard.getLongExtra("score", 0));
        // Cleared so the check below sees only a dialog shown after the leaderboard opened.
        ShadowAlertDialog.reset();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertTrue(dialog().isShowing());
    }
}
