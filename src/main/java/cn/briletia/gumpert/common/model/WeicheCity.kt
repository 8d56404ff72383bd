/*
 * A city record; id, city and cityCode are fixed, and the other fields can change.
 */
package cn.briletia.gumpert.common.model

class WeicheCity(val id: Int, val city: String, val cityCode: String?) {
    var cityPinyin: String = ""
    var province: String = ""
    var proPinyin: String = ""
    var longitude: Double = 0.0
    var latitude: Double = 0.0

    /**
     * Copies every field, so any new field must be copied here as well.
     */
    constructor(other: WeicheCity) : this(other.id, other.city, other.cityCode) {
        cityPinyin = other.cityPinyin
        province = other.province
        proPinyin = other.proPinyin
        longitude = other.longitude
        latitude = other.latitude
    }
}
