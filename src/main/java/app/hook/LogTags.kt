package app.hook

/**
 * The tag of the sandbox lifecycle logs. AppManager creates the one instance that App hands to the
 * sandbox configuration as its loader.
 */
class LogTags {
    companion object {
        const val tag = "SandBoxLifecycle"
    }
}
