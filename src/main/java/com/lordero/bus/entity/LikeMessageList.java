package com.lordero.bus.entity;

/**
 * 点赞消息分页列表
 * pageIndex从1开始，为服务器回传的当前页；pageIndex小于pageCount时还有下一页。
 */
public class LikeMessageList extends RechargeRecord<LikeMessageInfo> {
}
