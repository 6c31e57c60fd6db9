/*
 * Handles WebSocket text frames on a Netty channel, using ClientManage to register a client for
 * each channel when the handler is added and to remove it when the handler is removed. Each frame
 * refreshes the client's timestamp; "ping" gets "pong", and any other frame is parsed as JSON into
 * SocketData and routed by topic to a HandlerAction that runs on a thread pool. The optional
 * SocketConnect hook can refuse connections, reject messages, and wrap each action with before and
 * after calls.
 */
package com.norlatix.face.core.websocket.server.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlatix.face.core.websocket.iface.HandlerAction;
import com.norlatix.face.core.websocket.iface.SocketClient;
import com.norlatix.face.core.websocket.iface.SocketConnect;
import com.norlatix.face.core.websocket.model.ActionMsg;
import com.norlatix.face.core.websocket.model.SocketData;
import com.norlatix.face.core.websocket.server.ClientManage;
import com.norlatix.face.core.websocket.server.HandlerManage;
import com.norlatix.face.core.websocket.thread.ThreadPoolUtils;
import com.norlatix.face.core.websocket.thread.ThreadRun;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * One instance serves every channel, so per-client state is kept in ClientManage rather than in
 * fields here.
 */
@ChannelHandler.Sharable
@Component
public class TextWebSocketFrameHandler
        extends SimpleChannelInboundHandler<TextWebSocketFrame> {
    private static final Logger log = LogManager.getLogger(TextWebSocketFrameHandler.class);

    /**
     * Optional; when null, connections and messages are not checked and no before or after hooks
     * run.
     */
    SocketConnect socketConnect;

    @Autowired(required = false)
    public void setSocketConnect(SocketConnect socketConnect) {
        this.socketConnect = socketConnect;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame textWebSocketFrame) throws Exception {
        Channel channel = ctx.channel();
        SocketClient client = ClientManage.getClient(channel);
        // Frames from channels that have no registered client are dropped.
        if(client == null){
            return;
        }
        // This runs before the ping check, so a ping also refreshes the client's timestamp.
        client.setTimeStamp(System.currentTimeMillis());
        String msg = textWebSocketFrame.text();
        if ("ping".equals(msg)) {
            ctx.channel().writeAndFlush(new TextWebSocketFrame("pong"));
            return;
        }
        // If the frame is not valid JSON, the exception goes to exceptionCaught, which discards
        // it.
        JSONObject json = JSON.parseObject(msg);
        SocketData socketData = json.toJavaObject(SocketData.class);
        // Messages without a topic are silently ignored.
        if(socketData.getTopic() == null){
            return;
        }
        if (socketConnect != null) {
            if (!socketConnect.valid(socketData)) {
                return;
            }
        }
        // A topic with no registered action is dropped with no reply.
        HandlerAction handlerAction = HandlerManage.getHandlerAction(socketData.getTopic());
        if(handlerAction != null){
            ActionMsg actionMsg = new ActionMsg();
            actionMsg.setSocketClient(client);
            // Serialising the data and parsing it again gives the action a JSONObject, whatever
            // type getData returns.
            actionMsg.setData(JSONObject.parseObject(JSONObject.toJSONString(socketData.getData())));
            actionMsg.setTopic(socketData.getTopic());
            // The action runs off the Netty event loop; if it throws, after is never called for
            // that message.
            ThreadPoolUtils.execute(new ThreadRun<HandlerAction, ActionMsg>(handlerAction, actionMsg) {
                @Override
                public void execute(HandlerAction handlerAction, ActionMsg actionMsg) throws Exception {
                    if (socketConnect != null) {
                        socketConnect.before(actionMsg.getSocketClient(), socketData);
                    }
                    handlerAction.action(actionMsg);
                    if (socketConnect != null) {
                        socketConnect.after(actionMsg.getSocketClient(), socketData);
                    }
                }
            });
        }
    }

    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        SocketAddress socketAddress = channel.remoteAddress();
        // This cast requires the channel's remote address to be an InetSocketAddress.
        InetAddress inetAddress = ((InetSocketAddress) socketAddress).getAddress();
        ClientManage.setClient(ctx.channel(),inetAddress);
        SocketClient client = ClientManage.getClient(channel);
        // A client that connect refuses is closed; handlerRemoved then unregisters it.
        if(socketConnect != null && !socketConnect.connect(client)){
            ctx.close();
        }
    }

    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        SocketClient client = ClientManage.getClient(channel);
        if(socketConnect != null){
            // The hook is called while the client is still registered, before rmClient removes it.
            socketConnect.disconnect(client);
        }
        ClientManage.rmClient(channel);
        SocketAddress socketAddress = channel.remoteAddress();
        InetAddress inetAddress = ((InetSocketAddress) socketAddress).getAddress();
        log.info("{} disconnect ",inetAddress.getHostAddress());
    }

    // Exceptions on the channel are ignored.
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
    }
}
