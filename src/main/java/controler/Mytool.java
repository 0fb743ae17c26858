/*
 * Fetches the recommended-app list over HTTP. postAppListF posts a URL-encoded form, reads the
 * whole reply as UTF-8 JSON and turns each array element into a MyApp.
 */
package controler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Mytool {

	/**
	 * Asks the recommendation server for at most count apps of the given type, from start on. The
	 * server's address is the system property controler.server. Blocks, so it is called off the UI
	 * thread; on any failure the list is empty, never null.
	 */
	public ArrayList<MyApp> postAppListF(String type, int start, int count) {
		ArrayList<MyApp> apps = new ArrayList<MyApp>();
		HttpURLConnection conn = null;
		try {
			// Without the system property the URL falls back to localhost port 8080; RecommendTest
			// sets the property to a server on a free port.
			conn = (HttpURLConnection) new URL(System.getProperty("controler.server",
					"http://localhost:8080/applist")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String form = "type=" + URLEncoder.encode(type, "UTF-8") + "&start=" + start
					+ "&count=" + count;
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Loops until read returns -1 at end of stream; the 4096-byte buffer only bounds each
			// chunk, not the size of the reply.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// A reply that is not a JSON array, or an element lacking packageName, name or icon,
			// throws and lands in the catch.
			JSONArray array = new JSONArray(body.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject app = array.getJSONObject(i);
				apps.add(new MyApp(app.getString("packageName"), app.getString("name"),
						app.getString("icon")));
			}
		} catch (Exception e) {
			// Clearing drops any apps parsed before a failing element, so the caller gets the
			// whole list or nothing.
			apps.clear();
		} finally {
			// conn stays null if building the URL or opening the connection fails, hence the check
			// before disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return apps;
	}
}
