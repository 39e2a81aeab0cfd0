/*
 * Application subclass that starts ACRA crash reporting when the process starts; the annotation
 * configures a toast on crash and a mail destination for reports.
 */
package com.prirolor.xsubsquiz;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
*
* This class takes care of error reporting
*
*/

@ReportsCrashes(formKey = "",
				mailTo = "crash.reports@mail.example",
				mode = ReportingInteractionMode.TOAST,
				resToastText = R.string.crash_toast_text)
		
		
public class ACRAreport extends Application { 
	
    @Override
    public void onCreate() {
    	
        super.onCreate();
        
        ACRA.init(this);
        
    }
}
