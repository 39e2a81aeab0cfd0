/*
 * Wraps an SQLite database of quiz questions and the user's series. openToRead builds the inner
 * helper and opens a writable handle; the populate methods then run raw queries and flatten the
 * rows into string lists; close releases the helper, the cursor field and the database. The inner
 * helper creates or upgrades the two tables, and its constructor also writes the outer
 * sqLiteDatabase field. If a populate method runs before openToRead, it returns an empty list and
 * shows the error toast.
 */
package com.prirolor.xsubsquiz;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SQLiteAdapter {

    /**
     * Column names shared by the CREATE and ALTER statements and the cursor reads below, so
     * renaming one changes the schema every part of this class expects; the question text lives in
     * a column called "name".
     */
    public static final String TABLE_QUESTIONS = "questions";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_QUESTION = "name";
    public static final String COLUMN_ANSWER_1 = "answer1";
    public static final String COLUMN_ANSWER_2 = "answer2";
    public static final String COLUMN_ANSWER_3 = "answer3";
    public static final String COLUMN_ANSWER_4 = "answer4";

    public static final String COLUMN_CORRECT_ANSWER = "correct";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_QUESTION_LEVEL = "level";
    public static final String COLUMN_PIC = "pic";
    public static final String COLUMN_SPOILER = "spoiler";
    public static final String COLUMN_USE = "use";

    public static final String KEY_CONTENT = "Content";

    public static final String DATABASE_NAME = "xsubsquiz.db";

    /**
     * When a file on the device has a lower version, SQLiteOpenHelper calls onUpgrade; the
     * onUpgrade below only migrates from version 1.
     */
    public static final int DATABASE_VERSION = 2;

    // User's series table
    public static final String TABLE_MY_SERIES = "series";
    public static final String COLUMN_SERIE = "serie";

    private Context mcontext = null;
    Cursor cursor = null;
    private SQLiteDatabase sqLiteDatabase;
    private SQLiteHelper sqLiteHelper;

    public SQLiteAdapter(Context c) {
        mcontext = c;
    }

    /**
     * Despite its name, this opens a writable database. Building the helper first runs its
     * constructor, which opens and closes the file, and getWritableDatabase may then run onCreate
     * or onUpgrade. It returns this so calls can chain, as in new SQLiteAdapter(c).openToRead().
     */
    public SQLiteAdapter openToRead() throws SQLException {
        sqLiteHelper = new SQLiteHelper(mcontext, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * Each handle is checked for null, so close can be called before openToRead without throwing.
     */
    public void close() {
        if (sqLiteHelper != null) {
            sqLiteHelper.close();
        }

        if (cursor != null) {
            cursor.close();
        }

        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    public void getWritableDatabase() {
    }

    /**
     * Meant for statements that return no rows; it does nothing if openToRead has not been called.
     * An SQLException from bad SQL is not caught here.
     */
    public void execute_query(String query) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL(query);
        }
    }

    /**
     * Each row adds ten strings in a fixed order: date, question, four answers, correct answer,
     * author, level and pic. Row i therefore sits at indices 10*i to 10*i+9, and two rows give a
     * list of 20. The query must select all ten of these columns by name.
     */
    public ArrayList<String> populate_array_list(String query) {
        ArrayList<String> array_list_result = new ArrayList<>();
        Cursor cursor = null;

        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.rawQuery(query, null);
        }

        // A null cursor here means no database handle was open. An empty result still gives a
        // cursor, so it returns an empty list without a toast.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String date = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_DATE));
                    String question = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_QUESTION));
                    String answer_1 = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_ANSWER_1));
                    String answer_2 = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_ANSWER_2));
                    String answer_3 = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_ANSWER_3));
                    String answer_4 = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_ANSWER_4));
                    String correct_answer = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_CORRECT_ANSWER));
                    String author = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_AUTHOR));
                    String level = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_QUESTION_LEVEL));
                    String pic = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_PIC));

                    array_list_result.add(date);
                    array_list_result.add(question);
                    array_list_result.add(answer_1);
                    array_list_result.add(answer_2);
                    array_list_result.add(answer_3);
                    array_list_result.add(answer_4);
                    array_list_result.add(correct_answer);
                    array_list_result.add(author);
                    array_list_result.add(level);
                    array_list_result.add(pic);

                } while (cursor.moveToNext());
            }
            // This closes the local cursor, which shadows the field of the same name.
            cursor.close();
        } else {
            show_custom_toast(mcontext.getResources().getString(R.string.error_no_db_found), true);
        }
        return array_list_result;
    }

    /**
     * The list holds one string per row from the serie column, in the order of the cursor, so the
     * query must select that column.
     */
    public ArrayList<String> populate_array_list_with_user_series(String query) {
        ArrayList<String> array_list_result = new ArrayList<>();
        Cursor cursor = null;

        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.rawQuery(query, null);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String serie = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_SERIE));
                    array_list_result.add(serie);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            show_custom_toast(mcontext.getResources().getString(R.string.error_no_db_found), true);
        }
        return array_list_result;
    }

    /**
     * Rows whose spoiler is null or empty are skipped, so the list can be shorter than the row
     * count. For example, three rows holding "a", null and "" yield just ["a"].
     */
    public ArrayList<String> populate_array_list_with_database_spoilers(String query) {
        ArrayList<String> array_list_result = new ArrayList<>();
        Cursor cursor = null;

        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.rawQuery(query, null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String spoiler = cursor.getString(cursor.getColumnIndex(SQLiteAdapter.COLUMN_SPOILER));
                    if (spoiler != null && !spoiler.equals(""))
                        array_list_result.add(spoiler);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            show_custom_toast(mcontext.getResources().getString(R.string.error_no_db_found), true);
        }
        return array_list_result;
    }

    /**
     * The custom toast layout is inflated and its text set. Passing true gives a short toast and
     * false a long one.
     */
    private void show_custom_toast(String text, Boolean duration) {
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        // Set the Text to show in TextView
        TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
        tv_text.setText(text);

        // The toast is built with its constructor and setView rather than makeText so that the
        // custom layout is shown.
        Toast toast = new Toast(mcontext);

        if (duration) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        toast.setView(layout);  // Set the layout
        toast.show();
    }

    /**
     * The class is non-static so it can reach the outer sqLiteDatabase field and
     * show_custom_toast.
     */
    public class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

            // Opens the file with CREATE_IF_NECESSARY, creating it if absent, then closes it again. The
            // finally block runs even on the early return after a failed open.
            try {
                // getDatabasePath resolves the name inside the app's private database directory,
                // which is the same file the super constructor refers to.
                String myPath = context.getDatabasePath(name).toString();
                sqLiteDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

            } catch (SQLiteException e) {
                return;
            } finally {
                // close sqLiteDatabase after open it.
                if (sqLiteDatabase != null)
                    sqLiteDatabase.close();
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys = ON;");
            // The id column is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves
            // it out. The spoiler and use columns match the ones onUpgrade adds.
            String create_table_1 = "CREATE TABLE " + TABLE_QUESTIONS + " ( " +
                    "id INTEGER PRIMARY KEY, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_QUESTION + " TEXT, " +
                    COLUMN_ANSWER_1 + " TEXT, " +
                    COLUMN_ANSWER_2 + " TEXT, " +
                    COLUMN_ANSWER_3 + " TEXT, " +
                    COLUMN_ANSWER_4 + " TEXT, " +
                    COLUMN_CORRECT_ANSWER + " TEXT, " +
                    COLUMN_AUTHOR + " TEXT, " +
                    COLUMN_QUESTION_LEVEL + " TEXT, " +
                    COLUMN_PIC + " TEXT, " +
                    COLUMN_SPOILER + " TEXT, " +
                    COLUMN_USE + " INTEGER)";

            String create_table_2 = "CREATE TABLE " + TABLE_MY_SERIES + " ( " +
                    "id INTEGER PRIMARY KEY, " +
                    COLUMN_SERIE + " TEXT)";

            //Finally create question and series tables
            try {
                // If the first CREATE throws, the second is skipped and the failure is only
                // reported by the toast. onCreate then returns normally.
                db.execSQL(create_table_1);
                db.execSQL(create_table_2);
            } catch (Exception e) {
                show_custom_toast(mcontext.getResources().getString(R.string.error_creating_database), true);
            }
        }

        /**
         * An old version of 1 is migrated in place, which keeps existing question rows. Any other
         * old version is handed to onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Handle version upgrades and add more columns.
            if (oldVersion == 1) {
                //Add new columns in TABLE_QUESTIONS: spoiler and use.
                String add_new_column_1 = "ALTER TABLE " + TABLE_QUESTIONS + " ADD COLUMN " + COLUMN_SPOILER + " TEXT";
                // The column is added as INTEGER to match its type in onCreate, so upgraded and
                // fresh files share one schema.
                String add_new_column_2 = "ALTER TABLE " + TABLE_QUESTIONS + " ADD COLUMN " + COLUMN_USE + " INTEGER";
                //Create new table: series, the user's series.
                String create_table_3 = "CREATE TABLE " + TABLE_MY_SERIES + " ( " +
                        "id INTEGER PRIMARY KEY, " +
                        COLUMN_SERIE + " TEXT)";
                // The two ALTER statements run before the series table is created. If one throws,
                // the exception leaves onUpgrade uncaught.
                db.execSQL(add_new_column_1);
                db.execSQL(add_new_column_2);
                db.execSQL(create_table_3);
            } else {
                onCreate(db);
            }
        }
    }

}
