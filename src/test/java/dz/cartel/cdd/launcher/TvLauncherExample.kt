/*
 * Runs TvLauncherModule from JVM system properties under Robolectric and prints what each call
 * returns and what it leaves on the device. TvDevice builds a resumed activity and the module on
 * it, optionally makes the app Device Owner, and fakes installed packages, whose launcher
 * categories decide how the module finds them. The packages must be installed before the calls
 * run. After the calls, the main looper is idled and kiosk() reads back lock mode, restrictions,
 * HOME and lock task packages.
 */
package dz.cartel.cdd.launcher

import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.UserManager
import expo.modules.kotlin.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start (see README): does the Expo host's part on a TV under Robolectric.
@RunWith(RobolectricTestRunner::class)
class TvLauncherExample {
  @Test
  fun run() {
    // The app is Device Owner unless the property is exactly "false", so a missing property still
    // gives an owner.
    val tv = TvDevice(System.getProperty("owner") != "false")
    list("tv").forEach { tv.install(it, Intent.CATEGORY_LEANBACK_LAUNCHER) }
    list("phone").forEach { tv.install(it, Intent.CATEGORY_LAUNCHER) }
    // Calls are separated by ";", so arguments inside parentheses can use ",". For example,
    // "openApp(com.box);stopKiosk" gives two calls.
    for (call in list("calls", ";")) {
      val name = call.substringBefore('(')
      // With no "(", as in "stopKiosk", the argument is empty, so no argument is passed.
      val arg = call.substringAfter('(', "").removeSuffix(")")
      // startKiosk takes one list, so "startKiosk(com.tv,com.box)" passes [com.tv, com.box], and
      // "startKiosk()" passes an empty list.
      val args = if (name == "startKiosk") listOf(arg.split(',').filter(String::isNotEmpty)) else listOfNotNull(arg.ifEmpty { null })
      // A thrown error, such as AppNotInstalledException, is printed as a result instead of ending
      // the run.
      val result = runCatching { tv.module.call(name, *args.toTypedArray()) }
      println("$call -> ${result.getOrElse { "${it.javaClass.simpleName}: ${it.message}" }}")
      // This takes only the next queued started intent, once per call.
      shadowOf(tv.activity).nextStartedActivity?.let { println("  started $it") }
    }
    shadowOf(Looper.getMainLooper()).idle()
    println("lock task mode (1 locked), restrictions, persistent HOME, lock task packages: ${tv.kiosk()}")
    println("user restrictions: ${tv.restrictions}, Device Owner: ${tv.owner}")
  }

  /**
   * A missing property gives an empty list, and blank entries are dropped, so " a, ,b" gives [a,
   * b].
   */
  private fun list(key: String, separator: String = ",") =
    System.getProperty(key).orEmpty().split(separator).map(String::trim).filter(String::isNotEmpty)
}

/** The app's activity in front, Device Owner if [owner], and TvLauncherModule on it as Expo creates it. */
class TvDevice(owner: Boolean = true) {
  val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  /**
   * appContext has to be set before definition(), because a ModuleDefinition runs the module's
   * body while it is constructed.
   */
  val module = TvLauncherModule().apply { appContext = AppContext(activity.applicationContext, activity) }.definition()
  private val dpm = activity.getSystemService(DevicePolicyManager::class.java)!!
  private val admin = ComponentName(activity, AdminReceiver::class.java)
  private val pm = shadowOf(activity.packageManager)
  val owner get() = dpm.isDeviceOwnerApp(activity.packageName)
  /**
   * Only restrictions that are set to true are listed.
   */
  val restrictions get() = activity.getSystemService(UserManager::class.java)!!.userRestrictions.let { r ->
    r.keySet().filter { r.getBoolean(it) }
  }

  init {
    // Runs after the property initializers above, so dpm and admin already exist.
    if (owner) shadowOf(dpm).setDeviceOwner(admin)
  }

  fun install(packageName: String, vararg categories: String) {
    pm.installPackage(PackageInfo().apply { this.packageName = packageName })
    // Each package gets one activity named "<package>.Main". It gets one ACTION_MAIN filter per
    // category, so calling install with no categories leaves it with no launcher filter.
    val main = ComponentName(packageName, "$packageName.Main").also { pm.addActivityIfNotPresent(it) }
    categories.forEach { pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(it) }) }
  }

  /** Lock task mode, restriction count, persistent HOME activities, lock task packages. */
  fun kiosk() = listOf(
    activity.getSystemService(ActivityManager::class.java)!!.lockTaskModeState,
    restrictions.size,
    mutableListOf<ComponentName>().also { pm.getPersistentPreferredActivities(mutableListOf(), it, null) },
    runCatching { dpm.getLockTaskPackages(admin).toList() }.getOrNull()
  )
}
