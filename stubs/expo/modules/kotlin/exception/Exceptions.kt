// Stand-in for Expo's module API (see README).
package expo.modules.kotlin.exception

open class CodedException(message: String) : Exception(message)

object Exceptions {
  class ReactContextLost : CodedException("The React context is lost")
}
