package com.prirolor.xsubsquiz;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

@TargetApi(9)
public class DownloadFile {
	
	// context
	private Context _context;
	
	// constructor
	public DownloadFile(Context context) {
		
		// context
		_context = context;
		
	}
	
	// downloads file from server
	public void downloadfile(String fileurl, String title) {
		
        try {
            
        	File sdcard = Environment.getExternalStorageDirectory();
			
			if (sdcard.canWrite()) {
				
				File direct = new File("/");
				
				DownloadManager downloadManager;
				downloadManager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(fileurl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setDescription(_context.getString(R.string.app_name))
				.setTitle(title)
				.setDestinationInExternalPublicDir(direct.toString(), title);
				// get download service and enqueue file
				final long download_id = downloadManager.enqueue(request);
				// filter for the download complete broadcast
				final IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				// broadcast receiver
				BroadcastReceiver receiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {

						// only this download prompts, and only once, as the receiver is then unregistered
						if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == download_id) {
							_context.unregisterReceiver(this);
							// prompt user to install new version
							dialog_install_new_version(title);
						}

					}
				};
				// register the receiver
				_context.registerReceiver(receiver, intentFilter);
				
			} else {

				// show toast
				show_custom_toast(_context.getString(R.string.sd_state_failed), false);

			}

		} catch (Exception e) {

			// show toast
			show_custom_toast(_context.getString(R.string.sd_state_failed), false);

		}
		
    }
	
	// method to show custom toasts
	private void show_custom_toast(String text, Boolean duration) {
		
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, null);

		TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
		tv_text.setText(text);

		Toast toast = new Toast(_context);
		if (duration) {
	        toast.setDuration(Toast.LENGTH_SHORT);
		} else {
	        toast.setDuration(Toast.LENGTH_LONG);
		}
        toast.setView(layout);
        toast.show();
				
	}
	
	// dialog for installing new version
	private void dialog_install_new_version(String file_name) {
		
		// create new dialog
		final Dialog dialog = new Dialog(_context, R.style.CustomDialog);
		// set dialog content view
		dialog.setContentView(R.layout.dialog_layout);
		// initialize UI elements
		TextView tv_text = (TextView)dialog.findViewById(R.id.tv_text);
		Button btn_yes = (Button)dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button)dialog.findViewById(R.id.btn_no);
		// set texts
		tv_text.setText(_context.getString(R.string.prompt_install_new_version));
		btn_yes.setText(_context.getString(R.string.btn_install));
		btn_no.setText(_context.getString(R.string.dialog_cancel));
		// set on click listener
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// install new version apk from downloaded file
				Intent intent_install = new Intent(Intent.ACTION_VIEW);
				intent_install.setDataAndType(Uri.fromFile(new File(
						Environment.getExternalStorageDirectory() + "/" + file_name)), "application/vnd.android.package-archive");
				intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.startActivity(intent_install);
				
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// dismiss the dialog
				dialog.dismiss();
				
			}
		});
		dialog.show();
				
	}

}
