/*
 * Lets the user type a page of fax text and returns it to the calling activity. onCreate shows the
 * layout with the keyboard open and prepares the text field's drawing cache. Choosing the add-page
 * menu item renders that field to PNG bytes and puts both the plain text and the image into the
 * result intent before finishing. The home button acts like a normal back press instead.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.voicepass.R;

import java.io.ByteArrayOutputStream;

public class FaxTextActivity extends SherlockFragmentActivity {
	private EditText faxTextField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fax_text);
		
		setupActionBar();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		faxTextField = (EditText)findViewById(R.id.fax_text_content);
		// Enables the drawing cache so that getDrawingCache, called when the page is added,
		// returns a bitmap of the field's current contents.
		faxTextField.setDrawingCacheEnabled(true);
		faxTextField.destroyDrawingCache();
		faxTextField.buildDrawingCache();
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
		actionBar.setTitle(R.string.new_page);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.fax_text_options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.fax_menu_add_text_page:
			Intent result = new Intent();

			// Hide the cursor so it does not appear in the drawn image
			faxTextField.setCursorVisible(false);
			
			// The caller reads the page back from the "FAX_TEXT" and "byteArray" extras, so these
			// key names must match on both sides.
			result.putExtra("FAX_TEXT", faxTextField.getText().toString());
			
			Bitmap bmp = faxTextField.getDrawingCache();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    // PNG is lossless, so the quality value of 50 is ignored by the compressor.
			    bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
			    
			    byte[] byteArray = stream.toByteArray();
			    result.putExtra("byteArray", byteArray);
			         
			
			setResult(RESULT_OK, result);
			finish();
			
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks both handled cases as consumed; other items fall through to the
		// superclass.
		return true;
	}
}
