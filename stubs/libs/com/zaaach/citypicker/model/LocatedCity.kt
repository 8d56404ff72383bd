// Stand-in for the CityPicker library (not served here): the city the device was located in.
package com.zaaach.citypicker.model

class LocatedCity(name: String, province: String, code: String) : City(name, province, "", code)
