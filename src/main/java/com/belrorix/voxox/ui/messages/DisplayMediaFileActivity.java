package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.http.DownloadMediaTask;
import com.voicepass.R;

import java.io.File;

/**
 * Shows the image or video attached to one message, downloading it first when it is not yet on
 * disk. The download goes through the system DownloadManager when a downloads UI exists, otherwise
 * through DownloadMediaTask.
 */
public class DisplayMediaFileActivity extends SherlockActivity {
	/**
	 * Set only from the attachment's thumbnail path. A null value means the media is not on disk,
	 * which is what starts the download branch.
	 */
	String mediaPath;
	private ProgressDialog progressDialog;
	
	private DownloadMediaTask downloadTask;
	
	/**
	 * Stays NONE until displayMessage runs, so refreshMedia shows nothing when no extras were
	 * passed.
	 */
	private RichMessageType mediaType = RichMessageType.NONE;
	
	private BroadcastReceiver downloadReceiver;
	
	/**
	 * Download id returned by enqueue. It is only set on the DownloadManager path.
	 */
	long downloadId;
	DownloadManager downloadManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the contents of the layout
		setContentView(R.layout.activity_display_media_file);
		String title = null;
		
		// Extract the parameters passed to this activity
		Bundle extras = getIntent().getExtras();
		// Without extras no message is loaded, and the title falls back to the not-available
		// string.
		if (extras != null) {
			// Extract the local timestamp of the message
			long messageTimeStamp = extras.getLong("VoxoxMediaLocalTimeStamp");
			
			// Get the corresponding message from the message manager
			Message2 msg = MessagesManager.INSTANCE.getMessage(messageTimeStamp);

			// Extract the media to be displayed and verify that external storage is available
			displayMessage(msg);
			
			title = extras.getString("VoxoxMediaContactDisplayTitle");			
		}
		
		final ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(title == null ? getString(R.string.info_msg_na) : title);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}
	
	/**
	 * Expects a non-null message with a non-null attachment, because both are dereferenced
	 * directly. It either binds the local file or starts a download, and shows the storage warning
	 * if storage is unusable.
	 */
	private void displayMessage(Message2 message) {
		// Extract the rich message data, specifically the message type
		RichMessageData messageData = message.getAttachment();
		mediaType = messageData.getType();
		
		// Extract the media file path whether or not it was actually downloaded
		File thumbnailFile = messageData.getThumbnailPath();
		if (thumbnailFile != null) {			
			mediaPath = thumbnailFile.getAbsolutePath();
		}
		
		// If media file exists and the external storage is available
		if (mediaPath != null && mediaPath.length() > 2) {
			
			// Check if external storage is available
			if (MediaStorageUtils.isExternalStorageAvailable()) {
				// The image view has zero size until it is laid out, so decoding waits for the
				// layout listener instead of running here.
				ImageView imageView = (ImageView) findViewById(R.id.display_media_image_view);
	            
				// Add the view layout listener
	            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
	            		new ImageLayoutListener(this, imageView));
			} else {
				// Show a warning that external storage is needed
				showNoStorageMessage();
			}
			
		// If media is not present	
		} else {
			// If external storage can be mounted
			if (MediaStorageUtils.isExternalStorageWritable()) {
				// Extract media URL
				String mediaUrl = messageData.getFileUrl();
				// Extract media name
				String mediaName = MediaStorageUtils.extractHash(mediaUrl);
				// If media url and media name are available
				if (mediaUrl != null && mediaName != null) {
					// If URL doesn't begin with Https
					if (!mediaUrl.startsWith("https")) {
						// Force https
						mediaUrl = mediaUrl.replace("http", "https");
					}
					
					// register the download receiver
					registerDownloadReceiver(message.getTimestamp());
					
					// start the download task
					startDownload(mediaUrl, mediaName);
				}
			// External storage can not be written to
			} else {
				// Writable storage is needed because the download is saved to a public media
				// directory.
				showNoStorageMessage();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {				
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregistering must use the same branch as registerDownloadReceiver. Both depend on
		// hasDownloadsUi giving the same answer for the life of the activity.
		if (downloadReceiver != null) {
			// Receiver registered with the system for the download manager
			if (MediaStorageUtils.hasDownloadsUi(this)) {
				unregisterReceiver(downloadReceiver);
			// Receiver registered as a local broadcast
			} else {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
			}
		}
	}

	@Override
	protected void onPause() {		
		super.onPause();
	}
				
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume so the media is bound again. For images this does nothing until the
		// view has a width.
		refreshMedia();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   // Re-inflating the layout creates new views, so the media has to be bound to them again.
	   // Without the refresh the screen would come back empty.
	   super.onConfigurationChanged(newConfig);
	   
	   // Load the layout for the new orientation
	   setContentView(R.layout.activity_display_media_file);
	   // The new image view has zero size until it is laid out, so wait for the layout listener
	   if (RichMessageType.IMAGE == mediaType && mediaPath != null) {
		   ImageView imageView = (ImageView) findViewById(R.id.display_media_image_view);
		   imageView.getViewTreeObserver().addOnGlobalLayoutListener(
				   new ImageLayoutListener(this, imageView));
	   }
	   // Refresh the media
	   refreshMedia();
	}
	
	/**
	 * Needs at least 5 characters in the path, while displayMessage accepts more than 2. A 3 or 4
	 * character path therefore skips the download but is never displayed.
	 */
	final void refreshMedia() {
		// Display the image or video
		if (mediaPath != null && mediaPath.length() >= 5) {
			ImageView imageDisplay = (ImageView) findViewById(R.id.display_media_image_view);
			
			// Check whether it's an image
			if (RichMessageType.IMAGE == mediaType) {
				int imageHeight = imageDisplay.getHeight();
				int imageWidth = imageDisplay.getWidth();
								
				// Don't process the image if it is not correctly laid out
				if (imageWidth != 0) {
					imageDisplay.setImageBitmap(BitmapUtils2.decodeSampledBitmap(mediaPath,
							imageWidth, imageHeight));		
				}
				
			// Check whether it is a video
			} else if (RichMessageType.VIDEO == mediaType) {
				// The video replaces the image view in the same area. Playback starts as soon as
				// it is bound, on every resume or rotation.
				imageDisplay.setVisibility(View.GONE);				
				VideoView videoDisplay = (VideoView) findViewById(R.id.display_media_video_view);
				videoDisplay.setVisibility(View.VISIBLE);
				videoDisplay.setVideoPath(mediaPath);
				videoDisplay.setMediaController(new MediaController(this));
				videoDisplay.requestFocus();
				videoDisplay.start();
			}	
		}
	}
	
	/**
	 * Hides both media views and shows the storage warning in their place.
	 */
	private void showNoStorageMessage() {
		ImageView imageDisplay = (ImageView) findViewById(R.id.display_media_image_view);
		VideoView videoDisplay = (VideoView) findViewById(R.id.display_media_video_view);
		TextView noStorageMessage = (TextView) findViewById(R.id.display_media_no_external_storage_available);				
		
		imageDisplay.setVisibility(View.GONE);				
		videoDisplay.setVisibility(View.GONE);
		noStorageMessage.setVisibility(View.VISIBLE);
	}
	
	/** 
     * Function: showProgressDialog
     *
     * Description: Show a progress spinner to let the user know that a
     * download has been started.
     */
    @TargetApi(11)
	private void showProgressDialog() {
        // Each call creates a new dialog. Only the last one created can be dismissed through this
        // field.
        progressDialog = new ProgressDialog(this);
        // setIconAttribute needs API 11, which is why it is guarded and marked with TargetApi(11).
        if (DeviceInfo.isHoneycombOrLater()) {
        	progressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        progressDialog.setTitle(R.string.info_dialog_title);
        progressDialog.setMessage(getString(R.string.info_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show(); 
    }

    /**
     * Does nothing when no dialog was ever shown, as on the DownloadMediaTask path.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
			// Item id 0 is treated the same as the home/up button.
			case 0 :				
				finish();
				result = true;
				break;
		}
		
		return result;
	}
	
	/** 
	 * Opens the system downloads screen if it is available
	 */
	@TargetApi(9)
	public void showDownload(View v) {
		if (MediaStorageUtils.hasDownloadsUi(this)) {
			Intent intent = new Intent();
			intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(intent);
		}
	}
	
	@TargetApi(9)
	private void registerDownloadReceiver(long messageId) {
		// The message timestamp is passed as the id the receiver works with.
		downloadReceiver = new DownloadCompleteReceiver(this, messageId);
		
		// Download manager completion broadcast
		if (MediaStorageUtils.hasDownloadsUi(this)) {
			// DownloadManager announces finished downloads with ACTION_DOWNLOAD_COMPLETE. The
			// receiver is registered before enqueue so that completion cannot be missed.
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Otherwise local broadcast from the download task
		} else {
			// This action name must match the one broadcast on the DownloadMediaTask path.
			LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
					new IntentFilter("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE"));
		}		
	}
	
	@TargetApi(9)
	private void startDownload (String url, String mediaName) {
		// Download manager available
		if (MediaStorageUtils.hasDownloadsUi(this)) {
			// Extract the application name and the local file path
			String applicationName = getString(R.string.application_name);
			String downloadUrl = url;
			
			// Check if we have standard web support or not
			if (!DeviceInfo.supportsHttps()) {
				// Force http
				downloadUrl = downloadUrl.replace("https", "http");
			}
			
			// Set up the download area
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			// Allows Wi-Fi and mobile data but not roaming. The file goes to the public directory
			// for the media type, e.g. <type dir>/<relative media path>/<mediaName>.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
		        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
		            				| DownloadManager.Request.NETWORK_MOBILE)
		        .setAllowedOverRoaming(false)       
		        .setTitle(getString(R.string.info_download_title, applicationName))
		        .setDescription(getString(R.string.info_download_description, applicationName))
		        .setDestinationInExternalPublicDir(
		        		MediaStorageUtils.getStandardDirName(mediaType),
		        		MediaStorageUtils.getRelativeMediaPath(mediaType)
		        		+ File.separator + mediaName);

			// initiate the download		
		    downloadId = downloadManager.enqueue(request);
		    
		    // show a progress dialog to let the user know about the process
			showProgressDialog();
			
		// Otherwise use the media download task
		} else {
			// Extract the local file path
			File downloadDir = MediaStorageUtils.getPublicMediaDir(mediaType);
			
			// Only the DownloadManager path shows the progress dialog. This path goes straight to
			// the task and the URL keeps its https scheme.
			downloadTask = new DownloadMediaTask(this, downloadDir.getAbsolutePath()
					+ File.separator + mediaName);
			downloadTask.execute(url);
		}
	}
}
