// Stand-in for the sandbox engine's fake-location entity (not served). The app only names the type
// (app.model.FakeLocationBean), so it carries nothing here.
package com.hello.sandbox.entity.location

class BLocation
