/*
 * One permission of an application, keyed by column permission_id. url is the path the permission
 * guards, and UasFilterTest shows that it also covers paths beneath it: /admin guards
 * /admin/users. Only leaf permissions reach a user at login, ordered by sequenceNum, as
 * UasEmbeddedClientTest checks.
 */
package com.jalnovia.aibc.uas.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * 权限，表 security_permission；url 为该权限保护的地址，只有叶子权限授予用户
 */
public class SecurityPermission {

	@Id
	@Column(name = "permission_id")
	private String id;
	/**
	 * Filled in by createPermission from the application given to UasEmbeddedClient.init; the
	 * tests see app here.
	 */
	private String applicationId;
	private String url;
	private boolean isLeaf;
	/**
	 * Defaults to 0, and a smaller number comes first: z with 1 precedes a with 2 in a user's
	 * permissions.
	 */
	private int sequenceNum;
	private String creator;
	private Date createTime;
	private String editor;
	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public int getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
