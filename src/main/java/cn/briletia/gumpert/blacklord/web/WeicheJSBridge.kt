package cn.briletia.gumpert.blacklord.web

/**
 * The object pages reach as window.WeicheJSBridge.
 */
class WeicheJSBridge
