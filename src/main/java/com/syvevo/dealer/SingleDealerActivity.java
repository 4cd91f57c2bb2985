/*
 * Shows one dealer's details, which arrive as string extras on the launching intent, and offers
 * four actions: add the dealer to the device contacts, open its location in a map app, call it,
 * and email it. onCreate copies the extras into fields, fills the text views, labels each button
 * from the language code, and enables a button only when its data is present. The click handlers
 * later read those same fields. Adding a contact writes one raw contact and four data rows in a
 * single batch. The add button starts disabled when checkIfContactExists finds a contact with the
 * dealer's display name.
 */
package com.syvevo.dealer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.openfeint.api.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleDealerActivity extends Activity {

	
	/**
	 * Codes matched exactly and case-sensitively against the LANGUAGE extra; with any other code,
	 * each button keeps the label set in the layout.
	 */
	private static final String LANGUAGE_ID_GB = "GB";
	private static final String LANGUAGE_ID_ZS = "ZS";
	private static final String LANGUAGE_ID_ZT = "ZT";

	private static final String LANG_ADD_CONTACT_GB = "ADD CONTACT";
	private static final String LANG_ADD_CONTACT_ZS = "新增联系人";
	private static final String LANG_ADD_CONTACT_ZT = "新增聯繫人";

	private static final String LANG_LOCATION_GB = "LOCATION";
	private static final String LANG_LOCATION_ZS = "位置";
	private static final String LANG_LOCATION_ZT = "位置";

	private static final String LANG_CALL_GB = "CALL";
	private static final String LANG_CALL_ZS = "电话号码";
	private static final String LANG_CALL_ZT = "電話號碼";

	private static final String LANG_MAIL_GB = "MAIL";
	private static final String LANG_MAIL_ZS = "邮箱";
	private static final String LANG_MAIL_ZT = "郵箱";

	/**
	 * Dealer fields, set once in onCreate from the extras and read later by the click handlers and
	 * by addContact and checkIfContactExists.
	 */
	private String value;
	private String name;
	private String street;
	private String city;
	private String zip;
	private String dist;
	private String phone;
	private String mail;
	/**
	 * Both coordinates start at 0, and the pair 0,0 means no location, which disables the map
	 * button.
	 */
	private float lat = 0;
	private float lng = 0;
	private int mapZoom = 15;

	private String language = null;

	
	private static final String LANGUAGE_KEY = "LANGUAGE";
	
	private static final String TAG = "dealerActivity";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_layout);

		// get the bundle from the intent
		Bundle extras = getIntent().getExtras();

		// Without extras, the string fields stay null, lat and lng stay 0, and the text views keep
		// their layout text.
		if (extras != null) {

			value = extras.getString("keyName");
			name = extras.getString("name");
			street = extras.getString("street");
			city = extras.getString("city");
			zip = extras.getString("zip_code");
			dist = extras.getString("distance");
			phone = extras.getString("phone1");
			mail = extras.getString("email");

			// Coordinates come as text, so each extra must hold a decimal number such as "31.23";
			// Float.parseFloat throws on null or non-numeric text.
			lat = Float.parseFloat(extras.getString("latitude"));
			lng = Float.parseFloat(extras.getString("longitude"));
			language = extras.getString(LANGUAGE_KEY);

			TextView dName = (TextView) findViewById(R.id.dealerName);
			dName.setText(name);
			TextView dStreet = (TextView) findViewById(R.id.dealerStreet);
			dStreet.setText(street);
			TextView dCity = (TextView) findViewById(R.id.dealerCity);
			dCity.setText(city);
			TextView dZip = (TextView) findViewById(R.id.dealerZip);
			dZip.setText(zip);
			TextView dDist = (TextView) findViewById(R.id.dealerDist);
			dDist.setText(dist);
			TextView dPhone = (TextView) findViewById(R.id.dealerPhone);
			dPhone.setText(phone);
			TextView dMail = (TextView) findViewById(R.id.dealerMail);
			dMail.setText(mail);

			
			
		}

		final Button addContactButton = (Button) findViewById(R.id.addContact);
		
		// language must be non-null here, since compareTo is called on it; compareTo returns 0
		// only for an identical string.
		if(language.compareTo(LANGUAGE_ID_GB)==0){
			addContactButton.setText(LANG_ADD_CONTACT_GB);
		} else if(language.compareTo(LANGUAGE_ID_ZS)==0){
			addContactButton.setText(LANG_ADD_CONTACT_ZS);
		} else if(language.compareTo(LANGUAGE_ID_ZT)==0){
			addContactButton.setText(LANG_ADD_CONTACT_ZT);
		}
		
		//check if contact exists if it does disable the button
		if(checkIfContactExists()){
			addContactButton.setEnabled(false);
		}else{
		addContactButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The button is disabled before the insert so a second tap cannot add the same
				// contact twice. If the batch throws, it is enabled again.
				addContactButton.setEnabled(false);
				try {
					 addContact();
				} catch (RemoteException e) {
					e.printStackTrace();
					addContactButton.setEnabled(true);
				} catch (OperationApplicationException e) {
					e.printStackTrace();
					addContactButton.setEnabled(true);
				}

				
			}

		});
		}

		Button mapButton = (Button) findViewById(R.id.map);
		
		if(language.compareTo(LANGUAGE_ID_GB)==0){
			mapButton.setText(LANG_LOCATION_GB);
		} else if(language.compareTo(LANGUAGE_ID_ZS)==0){
			mapButton.setText(LANG_LOCATION_ZT);
		} else if(language.compareTo(LANGUAGE_ID_ZT)==0){
			mapButton.setText(LANG_LOCATION_ZS);
		}
		
		// Only the exact pair 0,0 disables the button; a dealer at latitude 0 with longitude 121.5
		// still gets a working map button.
		if (lat == 0 && lng == 0) {
			mapButton.setEnabled(false);
		} else {
			mapButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					startMapApp(lat, lng);
				}

			});
		}

		Button callButton = (Button) findViewById(R.id.call);
		
		if(language.compareTo(LANGUAGE_ID_GB)==0){
			callButton.setText(LANG_CALL_GB);
		} else if(language.compareTo(LANGUAGE_ID_ZS)==0){
			callButton.setText(LANG_CALL_ZS);
		} else if(language.compareTo(LANGUAGE_ID_ZT)==0){
			callButton.setText(LANG_CALL_ZT);
		}
		
		// An empty or missing phone disables the call button, so startCall is only reached with a
		// non-empty number.
		if (phone == null || phone.equals("")) {
			callButton.setEnabled(false);
		} else {
			callButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startCall();

				}

			});
		}

		Button mailButton = (Button) findViewById(R.id.mail);
		
		if(language.compareTo(LANGUAGE_ID_GB)==0){
			mailButton.setText(LANG_MAIL_GB);
		} else if(language.compareTo(LANGUAGE_ID_ZS)==0){
			mailButton.setText(LANG_MAIL_ZS);
		} else if(language.compareTo(LANGUAGE_ID_ZT)==0){
			mailButton.setText(LANG_MAIL_ZT);
		}
		// The same rule applies to mail: sendMail runs only when an address is present.
		if (mail == null || mail.equals("")) {
			mailButton.setEnabled(false);
		} else {
			mailButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendMail();

				}

			});
		}

	}

	public void startMapApp(float latitude, float longitude) {

		// Float.toString formats each coordinate, so lat 31.2 and lng 121.5 give
		// "geo:31.2,121.5?q=31.2,121.5". The q part asks the map app to mark that point, not just
		// centre on it.
		String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude
				+ "," + longitude;
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(uri));

		startActivity(intent);

	}

	///// make a call
	public void startCall() {

		try {
			// ACTION_CALL places the call directly, without the dialer confirmation step, and
			// needs the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phone));

			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The call-state listener is registered before the call starts, so it sees the state
			// change the call causes; each tap registers one more listener instance.
			telephony.listen(new EndCallListener(), PhoneStateListener.LISTEN_CALL_STATE);

			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {
			// Only ActivityNotFoundException is caught; it is logged, and no message is shown to
			// the user.
			Log.e("helloandroid dialing example", "Call failed", ex);
		}

	}

	// send a mail
	public void sendMail() {

		// The address goes through MailTo so that getTo returns just the recipient part of the
		// built mailto string.
		MailTo mt = MailTo.parse("mailto:" + mail);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent
				.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() }); // recipients
		sendIntent.putExtra(Intent.EXTRA_TEXT, ""); // message
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter a subject");
		// The message/rfc822 type limits the targets to apps that handle email messages, and
		// createChooser shows the picker on every tap.
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent, "Send a Message:"));

	}

	/// Add the dealer as a contact under the first account on the device, if there is one
	public void addContact() throws RemoteException,
			OperationApplicationException {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// ops is empty here, so this index is 0, the slot of the raw contact insert added next.
		// Each data row's back reference resolves RAW_CONTACT_ID to the id that insert produces.
		int rawContactInsertIndex = ops.size();

		final AccountManager manager = AccountManager.get(this);
		final Account[] accounts = manager.getAccounts();
		// Only the first account returned by getAccounts is used; any further accounts are
		// ignored.
		final Account account = accounts.length > 0 ? accounts[0] : null;

		Log.v(TAG,"account " + account);

		// The raw contact is filed under the first account returned by getAccounts. With no
		// account on the device, it is kept on the device itself, under no account.
		ops.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
				.withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
				.build());

		
		//phone number
		ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phone)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

		//email
		ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
				.withValue(Email.DATA, mail)
				.withValue(Email.TYPE, Email.TYPE_MOBILE).build());

		//name of company
		ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());

		//address
		ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(StructuredPostal.STREET,
						street)
				.withValue(StructuredPostal.CITY,
						city)
				.withValue(StructuredPostal.REGION, " ")
				.withValue(StructuredPostal.POSTCODE, zip)
				.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME)

				.build());

		// applyBatch runs the five inserts in list order, so the raw contact exists before its
		// data rows refer to it. Its two checked exceptions pass up to the click handler, which
		// enables the button again.
		this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SingleDealerActivity.ADD_CONTACT
				&& resultCode == RESULT_OK) {
			data.getData();
		}
	}

	private static final int ADD_CONTACT = 1;

	/**
	 * Matching is by display name alone, not by phone number. Every contact's lookup key and name
	 * go into a map, then every phone row's lookup key is resolved through it, and the method
	 * returns true at the first name equal to the dealer name. The cost grows with all contacts
	 * plus all phone rows.
	 */
	protected boolean checkIfContactExists() {

		ContentResolver cr = this.getContentResolver();
		Log.v(TAG,""+ ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		// Both cursors are opened before either is read; the contacts cursor is drained and closed
		// before the phone rows are walked.
		Cursor cCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		//HashMap to save contactLookup an contactDisplayName
		HashMap<String,String> contacts = new HashMap<String,String>();

		while (cCur.moveToNext()) {
			//get data out of cursor
			
			String id = cCur.getString(cCur
					.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			// This local name shadows the field only inside the loop; the comparison further down
			// uses the dealer name field again.
			String name = cCur.getString(cCur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			
			// Contacts that share a lookup key keep only the name read last.
			contacts.put(id, name);
			

		}
		cCur.close();
		while (pCur.moveToNext()) {
			
			String id = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			
			String contactName = contacts.get(id);
			
			// If the dealer name field is null, equals returns false for every row, so the method
			// returns false.
			if (contactName.equals(name)) {
				// The phone cursor is closed on both exits, the early match and the end of the
				// rows.
				pCur.close();
				return true;
			}

		}
		pCur.close();
		return false;
	}

}
