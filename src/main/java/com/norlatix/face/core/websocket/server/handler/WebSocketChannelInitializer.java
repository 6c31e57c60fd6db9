/*
 * Builds the pipeline of each accepted child channel. HTTP bytes are decoded, assembled into whole
 * requests, and upgraded to WebSocket at path /ws, after which text frames reach the injected
 * frame handler. Each handler works on the output of the one added before it, so the order of the
 * addLast calls matters.
 */
package com.norlatix.face.core.websocket.server.handler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 子通道的pipeline: http编解码, 聚合, websocket协议(/ws), 文本帧处理
 */
@Component
public class WebSocketChannelInitializer extends ChannelInitializer<SocketChannel> {

    @Autowired
    TextWebSocketFrameHandler textWebSocketFrameHandler;

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(new HttpServerCodec());
        // Joins an HTTP message and its content parts into one full request, with at most 65536
        // bytes of content, because the WebSocket handshake handler after it expects a complete
        // request.
        pipeline.addLast(new HttpObjectAggregator(65536));
        pipeline.addLast(new WebSocketServerProtocolHandler("/ws"));
        // One handler instance is added to every channel, and Netty allows that only for a handler
        // marked sharable.
        pipeline.addLast(textWebSocketFrameHandler);
    }
}
