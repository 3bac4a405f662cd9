package com.hello.sandbox.ui.home

import com.hello.sandbox.ui.upgrade.Meta
import q5.c

/**
 * data is nullable with a false default, so callers must treat null apart from false.
 */
internal data class PushFeedBackProblemResult(
    @c("meta")
    var meta: Meta,
    @c("data")
    var data: Boolean? = false,
)
