// Stand-in for the iFlytek speech dialog: no recognition here; the user types the words in an EditText and the button hands them back as the result.
package com.iflytek.ui;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(context);
		Button done = new Button(context);
		done.setText("OK");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecognizerResult result = new RecognizerResult();
				result.text = input.getText().toString();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(result);
				listener.onResults(results, true);
				listener.onEnd(null);
				dismiss();
			}
		});
		layout.addView(input);
		layout.addView(done);
		setContentView(layout);
	}

	/**
	 * This stub ignores the engine, parameters and grammar, whereas the iFlytek dialog uses them
	 * to set up recognition.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}
}
