// Stand-in for the PermissionsDispatcher library: the request handed to an @OnShowRationale method.
package permissions.dispatcher

interface PermissionRequest {
    /** Asks the system for the permissions again. */
    fun proceed()

    /** Gives up; the caller treats it as a denial. */
    fun cancel()
}
