/*
 * A plain list of ads; an empty group is what fetchAds returns on failure.
 */
package cn.briletia.gumpert.advertisment.model.bean

class ObviTroAdGroup : ArrayList<ObviTroAd>()
