/*
 * Builds a fax from page images and hands it back to the calling screen. Pages arrive through
 * onActivityResult as a camera capture, a gallery pick or typed text; photos are binarized with a
 * local threshold, every page is saved as a JPEG, and a thumbnail is inserted into a strip ahead
 * of the add tile while its file is appended to faxFiles, so strip order and list order match.
 * Preview and send both render faxFiles into a Letter portrait PDF through buildFaxPdf, and send
 * returns that path with the selected fax number as result extras. readIntentExtras must run
 * before initViews, because loading contacts reads the filter it creates.
 */
package com.belrorix.voxox.ui.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.pdfjet.Image;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.ui.adapters.FaxNumberAdapter;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own buttons, on page thumbnails and on remove badges, plus list clicks and
 * the adapter's number-selection callback.
 */
public class SendFaxActivity extends SherlockActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FaxNumberAdapter.FaxNumberSelectListener {

    private static final String TAG = SendFaxActivity.class.getSimpleName();
    private LinearLayout imageHolder;
    private LayoutInflater inflater;
    /**
     * Read when the camera request (100) returns OK; if it is null at that point, an error toast
     * is shown instead of adding a page.
     */
    File captureFile;
    Context context;
    /**
     * Backs the fax number adapter for the life of the screen and is closed in onDestroy.
     */
    private Cursor contactsCursor;
    private List<PhoneNumber> contacts;
    private FaxNumberAdapter contactsAdapter;
    private ListView contactsList;
    private ContactFilter contactFilter;
    /**
     * Page image files in the order shown in imageHolder, so file i belongs to child i of the
     * strip; the add tile is always the last child and has no file.
     */
    private List<File> faxFiles;
    /**
     * Opened in readIntentExtras with the same query arguments as contactsCursor, and closed
     * separately in onDestroy.
     */
    private Cursor groupCursor;
    // Number currently selected in the contact list
    private String faxNumber;
    /**
     * Path of the most recently built PDF; buildFaxPdf deletes it before writing a new one, so
     * repeated previews leave one PDF behind, not one per build.
     */
    private String pdfPath = null;
    private String voxoxNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_fax);

        setupActionBar();

        // Must come before initViews, since loadContacts dereferences the contactFilter created
        // here.
        readIntentExtras();

        faxFiles = new ArrayList<File>();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // sendFax builds its toasts from this field.
        context = SendFaxActivity.this;

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupCursor != null) {
            groupCursor.close();
        }

        if (contactsCursor != null) {
            contactsCursor.close();
        }
    }

    private void initViews() {
        imageHolder = (LinearLayout) findViewById(R.id.fax_image_holder);
        // The add tile goes in first and stays last, because addPageView always inserts new pages
        // at childCount - 1.
        View addFaxItem = inflater.inflate(R.layout.add_fax_item, imageHolder, false);
        addFaxItem.findViewById(R.id.add_fax_item).setOnClickListener(this);
        imageHolder.addView(addFaxItem);

        findViewById(R.id.action_fax_preview).setOnClickListener(this);
        findViewById(R.id.action_fax_send).setOnClickListener(this);
        findViewById(R.id.action_add_numbers).setOnClickListener(this);

        loadContacts();

        setupContactsList();
    }

    private void setupContactsList() {
        contactsList = (ListView) findViewById(R.id.fax_contacts_list);
        contactsList.setItemsCanFocus(true);
        contactsAdapter = new FaxNumberAdapter(this, contactsCursor, voxoxNumber);
        contactsList.setAdapter(contactsAdapter);
        contactsList.setOnItemClickListener(this);
        // Select the first item on the list
        if (contactsAdapter.getCount() > 0) {
            // Simulates a tap on row 0 so onItemClick sets faxNumber; without it, sending before
            // any tap would return a null number.
            contactsList.performItemClick(contactsList.getChildAt(0), 0,
                    contactsList.getFirstVisiblePosition());
        }
    }

    private void loadContacts() {
        // The ids come from the intent extras (or -1 when they are missing), passed through
        // unchanged.
        contactsCursor = ContactManager.INSTANCE.queryContactsCursor(
                contactFilter.getAndroidId(), contactFilter.getCommonGroup(), false);
        List<PhoneNumber> items =
                DatabaseManager.INSTANCE.readContacts(contactsCursor);
        contactFilter.setItems(items);
    }

    private void readIntentExtras() {
        // -1 is the fallback for a missing extra and is passed to the query as is.
        int androidId = getIntent().getIntExtra("AndroidId", -1);
        int commonGroup = getIntent().getIntExtra("CommonGroup", -1);
        voxoxNumber = getIntent().getStringExtra("VoxoxNumber");
        contactFilter = new ContactFilter(androidId, commonGroup);
        groupCursor = ContactManager.INSTANCE.queryContactsCursor(androidId, commonGroup, false);
        contacts = DatabaseManager.INSTANCE.readContacts(groupCursor);
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor(getString(R.color.colorActionBarDetail))));
        supportActionBar.setTitle(R.string.title_send_fax);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

        getSupportMenuInflater().inflate(R.menu.send_fax_options, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        contactsAdapter.notifyDataSetChanged();
        contactsAdapter.setSelectedPosition(position);
        // The number of the tapped row becomes the send target; onSelected can later overwrite it,
        // and the last caller wins.
        faxNumber = contactsAdapter.getFaxNumber(position).number;
    }


    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.fax_menu_add_fax_number:
                addFaxNumber();
                break;
            default:
                break;
        }

        // Super is called even after handling home or add, so its return value is what the menu
        // framework sees.
        return super.onOptionsItemSelected(item);
    }

    private void addFaxNumber() {
        contactsAdapter.addNewNumber();
    }

    @Override
    public void onClick(View v) {
        // Page thumbnails also register this listener, but their id has no case, so taps on them
        // fall to default and do nothing.
        switch (v.getId()) {
            case R.id.action_fax_preview:
                previewFax();
                break;
            case R.id.action_fax_send:
                sendFax();
                break;
            case R.id.add_fax_item:
                showAddPageDialog();
                break;
            case R.id.remove_fax_item_badge:
                removeFaxItem(v);
                break;
            case R.id.action_add_numbers:
                addFaxNumber();
                break;
            default:
                break;
        }
    }

    private void sendFax() {
        // With no pages there is nothing to render, so a toast is shown and the screen stays open.
        if (faxFiles.size() == 0) {
            Toast.makeText(context, context.getString(R.string.error_no_fax_to_send),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent faxIntent = new Intent();
            // The PDF is rebuilt from the current pages; the extra holds null when buildFaxPdf
            // returned null.
            faxIntent.putExtra("FAX", buildFaxPdf());
            faxIntent.putExtra("FAX_NUMBER", faxNumber);
            setResult(RESULT_OK, faxIntent);

            finish();
        }
    }

    private void previewFax() {
        // Each preview rebuilds the PDF, deleting the one from the previous build.
        String fileName = buildFaxPdf();

        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mime_type;
            try {
                // The type is sniffed from the file's first bytes; if nothing is recognized, it is
                // guessed from the file extension instead.
                mime_type = URLConnection.guessContentTypeFromStream(new FileInputStream(fileName));
                if (mime_type == null)
                    mime_type = URLConnection.guessContentTypeFromName(file.getName());
                intent.setDataAndType(Uri.fromFile(file),mime_type);
                startActivity(intent);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, getString(R.string.error_preview_fax), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.error_preview_fax), Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached when buildFaxPdf returned null because no file could be created or rendering
            // threw.
            Toast.makeText(this, getString(R.string.empty_fax), Toast.LENGTH_LONG).show();
        }
    }

    private void removeFaxItem(View view) {
        // The badge sits inside the tile, so the tile is its parent. Pages sit in the strip in the
        // order of faxFiles, so the tile's place in the strip gives its 1-based index.
        View item = (View) view.getParent();
        // Example: the strip holds [page1, page2, add]; tapping page2's badge gives indexOfChild
        // 1, so id 2, and faxFiles.get(1) is page2's file.
        int id = imageHolder.indexOfChild(item) + 1;

        // The guard stops an index past faxFiles from throwing; in that case only the view is
        // removed.
        if (faxFiles.size() >= id) {
            File f = faxFiles.get(id - 1);
            if (f.exists())
                f.delete();
            // Removing the file entry as well as the view keeps faxFiles aligned with the strip
            // for later removals.
            faxFiles.remove(id - 1);
        }
        imageHolder.removeView(item);
    }

    private void showAddPageDialog() {
        String[] itemList = {
                getString(R.string.prompt_fax_take_photo),
                getString(R.string.prompt_fax_from_gallery),
                getString(R.string.prompt_fax_text)
        };
        String title = getString(R.string.title_fax_page_select_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(itemList, new FaxAttachmentChooserListener(this));
        builder.create().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is a camera capture, 200 a gallery pick and 300 a text page. For each one,
        // RESULT_CANCELED is silent, while any other non-OK code shows an error toast.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                addCapturedPhoto();
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this,
                        getString(R.string.error_capturing_faximage), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 200) {
            Uri selectedImageUri = null;
            if (data != null) {
                selectedImageUri = data.getData();
            }

            // A gallery result counts only when it is OK and carries a content URI; an OK result
            // with no URI falls through to the error toast.
            if (resultCode == RESULT_OK && selectedImageUri != null) {
                addPickedImage(data);
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.error_picking_faximage),
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 300) {
            // For text pages, a non-null result that is not OK is dropped silently; a null intent
            // shows a toast unless it was cancelled.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    addTextPage(data);
                }
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this,
                        getString(R.string.error_picking_faxText), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addTextPage(Intent data) {
        String faxText = data.getStringExtra("FAX_TEXT");

        final Paint paint = new Paint();
        paint.setColor(-16777216);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setTextScaleX(1);
        paint.setTextAlign(Paint.Align.LEFT);
        int offset = 10;
        // The first baseline sits 10 px plus the font ascent below the top. Example: with ascent
        // -19 and descent 5, the first line is at y 29 and each later line moves down by 24.
        float y = (int) (-paint.ascent() + offset);
        try {
            // The bitmap is as many pixels wide and high as the PDF page size, so in buildFaxPdf
            // the width factor for a text page comes out as 1.
            float[] pageSize = Letter.PORTRAIT;
            Bitmap textBitmap = Bitmap.createBitmap((int) pageSize[0],
                    (int) pageSize[1], Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(textBitmap);
            c.drawColor(Color.WHITE);
            // Only explicit newlines start new lines; a long line is drawn past the right edge,
            // and text below the page height falls outside the bitmap.
            String[] lines = faxText.split("\\n");
            for (String line : lines) {
                c.drawText(line, 20, y, paint);
                y += -paint.ascent() + paint.descent();
            }
            // Text pages are saved without binarization, unlike photos in addBitmapPage.
            File file = saveBitmapToFile(textBitmap);
            addPageView(textBitmap, file);
        } catch (Exception e) {
        }
    }

    private void addCapturedPhoto() {
        if (captureFile != null) {
            // A null result means the file could not be decoded; the user gets a toast, and
            // nothing is added.
            Bitmap b = BitmapUtils2.decodeScaledBitmap(captureFile.getAbsolutePath());
            if (b == null) {
                AppUtils.showToast(this,
                        getString(R.string.error_decoding_faximage), true);
            } else {
                addBitmapPage(b);
            }
        } else {
            AppUtils.showToast(this,
                    getString(R.string.error_media_file_not_found), true);
        }
    }

    private void addPickedImage(Intent data) {
        if (data == null) {
            AppUtils.showToast(this,
                    getString(R.string.error_no_media_file_selected),
                    false);
        } else {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                String imagePath = MediaStorageUtils.getFilePath(this, selectedImageUri);
                // A null path, or one starting with http, means the image is not a local file, so
                // it is not decoded.
                if (imagePath == null || imagePath.startsWith("http")) {
                    AppUtils.showToast(this,
                            getString(R.string.prompt_media_file_not_stored_locally),
                            true);
                } else {
                    Bitmap b = BitmapUtils2.decodeScaledBitmap(imagePath);
                    if (b == null) {
                        AppUtils.showToast(this,
                                getString(R.string.error_no_media_file_selected),
                                false);
                    } else {
                        addBitmapPage(b);
                    }
                }
            }
        }
    }

    private void addBitmapPage(Bitmap bitmap) {
        // Binarizing before saving means both the stored JPEG and the thumbnail are black and
        // white.
        bitmap = binarizeBitmap(bitmap);
        File file = saveBitmapToFile(bitmap);
        addPageView(bitmap, file);
    }

    private File saveBitmapToFile(Bitmap bitmap) {
        // This returns null when no media file can be created; the toast below is shown and the
        // caller still receives that null.
        File file = MediaStorageUtils.createMediaFile(RichMessageData.RichMessageType.IMAGE);

        if (file != null) {
            try {
                FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
                // JPEG at quality 90, written to the file path that goes into faxFiles.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
            }
        } else {
            AppUtils.showToast(this, getString(R.string.error_no_storage_directory_available), true);
        }

        return file;
    }

    private void addPageView(Bitmap bitmap, File file) {
        // Thumbnail size comes from dimension resources; the page is stretched to it regardless of
        // its aspect ratio.
        int targetWidth = (int) (getResources().getDimension(R.dimen.addFaxItemWidth));
        int targetHeight = (int) (getResources().getDimension(R.dimen.addFaxItemHeight));
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        if (scaledBitmap != null) {
            View item = inflater.inflate(R.layout.fax_item, imageHolder, false);
            ImageView img = (ImageView) item.findViewById(R.id.fax_image);
            img.setOnClickListener(this);
            // Inserting before the last child keeps the add tile at the end and keeps strip order
            // the same as faxFiles order.
            imageHolder.addView(item, imageHolder.getChildCount() - 1);
            ImageView removeIcon = (ImageView) item.findViewById(R.id.remove_fax_item_badge);
            img.setImageBitmap(scaledBitmap);
            img.invalidate();
            faxFiles.add(file);
            item.setTag(faxFiles.size());

            removeIcon.setOnClickListener(this);
        } else {
            AppUtils.showToast(this,
                    getString(R.string.error_decoding_faximage), true);
        }
    }

    /**
     * Adaptive threshold using a summed-area table. A pixel turns black when it is more than 15%
     * darker than the mean of the square window around it (side width/8), and otherwise white.
     * Only the low byte of each pixel, its blue channel, is used as intensity. Sums are ints, so
     * they stay in range only while 255 × width × height fits in an int, which means roughly 8.4
     * million pixels.
     */
    private Bitmap binarizeBitmap(Bitmap bitmapToBinarize) {
        Bitmap bitmap = bitmapToBinarize.copy(Bitmap.Config.RGB_565, true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixelsSrc = new int[width * height];
        bitmap.getPixels(pixelsSrc, 0, width, 0, 0, width, height);

        int size = width * height;
        // Example: width 800 gives a window side of 100 and a half-window of 50.
        final int size2condition = width / 8;
        final int s2condition = size2condition >> 1;
        // 0.85: a pixel is compared with 85% of its local mean.
        final double ts = 1.0 - 0.15;

        int[] integralImg = new int[size];
        // Apply local threshold
        int[] resultImg = new int[size];

        int s = 0;

        // First column
        for (int index = 0; index < size; index += width) {
            // Column 0 of the table is just a running sum down that column.
            s += (pixelsSrc[index] & 0xff);
            integralImg[index] = s;
        }

        // Remaining columns: build the integral image and threshold each pixel once its window is complete
        int left = 0;
        for (int x = 1; x < width; x++) {
            int dstPos = x - s2condition;
            if (x > size2condition) {
                left = x - size2condition;
            }
            int windowWidth = x - left;
            int columnSum = 0;
            int index = x;
            for (int y = 0; y < height; y++) {
                columnSum = (pixelsSrc[index] & 0xff) + columnSum;
                // The row's previous table entry plus this column's running sum gives the total of
                // all pixels at or above and at or left of this one.
                integralImg[index] = integralImg[index - 1] + columnSum;
                index += width;
                // The first pass decides pixel (x - half, y - half) once its window's bottom-right
                // corner (x, y) has been summed, which centres the window on the pixel. Rows near
                // the bottom and columns near the right are left for the second pass.
                if (x >= s2condition && y >= s2condition) {
                    int windowTop;
                    if (y < size2condition) {
                        windowTop = 0;
                    } else {
                        windowTop = y - size2condition;
                    }
                    int topRow = windowTop * width;
                    int bottomRow = y * width;
                    // Pixel × area < windowSum × 0.85 is the same test as pixel < 0.85 × mean,
                    // done without dividing. The window runs from exclusive top and left edges to
                    // inclusive bottom and right edges, so its area matches the four-corner sum.
                    if ((y - windowTop) * windowWidth * (pixelsSrc[dstPos] & 0xff)
                            < (integralImg[bottomRow + x]
                            - integralImg[topRow + x]
                            - integralImg[bottomRow + left]
                            + integralImg[topRow + left]) * ts) {
                        resultImg[dstPos] = 0;
                    } else {
                        resultImg[dstPos] = 16777215;
                    }
                    // The tested pixel moves down one row, keeping pace with y.
                    dstPos += width;
                }
            }
        }

        // Right border and last rows
        int top = 0;
        for (int y = 0; y < height; y++) {
            int x = 0;
            int bottom = height - 1;
            // Rows above the bottom margin need only their last half-window of columns, which the
            // first pass never reached. The last half-window of rows is done across its full
            // width, with the window clamped to the image.
            if (y < height - s2condition) {
                x = width - s2condition;
                bottom = y + s2condition;
            }
            int dstPos = y * width + x;
            if (y > s2condition) {
                top = y - s2condition;
            }
            int topRow = top * width;
            int bottomRow = bottom * width;
            int windowHeight = bottom - top;
            for (; x < width; x++) {
                int x1;
                if (x < s2condition) {
                    x1 = 0;
                } else {
                    x1 = x - s2condition;
                }
                int x2 = x + s2condition;
                if (x2 >= width) {
                    x2 = width - 1;
                }
                if ((pixelsSrc[dstPos] & 0xff) * ((x2 - x1) * windowHeight)
                        < (integralImg[bottomRow + x2]
                        - integralImg[x2 + topRow]
                        - integralImg[bottomRow + x1]
                        + integralImg[x1 + topRow]) * ts) {
                    resultImg[dstPos] = 0;
                } else {
                    resultImg[dstPos] = 16777215;
                }

                dstPos++;
            }
        }

        bitmap.setPixels(resultImg, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Writes one Letter portrait page per entry in faxFiles, in strip order. Each image is scaled
     * to the page width and placed at the page origin. Returns the new path, or null when no file
     * could be created or any step threw.
     */
    private String buildFaxPdf() {
        if (pdfPath != null) {
            File f = new File(pdfPath);
            if (f.exists()) {
                f.delete();
            }
        }

        File pdfFile = MediaStorageUtils.createMediaFile(RichMessageData.RichMessageType.PDF);
        if (pdfFile == null) {
            // Clearing pdfPath stops the next build from trying to delete a file that was never
            // created.
            pdfPath = null;
            return null;
        }
        pdfPath = pdfFile.getAbsolutePath();

        FileOutputStream os = null;
        FileInputStream is = null;
        try {
            os = new FileOutputStream(pdfPath);
            PDF document = new PDF(os);

            for (File faxImageFile : faxFiles) {
                is = new FileInputStream(faxImageFile);

                Image image = new Image(document, is, 0);
                float width = image.getWidth();
                Page pageSize = new Page(document, Letter.PORTRAIT);
                // Scaling is by width only. Example: an image twice as wide as the page gets
                // factor 0.5, and its height shrinks by the same factor.
                float widthFactor = pageSize.getWidth() / width;
                image.scaleBy(widthFactor);
                image.setPosition(0.0F, 0.0F);
                image.drawOn(pageSize);
            }

            // flush writes out the finished document; the stream is closed here and again in
            // finally.
            document.flush();
            os.close();

            return pdfPath;

        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        // Reached only after an exception, so callers see null for any rendering failure.
        return null;
    }

    @Override
    public void onSelected(String faxNumber) {
        // Callback from FaxNumberAdapter; it sets the same field as onItemClick, so whichever
        // happens last decides the send target.
        this.faxNumber = faxNumber;
    }

    /**
     * Holds the contact id and group from the intent so that loadContacts can repeat the same
     * query; items is replaced with the contacts that were read.
     */
    private static class ContactFilter {

        private final int androidId;

        private final int commonGroup;
        private List<PhoneNumber> items = new ArrayList<PhoneNumber>();

        public ContactFilter(int androidId, int commonGroup) {
            super();
            this.androidId = androidId;
            this.commonGroup = commonGroup;
        }

        public void setItems(List<PhoneNumber> items) {
            this.items = items;
        }

        private int getAndroidId() {
            return androidId;
        }

        private int getCommonGroup() {
            return commonGroup;
        }

    }

}
