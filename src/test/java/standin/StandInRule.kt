package standin

import com.zaldelia.utils.HostOverride
import org.junit.rules.ExternalResource

/**
 * A stand-in server for each test: started on a free port before it, with the program's service
 * hosts pointed at it (HostOverride), and stopped after it. Tests that register handlers or read
 * the requests made use [server].
 */
class StandInRule : ExternalResource() {
    @JvmField
    val server = StandInServer()

    override fun before() {
        // start(0) picks a free port and returns the value HostOverride reads.
        System.setProperty(HostOverride.PROPERTY, server.start(0))
    }

    override fun after() {
        server.stop()
        System.clearProperty(HostOverride.PROPERTY)
    }
}
