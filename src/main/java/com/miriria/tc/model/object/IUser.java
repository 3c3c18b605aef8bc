package com.miriria.tc.model.object;

/**
 * Script view of a user.
 */
public interface IUser {

	String getUserName();

	String getName();
}
