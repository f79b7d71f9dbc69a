/*
 * Bundles a version number with a list of ConfigBean level settings.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class ServerConfig(val version:Int,val list:List<ConfigBean>)
