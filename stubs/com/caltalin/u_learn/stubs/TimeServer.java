// Stand-in for the network time (SNTP) server that BaseUtils.getServerTime() asks (pool.ntp.org, port 123, on a
// device), which this machine does not reach. A UDP SNTP responder on 127.0.0.1 that answers the current time;
// point the system properties ulearn.timeserver.host / ulearn.timeserver.port at it. Tests may set an offset
// (setOffsetMillis) so that it answers a later time; by default it answers the real current time.
// Manual run: java -cp <classes> com.caltalin.u_learn.stubs.TimeServer [port], default port 1123.
package com.caltalin.u_learn.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class TimeServer {

    // Seconds between 1900-01-01 (NTP epoch) and 1970-01-01 (Java epoch)
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private final DatagramSocket socket;
    private final Thread thread;
    private volatile long offsetMillis;

    private TimeServer(DatagramSocket socket) {
        this.socket = socket;
        this.thread = new Thread(this::serve, "sntp-time-server");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /** Starts answering on 127.0.0.1 at the given port; port 0 picks a free port (see getPort()). */
    public static TimeServer start(int port) throws SocketException {
        try {
            return new TimeServer(new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port)));
        } catch (java.net.UnknownHostException e) {
            throw new SocketException(e.getMessage());
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Makes the server answer the current time plus the given milliseconds (0 by default). */
    public void setOffsetMillis(long millis) {
        offsetMillis = millis;
    }

    public void stop() {
        socket.close();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] request = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(request, request.length);
                socket.receive(in);
                if (in.getLength() < 48) continue;
                byte[] answer = new byte[48];
                int version = (request[0] >> 3) & 0x07;
                answer[0] = (byte) ((version << 3) | 4); // LI 0, the client's version, mode 4 (server)
                answer[1] = 1; // stratum 1
                System.arraycopy(request, 40, answer, 24, 8); // originate = the client's transmit time
                long now = System.currentTimeMillis() + offsetMillis;
                writeTimestamp(answer, 32, now); // receive
                writeTimestamp(answer, 40, now); // transmit
                socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or one bad exchange: go on while open
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = (millis / 1000 + NTP_EPOCH_OFFSET) & 0xffffffffL;
        long fraction = ((millis % 1000) << 32) / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    public static void main(String[] args) throws Exception {
        TimeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 1123);
        System.out.println("SNTP time server on 127.0.0.1:" + server.getPort());
        server.thread.join();
    }
}
