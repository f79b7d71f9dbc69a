/*
 * Gson type token used to parse the bundled level settings as ServerConfig.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.model.ServerConfig
import com.google.gson.reflect.TypeToken

class ServerConfigType : TypeToken<ServerConfig>()
