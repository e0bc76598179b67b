/*
 * Starts a new conversation by hosting the contact search fragment and reacting to its choices
 * through the listener interface it implements. A chosen contact number or message group opens
 * UniversalMessagingActivity with matching extras, then this activity finishes, so Back from the
 * conversation skips this screen.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.ui.contacts.SearchContactsActivity;
import com.voicepass.R;

public class NewConversationActivity extends SherlockFragmentActivity 
implements SearchContactsActivity.SearchContactsFragment.SearchContactsListener {
  
  private SearchContactsActivity.SearchContactsFragment searchFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_conversation);
    // Keeps the keyboard hidden when the screen opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    searchFragment = new SearchContactsActivity.SearchContactsFragment();
    // The fragment is added in a new transaction on every onCreate.
    getSupportFragmentManager().beginTransaction()
      .add(R.id.new_conversation_search_fragment_container, searchFragment).commit();

    setupActionBar();
  }
  
  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    // The title is wrapped in an HTML font tag to render it in white.
    actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.info_new_message) + "</font>"));
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.bg_color_actionbar))));
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up behaves exactly like Back.
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onContactChosen(int cmGroup, String phoneNumber) {
    // A null or empty number is ignored and the screen stays open.
    if(!TextUtils.isEmpty(phoneNumber)){
      Intent intent = new Intent(this, UniversalMessagingActivity.class);
      
      intent.putExtra("ContactPhoneNumber", phoneNumber);
      // The group value is passed on unchanged alongside the number.
      intent.putExtra("ContactCMGroup", cmGroup);
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onNumberChosen(String messageGroupId) {
    if(!TextUtils.isEmpty(messageGroupId)){
      Intent intent = new Intent(this, UniversalMessagingActivity.class);
      
      // Only the group id is sent here, with no phone number.
      intent.putExtra("MessageGroupId", messageGroupId);
      startActivity(intent);
      finish();
    }
  }
}
