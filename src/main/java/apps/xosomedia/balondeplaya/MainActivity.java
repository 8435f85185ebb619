/*
 * Runs the start screen. It loads a banner ad, reads the stored "google" preference to decide
 * whether to ask about Google sign-in, skip it or start it, and shows the outcome in a status
 * label and one connect/disconnect button. The preference moves between an empty default, "no" and
 * "si", and the connect and disconnect handlers commit it next to launching sign-in or sign-out.
 * sign_in starts the sign-in activity under RC_SIGN_IN, and onActivityResult passes that result to
 * handleSignInResult. That method shows either the account email with a disconnect action or a
 * failure state with a connect action.
 */
package apps.xosomedia.balondeplaya;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;

    /**
     * Status label whose text, visibility and background color are reset by every branch that
     * changes the connection state, so its look always matches the last state shown.
     */
    TextView tv_usuario;
    /**
     * One button serves both connect and disconnect: every state change replaces its text,
     * drawable and click listener, so only the listener set last is active.
     */
    Button b_conectar;

    // Clients
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to route results to handleSignInResult; sign_in
     * and sign_in_view both launch with it.
     */
    int RC_SIGN_IN = 0;
    /**
     * Request code for the leaderboard screen; onActivityResult has no branch for it, so its
     * result only reaches super.
     */
    private static final int RC_LEADERBOARD_UI = 9004;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //se inicia el anuncio
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        // The ad request is built and loaded right after initialize, without waiting for its empty
        // completion callback.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //se coloca el icono en la barra de la aplicacion transparente
        getSupportActionBar().setDisplayShowHomeEnabled(true); //show or hide the default home button
        getSupportActionBar().setIcon(R.mipmap.ic_launcher); //show some icon


        // Client variables
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES_LITE)
                        .requestEmail()
                        .build());

        //se hace un shared para saber si ya se logeo en google
        SharedPreferences sharedPreferences = getSharedPreferences("google", Context.MODE_PRIVATE);
        // The client built above asks for the Games lite scope and the email. The stored value
        // picks the start path: the empty default means the question was never answered, "no"
        // means the player declined, and any other value, such as "si", leads straight to sign_in.
        String logeo_google = sharedPreferences.getString("google", "");

        //inicio de variables
        tv_usuario = findViewById(R.id.usuario);
        b_conectar = findViewById(R.id.conectar_google);

        // An empty string comes from the getString default on a first launch or after app data is
        // cleared, so the dialog is shown instead of signing in.
        if (logeo_google.equals("")) { //es la primera ves que se entra al juego por eso se pregunta si se quiere conectar al juego
            preguntar_google();
        } else if (logeo_google.equals("no")) {
            //el usuario rechazo conectar con google
            tv_usuario.setText(getString(R.string.usuario_no));
            tv_usuario.setVisibility(View.VISIBLE);
            tv_usuario.setBackgroundColor(Color.parseColor("#EAB5B7"));
            b_conectar.setText(getString(R.string.b_con_conectar));
            b_conectar.setVisibility(View.VISIBLE);
            b_conectar.setBackgroundResource(R.drawable.boton_usuario_conectar);

            // Connecting from the declined state writes "si" first, so even if sign-in then fails,
            // the next launch tries sign-in again instead of showing the declined state.
            b_conectar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                    editor.putString("google", "si");
                    // commit writes synchronously, so the choice is stored before the sign-in
                    // screen opens.
                    editor.commit();
                    sign_in();
                }
            });

        } else {
            //si esta logeado en google
            sign_in();
        }
    }

    //se crea la pantalla de juego
    public void jugar(View view) {
        Intent intent = new Intent(getApplicationContext(), juego.class);
        startActivity(intent);
    }

    //metodo para hacer el login en google
    public void sign_in() {
        // The sign-in screen reports back through onActivityResult with RC_SIGN_IN; this method
        // does not touch the stored preference, callers write it.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * Same launch as sign_in but with a View parameter; it writes no preference, so the stored
     * value stays as it was.
     */
    public void sign_in_view(View view) {
        //se vuelve a pedir el logeo en google porqie ya se rechazo la primera ves
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only sign-in results are handled here; a failed sign-in flow surfaces later as an
        // ApiException from getResult.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the task's failure as ApiException, which sends control to the
            // catch block instead of the success display.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                //se muestra el correo del usuario a cual se logeo
                String aux = getString(R.string.usuario_con_a) + " " + account.getEmail();
                tv_usuario.setText(aux);
                tv_usuario.setVisibility(View.VISIBLE);
                tv_usuario.setBackgroundColor(Color.parseColor("#C1DEA6"));
                b_conectar.setText(getString(R.string.b_con_desconectar));
                b_conectar.setVisibility(View.VISIBLE);
                b_conectar.setBackgroundResource(R.drawable.boton_usuario_desconectar);
                // Disconnecting writes "no" before signOut, so the next launch shows the declined
                // state and does not sign in on its own.
                b_conectar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                        editor.putString("google", "no");
                        editor.commit();
                        signOut();
                    }
                });

                //la primera vez que se conecta se reinicia el record guardado
                SharedPreferences sharedPreferences = getSharedPreferences("rein_record", Context.MODE_PRIVATE);
                // One-time reset: while "rein_record" is unset, the first successful sign-in
                // overwrites "record" with "0" and then marks "rein_record" as "no". Example: the
                // first sign-in sets record to "0"; after a sign-out and a new sign-in,
                // rein_record is "no", so the record is kept.
                String rein_record = sharedPreferences.getString("rein_record", "");
                if (rein_record.equals("")) {
                    SharedPreferences.Editor editor = getSharedPreferences("record", MODE_PRIVATE).edit();
                    editor.putString("record", "0");
                    editor.commit();
                    // The marker is written only after the record reset has been committed.
                    SharedPreferences.Editor editor_rein_record = sharedPreferences.edit();
                    editor_rein_record.putString("rein_record", "no");
                    editor_rein_record.commit();
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("Google Sign In Error", "signInResult:failed code=" + e.getStatusCode());
            // The stored preference is left unchanged, so with "si" stored the next launch tries
            // sign_in again; the button offers a new attempt and writes "si" once more.
            tv_usuario.setText(getString(R.string.usuario_no_con));
            tv_usuario.setVisibility(View.VISIBLE);
            tv_usuario.setBackgroundColor(Color.parseColor("#F8BF8D"));
            b_conectar.setText(getString(R.string.b_con_conectar));
            b_conectar.setVisibility(View.VISIBLE);
            b_conectar.setBackgroundResource(R.drawable.boton_usuario_conectar);
            b_conectar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                    editor.putString("google", "si");
                    editor.commit();
                    sign_in();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        GoogleSignIn.getLastSignedInAccount(this);
        super.onStart();
    }

    public void mostrar_record(View view) {//metodo por si el usuario ya se logeo en google play games y puede ver la taabla de posiciones
        // Uses the last signed-in account rather than the activity's client; null means no account
        // is signed in for the app, so only a toast is shown.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            // The leaderboard id comes from resources; the intent arrives asynchronously and is
            // started only in the success listener.
            Games.getLeaderboardsClient(this, account)
                    .getLeaderboardIntent(getString(R.string.leaderboard_id))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.msg_clasi), Toast.LENGTH_LONG).show();
        }
    }

    private void preguntar_google() {
        // The dialog is posted 500 ms later on the main looper instead of shown directly from
        // onCreate. A menu closed or rotated by then has no window for it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both checks matter: isFinishing is true once finish has started, while
                // isDestroyed is true only after onDestroy.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                //aqui va el cuadro de dialogo
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.preguntar_google_msg))
                        .setPositiveButton(getString(R.string.preguntar_google_si), new DialogInterface.OnClickListener() {
                            // The dialog is not cancelable, so one of its two buttons always
                            // replaces the empty preference. Here sign_in is launched before "si"
                            // is written, but the write still finishes in this handler before the
                            // sign-in result can return on the main thread.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //el usuario quiere conectarse a google
                                sign_in();
                                SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                                editor.putString("google", "si");
                                editor.commit();
                            }
                        })
                        .setNegativeButton(getString(R.string.preguntar_google_no), new DialogInterface.OnClickListener() {
                            // Matches the declined branch of onCreate, so the screen looks the
                            // same now as on the next launch with "no" stored.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //el usuario no se quiere conectar a google play games
                                SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                                editor.putString("google", "no");
                                editor.commit();
                                //aviso que no se conecto
                                tv_usuario.setText(getString(R.string.usuario_no));
                                tv_usuario.setVisibility(View.VISIBLE);
                                tv_usuario.setBackgroundColor(Color.parseColor("#EAB5B7"));
                                b_conectar.setText(getString(R.string.b_con_conectar));
                                b_conectar.setVisibility(View.VISIBLE);
                                b_conectar.setBackgroundResource(R.drawable.boton_usuario_conectar);
                                b_conectar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                                        editor.putString("google", "si");
                                        editor.commit();
                                        sign_in();
                                    }
                                });
                            }
                        })
                        .setCancelable(false)
                        .show();
                Log.d("Handler", "Running Handler");
            }
        }, 500);
    }

    private void signOut() {
        // The display changes wait for the sign-out task. The activity-scoped listener runs on
        // success or failure alike, so the declined state is shown either way.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        //colo el aviso de que no conecto
                        tv_usuario.setText(getString(R.string.usuario_no));
                        tv_usuario.setVisibility(View.VISIBLE);
                        tv_usuario.setBackgroundColor(Color.parseColor("#EAB5B7"));
                        b_conectar.setText(getString(R.string.b_con_conectar));
                        b_conectar.setVisibility(View.VISIBLE);
                        b_conectar.setBackgroundResource(R.drawable.boton_usuario_conectar);
                        // Reconnecting writes "si" before sign_in, the same as the other connect
                        // buttons.
                        b_conectar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences.Editor editor = getSharedPreferences("google", MODE_PRIVATE).edit();
                                editor.putString("google", "si");
                                editor.commit();
                                sign_in();
                            }
                        });
                    }
                });
    }
}
