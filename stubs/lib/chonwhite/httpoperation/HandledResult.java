// Stand-in for the chonwhite operation library (not served by any registry): what a Handleable
// made of a reply: one object, a list, or extras that describe a refusal.
package chonwhite.httpoperation;

import android.os.Bundle;

import java.util.List;

public class HandledResult {
	public Object obj;
	public List<?> results;
	public Bundle extras;

	public HandledResult(Object obj, List<?> results, Bundle extras) {
		this.obj = obj;
		this.results = results;
		this.extras = extras;
	}
}
