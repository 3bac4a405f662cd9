package com.hello.sandbox.ui.search

/** EventBus event: the sandbox app list changed, so the home suggestions are reloaded. */
class UpdateHomeSuggestEvent
