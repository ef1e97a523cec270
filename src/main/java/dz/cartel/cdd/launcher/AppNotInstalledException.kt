/*
 * An Expo coded error whose message names a package that is not installed.
 */
package dz.cartel.cdd.launcher

import expo.modules.kotlin.exception.CodedException

class AppNotInstalledException(packageName: String) :
  CodedException("App $packageName is not installed")
