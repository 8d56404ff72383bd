// Stand-in for the Umeng share SDK (not served here): the common type of shared media.
package com.umeng.socialize.media

interface UMediaObject
