/*
 * Wraps one Netty channel as a SocketClient: send puts the payload in an envelope with its topic
 * and the current time, serializes it to JSON and writes a text frame, while sendBinary writes raw
 * bytes as a binary frame. Lombok @Data supplies the setters that ClientManage uses to fill in
 * channel, session and address when a connection is registered.
 */
package com.norlatix.face.core.websocket.iface.impl;

import com.alibaba.fastjson.JSONObject;
import com.norlatix.face.core.websocket.iface.SocketClient;
import com.norlatix.face.core.websocket.model.SocketSendData;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.InetAddress;

import lombok.Data;

/**
 * @description:web socket客户端
 */
@Data
public class WebSocketClient implements SocketClient {

    private Channel channel = null;

    private String session = null;

    private long timeStamp;

    private InetAddress inetAddress;

    

    /**
     * Public so callers can build the envelope without sending; its timeStamp is the send time,
     * independent of the timeStamp field.
     */
    public SocketSendData buildData(String topic, Object obj) {
        SocketSendData socketSendData = new SocketSendData();
        socketSendData.setData(obj);
        socketSendData.setTopic(topic);
        socketSendData.setTimeStamp(System.currentTimeMillis());
        return socketSendData;
    }


    @Override
    public void send(String topic, Object obj) {
        String data = JSONObject.toJSONString(buildData(topic, obj));
        channel.writeAndFlush(new TextWebSocketFrame(data));
    }

    @Override
    public void sendBinary(byte[] bytes){
        // Starts at 1024 bytes of capacity; writeBytes grows the buffer when the array is longer.
        ByteBuf byteBuf = Unpooled.buffer(1024);
        byteBuf.writeBytes(bytes);
        channel.writeAndFlush(new BinaryWebSocketFrame(byteBuf));
    }
    @Override
    public String getSession() {
        return session;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public boolean isChannelOpen() {
        return channel.isOpen();
    }

    @Override
    public void setTimeStamp(long time) {
        this.timeStamp = time;
    }

    @Override
    public void disconnect() {
        channel.disconnect();
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }

}
