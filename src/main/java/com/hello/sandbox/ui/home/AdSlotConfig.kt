package com.hello.sandbox.ui.home

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One ad slot's entry in the server config and the ad_plant_config_default.json asset. The app
 * only keeps the map of them; it reads no field.
 */
@Keep
class AdSlotConfig : Serializable
