package com.hello.sandbox.ui.home

import androidx.annotation.Keep

/**
 * The server's game-centre switch, kept as the JSON object it is: "enable" and one
 * "exclude_version_<channel>" list per channel, which GameCenterAct reads back.
 */
@Keep
class GameCenterConfig : HashMap<String, Any?>()
