/*
 * Wraps android.util.Log so that nothing is written unless logEnable is true. The lambda overloads
 * build the message and throwable only after that check passes.
 */
package com.hello.sandbox.util

object Log {
  /**
   * Starts false, so every call does nothing until a caller sets this to true.
   */
  var logEnable: Boolean = false;

  @JvmStatic
  fun d(TAG: String, msg: () -> String) {
    if (logEnable) {
      android.util.Log.d(TAG, msg())
    }
  }
  /**
   * tr is evaluated only when logging is on, so creating the Throwable is skipped as well.
   */
  @JvmStatic
  fun d(TAG: String, msg: () -> String, tr: () -> Throwable) {
    if (logEnable) {
      android.util.Log.d(TAG, msg(), tr())
    }
  }

  @JvmStatic
  fun e(TAG: String, msg: () -> String) {
    if (logEnable) {
      android.util.Log.e(TAG, msg())
    }
  }

  @JvmStatic
  fun e(TAG: String, msg: () -> String, tr: () -> Throwable) {
    if (logEnable) {
      android.util.Log.e(TAG, msg(), tr())
    }
  }

  @JvmStatic
  fun i(TAG: String, msg: () -> String) {
    if (logEnable) {
      android.util.Log.i(TAG, msg())
    }
  }

  @JvmStatic
  fun i(TAG: String, msg: () -> String, tr: () -> Throwable) {
    if (logEnable) {
      android.util.Log.i(TAG, msg(), tr())
    }
  }

  @JvmStatic
  fun v(TAG: String, msg: () -> String) {
    if (logEnable) {
      android.util.Log.v(TAG, msg())
    }
  }

  @JvmStatic
  fun v(TAG: String, msg: () -> String, tr: () -> Throwable) {
    if (logEnable) {
      android.util.Log.v(TAG, msg(), tr())
    }
  }

  @JvmStatic
  fun w(TAG: String, msg: () -> String) {
    if (logEnable) {
      android.util.Log.w(TAG, msg())
    }
  }

  @JvmStatic
  fun w(TAG: String, msg: () -> String, tr: () -> Throwable) {
    if (logEnable) {
      android.util.Log.w(TAG, msg(), tr())
    }
  }

  /**
   * The String overloads take a message that is already built, so its cost is paid even when
   * logging is off; there is no v variant that takes a plain String.
   */
  @JvmStatic
  fun d(TAG: String, msg: String) {
    if (logEnable) {
      android.util.Log.d(TAG, msg)
    }
  }

  @JvmStatic
  fun e(TAG: String, msg: String) {
    if (logEnable) {
      android.util.Log.e(TAG, msg)
    }
  }

  @JvmStatic
  fun i(TAG: String, msg: String) {
    if (logEnable) {
      android.util.Log.i(TAG, msg)
    }
  }

  @JvmStatic
  fun w(TAG: String, msg: String) {
    if (logEnable) {
      android.util.Log.w(TAG, msg)
    }
  }

}
