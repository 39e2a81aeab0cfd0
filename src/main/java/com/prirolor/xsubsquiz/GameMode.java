/*
 * Lets the player pick a quiz mode and its options, shows stored high scores and medals, and
 * starts the Quiz activity with the choices as intent extras. onCreate binds the views, reads
 * volume and preferences, presets the radios and checkboxes, loads scores and selects the default
 * tab, and only then registers listeners, so the checks made by code before that fire no listener.
 * Two string fields carry the choice: game_mode_official_radios follows the tab in rg_menu, and
 * game_mode_radios follows the question-count radio in rg_mode. The start button reads both codes
 * plus every checkbox. Click listeners keep time skip and crazy apart and tie time score to answer
 * score, and scores and medals are reread on every resume.
 */
package com.prirolor.xsubsquiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

public class GameMode extends AppCompatActivity {

    Button      btn_start_game;

    /**
     * Option boxes; a hidden box keeps its checked state and the start button still sends it, so
     * code that hides a box also sets its value.
     */
    CheckBox    cb_random_or_skilled;
    CheckBox    cb_with_lives, cb_with_time_score, cb_with_time_skip;
    CheckBox    cb_crazy, cb_with_score, cb_bonus;

    /**
     * Score values, each paired with the static label view of the same suffix below, which is
     * shown and hidden together with it.
     */
    TextView    tv_highscore_twenty_normal, tv_highscore_fifty_normal;
    TextView    tv_highscore_time_attack, tv_highscore_pyramid;

    TextView    tv_highscore_static_twenty_normal, tv_highscore_static_fifty_normal;
    TextView    tv_highscore_static_time_attack, tv_highscore_static_pyramid;

    /**
     * Medal images for official modes 1, 2, 3 and 5, the numbers used in the preference keys read
     * by load_high_scores_and_medals; there is no set for 4, the custom code.
     */
    ImageView   img_medal_star_1, img_medal_tiger_1, img_medal_king_1;
    ImageView   img_medal_star_2, img_medal_tiger_2, img_medal_king_2;
    ImageView   img_medal_star_3, img_medal_tiger_3, img_medal_king_3;
    ImageView   img_medal_star_5, img_medal_tiger_5, img_medal_king_5;

    AudioManager    audio_manager;
    float           act_volume, max_volume, volume;

    SharedPreferences   shared_preferences;
    Boolean             pref_sound, pref_music;
    String              pref_default_game;

    /**
     * Official mode code sent as OFFICIAL_GAME_MODE: 1 twenty, 2 fifty, 3 time attack, 4 custom, 5
     * pyramid; default_game_mode overwrites this initial value in onCreate on every path.
     */
    String  game_mode_official_radios = "1";
    /**
     * Question-mode code sent as GAME_MODE: 1, 2 and 3 for the 10, 20 and 50 question radios, 4
     * timed, 5 free play. It starts at 2 because the radio_20_questions check in onCreate runs
     * before the rg_mode listener exists and so never sets it.
     */
    String  game_mode_radios = "2";

    RadioGroup rg_mode, rg_menu;
    LinearLayout ll_twenty_normal, ll_fifty_normal, ll_time_attack, ll_pyramid, ll_custom;

    Boolean random_or_skilled, with_lives, with_time_score, with_time_skip, crazy;
    Boolean with_score, bonus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_mode);

        btn_start_game = findViewById(R.id.btn_start_game);

        cb_random_or_skilled = findViewById(R.id.cb_random_or_skilled);
        cb_with_lives = findViewById(R.id.cb_with_lives);
        cb_with_time_score = findViewById(R.id.cb_with_time_score);
        cb_with_time_skip = findViewById(R.id.cb_with_time_skip);
        cb_with_score = findViewById(R.id.cb_with_score);
        cb_bonus = findViewById(R.id.cb_bonus);
        cb_crazy = findViewById(R.id.cb_crazy);

        rg_mode = findViewById(R.id.rg_mode);
        ll_twenty_normal = findViewById(R.id.ll_twenty_normal);
        ll_fifty_normal = findViewById(R.id.ll_fifty_normal);
        ll_time_attack = findViewById(R.id.ll_time_attack);
        ll_pyramid = findViewById(R.id.ll_pyramid);
        ll_custom = findViewById(R.id.ll_custom);
        rg_menu = findViewById(R.id.rg_menu);

        tv_highscore_twenty_normal = findViewById(R.id.tv_highscore_twenty_normal);
        tv_highscore_fifty_normal = findViewById(R.id.tv_highscore_fifty_normal);
        tv_highscore_time_attack = findViewById(R.id.tv_highscore_time_attack);
        tv_highscore_pyramid = findViewById(R.id.tv_highscore_pyramid);

        tv_highscore_static_twenty_normal = findViewById(R.id.tv_highscore_static_twenty_normal);
        tv_highscore_static_fifty_normal = findViewById(R.id.tv_highscore_static_fifty_normal);
        tv_highscore_static_time_attack = findViewById(R.id.tv_highscore_static_time_attack);
        tv_highscore_static_pyramid = findViewById(R.id.tv_highscore_static_pyramid);

        img_medal_star_1 = findViewById(R.id.img_medal_star_1);
        img_medal_tiger_1 = findViewById(R.id.img_medal_tiger_1);
        img_medal_king_1 = findViewById(R.id.img_medal_king_1);

        img_medal_star_2 = findViewById(R.id.img_medal_star_2);
        img_medal_tiger_2 = findViewById(R.id.img_medal_tiger_2);
        img_medal_king_2 = findViewById(R.id.img_medal_king_2);

        img_medal_star_3 = findViewById(R.id.img_medal_star_3);
        img_medal_tiger_3 = findViewById(R.id.img_medal_tiger_3);
        img_medal_king_3 = findViewById(R.id.img_medal_king_3);

        img_medal_star_5 = findViewById(R.id.img_medal_star_5);
        img_medal_tiger_5 = findViewById(R.id.img_medal_tiger_5);
        img_medal_king_5 = findViewById(R.id.img_medal_king_5);

        audio_manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        act_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Fraction of the maximum, e.g. a level of 6 out of 15 gives 0.4; it is computed only
        // here, so later volume key presses do not change the click volume until the activity is
        // created again.
        volume = act_volume / max_volume;

        // Makes the hardware volume keys adjust the music stream, the same stream measured above,
        // while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        pref_sound = shared_preferences.getBoolean ( "pref_sound", true );
        pref_music = shared_preferences.getBoolean ( "pref_music", true );
        // With nothing stored, sounds are on and the default game is "4", which default_game_mode
        // maps to the pyramid tab.
        pref_default_game = shared_preferences.getString( "pref_default_game", "4" );

        // Runs before the rg_mode listener is set, so it plays no sound and does not touch
        // game_mode_radios; that field's initial "2" must stay in step with this radio.
        rg_mode.check(R.id.radio_20_questions);

        // setChecked does not fire the click listeners, so the rule that enables time score only
        // with answer score is not applied by these calls.
        cb_with_score.setChecked(true);
        cb_with_time_score.setChecked(true);
        cb_bonus.setChecked(true);

        // Needs shared_preferences, so it must stay after the assignment above.
        load_high_scores_and_medals();

        // Must run before the rg_menu listener is registered below, so selecting the start tab
        // plays no click sound.
        default_game_mode();

        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                play_sound();

                // Each tab id leads to one panel method; an id not listed here changes nothing.
                if (checkedId == R.id.rb_btn_tab_twenty_normal) {
                    radio_group_twenty_normal();
                } else if (checkedId == R.id.rb_btn_tab_fifty_normal) {
                    radio_group_fifty_normal();
                } else if (checkedId == R.id.rb_btn_tab_time_attack_normal) {
                    radio_group_time_attack_normal();
                } else if (checkedId == R.id.rb_btn_tab_pyramid) {
                    radio_group_pyramid();
                } else if (checkedId == R.id.rb_btn_tab_custom) {
                    radio_group_custom();
                }
            }
        });

        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                play_sound();

                // The count radios restore boxes that the timed or free play choices hid, without
                // changing any checked state.
                if (checkedId == R.id.radio_10_questions) {
                    show_views_that_may_hidden();
                    game_mode_radios = "1";
                }
                else if (checkedId == R.id.radio_20_questions) {
                    show_views_that_may_hidden();
                    game_mode_radios = "2";
                }
                else if (checkedId == R.id.radio_50_questions) {
                    show_views_that_may_hidden();
                    game_mode_radios = "3";
                }
                else if (checkedId == R.id.radio_timed_questions) {
                    // Timed mode hides five option boxes and forces their values, because the
                    // start button still sends hidden boxes: time skip, crazy, time score and
                    // lives go off and random goes on, while answer score and bonus stay as the
                    // player set them.
                    cb_with_time_skip.setVisibility(View.GONE);
                    cb_crazy.setVisibility(View.GONE);
                    cb_with_time_score.setVisibility(View.GONE);
                    cb_with_lives.setVisibility(View.GONE);
                    cb_random_or_skilled.setVisibility(View.GONE);

                    cb_with_time_skip.setChecked(false);
                    cb_crazy.setChecked(false);
                    cb_with_time_score.setChecked(false);
                    cb_with_lives.setChecked(false);
                    cb_random_or_skilled.setChecked(true);

                    game_mode_radios = "4";
                }
                else if (checkedId == R.id.radio_free_play) {
                    // Free play first shows every box that may be hidden, then hides only the
                    // random box and forces it on.
                    show_views_that_may_hidden();

                    cb_random_or_skilled.setVisibility(View.GONE);
                    cb_random_or_skilled.setChecked(true);

                    game_mode_radios = "5";
                }
            }
        });

        cb_with_time_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play_sound();

                // Checking time skip hides and clears crazy, so the two are never checked
                // together; unchecking it offers crazy again.
                if (cb_with_time_skip.isChecked()) {
                    cb_crazy.setVisibility(View.GONE);
                    cb_crazy.setChecked(false);
                } else {
                    cb_crazy.setVisibility(View.VISIBLE);
                }
            }
        });

        cb_crazy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play_sound();

                // Crazy only hides time skip and does not clear it, because the other handlers
                // hide crazy whenever time skip is checked, so crazy can be clicked only while
                // time skip is off.
                if (cb_crazy.isChecked()) {
                    cb_with_time_skip.setVisibility(View.GONE);
                } else {
                    cb_with_time_skip.setVisibility(View.VISIBLE);
                }
            }
        });

        cb_with_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_sound();

                // Time score depends on answer score: turning answer score off clears and disables
                // time score, and turning it back on only re-enables it, leaving it unchecked.
                if (cb_with_score.isChecked()) {
                    cb_with_time_score.setEnabled(true);
                } else {
                    cb_with_time_score.setChecked(false);
                    cb_with_time_score.setEnabled(false);
                }

            }
        });

        // These boxes need only the click sound; their states are read only when the game starts.
        cb_random_or_skilled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_sound();
            }
        });

        cb_with_lives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_sound();
            }
        });

        cb_with_time_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_sound();
            }
        });

        cb_bonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_sound();
            }
        });

        btn_start_game.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                play_sound();

                // Bundles both mode codes and all seven checkbox states under these keys; boxes
                // hidden by the mode handlers are sent too, with the values those handlers forced.
                Intent intent = new Intent(GameMode.this, Quiz.class);
                intent.putExtra("OFFICIAL_GAME_MODE", game_mode_official_radios);
                intent.putExtra("GAME_MODE", game_mode_radios);
                intent.putExtra("RANDOM", cb_random_or_skilled.isChecked());
                intent.putExtra("LIVES", cb_with_lives.isChecked());
                intent.putExtra("TIME_POINTS", cb_with_time_score.isChecked());
                intent.putExtra("ANSWER_POINTS", cb_with_score.isChecked());
                intent.putExtra("SKIP", cb_with_time_skip.isChecked());
                intent.putExtra("BONUS", cb_bonus.isChecked());
                intent.putExtra("CRAZY", cb_crazy.isChecked());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereads scores and medals so results saved while the Quiz ran show on return; since
        // onCreate already loaded them, the first start loads twice.
        load_high_scores_and_medals();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The same call runs again in onStop right after, so it is made twice when the screen goes
        // to the background.
        PlaySound.stop_sound_pool();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PlaySound.stop_sound_pool();
    }

    /**
     * isShown is also false when a parent is hidden, so this may set VISIBLE on views that are
     * already visible, which changes nothing. Checked states are left as they were, and time skip
     * and crazy stay hidden while the other one is checked.
     */
    private void show_views_that_may_hidden()
    {
        if (!cb_random_or_skilled.isShown())
            cb_random_or_skilled.setVisibility(View.VISIBLE);

        if (!cb_with_time_skip.isShown() && !cb_crazy.isChecked())
            cb_with_time_skip.setVisibility(View.VISIBLE);

        if (!cb_crazy.isShown() && !cb_with_time_skip.isChecked())
            cb_crazy.setVisibility(View.VISIBLE);

        if (!cb_with_time_score.isShown())
            cb_with_time_score.setVisibility(View.VISIBLE);

        if (!cb_with_lives.isShown())
            cb_with_lives.setVisibility(View.VISIBLE);
    }

    private void load_high_scores_and_medals() {
        // A score that was never saved reads as 0; the keys use the official mode numbers, with
        // none for 4, custom.
        int high_score_official_twenty = shared_preferences.getInt("highscore_1", 0);
        int high_score_official_fifty = shared_preferences.getInt("highscore_2", 0);
        int high_score_official_time_attack = shared_preferences.getInt("highscore_3", 0);
        int high_score_official_pyramid = shared_preferences.getInt("highscore_5", 0);

        Boolean medal_star_1 = shared_preferences.getBoolean("1_medal_star", false);
        Boolean medal_tiger_1 = shared_preferences.getBoolean("1_medal_tiger", false);
        Boolean medal_king_1 = shared_preferences.getBoolean("1_medal_king", false);

        Boolean medal_star_2 = shared_preferences.getBoolean("2_medal_star", false);
        Boolean medal_tiger_2 = shared_preferences.getBoolean("2_medal_tiger", false);
        Boolean medal_king_2 = shared_preferences.getBoolean("2_medal_king", false);

        Boolean medal_star_3 = shared_preferences.getBoolean("3_medal_star", false);
        Boolean medal_tiger_3 = shared_preferences.getBoolean("3_medal_tiger", false);
        Boolean medal_king_3 = shared_preferences.getBoolean("3_medal_king", false);

        Boolean medal_star_5 = shared_preferences.getBoolean("5_medal_star", false);
        Boolean medal_tiger_5 = shared_preferences.getBoolean("5_medal_tiger", false);
        Boolean medal_king_5 = shared_preferences.getBoolean("5_medal_king", false);

        // The font is loaded from assets on each call, so on every resume, and applied only to the
        // four value views, not to their labels.
        Typeface type_face = Typeface.createFromAsset(getAssets(), "thor.ttf");
        tv_highscore_twenty_normal.setTypeface(type_face);
        tv_highscore_fifty_normal.setTypeface(type_face);
        tv_highscore_time_attack.setTypeface(type_face);
        tv_highscore_pyramid.setTypeface(type_face);

        // A score of 0 counts as no score and hides both value and label, e.g. with empty
        // preferences no high score line shows for any mode.
        if (high_score_official_twenty == 0) {
            tv_highscore_twenty_normal.setVisibility(View.GONE);
            tv_highscore_static_twenty_normal.setVisibility(View.GONE);
        } else {
            tv_highscore_twenty_normal.setText(Integer.toString(high_score_official_twenty));
            tv_highscore_twenty_normal.setVisibility(View.VISIBLE);
            tv_highscore_static_twenty_normal.setVisibility(View.VISIBLE);
        }

        if (high_score_official_fifty == 0) {
            tv_highscore_fifty_normal.setVisibility(View.GONE);
            tv_highscore_static_fifty_normal.setVisibility(View.GONE);
        } else {
            tv_highscore_fifty_normal.setText(Integer.toString(high_score_official_fifty));
            tv_highscore_fifty_normal.setVisibility(View.VISIBLE);
            tv_highscore_static_fifty_normal.setVisibility(View.VISIBLE);
        }

        if (high_score_official_time_attack == 0) {
            tv_highscore_time_attack.setVisibility(View.GONE);
            tv_highscore_static_time_attack.setVisibility(View.GONE);
        } else {
            tv_highscore_time_attack.setText(Integer.toString(high_score_official_time_attack));
            tv_highscore_time_attack.setVisibility(View.VISIBLE);
            tv_highscore_static_time_attack.setVisibility(View.VISIBLE);
        }

        if (high_score_official_pyramid == 0) {
            tv_highscore_pyramid.setVisibility(View.GONE);
            tv_highscore_static_pyramid.setVisibility(View.GONE);
        } else {
            tv_highscore_pyramid.setText(Integer.toString(high_score_official_pyramid));
            tv_highscore_pyramid.setVisibility(View.VISIBLE);
            tv_highscore_static_pyramid.setVisibility(View.VISIBLE);
        }

        // Medals are only ever made visible here, never hidden, so an earned medal stays shown and
        // an unearned one keeps the visibility the layout gives it.
        if (medal_star_1)
            img_medal_star_1.setVisibility(View.VISIBLE);

        if (medal_tiger_1)
            img_medal_tiger_1.setVisibility(View.VISIBLE);

        if (medal_king_1)
            img_medal_king_1.setVisibility(View.VISIBLE);

        if (medal_star_2)
            img_medal_star_2.setVisibility(View.VISIBLE);

        if (medal_tiger_2)
            img_medal_tiger_2.setVisibility(View.VISIBLE);

        if (medal_king_2)
            img_medal_king_2.setVisibility(View.VISIBLE);

        if (medal_star_3)
            img_medal_star_3.setVisibility(View.VISIBLE);

        if (medal_tiger_3)
            img_medal_tiger_3.setVisibility(View.VISIBLE);

        if (medal_king_3)
            img_medal_king_3.setVisibility(View.VISIBLE);

        if (medal_star_5)
            img_medal_star_5.setVisibility(View.VISIBLE);

        if (medal_tiger_5)
            img_medal_tiger_5.setVisibility(View.VISIBLE);

        if (medal_king_5)
            img_medal_king_5.setVisibility(View.VISIBLE);
    }

    private void default_game_mode()
    {
        // Maps the stored preference to a tab: "1" to "3" keep their number, "4" selects pyramid
        // with official code "5", and any other value selects custom with code "4".
        if (pref_default_game.equals("1"))
        {
            game_mode_official_radios = "1";
            // rg_menu has no listener yet when this runs from onCreate, so the panel method below
            // must be called directly or no panel would be shown.
            rg_menu.check(R.id.rb_btn_tab_twenty_normal);
            radio_group_twenty_normal();
        }
        else if (pref_default_game.equals("2"))
        {
            game_mode_official_radios = "2";
            rg_menu.check(R.id.rb_btn_tab_fifty_normal);
            radio_group_fifty_normal();
        }
        else if (pref_default_game.equals("3"))
        {
            game_mode_official_radios = "3";
            rg_menu.check(R.id.rb_btn_tab_time_attack_normal);
            radio_group_time_attack_normal();
        }
        else if (pref_default_game.equals("4"))
        {
            game_mode_official_radios = "5";
            rg_menu.check(R.id.rb_btn_tab_pyramid);
            radio_group_pyramid();
        }
        // Custom.
        else
        {
            game_mode_official_radios = "4";
            rg_menu.check(R.id.rb_btn_tab_custom);
            radio_group_custom();
        }
    }

    /**
     * Each tab method shows exactly one of the five panels and sets the random option for that
     * mode. Only time attack turns random on, and custom keeps it on for timed and free play,
     * whose random box is hidden.
     */
    private void radio_group_twenty_normal()
    {
        game_mode_official_radios = "1";
        ll_twenty_normal.setVisibility(View.VISIBLE);
        ll_fifty_normal.setVisibility(View.GONE);
        ll_time_attack.setVisibility(View.GONE);
        ll_pyramid.setVisibility(View.GONE);
        ll_custom.setVisibility(View.GONE);

        cb_random_or_skilled.setChecked(false);
    }

    private void radio_group_fifty_normal()
    {
        game_mode_official_radios = "2";
        ll_twenty_normal.setVisibility(View.GONE);
        ll_fifty_normal.setVisibility(View.VISIBLE);
        ll_time_attack.setVisibility(View.GONE);
        ll_pyramid.setVisibility(View.GONE);
        ll_custom.setVisibility(View.GONE);

        cb_random_or_skilled.setChecked(false);
    }

    private void radio_group_time_attack_normal()
    {
        game_mode_official_radios = "3";
        ll_twenty_normal.setVisibility(View.GONE);
        ll_fifty_normal.setVisibility(View.GONE);
        ll_time_attack.setVisibility(View.VISIBLE);
        ll_pyramid.setVisibility(View.GONE);
        ll_custom.setVisibility(View.GONE);

        cb_random_or_skilled.setChecked(true);
    }

    private void radio_group_pyramid()
    {
        game_mode_official_radios = "5";
        ll_twenty_normal.setVisibility(View.GONE);
        ll_fifty_normal.setVisibility(View.GONE);
        ll_time_attack.setVisibility(View.GONE);
        ll_pyramid.setVisibility(View.VISIBLE);
        ll_custom.setVisibility(View.GONE);

        cb_random_or_skilled.setChecked(false);
    }

    private void radio_group_custom()
    {
        game_mode_official_radios = "4";
        ll_twenty_normal.setVisibility(View.GONE);
        ll_fifty_normal.setVisibility(View.GONE);
        ll_time_attack.setVisibility(View.GONE);
        ll_pyramid.setVisibility(View.GONE);
        ll_custom.setVisibility(View.VISIBLE);

        // game_mode_radios keeps the last rg_mode choice across tab switches, so coming back to
        // custom restores the random value that an official tab overwrote, e.g. timed gives
        // checked, 20 questions gives unchecked.
        cb_random_or_skilled.setChecked(game_mode_radios.equals("4") || game_mode_radios.equals("5"));
    }

    private void play_sound()
    {
        // pref_sound was read only in onCreate, so changing the sound setting takes effect here
        // once this activity is created again.
        if (pref_sound)
            PlaySound.init_sound_pool_and_play(this, R.raw.button_click, volume, 0, false);
    }
}
