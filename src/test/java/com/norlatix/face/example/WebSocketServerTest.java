/*
 * Starts the example application on a port picked when the class loads, then drives the server
 * with JDK WebSocket clients on localhost. open() connects a client and captures the SocketClient
 * the server passed to connect(), so each test can compare server-side objects with what the
 * client receives. Client queues each whole text or binary message, and next() waits up to 5 s for
 * one. The connect and echo beans are spies, and open() clears their recorded calls, so
 * verifications count only the current connection.
 */
package com.norlatix.face.example;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlatix.face.core.websocket.config.SocketCfg;
import com.norlatix.face.core.websocket.iface.SocketClient;
import com.norlatix.face.core.websocket.server.ClientManage;
import com.norlatix.face.core.websocket.server.HandlerManage;
import com.norlatix.face.core.websocket.server.ServerBootStrap;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

/**
 * Runs the example application with its server on a free port, and real WebSocket clients on localhost.
 */
@SpringBootTest(classes = ExampleApplication.class)
class WebSocketServerTest {

    /**
     * Picked once when the class loads, so the property source and every client use the same port.
     */
    static final int PORT = freePort();

    /**
     * Adds norlatix.socket.port before the context starts, so the server binds PORT.
     */
    @DynamicPropertySource
    static void port(DynamicPropertyRegistry registry) {
        registry.add("norlatix.socket.port", () -> PORT);
    }

    /**
     * A spy wraps the real bean: its methods still run, and each call is recorded for verify.
     */
    @MockitoSpyBean
    ExampleConnect connect;

    @MockitoSpyBean
    EchoHandler echo;

    /**
     * Shared with the running server and the other tests, so a test that changes it must restore
     * it.
     */
    @Autowired
    SocketCfg socketCfg;

    @Autowired
    ServerBootStrap serverBootStrap;

    @Test
    void startRegistersScannedHandlersAndAcceptsClients() throws Exception {
        assertTrue(open().server.isChannelOpen());
        // The registry holds the Spring bean itself, which is why calls the server makes through
        // it show up on the echo spy.
        assertSame(echo, HandlerManage.getHandlerAction("echo"));

        // Port 0 skips startup: run returns at once instead of binding and blocking.
        socketCfg.setPort(0);
        try {
            // Runs run on another thread and abandons it after 5 s, so a run that binds and blocks
            // fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(5), serverBootStrap::run);
        } finally {
            // Restored so that later tests, which share this context, still see the real port.
            socketCfg.setPort(PORT);
        }
    }

    @Test
    void pingIsAnsweredPongAndRefreshesTheTimeStamp() throws Exception {
        Client client = open();
        // Taken before the send, so a timestamp refreshed by the ping is at or after this value.
        long before = System.currentTimeMillis();
        client.ws.sendText("ping", true);
        assertEquals("pong", client.next());
        assertTrue(client.server.getTimeStamp() >= before);
        assertTrue(client.server.getTimeStamp() <= System.currentTimeMillis());
    }

    @Test
    void messagesGoToTheHandlerOfTheirTopicOnly() throws Exception {
        Client client = open();
        // join waits only until the frame has been sent, not until the server has handled it.
        client.ws.sendText("{\"topic\":\"echo\",\"data\":{\"n\":1}}", true).join();
        JSONObject answer = JSON.parseObject((String) client.next());
        assertEquals("echo", answer.getString("topic"));
        assertEquals(1, answer.getJSONObject("data").getIntValue("n"));
        assertTrue(answer.getLongValue("timeStamp") > 0);

        // No topic, an unknown topic, a message valid() refuses, and a text that is not JSON: no answer,
        // and the connection stays open.
        for (String text : new String[] {"{\"data\":{\"n\":2}}", "{\"topic\":\"nobody\",\"data\":{\"n\":3}}",
                "{\"topic\":\"echo\"}", "not json", "ping"}) {
            client.ws.sendText(text, true).join();
        }
        // Pong is the next message, so none of the four messages before it was answered ahead of
        // it; the 300 ms poll then checks that no late answer follows.
        assertEquals("pong", client.next());
        assertNull(client.frames.poll(300, TimeUnit.MILLISECONDS));
        // Counts only calls made since open() cleared the spy, so only the first message reached
        // the handler.
        verify(echo, times(1)).action(any());
    }

    @Test
    void connectBeforeAfterAndDisconnectAreCalledInOrder() throws Exception {
        Client client = open();
        client.ws.sendText("{\"topic\":\"echo\",\"data\":{\"n\":1}}", true);
        client.next();
        // Waits until after has been called for this client, so that the close cannot overtake the
        // handling of the message.
        verify(connect, timeout(5000)).after(same(client.server), any());
        client.ws.sendClose(WebSocket.NORMAL_CLOSURE, "");
        // disconnect is called asynchronously once the server sees the close, so the test waits up
        // to 5 s for it.
        verify(connect, timeout(5000)).disconnect(client.server);

        // A single InOrder over both spies, so the handler call must fall between before and after
        // for the same client.
        InOrder inOrder = inOrder(connect, echo);
        inOrder.verify(connect).connect(client.server);
        inOrder.verify(connect).before(same(client.server), any());
        inOrder.verify(echo).action(any());
        inOrder.verify(connect).after(same(client.server), any());
        inOrder.verify(connect).disconnect(client.server);
    }

    @Test
    void theServerPushesTextAndBinaryToOneClientFoundBySession() throws Exception {
        Client client = open();
        // Looking up the captured session in the client registry gives back the same object that
        // connect() received.
        SocketClient found = ClientManage.getClient(client.server.getSession());
        assertSame(client.server, found);
        assertTrue(found.isChannelOpen());

        // Map data reaches the client as a JSON object under data, next to the topic.
        found.send("news", Map.of("k", "v"));
        JSONObject pushed = JSON.parseObject((String) client.next());
        assertEquals("news", pushed.getString("topic"));
        assertEquals("v", pushed.getJSONObject("data").getString("k"));

        found.sendBinary(new byte[] {1, 2, 3});
        // Binary frames are queued as byte[] by Client.onBinary, which is what makes this cast
        // hold.
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) client.next());
    }

    @Test
    void aClosedConnectionIsRemoved() throws Exception {
        Client dropped = open();
        // The server closes this connection; closed completes when the client sees the close frame
        // or an error.
        dropped.server.disconnect();
        dropped.closed.get(5, TimeUnit.SECONDS);
        // The registry entry can be removed after the client has seen the close, so the lookup is
        // polled.
        await(() -> ClientManage.getClient(dropped.server.getSession()) == null);
        assertFalse(dropped.server.isChannelOpen());

        Client leaving = open();
        // Here the client closes instead; join waits only until the close frame has been sent.
        leaving.ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        leaving.closed.get(5, TimeUnit.SECONDS);
        await(() -> ClientManage.getClient(leaving.server.getSession()) == null);
    }

    /** Connects a client, with the server's SocketClient for it as connect() received it. */
    Client open() {
        // Clears calls left by earlier tests and connections, so the captor below sees only this
        // connection's connect.
        clearInvocations(connect, echo);
        Client client = new Client();
        // The server starts on a thread of its own: wait until its port accepts.
        await(() -> {
            try {
                // While the port still refuses connections, join throws CompletionException and
                // await tries again after 50 ms.
                client.ws = HttpClient.newHttpClient().newWebSocketBuilder()
                        .buildAsync(URI.create("ws://localhost:" + PORT + "/ws"), client).join();
                return true;
            } catch (CompletionException e) {
                return false;
            }
        });
        ArgumentCaptor<SocketClient> captor = ArgumentCaptor.forClass(SocketClient.class);
        // connect can run after buildAsync has completed, so the test waits up to 5 s for it.
        verify(connect, timeout(5000)).connect(captor.capture());
        client.server = captor.getValue();
        return client;
    }

    /**
     * Polls every 50 ms for up to 10 s, failing the test with "timed out" if the condition is
     * still false.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown as an unchecked exception so that the lambdas and callers need not
                // declare InterruptedException.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Port 0 lets the operating system pick a free port; the socket is closed on return so that
     * the server can bind it.
     */
    static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JDK WebSocket client that queues each whole text (String) or binary (byte[]) message. */
    static class Client implements WebSocket.Listener {
        /**
         * Set by open() once the handshake completes.
         */
        WebSocket ws;
        /**
         * Set by open() from the argument captured from connect().
         */
        SocketClient server;
        /**
         * Whole messages in arrival order: a String for text, a byte[] for binary.
         */
        final BlockingQueue<Object> frames = new LinkedBlockingQueue<>();
        /**
         * Completed on close or on error, so the close tests can wait on it either way.
         */
        final CompletableFuture<Void> closed = new CompletableFuture<>();
        /**
         * Collects the parts of a text message until last is true, then is emptied for the next
         * message.
         */
        private final StringBuilder text = new StringBuilder();
        private final ByteArrayOutputStream binary = new ByteArrayOutputStream();

        /**
         * Returns the oldest queued message, failing the test if none arrives within 5 s.
         */
        Object next() throws InterruptedException {
            Object frame = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull(frame, "no message within 5 s");
            return frame;
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                frames.add(text.toString());
                text.setLength(0);
            }
            // The JDK client delivers nothing more until more messages are requested, so each
            // callback asks for one.
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
            // Copies the remaining bytes because the buffer must not be used after this method
            // returns null.
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            binary.writeBytes(bytes);
            if (last) {
                frames.add(binary.toByteArray());
                binary.reset();
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            // Completes the future that the close tests wait on.
            closed.complete(null);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            // An error also ends the connection, so it completes the same future and a waiting
            // test does not sit until its timeout.
            closed.complete(null);
        }
    }
}
