package com.prirolor.xsubsquiz;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import au.com.bytecode.opencsv.CSVReader;

/**
 * Downloads the question CSV, replaces the questions table with its rows, and then shows a stats
 * dialog. The Context is used for dialogs, toasts, preferences and the database.
 */
public class UpdateDatabase
{
	// Database fields
	public final static String TABLE_QUESTIONS = "questions";
	public final static String COLUMN_DATE = "date";
	public final static String COLUMN_QUESTION = "name";
	public final static String COLUMN_ANSWER_1 = "answer1";
	public final static String COLUMN_ANSWER_2 = "answer2";
	public final static String COLUMN_ANSWER_3 = "answer3";
	public final static String COLUMN_ANSWER_4 = "answer4";
	public final static String COLUMN_CORRECT_ANSWER = "correct";
	public final static String COLUMN_AUTHOR = "author";
	public final static String COLUMN_QUESTION_LEVEL = "level";
	public final static String COLUMN_PIC = "pic";
	public final static String COLUMN_SPOILER = "spoiler";
	public final static String COLUMN_SERIE = "serie";
	public final static String COLUMN_USE = "use";
	//////////////////////////////////////////////////////////////////////
	// user series table fields ---------------------------------------
	public final static String TABLE_MY_SERIES = "series";
	/////////////////////////////////////////////////////////////////////
	private String query;
	private String url;
	private SQLiteAdapter sq_lite_adapter;
	Boolean pref_download_url_questions = false;
	private Context mContext;
	
	
	public UpdateDatabase(Context context)
	{
		this.mContext = context;
	}

	// Scheme and host of the question and version sheets; the system property xsubsquiz.sheet.host
	// points them at another server, such as the stand-in in stubs/.
	static String sheet_host()
	{
		return System.getProperty("xsubsquiz.sheet.host", "https://docs.google.com");
	}
	
	
	
	public void update_database()
	{
		//Check if there is internet connection - then go on ...
			// get Internet status
			ConnectionDetector cd = new ConnectionDetector(mContext);
			// get Connection status
			Boolean isInternetPresent = cd.is_connecting_to_internet();

			if (isInternetPresent)
			{
				//Check the preferences --------------------------------------------------------
				SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// This preference picks both the URL and the parsing mode. When true, every row is
				// kept; when false, rows are filtered by their picture columns. It is read here
				// before the task starts, and doInBackground reads the field.
				pref_download_url_questions = myPrefs.getBoolean("pref_download_url_questions", false);
				if (pref_download_url_questions) url = sheet_host() + "/spreadsheets/d/SPREADSHEET_ID/export?format=csv";
				/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
					else url = sheet_host() + "/spreadsheets/d/SPREADSHEET_ID/export?format=csv";
					
					// Calling execute, to start async task
					new LongOperationUpdate().execute();

			}
			else
			{
				// Without a connection no task is started, and the database is left untouched.
				show_custom_toast(mContext.getResources().getString(R.string.no_internet), true);
			}
	}
	
	
	
	//############################################################################################
	//############################################################################################
    //  Download the questions and at the end insert them into
    //	sqlite database.
    class LongOperationUpdate extends AsyncTask<String, Integer, ArrayList<String>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
    	     // The dialog cannot be cancelled, so it stays up until onPostExecute closes it in
    	     // every branch.
    	     progress_dialog = new Dialog(mContext, R.style.CustomDialog);
    	     progress_dialog.setContentView(R.layout.dialog_progress_update);
    	     progress_dialog.setCancelable(false);
    	     
    	     //create progress bar
 		    TextView tv_text = (TextView)progress_dialog.findViewById(R.id.tv_text);
 		    progress_bar = (ProgressBar) progress_dialog.findViewById(R.id.progress_bar);
 		    tv_text.setText(mContext.getResources().getString(R.string.please_wait));
    	     progress_dialog.show();
        }
        
        ProgressBar progress_bar;
        Dialog progress_dialog;
        
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // values[0] is the 1-based number of the question being inserted.
            progress_bar.setProgress(values[0]);
        }
        
        
        @Override
        protected ArrayList<String> doInBackground(String... params)
        {
    		
			ArrayList<String> result = new ArrayList<String>();
    		
    		String date;
    		String question;
    		String answer_1;
    		String answer_2;
    		String answer_3;
    		String answer_4;
    		String right_answer;
    		String author;
    		String level;
    		String pic;
    		String spoiler;
    		
        	try
        	{
        		URL url_obj = new URL(url);  
                URLConnection url_connection = url_obj.openConnection();  
                InputStream is = new BufferedInputStream(url_connection.getInputStream());
                // The header row is skipped before CSVReader sees the stream, so it is never
                // parsed as a question.
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
		  	    //Skip first line
                br.readLine();
                CSVReader reader = new CSVReader(br);
                String [] nextLine;
                while ((nextLine = reader.readNext()) != null) {
                // nextLine[] is an array of values from the line
                    	if (pref_download_url_questions)
                    	{
                    		date = nextLine[0];
                    		question = nextLine[1];
                    		answer_1 = nextLine[2];
                    		answer_2 = nextLine[3];
                    		answer_3 = nextLine[4];
                    		answer_4 = nextLine[5];
                    		right_answer = nextLine[6];
                    		author = nextLine[7];
                    		level = nextLine[8];
                    		pic = nextLine[9];
                    		// Column 10 is never copied, and column 11 is read. A row with fewer
                    		// than 12 fields throws here, which aborts the whole download and
                    		// reports it as an error.
                    		spoiler = nextLine[11];
                    		
                    		result.add(date);
        					result.add(question);
        					result.add(answer_1);
        					result.add(answer_2);
        					result.add(answer_3);
        					result.add(answer_4);
        					result.add(right_answer);
        					result.add(author);
        					result.add(level);
        					result.add(pic);
        					result.add(spoiler);
                    	}
                    	else
                    	{
		                    //parse ONLY questions without a picture, or with a "pic_" picture whose column 10 is <= 4 ---------------------
		                    if (
		                    		(nextLine[9].equals("")) 
		                    		|| 
		                    		((nextLine[9].startsWith("pic_")) && (Integer.parseInt(nextLine[10]) <=4))
		                    	) 
		                    {
		        				// This branch is reached only when the row passes the filter
		        				// above. A non-numeric column 10 on a "pic_" row throws
		        				// NumberFormatException, and the whole update ends as an error.
		        				date = nextLine[0];
		        				question = nextLine[1];
		        				answer_1 = nextLine[2];
		        				answer_2 = nextLine[3];
		        				answer_3 = nextLine[4];
		        				answer_4 = nextLine[5];
		        				right_answer = nextLine[6];
		        				author = nextLine[7];
		        				level = nextLine[8];
		        				pic = nextLine[9];
		                		spoiler = nextLine[11];
		        				
		        				result.add(date);
		    					result.add(question);
		    					result.add(answer_1);
		    					result.add(answer_2);
		    					result.add(answer_3);
		    					result.add(answer_4);
		    					result.add(right_answer);
		    					result.add(author);
		    					result.add(level);
		    					result.add(pic);
		    					result.add(spoiler);	
		                    }
                    	}
                }
                
                br.close();
                
                //Once everything is done, then insert questions
                if (result.size() > 0)  
                {
					//Open the database for inserting the parsed data
					sq_lite_adapter = new SQLiteAdapter(mContext);
					sq_lite_adapter.openToRead();
					
	                //-----------------------------------------------------------------------
	    			//Delete all records, in order to update
	    			query = "DELETE FROM " + TABLE_QUESTIONS;
	                // The old questions are deleted only once at least one row was parsed, so an
	                // empty download keeps the existing table. If an insert throws after this
	                // point, the table keeps only the rows inserted so far and the result is
	                // reported as an error.
	                sq_lite_adapter.execute_query(query);
	                //------------------------------------------------------------------------
					//Get the user series list
					query = "SELECT * FROM " + TABLE_MY_SERIES;
					ArrayList<String> series_from_arraylist = sq_lite_adapter.populate_array_list_with_user_series(query);
					//Insert the questions by first making quotes_check()
	                int result_size = result.size() / 11;
	                // The maximum is counted in questions, so publishProgress(i + 1) fills the bar
	                // exactly on the last insert.
	                progress_bar.setMax(result_size);
	                
	                for (int i = 0; i < result_size; i++)
	                {
	                	//Use this lines to determine the percentage of update
	                	publishProgress(i + 1);
	                	
	                	//A question with a serie is used only if it is one of the user series
	                	Integer use_question = 1;
	        			// Entry 10 holds CSV column 11, which is stored as the spoiler and also
	        			// compared with the user series. An empty value, or an empty series list,
	        			// leaves use at 1. With series "a" and "b", a value of "a" keeps use at 1
	        			// and a value of "c" sets it to 0.
	        			if (!result.get(i * 11 + 10).equals("") && series_from_arraylist.size() > 0)
	        			{
	        				use_question = 0;
		        			for (int w = 0; w < series_from_arraylist.size(); w++) 
		        			{
		        				if (series_from_arraylist.get(w).equalsIgnoreCase(result.get(i * 11 + 10)))
		        				{
		        					use_question = 1;
		        				} 
		        			}
	        			}
	            		//-----------------------------------------------------------------
		                    query = "INSERT INTO "
		                        	+ TABLE_QUESTIONS 
		                        	+ "(" + COLUMN_DATE + " ," +  COLUMN_QUESTION + " ," 
		                        	+ COLUMN_ANSWER_1 + " ," + COLUMN_ANSWER_2 + " ," + COLUMN_ANSWER_3 + 
		                        	" ," + COLUMN_ANSWER_4 + " ," + COLUMN_CORRECT_ANSWER +
		                        	" ," + COLUMN_AUTHOR + " ," + COLUMN_QUESTION_LEVEL + " ," + COLUMN_PIC +
		                        	" ," + COLUMN_SPOILER + " ," + COLUMN_USE +") VALUES" 
		                        	+ " ('" + quotes_check(result.get(i * 11))  + "' ,'" + 
		                        	quotes_check(result.get(i * 11 + 1)) + "' ,'" 
		                        	+ quotes_check(result.get(i * 11 + 2))  + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 3))  + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 4))  + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 5))  + "' ,'" 
		                        	+ quotes_check(result.get(i * 11 + 6)) + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 7)) + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 8)) + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 9)) + "' ,'"
		                        	+ quotes_check(result.get(i * 11 + 10)) + "' ,'"
		                        	+ use_question + "')"; 
		                //Now execute the querry to insert the parsed questions
		                sq_lite_adapter.execute_query(query);
	                }
                	//close the database
        			sq_lite_adapter.close();
                }
        	}       	
    		catch (Exception e)
			{
    			//If error occured, then send the error first, as onPostExecute reads entry 0
    			result.add(0, "Exception Caught");
    			if (sq_lite_adapter != null) sq_lite_adapter.close();
			}
        	
			// A single empty entry tells onPostExecute that the download worked but no row was
			// kept. It also ensures result.get(0) always exists there.
			if(result.size() == 0) 
			{
				//It was a valid download, but list was empty
				result.add("");
			}

			return result;
        }
        
        @Override
        protected void onCancelled()
        {
        }
        
        
        protected void close_the_progress_dialog() 
        {  		
          	// The null and isShowing checks make repeated calls harmless; the field is cleared
          	// after dismissing.
          	if (this.progress_dialog != null && this.progress_dialog.isShowing()) 
      	    {
      	    	progress_dialog.dismiss();
      	    	progress_dialog = null;
      	    }
        }      
        
        
        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
        	//Check after we parsed the questions, if the parsing procedure succeeded or not
        	if (result.get(0).equalsIgnoreCase("Exception Caught"))
        	{
        		//Close, to avoid leaking !
            	close_the_progress_dialog();
            	show_custom_toast(mContext.getResources().getString(R.string.error_page), true);
        	}
        	else if (result.get(0).equals("") && result.size() == 1)
        	{
        		//Close, to avoid leaking !
            	close_the_progress_dialog();
            	show_custom_toast(mContext.getResources().getString(R.string.no_result_found), true);			
        	}
        	else
        	{
        		//Close, to avoid leaking !
            	close_the_progress_dialog();
            	
            	// The count is the number of downloaded questions, including those stored with use
            	// = 0. For example, 22 entries give 2.
            	if (pref_download_url_questions) show_update_new_stats(result.size() / 11);
            	else show_update_new_stats(result.size() / 11);
        	}
        	
			
        }
    }
    
	
    //############################################################################################
	//############################################################################################ 
	//Show the results in a dialog
	private void show_update_new_stats(int number_of_questions)
	{
		// The previous count defaults to 0, so the first update reports every question as added.
		// If the count was 40 before and is 35 now, the dialog says 5 were removed.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit_preference = preference.edit();
		// Get the previous db_number_of_questions and write a proper update message
		int db_number_of_questions = preference.getInt("db_number_of_questions", 0);
		//Put the new value in the preference
		edit_preference.putInt("db_number_of_questions", number_of_questions);
		// The new count is committed before the dialog is built, so the next update compares
		// against this run.
		edit_preference.commit();
		//Build a custom Dialog message !
		if ((number_of_questions - db_number_of_questions) >= 0) 
		{
			custom_dialog_info(mContext.getResources().getString(R.string.database_updated_successfully) 
					           + ".\n\n" 
					           + mContext.getResources().getString(R.string.number_of_questions)
					           + " " 
					           + number_of_questions
					           + " (" + mContext.getResources().getString(R.string.added) + " " + (number_of_questions - db_number_of_questions) 
					           + " " + mContext.getResources().getString(R.string.new_questions) + ").\n\n");
		}
		else
		{
			custom_dialog_info(mContext.getResources().getString(R.string.database_updated_successfully) 
			           + ".\n\n" 
			           + mContext.getResources().getString(R.string.number_of_questions)
			           + " " 
			           + number_of_questions
			           + " (" + mContext.getResources().getString(R.string.removed) + " " + (db_number_of_questions - number_of_questions) 
			           + " " + mContext.getResources().getString(R.string.questions) + ").\n\n");			
		}
	}

	
	
    //############################################################################################
	//############################################################################################ 
	//Show CustomToast message duration - short or long
	private void show_custom_toast( String toast_text, Boolean short_duration)
	{
        //define inflater for custom toast
        LayoutInflater toast_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = toast_inflater.inflate(R.layout.toast_layout, null);
        TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
        tv_text.setText(toast_text);
        Toast toast = new Toast(mContext);
		if (short_duration)
		{
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		else
		{
	        toast.setDuration(Toast.LENGTH_LONG);
		}
        toast.setView(layout);
        toast.show();
	}
	
	
    //############################################################################################
	//############################################################################################    
    //Create a dialog window and show info
    private void custom_dialog_info(String info)
    {
        final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_info_layout);
        final TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        final Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
                
        tv_text.setText(info);
        
        btn_exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	dialog.dismiss();
            }
        });
        dialog.show();
    }
	
    //############################################################################################
	//############################################################################################
    //Check for quotes in strings and replace "'" with "''" , useful while inserting questions in database
    private String quotes_check(String check_this)
    {
    	// Doubling single quotes keeps each value inside its '...' SQL literal. For example,
    	// O'Neil becomes O''Neil.
    	return check_this.replace("'", "''");
    }


}
