// Stand-in for the afinal library (not served by any registry): on setContentView, fills each
// @ViewInject field with its view and binds its click method.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	/**
	 * Only this overload injects here; afinal's FinalActivity also injects after
	 * setContentView(View) and setContentView(View, LayoutParams).
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		try {
			for (Field field : getClass().getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				field.setAccessible(true);
				field.set(this, view);
				if (inject.click().length() > 0) {
					final Method method = getClass().getMethod(inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								method.invoke(FinalActivity.this, v);
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
