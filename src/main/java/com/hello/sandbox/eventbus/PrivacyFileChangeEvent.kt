package com.hello.sandbox.eventbus

/** The file vault's contents changed: lists of vault files reload. */
class PrivacyFileChangeEvent : KBaseEvent()
