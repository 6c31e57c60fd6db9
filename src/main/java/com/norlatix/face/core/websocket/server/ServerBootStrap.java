/*
 * Starts the Netty WebSocket server on the configured port when run is invoked: it first registers
 * the @SocketHandler beans, then binds a server channel whose accepted connections are set up by
 * the injected channel initializer. run blocks its calling thread until the server channel closes,
 * and both event loop groups are shut down when it returns or fails.
 */
package com.norlatix.face.core.websocket.server;

import com.norlatix.face.core.websocket.config.SocketCfg;
import com.norlatix.face.core.websocket.server.handler.WebSocketChannelInitializer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.net.InetSocketAddress;

import lombok.SneakyThrows;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ServerBootStrap implements Runnable{

    private static final Logger log = LogManager.getLogger(ServerBootStrap.class);

    @Autowired
    SocketCfg socketCfg;

    @Autowired
    WebSocketChannelInitializer webSocketChannelInitializer;

    @Autowired
    ConfigurableApplicationContext context;

    @SneakyThrows
    @Override
    public void run() {
        // A zero port or missing scan package disables the server; nothing is registered or bound.
        if (socketCfg.getPort() == 0 || socketCfg.getScan() == null) {
            return;
        }
        HandlerManage.InitAnnotation(socketCfg.getScan(), context);

        // The boss group accepts connections; the worker group handles I/O on each accepted
        // channel.
        EventLoopGroup bossGroup = new NioEventLoopGroup();

        EventLoopGroup workerGroup = new NioEventLoopGroup();

        log.info("启动socket服务器,绑定的端口{}", socketCfg.getPort());

        // bind().sync() waits for the port to be bound, and closeFuture().sync() then holds this
        // thread for the server's lifetime.
        try {
            // 创建一个引导类
            ServerBootstrap serverBootstrap = new ServerBootstrap();

            // 使用ServerBootstrap的group方法,group方法将这两个对象传入到ServerBootstrap内部,这两个线程组的作用是实际处理操作
            serverBootstrap.group(bossGroup, workerGroup)
                    // 设置NIO网络Channel
                    .channel(NioServerSocketChannel.class)
                    // 设置日志
                    .handler(new LoggingHandler(LogLevel.INFO))
                    // 初始化子通道
                    .childHandler(webSocketChannelInitializer);

            // 绑定端口
            ChannelFuture channelFuture = serverBootstrap.bind(new InetSocketAddress(socketCfg.getPort())).sync();

            // 监听关闭的channel,设置为同步方式
            channelFuture.channel().closeFuture().sync();

        } catch (Exception e) {
            e.printStackTrace();
            log.info("启动服务器出现异常" + e.getMessage());
            //关闭boss和worker
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        } finally {
            //关闭boss和worker
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }
}
