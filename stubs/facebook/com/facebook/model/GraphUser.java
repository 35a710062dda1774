/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook SDK 3.x (outside library that can't be
 * had here): the user a "me" request answers.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

	String getFirstName();
}
