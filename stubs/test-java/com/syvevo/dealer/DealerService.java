/*
 * Stand-in for the dealer service that SCCAndroidMenuActivity's MAIN_URL names, for tests and the
 * start: an HTTPS server on 127.0.0.1:443 that answers the list request (app, lat, lng, maxcount)
 * from stubs/dealers/dealers.csv, nearest first. The app reaches it through the JVM settings in
 * the pom: a hosts file that maps dealers.example to this machine and a trust store that holds
 * this server's certificate, which is also its key store.
 */
package com.syvevo.dealer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DealerService
{
	private static final String[] FIELDS = { "name", "street", "zip_code", "city", "phone1", "email", "latitude", "longitude" };

	private final HttpsServer server;

	public DealerService() throws Exception
	{
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/xml", this::answer);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws java.io.IOException
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
		}
		System.err.println("dealer service: " + query);
		double lat = Double.parseDouble(query.get("lat"));
		double lng = Double.parseDouble(query.get("lng"));

		List<String[]> dealers = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/dealers/dealers.csv")))
		{
			String[] row = line.split(";", -1);
			if (!line.startsWith("#") && row[0].equals(query.get("app")))
			{
				long metres = Math.round(distance(lat, lng, Double.parseDouble(row[7]), Double.parseDouble(row[8])));
				dealers.add(new String[] { row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], "" + metres });
			}
		}
		dealers.sort((a, b) -> Long.compare(Long.parseLong(a[8]), Long.parseLong(b[8])));

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<partners>\n");
		for (String[] dealer : dealers.subList(0, Math.min(dealers.size(), Integer.parseInt(query.get("maxcount")))))
		{
			xml.append("<partner>");
			for (int i = 0; i < FIELDS.length; i++)
				xml.append(element(FIELDS[i], dealer[i]));
			xml.append(element("distance", dealer[8])).append("</partner>\n");
		}
		byte[] body = xml.append("</partners>\n").toString().getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String element(String name, String text)
	{
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
