/*
 * Listener passed to YFDataAgent.init; it declares no members of its own.
 */
package com.zaldelia.lib.ixtafen

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack

class YFInitCallback : AcquInitCallBack {
}
