/*
 * Represents one statistics event as a flat string map that is passed between components as a
 * Parcelable. Each property setter mirrors its value into paramsMap under the property's own name.
 * The map, rather than the properties, is what gets parceled, printed and checked for emptiness.
 * Construction fills the map with a random 32-character id and default fields. The Parcel
 * constructor first runs that default construction, then overlays the id and the entries written
 * by writeToParcel.
 */
package com.dallenia.stat

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.dallenia.utils.StatUtils

class StatEntity @JvmOverloads constructor(
    action: String? = "",
    label: String? = "",
    refer: String? = "",
    extra: String? = "",
    extra1: String? = "",
    extra2: String? = "",
    extra3: String? = "",
    extra4: String? = ""
) : Parcelable {
    var id: String? = ""
    /**
     * The setters below, init and initKey fill this map. A setter removes its key when given null
     * or empty, so label = "" drops "label" instead of storing an empty string.
     */
    var paramsMap: HashMap<String, String> = HashMap()
    var action: String? = action
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["action"] = value
            } else {
                paramsMap.remove("action")
            }
        }
    var label: String? = label
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["label"] = value
            } else {
                paramsMap.remove("label")
            }
        }
    var refer: String? = refer
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["refer"] = value
            } else {
                paramsMap.remove("refer")
            }
        }
    var extra: String? = extra
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["extra"] = value
            } else {
                paramsMap.remove("extra")
            }
        }
    var extra1: String? = extra1
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["extra1"] = value
            } else {
                paramsMap.remove("extra1")
            }
        }
    var extra2: String? = extra2
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["extra2"] = value
            } else {
                paramsMap.remove("extra2")
            }
        }
    var extra3: String? = extra3
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["extra3"] = value
            } else {
                paramsMap.remove("extra3")
            }
        }
    var extra4: String? = extra4
        set(value) {
            field = value
            if (!value.isNullOrEmpty()) {
                paramsMap["extra4"] = value
            } else {
                paramsMap.remove("extra4")
            }
        }

    /**
     * The property initializers above store into the backing fields without running the setters.
     * These reassignments are what actually copy the constructor arguments into paramsMap; without
     * them the map would lack action, label, refer and the extras.
     */
    init {
        this.action = action
        this.label = label
        this.refer = refer
        this.extra = extra
        this.extra1 = extra1
        this.extra2 = extra2
        this.extra3 = extra3
        this.extra4 = extra4
        // A new id is generated on every construction, including through the Parcel constructor,
        // where the parceled id then replaces it.
        id = StatUtils.getRandomString(32)
        // event唯一id，用于统计事件
        paramsMap["event_id"] = id!!
        // 创建时间
        paramsMap["createTime"] = System.currentTimeMillis().toString()
        // These are fixed placeholders; nothing in this class changes them afterwards.
        paramsMap["network"] = "unknown"
        paramsMap["process"] = "main"
        // uid and m2 are added only when StatUtils returns a non-empty value at construction time.
        if (!TextUtils.isEmpty(StatUtils.getUid())) paramsMap["uid"] = StatUtils.getUid()
        if (!TextUtils.isEmpty(StatUtils.getM2())) paramsMap["m2"] = StatUtils.getM2()
    }

    /**
     * AliyunStatEngine.onEvent calls this with the event id before saving the entity.
     */
    fun initKey(key: String) {
        paramsMap["key"] = key
    }

    /**
     * Delegates to this() first, so the map starts with fresh defaults (a new event_id,
     * createTime, uid and m2), and entries read from the parcel then overwrite those keys. Pairs
     * with an empty key or value are dropped. The action, label and extra properties stay ""
     * because only the map is restored.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        val size = source.readInt()
        var i = 1
        while (i <= size) {
            val key = source.readString()
            val value = source.readString()
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                paramsMap[key!!] = value!!
            }
            ++i
        }
    }

    /**
     * The layout is id, then the entry count, then key/value pairs. The Parcel constructor reads
     * in exactly this order, so both must change together. A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        if (dest != null) {
            dest.writeString(id)
            dest.writeInt(paramsMap.size)
            for ((key, value) in paramsMap) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two entities match only when both ids are non-empty and equal, so identity follows the event
     * id, not the map contents.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is StatEntity && !TextUtils.isEmpty(id)) {
            !TextUtils.isEmpty(other.id) && id.equals(other.id)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Falls back to the identity hash when id is null.
        return id?.hashCode() ?: super.hashCode()
    }

    override fun toString(): String {
        return paramsMap.toString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatEntity> = object : Parcelable.Creator<StatEntity> {
            override fun createFromParcel(source: Parcel): StatEntity {
                return StatEntity(source)
            }

            override fun newArray(size: Int): Array<StatEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
