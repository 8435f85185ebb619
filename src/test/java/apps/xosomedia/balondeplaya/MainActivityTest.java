/*
 * Drives MainActivity, the menu, through Robolectric: the consent dialog about Google sign-in, the
 * answer kept in the "google" preference, the sign-in flow and its effect on the record, and the
 * play and leaderboard buttons. Sign-in opens the platform account picker; answerSignIn returns
 * its result as an activity result, carrying an account name or cancelled. assertState checks the
 * account label and the connect button together, since each sign-in state sets both.
 */
package apps.xosomedia.balondeplaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String pref(String name) {
        // One preference file per key, as the game uses; a missing value reads as "".
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    private void setPref(String name, String value) {
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    /** Waits for the consent dialog, which is posted 500 ms late, and presses one of its buttons. */
    private void answerDialog(int button) {
        // The dialog exists only after this wait, so right after launch
        // firstLaunchAsksAndStoresTheAnswer finds none.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the click posted, such as starting sign-in.
        ShadowLooper.idleMainLooper();
    }

    private MainActivity launch() {
        // setup creates, starts and resumes the activity, so work posted with a delay is queued
        // but has not yet run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent of the sign-in that the menu started, or null when it started none. */
    private Intent signInStarted(MainActivity menu) {
        // getNextStartedActivity also takes the intent off the list, so a later call sees only
        // newer starts.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // AccountManager.newChooseAccountIntent opens ChooseTypeAndAccountActivity, so that class
        // name marks a sign-in.
        return intent != null && intent.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity") ? intent : null;
    }

    private void answerSignIn(MainActivity menu, Intent signIn, String email) {
        // A null email comes back as RESULT_CANCELED with no data, which sign-in reads as a
        // failure.
        Intent data = email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        shadowOf(menu).receiveResult(signIn, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private void assertState(MainActivity menu, int label, int button) {
        TextView usuario = menu.findViewById(R.id.usuario);
        Button conectar = menu.findViewById(R.id.conectar_google);
        assertEquals(View.VISIBLE, usuario.getVisibility());
        assertEquals(menu.getString(label), usuario.getText().toString());
        assertEquals(View.VISIBLE, conectar.getVisibility());
        assertEquals(menu.getString(button), conectar.getText().toString());
    }

    @Test
    public void launchShowsMenuBannerAndIcon() {
        MainActivity menu = launch();
        assertEquals("Anuncio", ((AdView) menu.findViewById(R.id.adView)).getText().toString());
        // The action bar shows the home icon.
        assertTrue((menu.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // The account label stays hidden until a sign-in state is set.
        assertEquals(View.GONE, menu.findViewById(R.id.usuario).getVisibility());
    }

    @Test
    public void firstLaunchAsksAndStoresTheAnswer() {
        MainActivity menu = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Accepting stores "si" and starts sign-in at once.
        assertEquals("si", pref("google"));
        assertNotNull(signInStarted(menu));

        setPref("google", "");
        menu = launch();
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // Declining stores "no", starts nothing and shows the not-signed-in label with a connect
        // button.
        assertEquals("no", pref("google"));
        assertNull(signInStarted(menu));
        assertState(menu, R.string.usuario_no, R.string.b_con_conectar);

        setPref("google", "");
        ShadowAlertDialog.reset();
        // A menu finished before the 500 ms delay shows no dialog.
        launch().finish();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterLaunchesFollowTheStoredAnswer() {
        // A stored "no" means no dialog and no sign-in at launch.
        setPref("google", "no");
        MainActivity menu = launch();
        assertState(menu, R.string.usuario_no, R.string.b_con_conectar);
        assertNull(signInStarted(menu));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        setPref("google", "si");
        // A stored "si" starts sign-in on launch without asking.
        assertNotNull(signInStarted(launch()));
    }

    @Test
    public void signInShowsTheAccountAndResetsTheRecordOnce() {
        setPref("google", "si");
        setPref("record", "5");
        MainActivity menu = launch();
        answerSignIn(menu, signInStarted(menu), "ana@example.com");
        TextView usuario = menu.findViewById(R.id.usuario);
        assertEquals(menu.getString(R.string.usuario_con_a) + " ana@example.com", usuario.getText().toString());
        assertEquals(menu.getString(R.string.b_con_desconectar), ((Button) menu.findViewById(R.id.conectar_google)).getText().toString());
        // The first sign-in resets the stored record from 5 to 0.
        assertEquals("0", pref("record"));

        setPref("record", "7");
        menu = launch();
        answerSignIn(menu, signInStarted(menu), "ana@example.com");
        // Signing in again, with the account already kept, leaves the record at 7.
        assertEquals("7", pref("record"));
    }

    @Test
    public void failedSignInOffersToConnectAgain() {
        setPref("google", "si");
        MainActivity menu = launch();
        answerSignIn(menu, signInStarted(menu), null);
        assertState(menu, R.string.usuario_no_con, R.string.b_con_conectar);
        // A failed sign-in leaves the record unset.
        assertEquals("", pref("record"));

        setPref("google", "no");
        // Connecting from this state stores "si" again and restarts sign-in.
        menu.findViewById(R.id.conectar_google).performClick();
        assertEquals("si", pref("google"));
        assertNotNull(signInStarted(menu));
    }

    @Test
    public void disconnectSignsOut() {
        setPref("google", "si");
        MainActivity menu = launch();
        answerSignIn(menu, signInStarted(menu), "ana@example.com");
        // Clicking while signed in disconnects.
        menu.findViewById(R.id.conectar_google).performClick();
        assertEquals("no", pref("google"));
        // The kept account is forgotten, so none is signed in.
        assertNull(GoogleSignIn.getLastSignedInAccount(menu));
        assertState(menu, R.string.usuario_no, R.string.b_con_conectar);
    }

    @Test
    public void clickOnTheLabelAsksForSignInAgain() {
        setPref("google", "no");
        MainActivity menu = launch();
        // The label starts sign-in even with "no" stored.
        menu.findViewById(R.id.usuario).performClick();
        assertNotNull(signInStarted(menu));
    }

    @Test
    public void playOpensTheGame() {
        setPref("google", "no");
        MainActivity menu = launch();
        menu.findViewById(R.id.b_jugar).performClick();
        assertEquals(juego.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leaderboardNeedsASignedInPlayer() {
        setPref("google", "no");
        MainActivity menu = launch();
        menu.findViewById(R.id.b_clasificacion).performClick();
        // Without a signed-in player the leaderboard button only shows a toast and starts nothing.
        assertEquals(menu.getString(R.string.msg_clasi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Signing in through the label lets the same button open the leaderboard.
        menu.findViewById(R.id.usuario).performClick();
        answerSignIn(menu, signInStarted(menu), "ana@example.com");
        menu.findViewById(R.id.b_clasificacion).performClick();
        Intent leaderboard = shadowOf(menu).getNextStartedActivity();
        assertEquals(menu.getString(R.string.leaderboard_id), leaderboard.getStringExtra("leaderboard_id"));
    }
}
