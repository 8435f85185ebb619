/*
 * Runs a one-button arcade screen in which holding the button lifts a ball inside a frame by
 * shrinking its top margin each tick, releasing it lets the ball fall, and each touch of the
 * target plate counts one trip. Two Runnables, subir and bajar, share the ball, saw and counter
 * fields and repost themselves on mHandler; the touch listener cancels one before running the
 * other, so only one of them moves the ball at a time. After each plate touch a pair of saws is
 * placed at random across the path, and once the ball enters their gap it must stay there for
 * tiempo_dentro ticks or the run ends. On a crash the stored record is compared, a new one may go
 * to a Play Games leaderboard, and a dialog offers a retry through inicializacion or closes the
 * app. Lives are kept as text in SharedPreferences, are only spent and checked while a rewarded
 * video ad is loaded, and watching the video refills them.
 */
package apps.xosomedia.balondeplaya;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Implements RewardedVideoAdListener so that the rewarded ad reports back here: onRewarded refills
 * lives and onRewardedVideoAdClosed reloads the ad.
 */
public class juego extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Created with the activity on the main thread, so the ticks can touch views directly; calling
     * removeCallbacks on this handler is what stops or swaps the subir and bajar loops.
     */
    public Handler mHandler = new Handler();

    //proporciones y cálculo de tamaños //////////////////////////////////////////////////////////////////////////////////////////

    double ratio_altura_pantalla = 0.63; //proporcion del fl (cierra abajo)
    double ratio_barra_superior = 0.03; //proporcion de la barra superior
    double ratio_chapas = 0.02; //proporcion de las chapas
    double ratio_ventilador = 0.04; //proporcion de la altura del ventilador
    double ratio_boton = 0.12; //proporcion de la altura del boton
    /**
     * With a 1080 px wide display the ball is (int)(0.1·1080) = 108 px square.
     */
    double ratio_tamaño_bola = 0.1; //proporcion que ocupa la bola de la anchura de pantalla

    /**
     * Sets the distance between the two saws' top margins, for example 3.5 · 108 = 378 px for a
     * 108 px ball, of which pixels_alt_pichos is taken by the upper saw itself.
     */
    double veces_bola_sierras=3.5; //veces el diámetro de la bola reservado a separación entre las sierras

    //tamaño, sentido, velocidad y aceleracion del balon/////////////////////////////////////////////////////
    ImageView balon;
    /**
     * Ticks move the ball by exactly this many pixels in either direction, which keeps it on the
     * grid of margins reachable from the rest margin; the bottom-plate test in bajar relies on
     * that.
     */
    int pixeles_mov = 7; //velocidad del mov de la bola
    /**
     * inicializacion also uses this as the height of both saw views, so the upper saw's lower edge
     * sits at margen_arr + pixels_alt_pichos.
     */
    public int pixels_alt_pichos = 110; //altura en pixeles de los pinchos
    /**
     * The ball's top margin inside the frame fl, copied from its layout params at the start of
     * every tick; 0 means touching the top and larger values mean lower.
     */
    public int margen_superior_mov=0;
    /**
     * Ticks spent inside the saws' gap on the current crossing; any value above zero arms the
     * crash test, and reaching tiempo_dentro resets it to 0.
     */
    public int tiempo=0;
    /**
     * At 25 ms between ticks this is about 300 · 25 = 7.5 s of staying between the saws, and about
     * 3 s once hand_time has shrunk to 10 ms.
     */
    public int tiempo_dentro=300; //ciclos que hay que aguantar entre las sierras
    /**
     * Plate touches in the current run; this is the score that is shown, compared with the stored
     * record and sent to the leaderboard.
     */
    public int trayectos=0;
    /**
     * Top margins of the lower and upper saw. sierras() sets margen_arr at 3.5 ball sizes above
     * margen_baj, and the ticks then shift both by the same step, so the gap keeps its width.
     */
    public int margen_baj=0,margen_arr=0;

    /**
     * Measured width of fl_barra, read each tick; the bar inside gets tiempo/tiempo_dentro of it,
     * for example 150/300 of 600 px = 300 px.
     */
    public int tamaño_barra=0;
    public float prop_barra=0;
    public int tamaño_barra_temp=0;

    /**
     * Bounds for the saws' step per tick; pixeles_mov_sierras holds the step chosen in
     * inicializacion_sierras.
     */
    public int pixeles_mov_sierras_min=2,pixeles_mov_sierras_max=5;
    public int pixeles_mov_sierras=0;
    /**
     * Limits for margen_baj set by sierras(). min is the lowest position (0.9 of the available
     * height) and max the highest (0.45), because a smaller top margin means higher on screen.
     */
    public int posicion_sierra_bajo_min = 0;
    public int posicion_sierra_bajo_max = 0;

    //vidas////////////////////////////////
    public int vidas=0;
    /**
     * tot_vidas and s_tot_vidas hold the same full count as an int and as text; keep them equal,
     * since the text is what gets stored and shown while the int is what vidas is set to.
     */
    public int tot_vidas=10;
    public String s_vidas="";
    public String s_tot_vidas="10";
    /**
     * Either "subir" or "bajar": the direction both saws drift. It flips at the
     * posicion_sierra_bajo limits and is chosen by a coin flip in inicializacion_sierras.
     */
    public String sentido_sierras="";
    //declaraciones imagenes////////////////////////////////////////////////////////////////////////////
    ImageView sierra_bajo,sierra_arriba,chapa_superior,chapa_inferior,ventilador;
    FrameLayout fl,fl_barra;
    LinearLayout barra_superior;
    Button b_soplar;

    //controladores
    boolean stop=false;
    /**
     * "si" while the saws may still count this crossing; it becomes "no" once tiempo_dentro is
     * reached so the ball then passes freely, and returns to "si" at the next plate touch.
     */
    String contador_disponible="si";

    String cad_vidas="",cad_trayectos="",cad_record="";
    public String str_trayectos="";
    public String str_record="";
    public MediaPlayer mp_ventilador,mp_pinchazo,mp_tocar_chapa;
    TextView aguanta;
    TextView barra; //con el de fl_barra barra de progreso
    TextView record_cont,trayectos_cont,vidas_cont;

    /**
     * The target plate, not the ball's current motion: "subir" until the top plate is touched,
     * then "bajar" until the bottom one. It selects which saw edge arms the gap check and stops a
     * held ball from scoring the same plate twice.
     */
    String sentido="subir";

    /**
     * "no" when the video was started from the zero-lives dialog and "si" once onRewarded has run;
     * onRewardedVideoAdClosed uses it to tell a video closed without reward from a rewarded one.
     */
    public String video_cerrable="";
    public String mensaje_sin_record="";
    public String mensaje_con_record="";

    /**
     * Milliseconds between ticks. It starts at hand_time_ini and drops by 1 per plate touch down
     * to a floor of 10, so from 25 it reaches 10 after 15 trips; inicializacion restores it.
     */
    public int hand_time=25,hand_time_ini=25;

    //Runable para subir la bola ///////////////////////////////////////////////////////////////////////////
    private final Runnable subir= new Runnable() {
        // One tick while the button is held: raise the ball by pixeles_mov, handle a top-plate
        // touch, run the saw gap logic, test for a crash or zero lives, and repost after hand_time
        // ms unless the run stopped.
        @Override
        public void run() {
            //marco al balon////////////////////////////////////////
            ViewGroup.MarginLayoutParams lpI;
            // lpI and lp are the same params object seen through two types; writing lp.topMargin
            // is what moves the ball.
            lpI=(ViewGroup.MarginLayoutParams) balon.getLayoutParams();
            margen_superior_mov=lpI.topMargin;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) balon.getLayoutParams();
            barra = findViewById(R.id.barra); fl_barra= findViewById(R.id.fl_barra);
            FrameLayout.LayoutParams lpBarra= (FrameLayout.LayoutParams) barra.getLayoutParams();
            // The measured width is 0 before the first layout pass, in which case the progress bar
            // stays 0 wide.
            tamaño_barra=fl_barra.getMeasuredWidth();
            record_cont=findViewById(R.id.record);
            b_soplar = findViewById(R.id.soplar);

            //marco cada sierra/////////////////////////////////////////
            FrameLayout.LayoutParams sierra_arr_lp = (FrameLayout.LayoutParams) sierra_arriba.getLayoutParams();
            FrameLayout.LayoutParams sierra_baj_lp = (FrameLayout.LayoutParams) sierra_bajo.getLayoutParams();

            // Besides returning the ball size and rest margin, this re-applies the screen-ratio
            // heights on every tick; only index 0 is used here.
            int[] margen_y_pantalla = bola_margen_superior_y_pantalla_en_general(); //coloco la bola

            int tamaño_bola_inicial=margen_y_pantalla[0];
            sierra_bajo = findViewById(R.id.sierra_bajo); sierra_arriba = findViewById(R.id.sierra_arriba);
            chapa_superior = findViewById(R.id.chapa_superior); chapa_inferior = findViewById(R.id.chapa_inferior);
            aguanta=findViewById(R.id.aguanta);
            vidas_cont=findViewById(R.id.vidas);
            trayectos_cont=findViewById(R.id.trayectos);

            // The ball only rises while its margin is positive; from a margin of 4 one more tick
            // takes it to −3, and it then stays there.
            if(margen_superior_mov>0){
                margen_superior_mov=margen_superior_mov-pixeles_mov;
                lp.topMargin=margen_superior_mov;

                balon.requestLayout();
            }

            // Top-plate touch means the margin is below one step. For example, from a rest margin
            // of 1152 the ball passes 11 and then 4, and 4 < 7 triggers this once; with sentido
            // now "bajar", holding at the top cannot score again.
            if(margen_superior_mov<pixeles_mov && sentido.equals("subir")) { //si choca la chapa superior
                mp_tocar_chapa.start();
                sentido="bajar";
                trayectos++;
                str_trayectos =String.valueOf(trayectos);
                cad_trayectos=getText(R.string.trayectos)+" "+ str_trayectos;
                trayectos_cont.setText(cad_trayectos);
                contador_disponible="si";

                // Draw new saws for the next crossing before the ball heads back down.
                inicializacion_sierras();
                // The visible plate is the one to reach next.
                chapa_superior.setVisibility(View.INVISIBLE); chapa_inferior.setVisibility(View.VISIBLE);

                // A shorter delay means more ticks per second, so the game speeds up with every
                // trip.
                if (hand_time>10){
                    hand_time=hand_time-1;
                }
            }

            // Heading for the bottom plate: the saws appear once the ball's top has passed below
            // the upper saw's lower edge.
            if(sentido.equals("bajar") && margen_superior_mov>margen_arr+pixels_alt_pichos && tiempo<tiempo_dentro && contador_disponible.equals("si")) { //movimiento hacia abajo//(hueco)<pixeles altura de las sierras
                sierra_bajo.setVisibility(View.VISIBLE); sierra_arriba.setVisibility(View.VISIBLE);

                // Inside the gap, the top edge is below the upper saw and the bottom edge (margin
                // + ball size) is above the lower saw. With margen_arr 399, saw height 110,
                // margen_baj 777 and a 108 px ball, that is 509 < margin < 669.
                if (margen_superior_mov > margen_arr+pixels_alt_pichos && margen_superior_mov < margen_baj - tamaño_bola_inicial) {
                    tiempo++;
                    aguanta.setVisibility(View.VISIBLE);
                    fl_barra.setVisibility(View.VISIBLE);
                    barra.setVisibility(View.VISIBLE);
                    // The float cast matters: with int division tiempo/tiempo_dentro would stay 0
                    // until the very end.
                    prop_barra=(float)tiempo/tiempo_dentro;
                    tamaño_barra_temp=(int)(prop_barra * tamaño_barra);
                    lpBarra.width=tamaño_barra_temp;
                    barra.requestLayout();

                    // The saws drift together by pixeles_mov_sierras. Going up, they continue
                    // while margen_baj stays at or above max + step; otherwise they turn and take
                    // this tick's step downward.
                    if (sentido_sierras.equals("subir")) {
                        if (margen_baj >= posicion_sierra_bajo_max + pixeles_mov_sierras) {
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "bajar";
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        }
                    } else {
                        // Going down, they continue while margen_baj stays at or below min − step;
                        // at the limit they turn and step up instead.
                        if (margen_baj <= posicion_sierra_bajo_min - pixeles_mov_sierras) {
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "subir";
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        }
                    }
                    // Write both margins back; requestLayout makes the frame reposition the saws.
                    sierra_baj_lp.topMargin=margen_baj;sierra_bajo.requestLayout();
                    sierra_arr_lp.topMargin=margen_arr;sierra_arriba.requestLayout();
                }
            }

            // Heading for the top plate, this mirrors the block above and is armed once the ball's
            // bottom edge has risen above the lower saw's top.
            if(sentido.equals("subir") && margen_superior_mov<margen_baj-tamaño_bola_inicial && tiempo<tiempo_dentro && contador_disponible.equals("si")) { ///movimiento hacia arriba//(hueco)<pixeles altura de las sierras
                sierra_arriba.setVisibility(View.VISIBLE); sierra_bajo.setVisibility(View.VISIBLE);

                if (margen_superior_mov > margen_arr+pixels_alt_pichos && margen_superior_mov < margen_baj - tamaño_bola_inicial) {
                    tiempo++;
                    aguanta.setVisibility(View.VISIBLE);
                    fl_barra.setVisibility(View.VISIBLE);
                    barra.setVisibility(View.VISIBLE);
                    prop_barra=(float)tiempo/tiempo_dentro;
                    tamaño_barra_temp=(int)(prop_barra * tamaño_barra);
                    lpBarra.width=tamaño_barra_temp;
                    barra.requestLayout();

                    if (sentido_sierras.equals("subir")) {
                        if (margen_baj >= posicion_sierra_bajo_max + pixeles_mov_sierras) {
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "bajar";
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        }
                    } else {
                        if (margen_baj <= posicion_sierra_bajo_min - pixeles_mov_sierras) {
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "subir";
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        }
                    }

                    sierra_baj_lp.topMargin=margen_baj;
                    sierra_bajo.requestLayout();

                    sierra_arr_lp.topMargin=margen_arr;
                    sierra_arriba.requestLayout();
                }
            }
            // Survived: hide the saws and the bar, reset tiempo so the crash test below is
            // disarmed, and block counting until the next plate touch.
            if (tiempo==tiempo_dentro) {
                sierra_arriba.setVisibility(View.INVISIBLE); sierra_bajo.setVisibility(View.INVISIBLE);
                tiempo = 0;
                contador_disponible="no";
                aguanta.setVisibility(View.INVISIBLE);
                fl_barra.setVisibility(View.INVISIBLE);
                barra.setVisibility(View.INVISIBLE);
            }


            // A crash happens once the ball has entered the gap and then pokes more than 5 px past
            // either saw edge; with the numbers above, that is a margin below 504 or above 674.
            if (tiempo>0 && (margen_superior_mov<margen_arr+pixels_alt_pichos-5 || margen_superior_mov>margen_baj-tamaño_bola_inicial+5)){ //tamaño_bola_inicial porque es una aproximción solo en base a la imagen de la sierra arriba
                mp_pinchazo.start();
                // stop keeps this tick from reposting. Disabling the button also keeps its touch
                // listener, which View only calls while enabled, from starting a new loop.
                stop=true;
                balon.setVisibility(View.INVISIBLE);
                b_soplar.setEnabled(false);
                b_soplar.setBackgroundResource(R.drawable.boton_no_pulsado);

                if (mp_ventilador.isPlaying()){
                    mp_ventilador.pause();
                }
                ventilador_apagado();

                //resto 1 vida
                if (mRewardedVideoAd.isLoaded()) {
                    SharedPreferences prefs_vidas = getSharedPreferences("vidas", MODE_PRIVATE);
                    String vidas_guardadas = prefs_vidas.getString("vidas", "");
                    vidas=Integer.parseInt(vidas_guardadas)-1;
                    if (vidas<0){
                        vidas=0;
                    }
                    s_vidas=Integer.toString(vidas);
                    SharedPreferences.Editor editor_vidas = prefs_vidas.edit();
                    editor_vidas.putString("vidas", s_vidas);
                    editor_vidas.commit();

                    cad_vidas=getText(R.string.vidas)+" "+ s_vidas;
                    vidas_cont.setText(cad_vidas);
                }

                //veo si supera el record////////////////////////////////////////////////////////////////////////
                SharedPreferences prefs = getSharedPreferences("record", MODE_PRIVATE);
                String rec = prefs.getString("record", "");
                int record=Integer.parseInt(rec);
                // Only a strictly higher trip count is a new record; equalling the record goes to
                // the no-record dialog.
                if (trayectos>record){

                    // The score goes to the leaderboard only when a Google account is signed in;
                    // the local record is updated either way.
                    if (GoogleSignIn.getLastSignedInAccount(juego.this)!=null){
                        actualizar_record();
                    }

                    //solo si el record es mejor que el existente////////////////////////////////////////////////////
                    SharedPreferences.Editor editor = prefs.edit();
                    // The new record is stored as the text of trayectos, the same form
                    // inicializacion reads back.
                    editor.putString("record", str_trayectos);
                    editor.commit();
                    mostrar_mensaje_con_record();
                    str_record =str_trayectos;
                    cad_record=getText(R.string.record)+" "+ str_trayectos;
                    record_cont.setText(cad_record);
                }else{
                    mostrar_mensaje_sin_record();
                }
            }
            //veo si me he quedado sin vidas
            if (mRewardedVideoAd.isLoaded()){
                if (vidas==0){
                    b_soplar.setEnabled(false);
                    mensaje_cero_vidas();
                    stop=true;
                    balon.setVisibility(View.INVISIBLE);
                    b_soplar.setEnabled(false);
                    b_soplar.setBackgroundResource(R.drawable.boton_no_pulsado);

                    if (mp_ventilador.isPlaying()){
                        mp_ventilador.pause();
                    }
                    ventilador_apagado();
                    s_vidas=Integer.toString(vidas);
                    cad_vidas=getText(R.string.vidas)+" "+ s_vidas;
                    vidas_cont.setText(cad_vidas);
                }
            }
            //////////////////////////////////////////////////////////////////////////////////////////////////
            if (!stop){
                // Reposts with the current hand_time, which may have shrunk during this tick.
                mHandler.postDelayed(this,hand_time);
            }
        }
    };

    /**
     * One tick of downward motion after the button is released. It reposts itself until stop is
     * set or the ball rests on the bottom plate.
     */
    private Runnable bajar = new Runnable() {
        @Override
        public void run() {
            //marco al balon////////////////////////////////////////
            ViewGroup.MarginLayoutParams lpI;
            lpI=(ViewGroup.MarginLayoutParams) balon.getLayoutParams();
            margen_superior_mov=lpI.topMargin;

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) balon.getLayoutParams();
            barra = findViewById(R.id.barra); fl_barra= findViewById(R.id.fl_barra);
            FrameLayout.LayoutParams lpBarra= (FrameLayout.LayoutParams) barra.getLayoutParams();
            tamaño_barra=fl_barra.getMeasuredWidth();
            //marco cada sierra/////////////////////////////////////////
            FrameLayout.LayoutParams sierra_arr_lp = (FrameLayout.LayoutParams) sierra_arriba.getLayoutParams();
            FrameLayout.LayoutParams sierra_baj_lp = (FrameLayout.LayoutParams) sierra_bajo.getLayoutParams();

            record_cont=findViewById(R.id.record);
            b_soplar = findViewById(R.id.soplar);

            int[] margen_y_pantalla = bola_margen_superior_y_pantalla_en_general(); //coloco la bola
            int tamaño_bola_inicial=margen_y_pantalla[0];
            // Rest margin with the ball on the bottom plate, that is frame height minus ball size,
            // for example 1260 − 108 = 1152.
            int margen_maximo=margen_y_pantalla[1]; //margen de la bola apoyada en la chapa inferior
            sierra_bajo = findViewById(R.id.sierra_bajo); sierra_arriba = findViewById(R.id.sierra_arriba);
            chapa_superior = findViewById(R.id.chapa_superior); chapa_inferior = findViewById(R.id.chapa_inferior);
            vidas_cont=findViewById(R.id.vidas);
            aguanta=findViewById(R.id.aguanta);
            trayectos_cont=findViewById(R.id.trayectos);

            // The ball only sinks while above the rest margin, so it stops there instead of
            // passing it.
            if(margen_superior_mov<margen_maximo){
                margen_superior_mov=margen_superior_mov+pixeles_mov;
                lp.topMargin=margen_superior_mov;
                balon.requestLayout();
            }

            // Equality is reached because inicializacion puts the ball at this same rest margin
            // and every move is pixeles_mov, so the margins are 1152 − 7k in the example and the
            // fall lands on 1152. Requiring "bajar" keeps a resting ball from scoring again.
            if(margen_superior_mov==margen_maximo && sentido.equals("bajar")) { //si choca la chapa inferior
                mp_tocar_chapa.start();
                sentido="subir";
                trayectos++;
                str_trayectos =String.valueOf(trayectos);
                cad_trayectos=getText(R.string.trayectos)+" "+ str_trayectos;
                trayectos_cont.setText(cad_trayectos);
                contador_disponible="si";

                inicializacion_sierras();
                chapa_superior.setVisibility(View.VISIBLE); chapa_inferior.setVisibility(View.INVISIBLE);

                // The same speed-up as at the top plate.
                if (hand_time>10){
                    hand_time=hand_time-1;
                }
            }

            // The same gap and drift logic as in subir, so the saws keep moving and the timer
            // keeps counting while the ball falls through the gap.
            if(sentido.equals("bajar") && margen_superior_mov>margen_arr+pixels_alt_pichos && tiempo<tiempo_dentro && contador_disponible.equals("si")) { //movimiento hacia abajo
                sierra_arriba.setVisibility(View.VISIBLE); sierra_bajo.setVisibility(View.VISIBLE);

                if (margen_superior_mov > margen_arr+pixels_alt_pichos && margen_superior_mov < margen_baj - tamaño_bola_inicial) {
                    tiempo++;
                    aguanta.setVisibility(View.VISIBLE);
                    fl_barra.setVisibility(View.VISIBLE);
                    barra.setVisibility(View.VISIBLE);
                    prop_barra=(float)tiempo/tiempo_dentro;
                    tamaño_barra_temp=(int)(prop_barra * tamaño_barra);
                    lpBarra.width=tamaño_barra_temp;
                    barra.requestLayout();

                    if (sentido_sierras.equals("subir")) {
                        if (margen_baj >= posicion_sierra_bajo_max + pixeles_mov_sierras) {
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "bajar";
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        }
                    } else {
                        if (margen_baj <= posicion_sierra_bajo_min - pixeles_mov_sierras) {
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "subir";
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        }
                    }

                    sierra_baj_lp.topMargin=margen_baj;sierra_bajo.requestLayout();
                    sierra_arr_lp.topMargin=margen_arr;sierra_arriba.requestLayout();
                }
            }

            if(sentido.equals("subir") && margen_superior_mov<margen_baj-tamaño_bola_inicial && tiempo<tiempo_dentro && contador_disponible.equals("si")) { //movimiento hacia arriba//(hueco)<pixeles altura de las sierras
                sierra_arriba.setVisibility(View.VISIBLE); sierra_bajo.setVisibility(View.VISIBLE);

                if (margen_superior_mov > margen_arr+pixels_alt_pichos && margen_superior_mov < margen_baj - tamaño_bola_inicial) {
                    tiempo++;
                    aguanta.setVisibility(View.VISIBLE);
                    fl_barra.setVisibility(View.VISIBLE);
                    barra.setVisibility(View.VISIBLE);
                    prop_barra=(float)tiempo/tiempo_dentro;
                    tamaño_barra_temp=(int)(prop_barra * tamaño_barra);
                    lpBarra.width=tamaño_barra_temp;
                    barra.requestLayout();

                    if (sentido_sierras.equals("subir")) {
                        if (margen_baj >= posicion_sierra_bajo_max + pixeles_mov_sierras) {
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "bajar";
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        }
                    } else {
                        if (margen_baj <= posicion_sierra_bajo_min - pixeles_mov_sierras) {
                            margen_arr = margen_arr + pixeles_mov_sierras;
                            margen_baj = margen_baj + pixeles_mov_sierras;
                        } else {
                            sentido_sierras = "subir";
                            margen_arr = margen_arr - pixeles_mov_sierras;
                            margen_baj = margen_baj - pixeles_mov_sierras;
                        }
                    }

                    sierra_baj_lp.topMargin=margen_baj;
                    sierra_bajo.requestLayout();
                    sierra_arr_lp.topMargin=margen_arr;
                    sierra_arriba.requestLayout();
                }
            }

            if (tiempo==tiempo_dentro) {
                sierra_arriba.setVisibility(View.INVISIBLE); sierra_bajo.setVisibility(View.INVISIBLE);
                tiempo = 0;
                contador_disponible="no";
                aguanta.setVisibility(View.INVISIBLE);
                fl_barra.setVisibility(View.INVISIBLE);
                barra.setVisibility(View.INVISIBLE);
            }

            // The same crash handling as in subir; here the record fields are updated before the
            // record dialog is posted, and that dialog reads only str_trayectos and s_vidas.
            if (tiempo>0 && (margen_superior_mov<margen_arr+pixels_alt_pichos-5 || margen_superior_mov>margen_baj-tamaño_bola_inicial+5)){ //tamaño_bola_inicial porque es una aproximción solo en base a la imagen de la sierra arriba
                mp_pinchazo.start();
                stop=true;
                balon.setVisibility(View.INVISIBLE);
                b_soplar.setEnabled(false);
                b_soplar.setBackgroundResource(R.drawable.boton_no_pulsado);

                if (mp_ventilador.isPlaying()){
                    mp_ventilador.pause();
                }
                ventilador_apagado();

                //resto 1 vida
                if (mRewardedVideoAd.isLoaded()){
                    SharedPreferences prefs_vidas = getSharedPreferences("vidas", MODE_PRIVATE);
                    String vidas_guardadas = prefs_vidas.getString("vidas", "");
                    vidas=Integer.parseInt(vidas_guardadas)-1;
                    if (vidas<0){
                        vidas=0;
                    }
                    s_vidas=Integer.toString(vidas);
                    SharedPreferences.Editor editor_vidas = prefs_vidas.edit();
                    editor_vidas.putString("vidas", s_vidas);
                    editor_vidas.commit();

                    cad_vidas=getText(R.string.vidas)+" "+ s_vidas;
                    vidas_cont.setText(cad_vidas);
                }

                //veo si supera el record////////////////////////////////////////////////////////////////////////
                SharedPreferences prefs = getSharedPreferences("record", MODE_PRIVATE);
                String rec = prefs.getString("record", "");
                int record=Integer.parseInt(rec);
                if (trayectos>record){
                    if (GoogleSignIn.getLastSignedInAccount(juego.this)!=null){
                        actualizar_record();
                    }

                    //solo si el record es mejor que el existente////////////////////////////////////////////////////
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("record", str_trayectos);
                    editor.commit();
                    str_record =str_trayectos;
                    cad_record=getText(R.string.record)+" "+ str_trayectos;
                    record_cont.setText(cad_record);

                    mostrar_mensaje_con_record();
                }else{
                    mostrar_mensaje_sin_record();
                }
            }
            // A ball resting on the bottom plate has nothing left to do until the next press.
            if (!stop && margen_superior_mov<margen_maximo){
                mHandler.postDelayed(this,hand_time);
            }
        }
    };

    /**
     * The rewarded video serves both as the gate for the lives system (isLoaded) and as the way to
     * refill lives; it is created in onCreate before inicializacion reads it.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Sets up the ads, the sounds and the first run, then wires the button so that pressing runs
     * subir and releasing runs bajar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juego);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.initialize(this, getString(R.string.video_ad_unit_id));

        // The listener is this activity, so onRewarded and the other callbacks below receive this
        // ad's events.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        //cargo las músicas necesarias//////////////////////////////////////////////////////////////////////////////////////////////
        mp_ventilador = MediaPlayer.create(getApplicationContext(), R.raw.ventilador);
        mp_pinchazo = MediaPlayer.create(getApplicationContext(), R.raw.pinchazo);
        mp_tocar_chapa = MediaPlayer.create(getApplicationContext(), R.raw.tocar_chapa);

        // Order matters: inicializacion calls mRewardedVideoAd.isLoaded, so the ad instance above
        // must already exist.
        inicializacion();
        inicializacion_sierras();

        //si no ha pedido que no se vuelvan a mostrar, muestro las instrucciones/////////////////////////////////////////////////////////////////////////////////////////////
        SharedPreferences prefs_nvam = getSharedPreferences("nvam", MODE_PRIVATE);
        String nvam = prefs_nvam.getString("nvam", "");
        if (!nvam.equals("si")){
            instrucciones();
        }

        // A local Button captured by the listener, separate from the b_soplar field that the
        // Runnables reassign.
        Button b_soplar = findViewById(R.id.soplar);
        b_soplar.setOnTouchListener(new View.OnTouchListener() { //para conocer el estado del boton
            @Override
            public boolean onTouch(View v, MotionEvent e){
                if(e.getAction()==MotionEvent.ACTION_DOWN){
                    b_soplar.setBackgroundResource(R.drawable.boton_pulsado);
                    // Stop any falling loop first so that only one Runnable moves the ball.
                    mHandler.removeCallbacks(bajar);

                    // Pausing on release and calling start on the next press resumes the wind
                    // sound where it stopped.
                    if (mp_ventilador.isLooping()){ //si está en modo bucle
                        mp_ventilador.reset();  //lo vuelvo a poner como que no se ha empezado a reproducir
                    }else{
                        mp_ventilador.start(); //comienzo a reproducir la musica (sonido de viento)
                    }
                    ventilador_ecendido();
                    // Runs the first tick right away on this thread; subir then reposts itself on
                    // mHandler.
                    subir.run();
                }
                if(e.getAction()==MotionEvent.ACTION_UP){
                    b_soplar.setBackgroundResource(R.drawable.boton_no_pulsado);
                    // Cancel the rising loop before the fall starts, for the same reason.
                    mHandler.removeCallbacks(subir);

                    if (mp_ventilador.isPlaying()){
                        mp_ventilador.pause();
                    }
                    ventilador_apagado();
                    bajar.run();
                }
                // Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
                return true;
            }
        });
    }

    /**
     * The ball loops and the sounds belong to this screen, so they end with it.
     */
    @Override
    protected void onDestroy() {
        // Callbacks go first: a tick still queued would otherwise call start or pause on a
        // released player, which MediaPlayer rejects with IllegalStateException.
        mHandler.removeCallbacks(subir);
        mHandler.removeCallbacks(bajar);
        mp_ventilador.release();
        mp_pinchazo.release();
        mp_tocar_chapa.release();
        super.onDestroy();
    }

    /**
     * Looks up the fixed views, sets their heights from the display size and the ratio fields, and
     * returns {ball size, rest margin}. For a 1080×2000 display that gives a frame of 1260, top
     * bar 60, plates 40 each, fan 80, button 240 and ball 108, returning {108, 1152}.
     */
    public int[] bola_margen_superior_y_pantalla_en_general(){ //actualizo elementos de la pantalla
        balon = findViewById(R.id.balon);chapa_superior = findViewById(R.id.chapa_superior);
        chapa_inferior = findViewById(R.id.chapa_inferior);ventilador = findViewById(R.id.ventilador);
        fl = findViewById(R.id.fl); barra_superior = findViewById(R.id.barra_superior);b_soplar = findViewById(R.id.soplar);

        //tamaño de la pantalla, del fl y del balon////////////////////////////////////////////////
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth=display.getWidth();
        float displayHeight=display.getHeight();
        // Frame height from the display, for example (int)(0.63·2000) = 1260.
        int alto_pantalla_inicial=(int) (ratio_altura_pantalla*displayHeight);

        int tamaño_bola_inicial = (int)(ratio_tamaño_bola *displayWidth);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fl.getLayoutParams();
        lp.height=alto_pantalla_inicial;

        lp = (LinearLayout.LayoutParams)barra_superior.getLayoutParams();lp.height=(int) (ratio_barra_superior *displayHeight);//barra superior
        lp = (LinearLayout.LayoutParams)chapa_superior.getLayoutParams();lp.height=(int) (ratio_chapas*displayHeight);
        lp = (LinearLayout.LayoutParams)chapa_inferior.getLayoutParams();lp.height=(int) (ratio_chapas*displayHeight);
        lp = (LinearLayout.LayoutParams)ventilador.getLayoutParams();lp.height=(int) (ratio_ventilador*displayHeight);
        lp = (LinearLayout.LayoutParams)b_soplar.getLayoutParams();lp.height=(int) (ratio_boton*displayHeight);

        // Index 1 is the top margin that puts the ball's bottom edge on the frame's bottom edge.
        return new int[]{tamaño_bola_inicial, alto_pantalla_inicial -tamaño_bola_inicial};
    }

    /**
     * Resets the screen for a new run: ball on the bottom plate, saws hidden, trips 0, timer and
     * stop cleared, speed restored, and record and lives loaded from SharedPreferences. It is
     * called from onCreate, from the retry buttons and after a reward.
     */
    public void inicializacion(){
        sierra_bajo = findViewById(R.id.sierra_bajo); sierra_arriba = findViewById(R.id.sierra_arriba);balon = findViewById(R.id.balon);
        chapa_superior = findViewById(R.id.chapa_superior); chapa_inferior = findViewById(R.id.chapa_inferior);
        aguanta=findViewById(R.id.aguanta);vidas_cont=findViewById(R.id.vidas);trayectos_cont=findViewById(R.id.trayectos);
        record_cont=findViewById(R.id.record);barra = findViewById(R.id.barra); fl_barra= findViewById(R.id.fl_barra);

        int[] margen_y_pantalla = bola_margen_superior_y_pantalla_en_general();
        int tamaño_bola_inicial=margen_y_pantalla[0];
        //encuadro la bola en la parte mas baja////////////////////////////
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)balon.getLayoutParams();
        lp.height=tamaño_bola_inicial;
        // Starting at the rest margin is what lets bajar detect the bottom plate by equality.
        lp.width=tamaño_bola_inicial; lp.topMargin =margen_y_pantalla[1];
        balon.requestLayout();

        //sierras
        //pichos
        FrameLayout.LayoutParams lp_sierra = (FrameLayout.LayoutParams)sierra_bajo.getLayoutParams();lp_sierra.height=pixels_alt_pichos;
        lp_sierra = (FrameLayout.LayoutParams)sierra_arriba.getLayoutParams(); lp_sierra.height=pixels_alt_pichos;

        balon.setVisibility(View.VISIBLE);
        // The saws stay hidden until the ball reaches them; the top plate shows because the first
        // target is the top.
        sierra_arriba.setVisibility(View.INVISIBLE); sierra_bajo.setVisibility(View.INVISIBLE);
        chapa_superior.setVisibility(View.VISIBLE); chapa_inferior.setVisibility(View.INVISIBLE);

        //valores iniciales////////////////////////
        trayectos=0; str_trayectos =String.valueOf(trayectos);
        cad_trayectos=getText(R.string.trayectos)+" "+ str_trayectos;
        trayectos_cont.setText(cad_trayectos);
        tiempo = 0;
        stop=false;
        //record////////////////////////////////////////////////////////////////////////////////
        SharedPreferences prefs = getSharedPreferences("record", MODE_PRIVATE);
        String record = prefs.getString("record", "");
        if (record.equals("")){
            cad_record=getText(R.string.record)+" 0";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("record", "0");
            editor.commit();
            str_record ="0";
        }else{
            cad_record=getText(R.string.record)+" "+ record;
            str_record =record;
            if (!record.equals("0")){
                record_cont.setText(cad_record);
            }
        }
        aguanta.setVisibility(View.INVISIBLE);
        // An empty progress bar for the first crossing.
        FrameLayout.LayoutParams lpBarra= (FrameLayout.LayoutParams) barra.getLayoutParams(); lpBarra.width=0;
        fl_barra.setVisibility(View.INVISIBLE);
        // The ball starts on the bottom, so the first target is the top plate.
        sentido="subir";
        b_soplar.setEnabled(true);

        //vidas///////////////////////////////////////
        SharedPreferences prefs_vidas = getSharedPreferences("vidas", MODE_PRIVATE);
        String cuantas = prefs_vidas.getString("vidas", "");
        if (cuantas.equals("")){
            SharedPreferences.Editor editor = prefs_vidas.edit();
            editor.putString("vidas", s_tot_vidas);
            editor.commit();
            vidas=tot_vidas;
        }else{
            vidas=Integer.parseInt(cuantas);
        }

        // The lives label and the zero-lives block only apply while a rewarded ad is loaded; with
        // zero lives the button stays disabled until a video is watched.
        if (mRewardedVideoAd.isLoaded()){
            cad_vidas=getText(R.string.vidas)+" "+ cuantas;
            vidas_cont.setText(cad_vidas);
        }
        if (mRewardedVideoAd.isLoaded()){
            if (vidas==0){
                b_soplar.setEnabled(false);
                mensaje_cero_vidas();
            }
        }

        // Requests the next ad for the coming run.
        loadRewardedVideoAd();

        hand_time=hand_time_ini;
    }

    /**
     * Picks the saws' top margins for one crossing. margen_baj is uniform in [0.45, 0.9) of
     * alturaDisponible and margen_arr sits veces_bola_sierras ball sizes above it. With 1152 and a
     * 108 px ball, random 0.5 gives 518.4 + 259.2 = 777 and 777 − 378 = 399, and the drift limits
     * become 1036 (min) and 518 (max).
     */
    public int[] sierras(int alturaDisponible, int tamañoBola) {
        float aleatorioF= (float) Math.random();
        int[] margenesSierras=new int[2]; //las sierras tapan casi la mitad aproximadamente

        margenesSierras[0]=(int)(alturaDisponible*0.45+alturaDisponible*0.45*aleatorioF); //margen_baj ya que las sierras de arriba sirven también
        margenesSierras[1]=(int)(margenesSierras[0]-veces_bola_sierras *tamañoBola); //por si acaso que las sierras tapan entre todas las que pueden tapar

        posicion_sierra_bajo_min=(int)(1*alturaDisponible*0.45+alturaDisponible*0.45*1);
        posicion_sierra_bajo_max=(int)(alturaDisponible*0.45+0*alturaDisponible*0.45);

        return margenesSierras;
    }

    //coloco las sierras en base a las de la altura_
    public void inicializacion_sierras() {
        sierra_bajo = findViewById(R.id.sierra_bajo); sierra_arriba = findViewById(R.id.sierra_arriba);
        int[] margen_y_pantalla = bola_margen_superior_y_pantalla_en_general();
        int tamaño_bola_inicial=margen_y_pantalla[0];

        int[] margenesSierras=sierras(margen_y_pantalla[1],tamaño_bola_inicial);
        margen_baj=margenesSierras[0];
        margen_arr=margenesSierras[1];

        FrameLayout.LayoutParams lp_sierra = (FrameLayout.LayoutParams)sierra_bajo.getLayoutParams();
        lp_sierra.topMargin= margen_baj;
        sierra_bajo.requestLayout();

        lp_sierra = (FrameLayout.LayoutParams)sierra_arriba.getLayoutParams();
        lp_sierra.topMargin=margen_arr;
        sierra_arriba.requestLayout();

        float  aleatorioF= (float) Math.random();
        pixeles_mov_sierras=pixeles_mov_sierras_min+(int)((pixeles_mov_sierras_max-pixeles_mov_sierras_min)*0); //el aleatorio es un float
        // A coin flip for the drift direction; values above 0.5 start upward.
        float rand_sentido= (float) Math.random();
        if (rand_sentido>0.5){
            sentido_sierras="subir";
        }else{
            sentido_sierras="bajar";
        }
    }

    /**
     * Builds the message for a run without a new record and shows it after 500 ms. A stored record
     * of "0" gets its own text; otherwise the text quotes trips, record and, when an ad is loaded,
     * the lives left.
     */
    private void mostrar_mensaje_sin_record(){
        if(str_record.equals("0")){
            mensaje_sin_record=getString(R.string.pinchado_sin_record_1_record_0);
        }else{
            if (mRewardedVideoAd.isLoaded()){
                mensaje_sin_record=getString(R.string.pinchado_sin_record_1)+ " "+ str_trayectos+ " "+getString(R.string.pinchado_sin_record_2)+" "+
                    str_record+" "+getString(R.string.pinchado_sin_record_3)+" "+
                    s_vidas+getString(R.string.pinchado_sin_record_4);
            }else{
                mensaje_sin_record=getString(R.string.pinchado_sin_record_1)+ " "+ str_trayectos+ " "+getString(R.string.pinchado_sin_record_2)+" "+
                    str_record+" "+getString(R.string.pinchado_sin_record_3_no_ad);
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay can outlive the activity, and showing a dialog on one that is
                // finishing or destroyed fails, so the runnable returns early.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                new AlertDialog.Builder(juego.this)
                        .setTitle(getString(R.string.pinchado_tit))
                        .setMessage(mensaje_sin_record)
                        .setPositiveButton(getString(R.string.volver_a_intentarlo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry keeps the lives and the record and only resets the run.
                                tiempo = 0;
                                inicializacion();
                            }
                        })
                        .setNegativeButton(getString(R.string.cerrar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing ends this activity, then the activities beneath it in
                                // the task on API 16 and up, then the process.
                                finish();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    finishAffinity();
                                }
                                System.exit(0);
                            }
                        })
                        .setCancelable(false)
                        .show();
                Log.d("Handler", "Running Handler");
            }
        }, 500);
    }

    /**
     * Request code passed when mostrar_record starts the leaderboard screen.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Dialog for a new record. With a signed-in Google account it uses the _usuario texts and adds
     * a leaderboard button; otherwise it shows the same dialog without that button. Each text
     * includes the lives left only while an ad is loaded.
     */
    private void mostrar_mensaje_con_record(){
        if (GoogleSignIn.getLastSignedInAccount(this)!=null){
            if (mRewardedVideoAd.isLoaded()){
                mensaje_con_record=getString(R.string.pinchado_con_record_1) +" "+
                    str_trayectos+" "+
                    getString(R.string.pinchado_con_record_2_usuario)+" "+
                    s_vidas+getString(R.string.pinchado_con_record_3);
            }else{
                mensaje_con_record=getString(R.string.pinchado_con_record_1)+" "+ str_trayectos+ " "+getString(R.string.pinchado_con_record_2_no_ad_usuario);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    new AlertDialog.Builder(juego.this)
                            .setTitle(getString(R.string.pinchado_tit))
                            .setMessage(mensaje_con_record)
                            .setPositiveButton(getString(R.string.volver_a_intentarlo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tiempo = 0;
                                    inicializacion();
                                }
                            })
                            .setNeutralButton(getString(R.string.b_clasi), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing a dialog button dismisses it, so after opening the
                                    // leaderboard the same dialog is posted again to keep the
                                    // retry and close choices.
                                    mostrar_record();
                                    mostrar_mensaje_con_record();
                                }
                            })
                            .setNegativeButton(getString(R.string.cerrar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity();
                                    }
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    Log.d("Handler", "Running Handler");
                }
            }, 500);

        } else{
            if (mRewardedVideoAd.isLoaded()){
                mensaje_con_record=getString(R.string.pinchado_con_record_1) +" "+
                    str_trayectos+" "+
                    getString(R.string.pinchado_con_record_2)+" "+
                    s_vidas+getString(R.string.pinchado_con_record_3);
            }else{
                mensaje_con_record=getString(R.string.pinchado_con_record_1)+" "+ str_trayectos+ " "+getString(R.string.pinchado_con_record_2_no_ad);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    new AlertDialog.Builder(juego.this)
                            .setTitle(getString(R.string.pinchado_tit))
                            .setMessage(mensaje_con_record)
                            .setPositiveButton(getString(R.string.volver_a_intentarlo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tiempo = 0;
                                    inicializacion();
                                }
                            })
                            .setNegativeButton(getString(R.string.cerrar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finishAffinity();
                                    }
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    Log.d("Handler", "Running Handler");
                }
            }, 500);
        }
    }

    /**
     * Swaps the fan image to the on state while the button is held; ventilador_apagado restores
     * it.
     */
    private void ventilador_ecendido(){
        ventilador=findViewById(R.id.ventilador);
        ventilador.setBackgroundResource(R.drawable.ventilador_encendido);
    }

    private void ventilador_apagado(){
        ventilador=findViewById(R.id.ventilador);
        ventilador.setBackgroundResource(R.drawable.ventilador);
    }

    /**
     * Shows the instructions after 500 ms; the negative button stores "si" under "nvam" so that
     * onCreate skips them next time.
     */
    private void instrucciones(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                new AlertDialog.Builder(juego.this)
                        .setTitle(getString(R.string.instrucciones_tit))
                        .setMessage(getString(R.string.instrucciones))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(getString(R.string.no_volv), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences prefs_nvam = getSharedPreferences("nvam", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs_nvam.edit();
                                editor.putString("nvam", "si");
                                editor.commit();
                            }
                        })
                        .setCancelable(false)
                        .show();
                Log.d("Handler", "Running Handler");
            }
        }, 500);
    }

    /**
     * Zero-lives dialog: watch a video to refill s_tot_vidas lives, or close the app. Setting
     * video_cerrable to "no" first lets onRewardedVideoAdClosed bring this dialog back if
     * onRewarded has not changed it to "si".
     */
    private void mensaje_cero_vidas(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                new AlertDialog.Builder(juego.this)
                        .setTitle(getString(R.string.cero_vid_tit))
                        .setMessage(getString(R.string.cero_vid_1)+" "+ s_tot_vidas +" "+getString(R.string.cero_vid_2))
                        .setPositiveButton(getString(R.string.ver_vid), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                video_cerrable="no";
                                mostrar_video();
                            }
                        })
                        .setNegativeButton(getString(R.string.cerrar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    finishAffinity();
                                }
                                System.exit(0);
                            }
                        })
                        .setCancelable(false)
                        .show();
                Log.d("Handler", "Running Handler");
            }
        }, 500);
    }

    /**
     * Requests a rewarded video for the ad unit named in resources; isLoaded turns true once it
     * arrives.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * A new ad is requested at once so that the lives system can apply to the next run; then
     * either the zero-lives dialog returns (no reward) or a toast confirms the refill.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
        if (video_cerrable.equals("no")){
            mensaje_cero_vidas();
        }else{
            String msg=getApplicationContext().getString(R.string.cons_vid_1)+" "+ s_tot_vidas +" "+getApplicationContext().getString(R.string.cons_vid_2);
            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Refills lives to the full count in storage and on screen, re-enables the button and starts a
     * fresh run; marking video_cerrable "si" tells the close callback that a reward was given.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        video_cerrable="si";
        SharedPreferences prefs_vidas = getSharedPreferences("vidas", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs_vidas.edit();
        editor.putString("vidas", s_tot_vidas);
        editor.commit();
        vidas=tot_vidas;
        vidas_cont = findViewById(R.id.vidas);
        cad_vidas=getText(R.string.vidas)+" "+ s_tot_vidas;
        vidas_cont.setText(cad_vidas);
        // b_soplar here is the field, which bola_margen_superior_y_pantalla_en_general keeps
        // pointing at the button view.
        b_soplar.setEnabled(true);
        inicializacion();
    }

    /**
     * Shows the loaded video after 1 s; if none is loaded by then, nothing is shown.
     */
    public void mostrar_video(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd.isLoaded()){
                    mRewardedVideoAd.show();
                }
                Log.d("Handler", "Running Handler");
            }
        }, 1000);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private GoogleSignInClient mGoogleSignInClient;

    //Envío el record al leaderboard ///////////
    private void actualizar_record(){
        Games.getLeaderboardsClient(this, GoogleSignIn
                .getLastSignedInAccount(this))
                .submitScore(getString(R.string.leaderboard_id), trayectos);
    }

    /**
     * Opens the leaderboard screen once its Intent arrives, using RC_LEADERBOARD_UI as the request
     * code; if fetching the Intent fails, nothing is shown.
     */
    private void mostrar_record(){
        Games.getLeaderboardsClient(this, GoogleSignIn
                .getLastSignedInAccount(this))
                .getLeaderboardIntent(getString(R.string.leaderboard_id))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {

                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
