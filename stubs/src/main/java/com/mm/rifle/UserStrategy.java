// Stand-in for the crash reporter's (Rifle, not served) start options: the app builds one with no
// options set, so it carries nothing.
package com.mm.rifle;

public class UserStrategy {
    public static class Builder {
        public UserStrategy build() {
            return new UserStrategy();
        }
    }
}
