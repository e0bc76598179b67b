/*
 * Reuses the contacts list to pick a contact and return it as a vCard to the calling activity.
 * Tapping a row loads every phone entry for that contact and builds a VCard from the display name,
 * avatar and numbers. On success the activity finishes with RESULT_OK and the vCard XML under the
 * VCARD extra; on failure it finishes with RESULT_CANCELED. ContactVCardData holds the loaded
 * entries and chooses the name, the avatar source and the preferred Voxox number.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.OnTabSelectionListener;
import com.belrorix.voxox.utils.BitmapUtils;
import com.voicepass.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class SendContactActivity extends ContactsActivity
{
    public static class SendContactListFragment extends ContactsListFragment
            implements LoaderManager.LoaderCallbacks, OnTabSelectionListener
    {
        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
        {
            super.onCreateOptionsMenu(menu, inflater);

            // Hides the submenu item inherited from the contacts options menu while picking.
            MenuItem subMenu = menu.findItem(R.id.submenu);
            subMenu.setShowAsActionFlags(0);
            subMenu.setVisible(false);

        }

        @Override
        public void onListItemClick(final ListView l, final View view, final int position, final long id)
        {
            Adapter adapter = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
            ContactCursor convertedCursor = (ContactCursor) ((CursorAdapter) adapter).getCursor();
            // The cursor sits on whichever row was bound last: move it to the tapped row.
            convertedCursor.moveToPosition(position - l.getHeaderViewsCount());

            int androidId = convertedCursor.getAndroidId();
            int cmGroup = convertedCursor.getCmGroup();

            // Keeps the tapped contact's Android id so its name can be matched among the loaded
            // entries.
            ContactVCardData data = new ContactVCardData(androidId);

            Cursor contactsCursor = ContactManager.INSTANCE.queryContactsCursor(androidId, cmGroup, true);
            VCard vcard = null;

            // Any exception while reading or building leaves vcard null, which leads to the
            // cancelled result below. The cursor is closed either way.
            try
            {
                List<PhoneNumber> contacts = DatabaseManager.INSTANCE.readContacts(contactsCursor);
                data.setContacts(contacts);
                vcard = buildVCard(data, contacts, contactsCursor);
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (contactsCursor != null)
                {
                    contactsCursor.close();
                }
            }

            if (vcard == null)
            {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                return;
            }

            final Intent shareIntent = new Intent();
            // The card travels to the caller as its XML text in a String extra.
            shareIntent.putExtra("VCARD", vcard.toXML().toString());
            getActivity().setResult(Activity.RESULT_OK, shareIntent);
            getActivity().finish();
        }

        private VCard buildVCard(final ContactVCardData data, final List<PhoneNumber> contacts, final Cursor contactsCursor)
        {
            final VCard vCard = new VCard();
            // Both name fields come from the entry whose Android id matches the tapped contact, or
            // from the empty string if no entry matches.
            vCard.setNickName(data.getDisplayName(getActivity()));
            vCard.setFirstName(data.getDisplayName(getActivity()));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = data.getAvatar(getActivity());

            // No avatar is written when no bitmap is loaded. Otherwise the bitmap is stored as
            // lossless PNG bytes.
            if (bitmap != null)
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                vCard.setAvatar(baos.toByteArray());
            }

            for (final PhoneNumber contact : contacts)
            {
                vCard.setPhoneHome("TEL", contact.getDisplayNumber());
            }

            // The preferred Voxox number, if there is one, is also written under its own Voxox
            // type.
            if (data.getPreferredContact() != null)
            {
                vCard.setPhoneHome("Voxox", data.getPreferredContact().getDisplayNumber());
            }

            return vCard;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null)
        {
            SendContactListFragment list = new SendContactListFragment();
            // Uses replace rather than add, so whatever the superclass onCreate put into the
            // content container is swapped for this subclass fragment.
            fm.beginTransaction().replace(android.R.id.content, list).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keeps the saved state bundle non-empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private static class ContactVCardData
    {
        private final int contactId;
        /**
         * Starts as an empty list, so hasContacts and the loops work even if setContacts is never
         * called.
         */
        private List<PhoneNumber> contacts = new ArrayList<PhoneNumber>();

        public ContactVCardData(final int contactId)
        {
            this.contactId = contactId;
        }

        public void setContacts(final List<PhoneNumber> contacts)
        {
            this.contacts = contacts;
        }

        private boolean hasContacts()
        {
            return !contacts.isEmpty();
        }

        private String getDisplayName(final Context context)
        {
            if (hasContacts())
            {
                for (PhoneNumber contact : contacts)
                {
                    if (contactId == contact.getAndroidId())
                    {
                        return contact.getName();
                    }
                }
            }

            return "";
        }

        private Bitmap getAvatar(final Context context)
        {
            PhoneNumber contact = null;
            if (hasContacts())
            {
                contact = getPreferredContact();
                if (contact == null)
                {
                    // Falls back to the first entry when no Voxox entry qualifies. With no entries
                    // at all, null is passed to BitmapUtils.loadAvatar.
                    contact = contacts.get(0);
                }
            }

            return BitmapUtils.loadAvatar(context, contact);
        }

        private PhoneNumber getPreferredContact()
        {
            PhoneNumber bestContact = null;
            // Keeps the highest account type among Voxox entries that are not mobile
            // registrations. The strict comparison keeps the first entry on ties. Example:
            // qualifying types 2, 5, 5 pick the first entry with type 5. With no qualifying entry,
            // null is returned.
            int preferenceFactor = -999;
            for (final PhoneNumber contact : contacts)
            {
                int accountType;
                if (contact.isVoxox() && !contact.isMobileRegistration()
                        && (accountType = contact.getAccountType()) > preferenceFactor)
                {
                    bestContact = contact;
                    preferenceFactor = accountType;
                }
            }
            return bestContact;
        }
    }

}
