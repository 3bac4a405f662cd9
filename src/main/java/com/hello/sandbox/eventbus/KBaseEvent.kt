package com.hello.sandbox.eventbus

/**
 * Base of the app's own events on the default EventBus: a subscriber taking KBaseEvent receives
 * every subclass and tells them apart with `is`.
 */
open class KBaseEvent
