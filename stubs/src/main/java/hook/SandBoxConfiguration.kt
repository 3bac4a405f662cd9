// Stand-in for the sandbox engine's start-up configuration (not served): the host context and the
// loader object the app hands to SandBoxCore.doAttachBaseContext.
package hook

import android.content.Context

class SandBoxConfiguration(val context: Context, val loader: Any)
