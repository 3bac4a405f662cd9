package top.drararen.blackboxa.data

/**
 * The repository XpViewModel is built over. The module list, install and uninstall go straight to
 * the sandbox core, so it holds nothing.
 */
class XpRepository
