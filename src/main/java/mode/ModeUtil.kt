package mode

object ModeUtil {

    /**
     * This build offers the full home: the sandbox apps' page (page 0, the home tab) next to the
     * vault, in basic mode and in the work profile alike. It is not the work-profile check: that is
     * WorkModeUtil.isWorkModeAdded / Util.profileOwnerIsOpen.
     */
    @JvmStatic
    fun isProMode(): Boolean = true
}
