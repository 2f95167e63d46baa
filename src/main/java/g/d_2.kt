/*
 * True only when the calling process, or this app, has been granted INTERNET.
 */
package g

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object d_2 {

    fun hasInternetPermission(context: Context): Boolean =
        context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
}
