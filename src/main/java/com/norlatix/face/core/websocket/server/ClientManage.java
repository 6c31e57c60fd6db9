/*
 * Keeps the pool of live connections in two concurrent maps: channel id to client, and a random
 * UUID session to channel id, so a client can be found from either its Netty channel or its
 * session string. setClient fills both maps and rmClient clears both.
 */
package com.norlatix.face.core.websocket.server;

import com.norlatix.face.core.websocket.iface.SocketClient;
import com.norlatix.face.core.websocket.iface.impl.WebSocketClient;

import io.netty.channel.Channel;
import io.netty.util.internal.StringUtil;

import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 当前连接管理池
 */

public class ClientManage {
    
    public static ConcurrentHashMap<String, SocketClient> handlerMap = new ConcurrentHashMap();

    private static ConcurrentHashMap<String, String> sessionMap = new ConcurrentHashMap();

    public static SocketClient getClient(Channel channel) {
        return handlerMap.get(channel.id().toString());
    } 

    /**
     * Returns null when the session is unknown, since handlerMap cannot be queried with a null
     * key.
     */
    public static SocketClient getClient(String session) {
        String id = sessionMap.get(session);
        if (StringUtil.isNullOrEmpty(id)) {
            return null;
        } else {
            return handlerMap.get(id);
        }
    }

    public static void setClient(Channel channel, InetAddress inetAddress) {

        WebSocketClient client = new WebSocketClient();
        String session = getUId();
        client.setSession(session);
        client.setChannel(channel);
        client.setInetAddress(inetAddress);
        handlerMap.put(channel.id().toString(), client);
        sessionMap.put(session, channel.id().toString());
    }

    public static void rmClient(Channel channel) {
        // The client is read before removal because its session is the key for sessionMap.
        SocketClient client = getClient(channel);
        handlerMap.remove(channel.id().toString());
        sessionMap.remove(client.getSession());
    }

    public static String getUId() {
        return UUID.randomUUID().toString();
    }
    
}
