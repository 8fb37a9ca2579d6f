package qa.autolib.structure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link Step} is a custom annotation to be used for custom steps within POJOs.
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
public @interface Step {
	 /**
	  * Text that describes the custom step.
	  */
	 String description();
	 /**
	  * By default no screenshot is requested for the step.
	  */
	 boolean screenshot() default false;
}
