/*
 * Tests TvLauncherModule's functions on a TvDevice holding four fake packages: one leanback-only,
 * one in both categories, one regular-launcher-only and one with no launcher. The tests check
 * started intents and the kiosk() state after each call.
 */
package dz.cartel.cdd.launcher

import android.app.ActivityManager.LOCK_TASK_MODE_LOCKED
import android.app.ActivityManager.LOCK_TASK_MODE_NONE
import android.content.Intent.CATEGORY_LAUNCHER
import android.content.Intent.CATEGORY_LEANBACK_LAUNCHER
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvLauncherModuleTest {
  /**
   * JUnit makes a new instance for each test, so each test builds its own device the first time tv
   * is used.
   */
  private val tv by lazy {
    TvDevice().apply {
      install("com.tv", CATEGORY_LEANBACK_LAUNCHER)
      install("com.box", CATEGORY_LAUNCHER, CATEGORY_LEANBACK_LAUNCHER)
      install("com.phone", CATEGORY_LAUNCHER)
      install("com.service")
    }
  }
  private val home by lazy { listOf(tv.activity.componentName) }
  /**
   * This is the expected list of lock task packages: the package passed to startKiosk plus the
   * launcher's own package.
   */
  private val allowed = listOf("com.tv", "dz.cartel.cdd")

  private fun call(name: String, vararg args: Any) = tv.module.call(name, *args)

  /**
   * Takes the next started intent and requires its flags to be exactly FLAG_ACTIVITY_NEW_TASK.
   */
  private fun started() = shadowOf(tv.activity).nextStartedActivity.apply { assertEquals(FLAG_ACTIVITY_NEW_TASK, flags) }

  @Test
  fun openAppStartsLeanbackIntentBeforeRegularOne() {
    // com.box has both categories, and the leanback intent must win.
    call("openApp", "com.box")
    assertEquals(setOf(CATEGORY_LEANBACK_LAUNCHER), started().categories)
    call("openApp", "com.phone")
    assertEquals(setOf(CATEGORY_LAUNCHER), started().categories)
  }

  @Test
  fun onlyPackagesWithLaunchIntentAreInstalled() {
    // com.service has an activity but no launcher filter, so it counts as not installed.
    assertEquals(listOf(true, true, false), listOf("com.tv", "com.phone", "com.service").map { call("isInstalled", it) })
    assertThrows(AppNotInstalledException::class.java) { call("openApp", "com.service") }
  }

  @Test
  fun isKioskOwnerTellsDeviceOwner() {
    assertEquals(false, TvDevice(owner = false).module.call("isKioskOwner"))
    assertEquals(true, call("isKioskOwner"))
  }

  @Test
  fun startKioskLocksTheTvToAllowedPackagesAndItself() {
    assertEquals(true, call("startKiosk", listOf("com.tv")))
    // The device is locked with 9 user restrictions, and the test activity is the persistent HOME.
    assertEquals(listOf(LOCK_TASK_MODE_LOCKED, 9, home, allowed), tv.kiosk())
    call("startKiosk", listOf("dz.cartel.cdd"))
    // A second call replaces the packages instead of adding to them, and the own package is not
    // listed twice.
    assertEquals(listOf("dz.cartel.cdd"), tv.kiosk()[3])
  }

  @Test
  fun stopKioskKeepsPackagesAndHome() {
    call("startKiosk", listOf("com.tv"))
    call("stopKiosk")
    // Stopping leaves lock mode and clears the restrictions, but HOME and the lock task packages
    // stay.
    assertEquals(listOf(LOCK_TASK_MODE_NONE, 0, home, allowed), tv.kiosk())
  }

  @Test
  fun removeKioskUndoesAllOfIt() {
    call("startKiosk", listOf("com.tv"))
    call("removeKiosk")
    assertEquals(listOf(LOCK_TASK_MODE_NONE, 0, listOf<Any>(), listOf<Any>()), tv.kiosk())
  }

  @Test
  fun kioskCallsChangeNothingWithoutDeviceOwner() {
    val other = TvDevice(owner = false)
    assertEquals(false, other.module.call("startKiosk", listOf("com.tv")))
    other.module.call("stopKiosk")
    other.module.call("removeKiosk")
    // This null is kiosk()'s result when reading the lock task packages throws.
    assertEquals(listOf(LOCK_TASK_MODE_NONE, 0, listOf<Any>(), null), other.kiosk())
  }

  @Test
  fun openSettingsStartsSettings() {
    call("openSettings")
    assertEquals(Settings.ACTION_SETTINGS, started().action)
  }
}
