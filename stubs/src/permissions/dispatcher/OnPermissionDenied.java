// Stand-in written for this project: PermissionsDispatcher is not served by any registry reached here.
// No annotation processor runs; the *PermissionsDispatcher classes are committed sources.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that runs when the permissions are refused.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    /** The permissions refused. */
    String[] value();
}
