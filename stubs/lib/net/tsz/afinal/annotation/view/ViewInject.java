// Stand-in for the afinal library (not served by any registry): marks a field that FinalActivity
// fills with findViewById(id); click names a public method(View) of the activity to call on click.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/**
	 * afinal's ViewInject also has longClick, itemClick, itemLongClick.
	 */
	String click() default "";
}
