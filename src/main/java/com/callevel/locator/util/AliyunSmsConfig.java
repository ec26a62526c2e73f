package com.callevel.locator.util;

/**
 * 短信验证码服务的配置：验证码由服务端（scode.do）经阿里云短信发出，客户端不持有密钥
 */
public class AliyunSmsConfig {
}
