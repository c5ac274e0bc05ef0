// Stand-in for the zxing barcode scanner's CaptureActivity (no camera or zxing library here).
// The person types the QR code's text; OK returns it as "SCAN_RESULT", Cancel or back returns RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText codeEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		codeEdit = new EditText(this);
		codeEdit.setHint("QR code text");
		codeEdit.setSingleLine(true);
		layout.addView(codeEdit);

		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent("com.zxing.SCAN");
				result.putExtra("SCAN_RESULT", codeEdit.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(okButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancelButton);

		setContentView(layout);
	}
}
