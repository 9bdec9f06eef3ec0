// Stands in for the IM library's WXMsgSendHandler (outside code that can't be had): sends a message
// over the host's channel (BlacklistService). An image or voice message whose content is a file
// on this device is first uploaded (CloudHttpClient.uploadChunkFile, resuming at the chunk
// position) and then sent with the URL the file server gave it.
package com.alibaba.mobileim.channel.helper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.lib.model.message.Message;

import java.io.File;

import unnamed.AccountInfo;
import unnamed.BlacklistService;
import unnamed.CloudHttpClient;

public class WXMsgSendHandler {

    /** An image message as its sender chose to send it. */
    public interface ISendImageMsg {
    }

    private static final int TIMEOUT = 10;

    /** Sends a message to a tribe. */
    public static void a(final AccountInfo account, ChunkPosition chunkPosition, final IWxCallback callback,
                         final IMsg msg, final long tribeId, int chunkType) {
        send(account, chunkPosition, callback, msg, String.valueOf(tribeId), true, new Runnable() {
            @Override
            public void run() {
                BlacklistService.getInstance().sendTribeMessage(account, callback, tribeId, msg, TIMEOUT);
            }
        });
    }

    /** Sends a message to a peer. */
    public static void a(final AccountInfo account, ChunkPosition chunkPosition, final IWxCallback callback,
                         final IMsg msg, final String toId, int chunkType) {
        send(account, chunkPosition, callback, msg, toId, false, new Runnable() {
            @Override
            public void run() {
                BlacklistService.getInstance().sendMessage(account, callback, msg, toId, TIMEOUT);
            }
        });
    }

    /** Uploads the message's local file first when it has one (images 1 and 4, voice 2). */
    private static void send(AccountInfo account, ChunkPosition chunkPosition, final IWxCallback callback,
                             final IMsg msg, String receiver, boolean tribe, final Runnable sending) {
        int subType = msg.getSubType();
        boolean media = subType == 1 || subType == 2 || subType == 4;
        if (!media || msg.getContent() == null || !new File(msg.getContent()).isFile()
                || !(msg instanceof Message)) {
            sending.run();
            return;
        }
        CloudHttpClient.getInstance().uploadChunkFile(account, receiver, msg, tribe, chunkPosition, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                MessageItem uploaded = (MessageItem) result[0];
                ((Message) msg).setContent(uploaded.getContent());
                ((Message) msg).setPreviewUrl(uploaded.getImagePreUrl());
                sending.run();
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
    }
}
