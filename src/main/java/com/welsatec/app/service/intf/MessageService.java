package com.welsatec.app.service.intf;

import java.util.List;

/**
 * 消息发送
 */
public interface MessageService {

    /**
     * 发送消息
     *
     * @param subject 主题
     * @param content 内容
     * @param nos     接收人编号列表
     */
    void send(String subject, String content, List<String> nos);
}
