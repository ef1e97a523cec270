// Stand-in for Expo's module API (see README).
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import expo.modules.kotlin.exception.CodedException

class AppContext(val reactContext: Context?, val currentActivity: Activity?) {
  val throwingActivity get() = currentActivity ?: throw CodedException("No current activity")
}
