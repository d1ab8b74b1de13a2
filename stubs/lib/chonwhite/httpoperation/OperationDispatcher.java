// Stand-in for the chonwhite operation library (not served by any registry): sends each packet
// as an HTTP GET on a background thread with HttpURLConnection, has the handler class turn a 200
// reply into a HandledResult, and reports to the listener on the main thread.
package chonwhite.httpoperation;

import android.os.Handler;
import android.os.Looper;

import chonwhite.operation.BasePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OperationDispatcher {
	private static final OperationDispatcher INSTANCE = new OperationDispatcher();

	public static OperationDispatcher getInstance() {
		return INSTANCE;
	}

	public void request(final BasePacket packet, final Class<? extends Handleable> handleableClazz,
			final OperationListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				String content = null;
				HandledResult result = null;
				Exception error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(packet.getUrl()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
					content = in == null ? "" : read(in);
					if (code == 200) {
						result = handleableClazz.getDeclaredConstructor().newInstance().handle(content);
					}
				} catch (Exception e) {
					error = e;
				}
				final int fCode = code;
				final String fContent = content;
				final HandledResult fResult = result;
				final Exception fError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						long id = packet.getId();
						if (fError instanceof IOException) {
							listener.onError(id, null, (IOException) fError);
						} else if (fError != null) {
							listener.onError(id, null, fError);
						} else if (fCode != 200) {
							listener.onNotOkay(id, null, fCode, fContent);
						} else {
							listener.onResult(id, null, fResult);
						}
					}
				});
			}
		}).start();
	}

	static String read(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
