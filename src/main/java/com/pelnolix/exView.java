/*
 * Activity that shows text passed in the "text" extra in a scrollable view, with a close button
 * when the boolean "button" extra is true.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class exView extends Activity {

	private TextView tvManual = null;
	public static long start = 0, end = 0;
	private ImageButton buttonExit = null;
	private String strAdditional = null;
	protected int idImage = 100;
	protected int idText = 1000;
	
	@SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// This must come before setContentView, because Android rejects window feature requests
    	// after content has been added.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    	setContentView(R.layout.ask);

    	Bundle bundle = getIntent().getExtras();
	    // With no extras at all, the text becomes empty and the view is shown blank; extras
	    // without "text" leave it null, which hides the view.
	    if (null != bundle)
	    {
	    	if (bundle.containsKey("text"))
	    		strAdditional = bundle.getString("text");
	    	
		   	if (bundle.containsKey("button") && bundle.getBoolean("button"))
	    	{
		   		buttonExit = (ImageButton)findViewById(R.id.buttonExit);
		   		buttonExit.setVisibility(View.VISIBLE);
		   		buttonExit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		   	}
	    }
	    else
	    	strAdditional = "";
	    
	    //показать инструкцию
		tvManual = (TextView)findViewById(R.id.manual);
		if (null != strAdditional)
		{
			tvManual.setVisibility(View.VISIBLE);
			tvManual.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			tvManual.setText(strAdditional);
		}
		else
			tvManual.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
    	// Requests a garbage collection just before the activity finishes.
    	System.gc();
    	super.finish();
    }
}
