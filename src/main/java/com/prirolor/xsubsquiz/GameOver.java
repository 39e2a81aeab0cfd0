/*
 * Builds the end-of-game screen from the finished game's score, mode and bonus counts, which
 * arrive as Intent extras. check_the_mode_game picks the thresholds for the official mode, saves a
 * new high score and any earned medal flags in the default SharedPreferences, and shows the total.
 * Medals appear through delayed Runnables on one shared Handler, each with a coin sound when sound
 * is enabled, and a fame or shame tune plays through PlaySound. onCreate must set the views,
 * volume and preferences before check_the_mode_game runs, because it reads all of them.
 */
package com.prirolor.xsubsquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class GameOver extends AppCompatActivity {

	/**
	 * Created when the activity is built on the main thread, so the medal Runnables run on the UI
	 * thread; the single instance lets the close button cancel all of them at once.
	 */
	Handler handler = new Handler();

	Button btn_close;
	TextView tv_total_points;
	ImageView img_medal_star, img_medal_tiger, img_medal_king;

	String mode_game, official_mode_game;
	int bonus_fifty_fifty, bonus_remove_false_answer, bonus_freeze_time, bonus_percent, bonus_total_time, total_points, round;

	Boolean pref_sound, pref_music, pref_wifi;
	/**
	 * Declared float so the division in onCreate keeps its fraction instead of truncating to 0.
	 */
	float max_volume, act_volume, volume;
	AudioManager audio_manager;

	Boolean is_muted = false;
	/**
	 * Set by whichever mode branch stores a new record; it triggers the centered high-score splash
	 * toast.
	 */
	Boolean new_high_score = false;

	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the Intent from where this Activity it was called
   		Bundle bundle = getIntent().getExtras();
   		// Without extras the layout is never inflated and every view stays null, so the activity
   		// only shows the error toast and finishes.
   		if(bundle != null) {
   			total_points = bundle.getInt("TOTAL_POINTS");
   			// Must be present: check_the_mode_game calls equals on it, and getString gives null
   			// for a missing key, while the getInt calls fall back to 0.
   			official_mode_game = bundle.getString("OFFICIAL_MODE_GAME");
   			mode_game = bundle.getString("MODE_GAME");
   			bonus_fifty_fifty = bundle.getInt("BONUS_50_50");
   			bonus_remove_false_answer = bundle.getInt("BONUS_REMOVE_FALSE_ANSWER");
   			bonus_freeze_time = bundle.getInt("BONUS_FREEZE_TIME");
   			bonus_percent = bundle.getInt("BONUS_PERCENT");
   			bonus_total_time = bundle.getInt("BONUS_TOTAL_TIME");
   			round = bundle.getInt("ROUND");

			setContentView(R.layout.activity_game_over);

			// Cast the layout(controllers) of the project
			btn_close = (Button) findViewById(R.id.btn_close);
			tv_total_points = (TextView) findViewById(R.id.tv_total_points);
			img_medal_star = (ImageView) findViewById(R.id.img_medal_star);
			img_medal_tiger = (ImageView) findViewById(R.id.img_medal_tiger);
			img_medal_king = (ImageView) findViewById(R.id.img_medal_king);

			audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			act_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
			max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Relative stream level from 0 to 1; for example, 9 of 15 steps gives 0.6, which is
			// passed to every sound and tune.
			volume = act_volume / max_volume;

			// Set into the Activity all the STREAM_MUSIC events, like the volume control(up/down)
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Create the shared preferences file if it doesn't exists, when it exist
			// it gets the information from the shared preferences file
			shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Set shared preference editor
	   		shared_preferences_editor = shared_preferences.edit();

			// If the keys were never written, sound and music default to on and wifi to off.
			pref_sound = shared_preferences.getBoolean("pref_sound", true);
			pref_music = shared_preferences.getBoolean("pref_music", true);
			pref_wifi = shared_preferences.getBoolean("pref_wifi", false);

			// Set the new created font
			Typeface type_face = Typeface.createFromAsset(getAssets(),"thor.ttf");
			tv_total_points.setTypeface(type_face);

			// Runs only after the views, font, volume and preferences are set, since it writes to
			// tv_total_points and uses pref_sound and volume.
			check_the_mode_game();

	        btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pref_sound) {
						PlaySound.init_sound_pool_and_play(GameOver.this, R.raw.button_click, volume, 0, false);
					}
					// Drops pending medal Runnables so none touch the views or play a coin sound
					// after finish().
					handler.removeCallbacksAndMessages(null);
					finish();
				}
			});
   		// If the intent has no extras
   		} else {
   			show_custom_toast(getResources().getString(R.string.error_on_extras), true);
            finish();
   		}
	}

	@Override
    protected void onPause() {
		super.onPause();
		// Release the sources used by the "sound pool" and the media player
		PlaySound.stop_sound_pool();
		PlaySound.release_media_player();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Release the sources used by the "sound pool" and the media player
		PlaySound.stop_sound_pool();
		PlaySound.release_media_player();
    }

	/**
	 * Two-argument variant with the default toast position; true selects LENGTH_SHORT and false
	 * selects LENGTH_LONG.
	 */
	private void show_custom_toast(String text, Boolean duration) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.toast_layout, null);

		TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
		tv_text.setText(text);

		Toast toast = new Toast(this);

		if (duration) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
		}

		toast.setView(layout);
		toast.show();
	}

	private void hall_of_fame_or_shame(Boolean hall) {

		// Plays nothing when sound is off; otherwise hall picks the highscore tune and its absence
		// the hall_of_shame tune, neither looping.
		if (pref_sound) {
			if (hall) {
				PlaySound.init_media_player_and_play(this, R.raw.highscore, false, volume);
			} else {
				PlaySound.init_media_player_and_play(this, R.raw.hall_of_shame, false, volume);
			}	
		}
	}

	private void check_the_mode_game() {
		
	// Keys highscore_1, _2, _3 and _5 pair with the mode strings "1", "2", "3" and "5"; any other
	// mode saves nothing, awards no medal and plays no tune, but the total is still shown.
	int high_score_official_twenty = shared_preferences.getInt("highscore_1", 0);
    int high_score_official_fifty = shared_preferences.getInt("highscore_2", 0);
    int high_score_official_time_attack = shared_preferences.getInt("highscore_3", 0);
    int high_score_official_pyramid = shared_preferences.getInt("highscore_5", 0);

   		if (this.official_mode_game.equals("1")) {
   			Boolean hall = false;
   			Boolean star_medal = false;
			Boolean tiger_medal = false;
			Boolean king_medal = false;

   			// A strict comparison, so tying the stored record neither overwrites it nor shows the
   			// splash.
   			if(this.total_points > high_score_official_twenty) {
                shared_preferences_editor.putInt("highscore_1", total_points);
                shared_preferences_editor.commit();
                new_high_score = true;
            }
   			// Official "twenty" mode
   			int bonus_remains = this.bonus_fifty_fifty + this.bonus_remove_false_answer + this.bonus_freeze_time + this.bonus_percent;
   			// Each check is independent; above 18000 the fame tune plays even with no medal.
   			if (this.total_points > 18000) {
   				hall = true;
   			}
   			if (this.total_points > 20000) {
   				hall = true;
   				star_medal = true;
   			}
   			if (this.total_points > 22000 && bonus_remains > 4) {
   				hall = true;
   				tiger_medal = true;
   			}
   			if (this.total_points > 24000 && bonus_remains > 6) {
   				hall = true;
   				king_medal = true;
   			}
   			show_the_medals(1, star_medal, tiger_medal, king_medal);
   			if (hall) {
   				hall_of_fame_or_shame(true);
   			} else {
   				hall_of_fame_or_shame(false);
   			}
   		} else if (this.official_mode_game.equals("2")) {
   			Boolean hall = false;
   			Boolean star_medal = false;
			Boolean tiger_medal = false;
			Boolean king_medal = false;

   			if(this.total_points > high_score_official_fifty) {
                shared_preferences_editor.putInt("highscore_2", total_points);
                shared_preferences_editor.commit();
                new_high_score = true;
            }
   			// Official "fifty" mode
   			int bonus_remains = this.bonus_fifty_fifty + this.bonus_remove_false_answer + this.bonus_freeze_time + this.bonus_percent;
   			if (this.total_points > 50000) {
   				hall = true;
   			}
   			if (this.total_points > 60000) {
   				hall = true;
   				star_medal = true;
   			}
   			if (this.total_points > 62000 && bonus_remains > 8) {
   				hall = true;
   				tiger_medal = true;
   			}
   			if (this.total_points > 64000 && bonus_remains > 12) {
   				hall = true;
   				king_medal = true;
   			}
   			show_the_medals(2, star_medal, tiger_medal, king_medal);
   			if (hall) {
   				hall_of_fame_or_shame(true);
   			} else {
   				hall_of_fame_or_shame(false);
   			}
   		} else if (this.official_mode_game.equals("3")) {
   			Boolean hall = false;
   			Boolean star_medal = false;
			Boolean tiger_medal = false;
			Boolean king_medal = false;

			// Extra points for the remaining bonus time
			this.total_points = this.total_points + (this.bonus_total_time / 100);
   			if(this.total_points > high_score_official_time_attack) {
                shared_preferences_editor.putInt("highscore_3", total_points);
                shared_preferences_editor.commit();
                new_high_score = true;
            }
   			// Official "time attack" mode
   			if (this.total_points > 20000) {
   				hall = true;
   			}
   			if (this.total_points > 30000) {
   				hall = true;
   				star_medal = true;
   			}
   			if (this.total_points > 40000) {
   				hall = true;
   				tiger_medal = true;
   			}
   			if (this.total_points > 50000) {
   				hall = true;
   				king_medal = true;
   			}
   			show_the_medals(3, star_medal, tiger_medal, king_medal);
   			if (hall) {
   				hall_of_fame_or_shame(true);
   			} else {
   				hall_of_fame_or_shame(false);
   			}
   		} else if (this.official_mode_game.equals("5")) {
   			Boolean hall = false;
   			Boolean star_medal = false;
			Boolean tiger_medal = false;
			Boolean king_medal = false;

   			if(this.total_points > high_score_official_pyramid) {
                shared_preferences_editor.putInt("highscore_5", total_points);
                shared_preferences_editor.commit();
                new_high_score = true;
            }
   			// Official "pyramid" mode
   			if (this.total_points > 1000) {
   				hall = true;
   			}
   			if (this.total_points > 7999) {
   				hall = true;
   				star_medal = true;
   			}
   			if (this.total_points > 124999) {
   				hall = true;
   				tiger_medal = true;
   			}
   			if (this.total_points > 999999) {
   				hall = true;
   				king_medal = true;
   			}
   			show_the_medals(5, star_medal, tiger_medal, king_medal);
   			if (hall) {
   				hall_of_fame_or_shame(true);
   			} else {
   				hall_of_fame_or_shame(false);
   			}
   		}

		// The splash layout ignores the text; the toast is long and centered.
		if (new_high_score) {
			show_custom_toast("", false, true, true);
		}

   		// Shows the total that was compared and stored, including any time-attack bonus.
   		this.tv_total_points.setText(Integer.toString(this.total_points));

	}

	// Set the "shared_preferences" for the medals and call the method to show each medal image view (medal)
	private void show_the_medals(int type_of_game, Boolean star, Boolean tiger, Boolean king) {

		// Stays empty for an unlisted type, though this class only passes 1, 2, 3 or 5.
		String prefix = "";

		// Set the prefix for each "type of game", so that each "type of game" has its own "medals"
		switch (type_of_game) {
			case 1:
				prefix = "1_";
				break;
			case 2:
				prefix = "2_";
				break;
			case 3:
				prefix = "3_";
				break;
			case 5:
				prefix = "5_";
				break;
			default:
				break;
		}

		// Medal flags are only ever set to true, so a medal once earned stays recorded for that
		// mode; each commit writes synchronously.
		if (star) {
			shared_preferences_editor.putBoolean(prefix + "medal_star", true);
			shared_preferences_editor.commit();
		}

		if (tiger) {
			shared_preferences_editor.putBoolean(prefix + "medal_tiger", true);
			shared_preferences_editor.commit();
		}

		if (king) {
			shared_preferences_editor.putBoolean(prefix + "medal_king", true);
			shared_preferences_editor.commit();
		}
	 	
	 	// Launch the animations for the received medals, one after another
		if (star && tiger && king) {
			show_star_medal(1000);
			show_tiger_medal(1300);
			show_king_medal(1600);
		} else if (star && tiger) {
			show_star_medal(1000);
			show_tiger_medal(1300);
		} else if (star && king) {
			show_star_medal(1000);
			show_king_medal(1300);
		} else if (tiger && king) {
			show_tiger_medal(1000);
			show_king_medal(1300);
		} else if (star) {
			show_star_medal(1000);
		} else if (tiger) {
			show_tiger_medal(1000);
		} else if (king) {
			show_king_medal(1000);
		}
		
	}

	/**
	 * Each show method posts one Runnable that plays the coin sound if enabled and then makes its
	 * medal visible.
	 */
	private void show_star_medal(int time_delay) {
		handler.postDelayed(new Runnable() {
	 		@Override
	 		public void run() {
	 			if (pref_sound) {
					PlaySound.init_sound_pool_and_play(GameOver.this, R.raw.coin, volume, 0, false);
				}
	 			img_medal_star.setVisibility(View.VISIBLE);
	 		}
 		}, time_delay);
	}

	private void show_tiger_medal(int time_delay) {
		handler.postDelayed(new Runnable() {
	 		@Override
	 		public void run() {
	 			if (pref_sound) {
					PlaySound.init_sound_pool_and_play(GameOver.this, R.raw.coin, volume, 0, false);
				}
	 			img_medal_tiger.setVisibility(View.VISIBLE);
	 		}
 		}, time_delay);
	}

	private void show_king_medal(int time_delay) {
		handler.postDelayed(new Runnable() {
	 		@Override
	 		public void run() {
	 			if (pref_sound) {
					PlaySound.init_sound_pool_and_play(GameOver.this, R.raw.coin, volume, 0, false);
				}
	 			img_medal_king.setVisibility(View.VISIBLE);
	 		}
 		}, time_delay);
	}

	/**
	 * Four-argument variant: splash swaps in the high-score layout and skips the text, and
	 * center_screen centers the toast on screen.
	 */
	private void show_custom_toast(String text, Boolean duration, Boolean splash, Boolean center_screen) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout;

		if (splash) {
			layout = inflater.inflate(R.layout.toast_layout_splash_high_score, null);
		} else {
			layout = inflater.inflate(R.layout.toast_layout, null);
			TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
			tv_text.setText(text);
		}

		Toast toast = new Toast(this);

		if (duration) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
		}

		if (center_screen) {
			toast.setGravity(Gravity.CENTER,0,0);
		}

		toast.setView(layout);
		toast.show();
	}
}
