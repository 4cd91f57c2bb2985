/*
 * Shows a list of dealers near the device for one brand, chosen by the starting intent. onStart
 * maps the intent's dealer extra to a brand index and finds a last known location from GPS, the
 * network or any other provider. It passes that fix to updateWithNewLocation, which starts a
 * worker thread. The thread builds the query URL from the brand index, the coordinates and a
 * maximum count, then reads the XML reply. It turns each partner element into a map in menuItems
 * and hands a SimpleAdapter to the UI thread. Tapping a row opens SingleDealerActivity with that
 * dealer's fields and the language.
 */
package com.syvevo.dealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.syvevo.SportsCarChallenge.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCCAndroidMenuActivity extends Activity implements LocationListener{

	/**
	 * Intent extra key for the language; the value read in onStart goes unchanged to the detail
	 * screen.
	 */
	private static final String	LANGUAGE_KEY			= "LANGUAGE";

	//Define data endpoints for the request
	// Array of String for the URLs
	private static final String[] MAIN_URL = {		"https://dealers.example/xml?app=",
													"&lat=",
													"&lng=",
													"&maxcount=",};

	/**
	 * Indexed by brandId and joined between MAIN_URL parts into the query; indexes 3 to 5 hold the
	 * same value, and BRAND_VW selects index 5.
	 */
	private static final String[]	BRAND_URL			=	{		"APP_ID_1",
																"APP_ID_2",
																"APP_ID_3",
																"APP_ID_4",
																"APP_ID_4",
																"APP_ID_4",
																};

	/**
	 * Indexes into BRAND_URL, chosen in onStart from the dealer extra.
	 */
	private static final int BRAND_AUDI = 0;
	private static final int BRAND_BENTLEY = 1;
	private static final int BRAND_LAMBO = 2;
	private static final int BRAND_VW = 5;

	/**
	 * Intent extra key whose value is compared with the four brand ids below.
	 */
	private static final String BRAND_KEY_DEALER = "DEALER";
	private static final String BRAND_ID_AUDI = "AUDI";
	private static final String BRAND_ID_BENTLEY = "BENTLEY";
	private static final String BRAND_ID_LAMBORGHINI = "LAMBORGHINI";
	private static final String BRAND_ID_VW = "VW";
	
	private static final int 						MAXCOUNT			= 25;	// Max number of dealers to show

	/**
	 * Set in onStart from the intent and stays null if that extra is absent.
	 */
	private String _LANGUAGE = null; 
	
	//Keys for field handles in an XML tag
	protected static final String	KEY_ITEM				= "partner"; // parent node

	/**
	 * Child tag names read from each partner element; the same strings serve as row map keys and
	 * as extra names for SingleDealerActivity.
	 */
	protected static final String	KEY_NAME				= "name";
	protected static final String	KEY_CITY				= "city";
	protected static final String	KEY_ZIP					= "zip_code";
	protected static final String	KEY_STREET				= "street";
	protected static final String	KEY_DIST				= "distance";
	protected static final String	KEY_EMAIL				= "email";
	protected static final String	KEY_PHONE				= "phone1";
	protected static final String	KEY_LAT					= "latitude";
	protected static final String	KEY_LNG					= "longitude";

	// additional variables
	private int brandId = BRAND_AUDI;
	/**
	 * Coordinates of the fix used for the request, written into the URL through float string
	 * conversion.
	 */
	private float latitude = 0.0f;
	private Location location = null;
	private LocationManager locationManager = null;
	private LocationProvider locationProvider = null;

	private float longitude = 0.0f;

	/**
	 * Row data for the list; replaced on each request and read back by the click handler through
	 * the row number.
	 */
	private ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

	/**
	 * Reads the whole stream as UTF-8 one line at a time and ends every line with a newline. After
	 * a read error it returns the text read so far, and the stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Walks the providers from the end of the list to the start and returns the first last known
	 * fix that is not null. It returns null if no provider has one or if locationManager is not
	 * yet set.
	 */
	public Location getLocation(Context ctx) {
		if (locationManager != null) {

			// false also includes disabled providers, so a cached fix from any of them can be
			// used.
			List<String> providers = locationManager.getProviders(false);
			Location lastPosition = null;
			for (int i = providers.size() - 1; i >= 0; i--) {
				lastPosition = locationManager.getLastKnownLocation(providers.get(i));
				if (lastPosition != null)
					break;
			}

			return lastPosition;

		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set the Titlebar
		setTitle("DEALERS");
		setContentView(R.layout.dealer_main);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Uses the first fix delivered, then stops updates, so this path starts only one request.
		updateWithNewLocation(location);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStart() {
		super.onStart();

		Intent intent = this.getIntent();
		// The dealer extra must be present; compareTo returning 0 means an exact, case-sensitive
		// match.
		String dealer = intent.getStringExtra(BRAND_KEY_DEALER);
		_LANGUAGE = intent.getStringExtra(LANGUAGE_KEY);
		if (dealer.compareTo(BRAND_ID_AUDI) == 0) {
			brandId = BRAND_AUDI;
		} else if (dealer.compareTo(BRAND_ID_VW) == 0) {
			brandId = BRAND_VW;
		} else if (dealer.compareTo(BRAND_ID_BENTLEY) == 0) {
			brandId = BRAND_BENTLEY;
		} else if (dealer.compareTo(BRAND_ID_LAMBORGHINI) == 0) {
			brandId = BRAND_LAMBO;
		} else {
			// Any other value falls back to the VW index, so for example "XYZ" gives 5.
			brandId = BRAND_VW;
		}

		// Get the Current Location
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Location provider
		locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		// GPS is preferred, and the network provider is tried only when GPS is absent. With
		// neither, the method returns before requesting any location, so no rows are loaded.
		if (locationProvider == null) {
			locationProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
			if (locationProvider == null) {
				return;
			}
		}
		location = locationManager.getLastKnownLocation(locationProvider.getName());
		// If the chosen provider has no cached fix, getLocation searches every provider.
		if (location == null) {
			location = getLocation(this);
		}
		// Requests updates with no minimum time or distance. They are removed again below, whether a
		// fix is used or the activity closes without one.
		locationManager.requestLocationUpdates(locationProvider.getName(), 0, 0, this);

		// A cached fix starts loading the list at once. Without any fix, the activity is closed.
		if (location != null) {
			updateWithNewLocation(location);
		} else {
			this.finish();
		}
		locationManager.removeUpdates(this);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * A null fix is ignored; otherwise the coordinates are stored for the worker to read when it
	 * builds the URL.
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			this.latitude = (float) location.getLatitude();
			this.longitude = (float) location.getLongitude();
			// The request reads the network, which Android does not allow on the main thread.
			new Thread(new Runnable() {
				public void run() {
					URLRequest();
				}
			}).start();
		}
	}

	/**
	 * Runs on the worker thread, and any failure while opening or reading the connection closes
	 * the activity before the list is touched.
	 */
	private void URLRequest() {
		//Build the URL query String
		String url = "" + MAIN_URL[0] + BRAND_URL[brandId] + MAIN_URL[1] + latitude + MAIN_URL[2]
				+ longitude + MAIN_URL[3] + MAXCOUNT;

		//Grab the response
		InputStream is = null;
		// Stays empty if the connection or its stream is null, and the empty text is then passed
		// to the parser.
		String xml = "";
		try {
			URL feedUrl = new URL(url);
			URLConnection connection = feedUrl.openConnection();
			if (connection != null) {
				is = connection.getInputStream();
			}
			if (is != null) {
				xml = convertStreamToString(is);
			}
		} catch (Exception e) {
			this.finish();
			return;
		}

		// Each request builds a new list, with rows numbered from 1 in the order the partner
		// elements appear.
		menuItems = new ArrayList<HashMap<String, String>>();
		XMLParser parser = new XMLParser();
		Document doc = null;
		if (xml != null) doc = parser.getDomElement(xml); // getting DOM element

		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		for (int i = 0; i < nl.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Element e = (Element) nl.item(i);

			// The 1-based number goes into the nr view, and the click handler subtracts 1 to get
			// the list index, so row "3" maps to index 2.
			map.put(KEY_ITEM, "" + (i + 1));
			map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
			map.put(KEY_CITY, parser.getValue(e, KEY_CITY));
			map.put(KEY_STREET, parser.getValue(e, KEY_STREET));
			map.put(KEY_ZIP, parser.getValue(e, KEY_ZIP));
			// Distance gets a metre suffix, so 850 becomes "850 m", and the detail screen receives
			// that suffixed text.
			map.put(KEY_DIST, parser.getValue(e, KEY_DIST) + " m");
			map.put(KEY_PHONE, parser.getValue(e, KEY_PHONE));
			map.put(KEY_EMAIL, parser.getValue(e, KEY_EMAIL));
			map.put(KEY_LAT, parser.getValue(e, KEY_LAT));
			map.put(KEY_LNG, parser.getValue(e, KEY_LNG));

			menuItems.add(map);
		}

		// Binds six of the stored keys, in order, to the six views of each dealer_list row; zip,
		// distance and coordinates only go to the detail screen.
		final ListAdapter adapter = new SimpleAdapter(this, menuItems, R.layout.dealer_list,
				new String[] { KEY_ITEM, KEY_NAME, KEY_STREET, KEY_CITY, KEY_PHONE, KEY_EMAIL },
				new int[] {R.id.nr, R.id.name, R.id.street, R.id.city, R.id.phone, R.id.mail });

		// The rows are set on the main thread, since this request runs on a worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				ListView lv = (ListView) findViewById(R.id.dealerList);
				// Without a dealerList view in the layout, the rows are built but nothing is
				// shown.
				if (lv != null) {
					lv.setAdapter(adapter);
					//Look up the selected dealer's details
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Getting values from selected ListItem
							int nrID = Integer.parseInt(((TextView) view.findViewById(R.id.nr)).getText().toString()) - 1;

							String name = menuItems.get(nrID).get(KEY_NAME);
							String street = menuItems.get(nrID).get(KEY_STREET);
							String city = menuItems.get(nrID).get(KEY_CITY);
							String zip = menuItems.get(nrID).get(KEY_ZIP);
							String distance = menuItems.get(nrID).get(KEY_DIST);
							String phone = menuItems.get(nrID).get(KEY_PHONE);
							String email = menuItems.get(nrID).get(KEY_EMAIL);
							String latitude = menuItems.get(nrID).get(KEY_LAT);
							String longitude = menuItems.get(nrID).get(KEY_LNG);

							// Every field goes as a string extra under its own key name, along
							// with the language, which may be null.
							Intent in = new Intent(SCCAndroidMenuActivity.this, SingleDealerActivity.class);
							in.putExtra(KEY_NAME, name);
							in.putExtra(KEY_STREET, street);
							in.putExtra(KEY_CITY, city);
							in.putExtra(KEY_ZIP, zip);
							in.putExtra(KEY_DIST, distance);
							in.putExtra(KEY_PHONE, phone);
							in.putExtra(KEY_EMAIL, email);
							in.putExtra(KEY_LAT, latitude);
							in.putExtra(KEY_LNG, longitude);
							in.putExtra(LANGUAGE_KEY, _LANGUAGE);
							startActivity(in);
						}
					});

				}
			}
		});
	}

}
