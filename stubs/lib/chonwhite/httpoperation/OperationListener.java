// Stand-in for the chonwhite operation library (not served by any registry): receives, on the
// main thread, what became of a request.
package chonwhite.httpoperation;

import android.os.Bundle;

import java.io.IOException;

public interface OperationListener {
	void onStateChanged(long operationId, Bundle extras, int what, Object obj);

	void onResult(long id, Bundle extras, HandledResult result);

	void onError(long id, Bundle extras, IOException e);

	void onError(long id, Bundle extras, Exception e);

	void onNotOkay(long id, Bundle extras, int code, String content);
}
