// Stand-in for the chonwhite operation library (not served by any registry): a request that the
// OperationDispatcher sends as an HTTP GET, with the operation id its reply is reported under.
package chonwhite.operation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BasePacket {
	private final long id;
	private final String url;

	/** nameValues alternate parameter names and values; they are URL-encoded into the query. */
	protected BasePacket(long id, String url, String... nameValues) {
		StringBuilder sb = new StringBuilder(url);
		try {
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				sb.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=')
						.append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		this.id = id;
		this.url = sb.toString();
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
