/*
 * Carries an event name and a string value, posted over EventBus.
 */
package com.hello.sandbox.profile.owner

data class EventMessage(val eventName: String, val value: String)
