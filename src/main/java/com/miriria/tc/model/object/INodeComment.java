package com.miriria.tc.model.object;

/**
 * Script view of a comment on a node.
 */
public interface INodeComment {

	IUser getUser();

	String getUserInfo();

	String getSubject();

	String getContent();
}
