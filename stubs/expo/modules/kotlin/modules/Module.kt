// Stand-in for Expo's module API (see README).
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
  lateinit var name: String
  private val functions = mutableMapOf<String, (Array<out Any?>) -> Any?>()

  init {
    body()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  @Suppress("UNCHECKED_CAST")
  fun <A> Function(name: String, body: (A) -> Any?) {
    // The first argument is cast unchecked here, while Expo converts arguments from JavaScript and
    // rejects a wrong argument count.
    functions[name] = { args -> body(args[0] as A) }
  }

  /** Calls a function by name, as the app's JavaScript does. */
  fun call(name: String, vararg args: Any?): Any? =
    (functions[name] ?: throw CodedException("No function $name"))(args).takeIf { it != Unit }
}
