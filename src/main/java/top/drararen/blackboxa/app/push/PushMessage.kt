package top.drararen.blackboxa.app.push

import android.os.Parcel
import android.os.Parcelable

/**
 * A push payload: the action one handler claims and its parameters. Parsed from the JSON in a
 * notification's "goto" extra and passed to screens under "push_handler.push_arg".
 */
data class PushMessage(
    val pushAction: String? = null,
    val parameters: Map<String, String> = emptyMap()
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pushAction)
        dest.writeInt(parameters.size)
        for ((key, value) in parameters) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PushMessage> {
            override fun createFromParcel(source: Parcel): PushMessage {
                val pushAction = source.readString()
                val parameters = HashMap<String, String>()
                repeat(source.readInt()) {
                    parameters[source.readString()!!] = source.readString()!!
                }
                return PushMessage(pushAction, parameters)
            }

            override fun newArray(size: Int) = arrayOfNulls<PushMessage>(size)
        }
    }
}
