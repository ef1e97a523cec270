package dz.cartel.cdd.launcher

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.UserManager
import android.provider.Settings
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class TvLauncherModule : Module() {

  private val context: Context
    get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

  private val dpm: DevicePolicyManager
    get() = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

  private val admin: ComponentName
    get() = ComponentName(context, AdminReceiver::class.java)

  override fun definition() = ModuleDefinition {
    Name("CartelTvLauncher")

    // Prefer the leanback launch intent, falling back to the regular one.
    Function("openApp") { packageName: String ->
      val pm = context.packageManager ?: throw Exceptions.ReactContextLost()
      val intent = pm.getLeanbackLaunchIntentForPackage(packageName)
        ?: pm.getLaunchIntentForPackage(packageName)
        ?: throw AppNotInstalledException(packageName)
      appContext.throwingActivity
        .startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    Function("isInstalled") { packageName: String ->
      val pm = context.packageManager ?: throw Exceptions.ReactContextLost()
      // Only launchable packages count. An installed package with no launch intent reports false.
      pm.getLeanbackLaunchIntentForPackage(packageName) != null ||
        pm.getLaunchIntentForPackage(packageName) != null
    }

    // True when this app is the Device Owner; the kiosk calls are no-ops otherwise.
    Function("isKioskOwner") { dpm.isDeviceOwnerApp(context.packageName) }

    // Allow lock task for the given packages plus ourselves, add the user
    // restrictions, and become the persistent HOME activity. No-op unless Device Owner.
    Function("startKiosk") { allowed: List<String> ->
      if (!dpm.isDeviceOwnerApp(context.packageName)) return@Function false
      // Our own package is always added so startLockTask below runs as lock task mode rather than
      // screen pinning. distinct() drops it if the caller passed it too. An empty list allows only
      // this app.
      dpm.setLockTaskPackages(admin, (allowed + context.packageName).distinct().toTypedArray())
      RESTRICTIONS.forEach { dpm.addUserRestriction(admin, it) }
      val filter =
        IntentFilter(Intent.ACTION_MAIN).apply {
          addCategory(Intent.CATEGORY_HOME)
        
          addCategory(Intent.CATEGORY_DEFAULT)
        
        }
      val activity = appContext.throwingActivity
      // Whichever activity is current becomes the HOME handler, and the setting persists across
      // reboots. Call this from the launcher activity.
      dpm.addPersistentPreferredActivity(
        admin,
        filter,
        activity.componentName
      )
      // startLockTask must run on the UI thread.
      activity.runOnUiThread {
        activity.startLockTask()
      }
      // Returns before startLockTask has actually run, because that call is only posted to the UI
      // thread.
      true
    }

    // Stop lock task and clear the user restrictions, keeping Device Owner.
    Function("stopKiosk") {
      if (!dpm.isDeviceOwnerApp(context.packageName)) return@Function null
      // With no current activity, lock task is not stopped, but the restrictions are still
      // cleared.
      appContext.currentActivity?.let { activity ->
        activity.runOnUiThread { runCatching { activity.stopLockTask() } }
      }
      // Lock task packages and the persistent HOME setting stay in place, so startKiosk can
      // re-enter quickly.
      RESTRICTIONS.forEach { dpm.clearUserRestriction(admin, it) }
    }

    // Undo the kiosk setup and give up Device Owner.
    Function("removeKiosk") {
      if (!dpm.isDeviceOwnerApp(context.packageName)) return@Function null
      appContext.currentActivity?.let { activity ->
        activity.runOnUiThread { runCatching { activity.stopLockTask() } }
      }
      dpm.setLockTaskPackages(admin, emptyArray())
      RESTRICTIONS.forEach { dpm.clearUserRestriction(admin, it) }
      dpm.clearPackagePersistentPreferredActivities(admin, context.packageName)
      // This must come last. Every call above needs Device Owner rights.
      dpm.clearDeviceOwnerApp(context.packageName)
    }

    // Opens the Android settings.
    Function("openSettings") {
      appContext.throwingActivity
        .startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
  }
}

// User restrictions applied while the kiosk is active.
private val RESTRICTIONS = listOf(
  UserManager.DISALLOW_SAFE_BOOT,
  UserManager.DISALLOW_ADD_USER,
  UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA,
  UserManager.DISALLOW_CONFIG_DATE_TIME,
  UserManager.DISALLOW_CONFIG_WIFI,
  UserManager.DISALLOW_CONFIG_BLUETOOTH,
  UserManager.DISALLOW_BLUETOOTH_SHARING,
  UserManager.DISALLOW_DEBUGGING_FEATURES,
  UserManager.DISALLOW_USB_FILE_TRANSFER
)
