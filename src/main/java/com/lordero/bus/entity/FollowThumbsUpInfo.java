/*
 * Carries the two 0/1 flags and a list of BusUserInfo. The list is null until setList is called,
 * so callers must check it before iterating.
 */
package com.lordero.bus.entity;

import java.util.List;

public class FollowThumbsUpInfo {
	private int isFollow;//1已关注，0未关注
	private int thumbsUp;//1已点赞，0未点赞
	private List<BusUserInfo> list;

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getThumbsUp() {
		return thumbsUp;
	}

	public void setThumbsUp(int thumbsUp) {
		this.thumbsUp = thumbsUp;
	}

	public List<BusUserInfo> getList() {
		return list;
	}

	public void setList(List<BusUserInfo> list) {
		this.list = list;
	}
}
