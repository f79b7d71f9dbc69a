/*
 * Socket factory that makes every socket talk to one fixed Android local socket address, set at
 * construction. The no-argument createSocket returns an unconnected UdsSocket, while each
 * host/port overload ignores its arguments and returns a socket already connected to that address.
 */
package io.grpc.android;

import android.net.LocalSocketAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Factory class for creating Android local sockets.
 */
class LocalSocketFactory extends SocketFactory {
    /**
     * Shared by every socket this factory creates.
     */
    private final LocalSocketAddress address;

    public LocalSocketFactory(String name, LocalSocketAddress.Namespace namespace) {
        address = new LocalSocketAddress(name, namespace);
    }

    private Socket createLocalSocket() {
        return new UdsSocket(address);
    }

    private Socket connectSocket() throws IOException {
        // The requested remote address is ignored; a placeholder address is passed to connect
        Socket s = createLocalSocket();
        // Connecting here means the overloads hand back a ready socket; a failed connect reaches
        // the caller as an IOException.
        s.connect(new InetSocketAddress(0));
        return s;
    }

    @Override
    public Socket createSocket() {
        // Left unconnected so the caller can connect it later.
        return createLocalSocket();
    }

    @Override
    public Socket createSocket(String remoteHost, int remotePort)
            throws IOException {
        return connectSocket();
    }

    @Override
    public Socket createSocket(
            String remoteHost, int remotePort, InetAddress localHost, int localPort)
            throws IOException {
        return connectSocket();
    }

    @Override
    public Socket createSocket(InetAddress remoteHost, int remotePort) throws IOException {
        return connectSocket();
    }

    @Override
    public Socket createSocket(
            InetAddress remoteHost, int remotePort, InetAddress localHost, int localPort)
            throws IOException {
        return connectSocket();
    }
}
