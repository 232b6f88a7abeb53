// Stand-in for EasyPermissions' @AfterPermissionGranted (pub.devrel:easypermissions, not served as it is
// used here): marks the method of a receiver that EasyPermissions.onRequestPermissionsResult calls, by
// reflection, once every permission asked for with that request code has been granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
