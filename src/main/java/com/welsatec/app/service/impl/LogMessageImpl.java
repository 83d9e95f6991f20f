/*
 * Implements MessageService by writing subject, content and the recipient list as one info line
 * through Hutool's LogFactory, without delivering anything.
 */
package com.welsatec.app.service.impl;

import cn.hutool.log.LogFactory;

import com.welsatec.app.service.intf.MessageService;

import java.util.List;

import org.springframework.stereotype.Service;

// Service: 消息发送的日志实现，send只打印日志
@Service
public class LogMessageImpl implements MessageService {
    @Override
    public void send(String subject, String content, List<String> nos) {
        //日志内容格式化，使用占位符，subject:content:nos
        LogFactory.get().info("{}:{}:{}", subject, content, nos);
    }
}
