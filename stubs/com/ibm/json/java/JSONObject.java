/*
 * Stand-in of the JSON library's object type, which can't be had here. It hands its work on to
 * json-simple: a map whose toString() is JSON text, and whose clone() keeps the class.
 */
package com.ibm.json.java;

public class JSONObject extends org.json.simple.JSONObject {
	private static final long serialVersionUID = 1L;
}
