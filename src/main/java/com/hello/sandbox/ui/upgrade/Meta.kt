package com.hello.sandbox.ui.upgrade

import com.hello.sandbox.network.exception.ErrorMeta

/**
 * The server's "meta" block ({code, message}) in every response, the same shape as ErrorMeta.
 */
typealias Meta = ErrorMeta
