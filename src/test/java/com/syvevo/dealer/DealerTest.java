/*
 * Robolectric tests for the two dealer screens. SCCAndroidMenuActivity asks for a brand's dealers
 * near the last known position and lists them. SingleDealerActivity shows one dealer from intent
 * extras and offers add-contact, map, call and mail actions. List tests keep a DealerService alive
 * for their duration and poll with await, because the adapter appears only after a worker answers.
 * Dealer tests first register ContactsProviderStub under the contacts authority, so contact
 * lookups and inserts go to it.
 */
package com.syvevo.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.syvevo.SportsCarChallenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DealerTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Only the given provider gets a fix. The first list test uses a network fix, and the closing
	 * test uses a GPS fix.
	 */
	private void locateAt(String provider, double lat, double lng)
	{
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
	}

	/** Lets the dealer request's worker run until done, handing its rows on to the main thread. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Waits at most 500 rounds of 20 ms, about 10 s. On timeout it returns without failing, so
		// the asserts that follow report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private SCCAndroidMenuActivity dealerList(String brand)
	{
		// LANGUAGE is passed through unchanged, and a row click forwards it to the dealer screen.
		Intent intent = new Intent(context, SCCAndroidMenuActivity.class).putExtra("DEALER", brand).putExtra("LANGUAGE", "ZT");
		return Robolectric.buildActivity(SCCAndroidMenuActivity.class, intent).setup().get();
	}

	private SingleDealerActivity dealer(String language, String phone, String mail)
	{
		// All extras are strings, including distance and coordinates. The map action builds its
		// geo URI from the latitude and longitude exactly as given.
		Intent intent = new Intent(context, SingleDealerActivity.class).putExtra("name", "Autohaus Mitte")
				.putExtra("street", "Alexanderplatz 5").putExtra("city", "Berlin").putExtra("zip_code", "10178")
				.putExtra("distance", "1020 m").putExtra("phone1", phone).putExtra("email", mail)
				.putExtra("latitude", "52.5").putExtra("longitude", "13.4").putExtra("LANGUAGE", language);
		return Robolectric.buildActivity(SingleDealerActivity.class, intent).setup().get();
	}

	@Test
	public void listShowsTheBrandsNearestDealersAndARowOpensItsDealer() throws Exception
	{
		DealerService service = new DealerService();
		try
		{
			locateAt(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);
			ListView list = (ListView) dealerList("VW").findViewById(R.id.dealerList);
			await(() -> list.getAdapter() != null);
			// For this brand and position, the service answers three dealers, and each row is
			// checked by its position.
			assertEquals(3, list.getAdapter().getCount());
			View row = list.getAdapter().getView(1, null, list);
			// nr is the 1-based row number, so position 1 shows "2".
			assertEquals("2", text(row, R.id.nr));
			assertEquals("Potsdam Automobile", text(row, R.id.name));
			assertEquals("Breite Straße 7", text(row, R.id.street));
			assertEquals("Potsdam", text(row, R.id.city));
			assertEquals("+49 331 555555", text(row, R.id.phone));
			assertEquals("potsdam@example.org", text(row, R.id.mail));
			assertEquals("Autohaus Mitte", text(list.getAdapter().getView(0, null, list), R.id.name));
			assertEquals("Wolfsburg Zentrum", text(list.getAdapter().getView(2, null, list), R.id.name));

			// Clicking position 1 opens that row's dealer. Its extras carry the shown values plus
			// zip code, distance, coordinates and the language.
			list.performItemClick(row, 1, 1);
			Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
			assertEquals(SingleDealerActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals("Potsdam Automobile", opened.getStringExtra("name"));
			assertEquals("14467", opened.getStringExtra("zip_code"));
			// The distance is not fixed text, so only its form is checked: five digits starting
			// with 2, then " m", which is 20000 to 29999 metres.
			assertTrue(opened.getStringExtra("distance").matches("2\\d{4} m"));
			// Latitude arrives as a string with four decimals.
			assertEquals("52.3980", opened.getStringExtra("latitude"));
			assertEquals("ZT", opened.getStringExtra("LANGUAGE"));
		}
		finally
		{
			service.stop();
		}
	}

	@Test
	public void listClosesWithoutPositionOrService() throws Exception
	{
		// With no last-known location set, the list finishes during setup and registers no
		// location listener.
		assertTrue(dealerList("AUDI").isFinishing());
		assertTrue(shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		// With a position but no DealerService, the request fails and the list finishes by itself,
		// which await waits for.
		locateAt(LocationManager.GPS_PROVIDER, 52.52, 13.40);
		SCCAndroidMenuActivity list = dealerList("AUDI");
		await(list::isFinishing);
		assertTrue(list.isFinishing());
	}

	@Test
	public void dealerShowsItsFieldsAndLabelsInTheLanguage()
	{
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		SingleDealerActivity dealer = dealer("ZT", "+49 30 4444444", "mitte@example.org");
		View root = dealer.getWindow().getDecorView();
		assertEquals("Autohaus Mitte", text(root, com.openfeint.api.R.id.dealerName));
		assertEquals("10178", text(root, com.openfeint.api.R.id.dealerZip));
		assertEquals("1020 m", text(root, com.openfeint.api.R.id.dealerDist));
		// The labels follow the LANGUAGE extra rather than the device locale, and ZT selects the
		// texts asserted here.
		assertEquals("新增聯繫人", text(root, com.openfeint.api.R.id.addContact));
		assertEquals("位置", text(root, com.openfeint.api.R.id.map));
		assertEquals("電話號碼", text(root, com.openfeint.api.R.id.call));
		assertEquals("郵箱", text(root, com.openfeint.api.R.id.mail));
	}

	@Test
	public void addContactInsertsTheDealerOnceUnderTheFirstAccount()
	{
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		// One account is added, so the contact is stored under it. The next test adds no account.
		shadowOf(AccountManager.get(context)).addAccount(new Account("driver@example.org", "com.example"));
		Button add = dealer("GB", "+49 30 4444444", "mitte@example.org").findViewById(com.openfeint.api.R.id.addContact);
		assertTrue(add.isEnabled());
		add.performClick();
		// The button disables itself after the insert. A new screen for the same dealer also opens
		// with it disabled, because checkIfContactExists now finds the contact.
		assertFalse(add.isEnabled());

		assertFalse(dealer("GB", "+49 30 4444444", "mitte@example.org").findViewById(com.openfeint.api.R.id.addContact).isEnabled());
		assertTrue(dealer("GB", "+49 30 4444444", "mitte@example.org").checkIfContactExists());
	}

	@Test
	public void addContactWithoutAnAccountKeepsTheDealerOnTheDevice()
	{
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		// Even with no account on the device, the contact is stored, as the next screen's lookup
		// confirms.
		dealer("GB", "+49 30 4444444", "mitte@example.org").findViewById(com.openfeint.api.R.id.addContact).performClick();
		assertTrue(dealer("GB", "+49 30 4444444", "mitte@example.org").checkIfContactExists());
	}

	@Test
	public void mapCallAndMailStartTheirIntents()
	{
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		SingleDealerActivity dealer = dealer("GB", "+49 30 4444444", "mitte@example.org");
		dealer.findViewById(com.openfeint.api.R.id.map).performClick();
		// The map action builds geo:lat,lng?q=lat,lng from the extras.
		assertEquals("geo:52.5,13.4?q=52.5,13.4", shadowOf(dealer).getNextStartedActivity().getDataString());

		dealer.findViewById(com.openfeint.api.R.id.call).performClick();
		Intent call = shadowOf(dealer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+49 30 4444444", call.getDataString());
		// Moving the telephony state to OFFHOOK must produce IDLE and then OFFHOOK under the
		// EndCallListener tag. So a phone-state listener is registered when the call starts, and
		// it first receives the current idle state.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("[IDLE, OFFHOOK]", ShadowLog.getLogsForTag("EndCallListener").stream().map(log -> log.msg).toList().toString());

		dealer.findViewById(com.openfeint.api.R.id.mail).performClick();
		// Mail is started through a chooser, and the send intent travels as the chooser's
		// EXTRA_INTENT.
		Intent mail = shadowOf(dealer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("mitte@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void emptyPhoneAndMailDisableTheirButtons()
	{
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		// Empty phone and mail values disable only their own buttons, and map stays enabled.
		SingleDealerActivity dealer = dealer("ZS", "", "");
		assertFalse(dealer.findViewById(com.openfeint.api.R.id.call).isEnabled());
		assertFalse(dealer.findViewById(com.openfeint.api.R.id.mail).isEnabled());
		assertTrue(dealer.findViewById(com.openfeint.api.R.id.map).isEnabled());
	}
}
