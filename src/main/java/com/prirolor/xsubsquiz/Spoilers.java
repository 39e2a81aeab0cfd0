package com.prirolor.xsubsquiz;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for the user's own list of series, stored in the series table. Adding a name sets use to
 * 1 on questions whose spoiler equals that name, and deleting it sets use back to 0. A tap deletes
 * an entry and a long press renames it.
 */
public class Spoilers extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    TextView tv_spoilers_info;
    ListView lv_user_series, lv_database_series;
    EditText et_input_series;
    Button btn_show_spoiler_series;

    private SQLiteAdapter sq_lite_adapter;
    private String query;

    ArrayAdapter<String> array_adapter_string;

    SharedPreferences shared_preferences;
    Boolean pref_sound;
    AudioManager audio_manager;

    ArrayList<String> array_list_user_series = new ArrayList<String>();
    ArrayList<String> array_list_database_series = new ArrayList<String>();

    float act_volume, max_volume, volume;

    public static final String TABLE_MY_SERIES = "series";
    public static final String COLUMN_SERIE = "serie";

    public static final String TABLE_QUESTIONS = "questions";
    public static final String COLUMN_USE = "use";
    public static final String COLUMN_SPOILER = "spoiler";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoilers);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        tv_spoilers_info = (TextView) findViewById(R.id.tv_spoilers_info);

        et_input_series = (EditText) findViewById(R.id.et_input_series);
        lv_user_series = (ListView) findViewById(R.id.lv_user_series);
        btn_show_spoiler_series = (Button) findViewById(R.id.btn_show_spoiler_series);

        audio_manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        act_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Ratio of current to maximum music volume, in the range 0 to 1, used as the click sound
        // level (for example 7 / 15 ≈ 0.47). It is read only once here, so later volume changes do
        // not affect it.
        volume = act_volume / max_volume;

        // The hardware volume keys adjust the music stream, the same stream the click volume is
        // taken from.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); //set the volume control slider

        shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Sounds are on unless the user has turned the preference off.
        pref_sound = shared_preferences.getBoolean("pref_sound", true);

        lv_user_series.setOnItemClickListener(this);
        lv_user_series.setOnItemLongClickListener(this);

        initialize_listeners();
        // Must run before set_adapter_to_list_view, because populate_the_lists replaces the list
        // objects that the adapter wraps.
        populate_the_lists(); //fill the lists with data
        set_adapter_to_list_view(); //fill the list view with data
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        play_sound();
        rename_serie(pos);
        // Returning true consumes the long press, so onItemClick does not also fire and open the
        // delete dialog.
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        play_sound();
        delete_serie(pos);
    }


    public void set_adapter_to_list_view() {
        // The adapter holds this exact list object, so later in-place changes only need
        // notifyDataSetChanged(). Click positions index the list in its current sorted order.
        array_adapter_string = new ArrayAdapter<String>(this, R.layout.adapter_add_serie, array_list_user_series);
        lv_user_series.setAdapter(array_adapter_string);
    }

    //Method to escape the quotes in string values, in our case series names
    private String quotes_check(String check_this) {
        return check_this.replace("'", "''");
    }


    //Create custom Toast which will serve to inform the user for important future activities
    private void show_custom_toast(String text, Boolean duration) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout,null); //get the view of the custom toast

        TextView tv_text = (TextView)layout.findViewById(R.id.tv_text); //get the view of the text
        tv_text.setText(text); //set the informative text

        Toast toast = new Toast(Spoilers.this);

        // true gives a short toast and false gives a long one.
        if(duration) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        toast.setView(layout);
        toast.show();
    }


    private void initialize_listeners() {

        //set listeners for the components
        et_input_series.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press adds once rather than on both down
                // and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            play_sound();
                            add_the_serie("",true);
                            break;
                    }
                }
                // Returning false lets the EditText process the key as well.
                return false;
            }
        });


        btn_show_spoiler_series.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_sound();
                if(array_list_database_series.size()>0) {
                    // Sorted in place on every opening. The dialog adapter wraps this same list,
                    // so pos in the item listener matches the sorted order.
                    Collections.sort(array_list_database_series, String.CASE_INSENSITIVE_ORDER); //sort the array list alphabetically
                    final Dialog dialog = new Dialog(Spoilers.this, R.style.CustomDialog); //create the Dialog with the custom style
                    dialog.setContentView(R.layout.dialog_spoiler_series); //set dialog custom layout
                    dialog.setCancelable(true); //let the user close the dialog with the back button

                    lv_database_series = (ListView) dialog.findViewById(R.id.lv_database_series);

                    //get the needed UI components
                    Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);

                    lv_database_series.setAdapter(new ArrayAdapter<String>(Spoilers.this, R.layout.adapter_add_serie, array_list_database_series));
                    lv_database_series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // false means the name is used as given, not read from the input
                            // field.
                            add_the_serie(array_list_database_series.get(pos),false);
                        }
                    });

                    btn_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show(); //show the dialog
                } else {
                    show_custom_toast(getResources().getString(R.string.empty_database_spoiler_series),true);
                }

            }
        });

    }


    private void add_the_serie(String str_serie, Boolean mode) {

        // Only names typed into the field are trimmed. Names picked from the database list are
        // used unchanged.
        if(mode) {
            str_serie = et_input_series.getText().toString().trim();
        }

        // An empty or all-blank name shows a message and touches neither the database nor the
        // list.
        if(str_serie.equals("")) {
            show_custom_toast(getResources().getString(R.string.empty_text),true);
        } else {

            //Check for duplicate entry
            Boolean is_duplicate = check_duplicate(array_list_user_series, str_serie);
            if (is_duplicate) {
                et_input_series.setText("");
                show_custom_toast(getResources().getString(R.string.duplicate_serie),true);
            } else {

                // The escaped form is used only in SQL. The list keeps the unescaped name.
                String str_quote_serie = quotes_check(str_serie);

                //Make the inserts in the DB
                sq_lite_adapter = new SQLiteAdapter(this);
                sq_lite_adapter.openToRead();

                query = "INSERT INTO " + TABLE_MY_SERIES + "(" + COLUMN_SERIE + ") VALUES" + " ('" + str_quote_serie + "')";
                sq_lite_adapter.execute_query(query);

                query = "UPDATE " + TABLE_QUESTIONS+" SET " + COLUMN_USE + " = 1 WHERE " + COLUMN_SPOILER + " = '"+str_quote_serie+"'";
                sq_lite_adapter.execute_query(query);

                sq_lite_adapter.close();

                //Change the content in the array_list_user_series and notify its adapter
                array_list_user_series.add(str_serie);
                // Re-sorted after every add to keep the list alphabetical. This shifts positions,
                // which is fine because the list view refreshes straight after.
                Collections.sort(array_list_user_series, String.CASE_INSENSITIVE_ORDER); //sort the array list alphabetically
                array_adapter_string.notifyDataSetChanged();
                show_custom_toast(getResources().getString(R.string.success_add),true);

                et_input_series.setText("");
            }
        }
    }


    //Check for duplicate entires in our array list
    private static boolean check_duplicate(ArrayList<?> array_list_series, String title) {
        for (int i = 0; i < array_list_series.size(); i++) {
            // Only the candidate is trimmed. Stored entries are compared exactly as they are held.
            if (title.trim().equals(array_list_series.get(i))) {
                return true;
            }
        }
        return false;
    }


    private void populate_the_lists() {
        //script to fill the array_list_user_series array list
        sq_lite_adapter = new SQLiteAdapter(this);
        sq_lite_adapter.openToRead();
        query = "SELECT * FROM " + TABLE_MY_SERIES;

        array_list_user_series = sq_lite_adapter.populate_array_list_with_user_series(query);


        //script to fill the array_list_database_series array list
        query = "SELECT "+COLUMN_SPOILER+" FROM " + TABLE_QUESTIONS;

        array_list_database_series = sq_lite_adapter.populate_array_list_with_database_spoilers(query);


        // Only the user list is sorted here. The database list is sorted when its dialog is
        // opened.
        Collections.sort(array_list_user_series, String.CASE_INSENSITIVE_ORDER); //sort the array list alphabetically
        sq_lite_adapter.close();
    }


    private void play_sound() {
        //play the button click sound - generally for the user to be sure that he has clicked the button
        if (pref_sound) {
            PlaySound.init_sound_pool_and_play(Spoilers.this, R.raw.button_click, volume, 0, false);
        }
    }


    private void delete_serie(int pos) {

        //Create the Dialog for deleting the serie
        final Dialog dialog = new Dialog(Spoilers.this, R.style.CustomDialog); //create the Dialog with the custom style
        dialog.setContentView(R.layout.dialog_layout); //set dialog custom layout

        //get the needed UI components
        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);

        //add text information in the dialog
        tv_text.setText(getResources().getString(R.string.prompt_delete_serie) + " \"" + array_list_user_series.get(pos) + "\";\n");

        btn_yes.setText(getResources().getString(R.string.dialog_delete)); //set button text,

        btn_no.setText(getResources().getString(R.string.dialog_cancel));

        // Captured for the listener. The position refers to the list as it was when the dialog
        // opened.
        final int position = pos;

        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play_sound();

                String serie = quotes_check(array_list_user_series.get(position));

                sq_lite_adapter = new SQLiteAdapter(Spoilers.this);
                sq_lite_adapter.openToRead();
                // Only the row with exactly this name goes, as only its list entry does.
                query = "DELETE FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " = '" + serie + "'";
                sq_lite_adapter.execute_query(query);

                // Undoes the flag set when the series was added.
                query = "UPDATE " + TABLE_QUESTIONS+" SET " + COLUMN_USE + " = 0 WHERE " + COLUMN_SPOILER + " = '"+serie+"'";
                sq_lite_adapter.execute_query(query);

                sq_lite_adapter.close();

                // Removes by position, not by name, so the database row and the list entry are
                // matched only through the captured position.
                array_list_user_series.remove(position);
                array_adapter_string.notifyDataSetChanged();

                dialog.dismiss(); //hide the dialog

                show_custom_toast(getResources().getString(R.string.sussess_delete),true);
            }
        });

        //negative button listener
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play_sound();
                dialog.dismiss(); //hide the dialog
            }
        });

        dialog.show(); //show the dialog
    }


    private void rename_serie(int pos) {

        //Create the Dialog for renaming the serie
        final Dialog dialog = new Dialog(Spoilers.this, R.style.CustomDialog); //create the Dialog with the custom style
        dialog.setContentView(R.layout.dialog_input_layout); //set dialog custom layout

        //get the needed UI components
        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        final EditText et_input_name = (EditText) dialog.findViewById(R.id.et_input_password);

        et_input_name.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //add text information in the dialog
        tv_text.setText(getResources().getString(R.string.prompt_rename_serie));

        btn_yes.setText(getResources().getString(R.string.btn_ok)); //set button text
        btn_no.setText(getResources().getString(R.string.dialog_cancel)); //set button text

        // Prefilled with the current name so the user edits it rather than retyping it.
        et_input_name.setText(array_list_user_series.get(pos));

        final int position = pos;

        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play_sound();

                // A blank new name leaves everything unchanged and keeps the dialog open.
                if(et_input_name.getText().toString().trim().equals(""))
                {
                    show_custom_toast(getResources().getString(R.string.no_serie_name_no_change),true);
                } else if (!et_input_name.getText().toString().trim().equals(array_list_user_series.get(position))
                        && check_duplicate(array_list_user_series, et_input_name.getText().toString().trim())) {
                    // Another entry has the new name already, so nothing changes, as when adding.
                    show_custom_toast(getResources().getString(R.string.duplicate_serie),true);
                } else {
                    String new_serie_name = quotes_check(et_input_name.getText().toString().trim());
                    String old_serie_name = quotes_check(array_list_user_series.get(position));

                    sq_lite_adapter = new SQLiteAdapter(Spoilers.this);
                    sq_lite_adapter.openToRead();
                    query = "UPDATE " + TABLE_MY_SERIES + " SET " + COLUMN_SERIE + "='" + new_serie_name + "' WHERE " + COLUMN_SERIE + "='" + old_serie_name + "'";

                    sq_lite_adapter.execute_query(query);

                    // Questions for the old name are cleared, and questions for the new name are
                    // then marked as used, so an unchanged name stays marked.
                    query = "UPDATE " + TABLE_QUESTIONS+" SET " + COLUMN_USE + " = 0 WHERE " + COLUMN_SPOILER + " = '"+old_serie_name+"'";
                    sq_lite_adapter.execute_query(query);

                    query = "UPDATE " + TABLE_QUESTIONS+" SET " + COLUMN_USE + " = 1 WHERE " + COLUMN_SPOILER + " = '"+new_serie_name+"'";
                    sq_lite_adapter.execute_query(query);

                    sq_lite_adapter.close();

                    // The list stores the trimmed, unescaped name, matching what add_the_serie
                    // stores.
                    array_list_user_series.set(position, et_input_name.getText().toString().trim());
                    array_adapter_string.notifyDataSetChanged();
                    show_custom_toast(getResources().getString(R.string.edit_success),true);

                    dialog.dismiss(); //hide the dialog
                }
            }
        });

        //negative button listener
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play_sound();

                dialog.dismiss(); //hide the dialog
            }
        });

        dialog.show(); //show the dialog
    }

}
