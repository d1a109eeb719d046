// Stand-in for the PermissionsDispatcher library: the annotations that mark a class and its
// permission methods. Here they only document intent; the dispatcher (MainActivityPermissionsDispatcher)
// is written by hand and calls the annotated methods itself.
package permissions.dispatcher

@Target(AnnotationTarget.CLASS)
annotation class RuntimePermissions

@Target(AnnotationTarget.FUNCTION)
annotation class NeedsPermission(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnShowRationale(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnPermissionDenied(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnNeverAskAgain(vararg val value: String)
